/*
 * Copies each selected picture into Config.NEW_IMAGE_DIRECTORY under a new timestamped ".png"
 * name, working on a background thread while a progress dialog blocks the screen. onPreExecute
 * shows the dialog, and doInBackground copies the files one by one, asks the media scanner to
 * index each copy and counts the copies that throw IOException. onPostExecute then closes the
 * dialog, shows a toast if anything failed and sends message 2000 to the handler.
 */
package kdev.recover.deletedpictures;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kdev.restore.deleted.photos.R;

public class PhotoRepairTask extends AsyncTask<String, String, String> {
    private final String TAG = this.getClass().getName();
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    /**
     * The caller's list as passed to the constructor; each entry's getPath() names one source file
     * to copy.
     */
    private  ArrayList<GridViewData> data;

    public PhotoRepairTask(Context context, ArrayList<GridViewData> data, Handler handler) {
        mContext = context;
        mHandler = handler;
        this.data = data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before the work starts; it cannot be cancelled, so the user waits
        // until onPostExecute closes it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.photo_restoring));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Number of pictures whose copy threw IOException; with 2 failures out of 5, the result is
        // restore_failed formatted with 2.
        int failed = 0;
        for (int i = 0; i < data.size(); i++) {
            File inputFile = new File(data.get(i).getPath());
            File fileParentPath = new File(Config.NEW_IMAGE_DIRECTORY);
            // getFileName(i) appends the loop index, so copies made within the same second still
            // get different names.
            File outputFile = new File(Config.NEW_IMAGE_DIRECTORY + File.separator + getFileName(i));
            try {
                // A new timestamped name rarely exists yet, so mkdirs runs on nearly every pass;
                // it returns false and changes nothing when the directory is already there.
                if (outputFile.exists() == false) {
                    fileParentPath.mkdirs();
                }
                // An IOException here, for a missing source or an unwritable target, skips the
                // scanning steps for this picture and the loop goes on to the next one.
                copy(inputFile, outputFile);

                // On API 19 and above a scan broadcast is sent for the copy; MediaFileScanning
                // below is created for every copy on any version.
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri fileUri = Uri.fromFile(outputFile);
                    mediaScanIntent.setData(fileUri);
                    mContext.sendBroadcast(mediaScanIntent);
                }

                new MediaFileScanning(mContext, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                failed++;
            }
        }
        // A null result stands for complete success and suppresses the toast in onPostExecute.
        return failed == 0 ? null : mContext.getString(R.string.restore_failed, failed);
    }

    /**
     * inputFile 원본 파일, outputFile 목적지 파일
     *
     * @param inputFile
     * @param outputFile
     * @throws IOException
     */
    public void copy(File inputFile, File outputFile) throws IOException {
        // Try-with-resources closes both streams even when transferTo throws, and FileOutputStream
        // creates or truncates the target before the bytes are moved through the channels.
        try (FileInputStream in = new FileInputStream(inputFile);
             FileOutputStream out = new FileOutputStream(outputFile)) {

            FileChannel iChannel = in.getChannel();
            FileChannel oChannel = out.getChannel();

            iChannel.transferTo(0, iChannel.size(), oChannel);
        }
    }

    /**
     * Formats the current time to the second with Locale.KOREA, then appends the index and ".png",
     * giving "<yyyyMMdd_HH_mm_ss>3.png" for i = 3.
     */
    public String getFileName(int i) {
        Date time = new Date();
        SimpleDateFormat fmTime = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.KOREA);
        String fileName = String.valueOf(fmTime.format(time) + i + ".png");
        return fileName;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is closed and the field cleared before any toast or message, so a repeat call
        // does not touch a closed dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        if (result != null) {
            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
        }

        if (mHandler != null) {
            Message message = Message.obtain();
            // Code 2000 tells the handler that the restore pass has ended.
            message.what = 2000;
            // Null when every picture was copied, else the failure text shown here.
            message.obj = result;
            mHandler.sendMessage(message);
        }

        super.onPostExecute(result);
    }
}
