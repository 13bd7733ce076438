/*
 * Runs as a started service that watches the camera folder under external storage and keeps copies
 * of files opened there. onCreate starts a FileObserver on that folder and then makes sure the app
 * directory exists, and onDestroy stops the observer held in the static field. Every event is
 * logged. An OPEN event copies the opened file into the app's root path under a fresh timestamp
 * name built by generateFileName and written by copyFile.
 */
package kdev.recover.deletedpictures;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilesObsever extends Service {

    /**
     * Static, so the instance created in watchCameraFolder is the one onDestroy stops; a later
     * onCreate replaces it.
     */
    public static FileObserver observer;
    /**
     * Copy destination of the latest OPEN event, rewritten on every such event; FileObserver
     * delivers events on its own background thread, not the main thread.
     */
    File targetFile;

    private void watchCameraFolder() {
        final String cameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
        Toast.makeText(this, "My Service Started and trying to watch " + cameraPath, Toast.LENGTH_LONG).show();
        // ALL_EVENTS asks for every event kind, so the switch below sees reads as well as writes,
        // moves and deletes.
        observer = new FileObserver(cameraPath, FileObserver.ALL_EVENTS) { // set up a file observer to watch this directory

            @Override
            public void onEvent(int event, String file) {
                Log.d("MediaListenerService", "created [" + cameraPath + file + "]" + event);

                // Cases compare the whole event value, so a value carrying extra flag bits besides
                // one kind matches no case and is only logged by the line above.
                switch (event) {
                    case FileObserver.ACCESS:
                        Log.d("FILEOBSERVER", "ACCESS:" + cameraPath + file + event);
                        break;
                    case FileObserver.CLOSE_NOWRITE:
                        Log.d("FILEOBSERVER", "CLOSE_NOWRITE:" + cameraPath + file + event);
                        break;
                    case FileObserver.CLOSE_WRITE:
                        Log.d("FILEOBSERVER", "CLOSE_WRITE:" + cameraPath + file + event);
                        break;
                    case FileObserver.CREATE:
                        Log.d("FILEOBSERVER", "CREATE:" + cameraPath + file + event);
                        break;
                    case FileObserver.DELETE:
                        Log.d("FILEOBSERVER", "DELETE:" + cameraPath + file + event);
                        break;
                    case FileObserver.DELETE_SELF:
                        Log.d("FILEOBSERVER", "DELETE_SELF:" + cameraPath + file + event);
                        break;
                    case FileObserver.MODIFY:
                        Log.d("FILEOBSERVER", "MODIFY:" + cameraPath + file + event);
                        break;
                    case FileObserver.MOVED_FROM:
                        Log.d("FILEOBSERVER", "MOVED_FROM:" + cameraPath + file + event);
                        break;
                    case FileObserver.MOVED_TO:
                        Log.d("FILEOBSERVER", "MOVED_TO:" + cameraPath + file + event);
                        break;
                    case FileObserver.OPEN:
                        Log.d("FILEOBSERVER", "OPEN:" + cameraPath + file + event);
                        // The name has one-second resolution: a second OPEN within the same second
                        // yields the same path, so the exists check below skips it and only the
                        // first copy is kept.
                        targetFile = new File(AppDirectories.getRootPath(FilesObsever.this) + File.separator + generateFileName());
                        // copy the opened file only while the target does not exist yet
                        if (!targetFile.exists()) {
                            try {
                                // file is relative to the watched folder, so it is joined to
                                // cameraPath to form the source path.
                                copyFile(new File(cameraPath + file), targetFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a partial copy is dropped
                                targetFile.delete();
                            }
                        }
                        break;
                }
            }
        };
        observer.startWatching(); //START OBSERVING
    }

    /**
     * Copies src to dst through file channels in one transferTo call from offset 0 over the
     * source's size; the output stream creates or truncates dst, and try-with-resources closes
     * both streams even when the copy throws, leaving the IOException to the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        Log.e("mkdir: ", "copy-->src-->" + src + "dst-->" + dst);
        try (FileInputStream inFileStream = new FileInputStream(src);
             FileOutputStream outFileStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inFileStream.getChannel();
            FileChannel outChannel = outFileStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    public String generateFileName() {
        String strFilePath = "";
        Date curDate = new Date();
        // The pattern gives year, month and day, then hour, minute and second joined by
        // underscores; the .png suffix is added whatever the source file's type.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.KOREA);
        strFilePath = simpleDateFormat.format(curDate);
        return String.valueOf(strFilePath + ".png");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound and runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        watchCameraFolder();//START METHOD FOR WATCHING CAMERA FOLDER
        // mkdir creates only the last path level, so it fails when the parent is missing; both
        // checks below only log the outcome.
        File file = AppDirectories.getAppDirectory(this);
        if (!file.exists()) {
            file.mkdir();
            Log.e("mkdir: ", "mkdir");
        }
        if (file.exists()) {
            Log.e("mkdir: ", "exists");
        }
    }

    @Override
    public void onDestroy() {
        observer.stopWatching();
        super.onDestroy();
    }
}
