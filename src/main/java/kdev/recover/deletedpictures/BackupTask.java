package kdev.recover.deletedpictures;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kdev.restore.deleted.photos.R;

/**
 * Uploads the selected files into the Drive backup folder. After each file it sends message 6000
 * with the count uploaded so far, and 2000 once all are uploaded.
 */
public class BackupTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "BackupTask";

    private final Context context;
    private final ArrayList items;
    private final DriveHelper driveHelper;
    private final Handler handler;
    // ImagesBackup passes false, FilesBackupActivity true; the code shows no use for it.
    private final boolean flag;

    public BackupTask(Context context, ArrayList items, DriveHelper driveHelper, Handler handler, boolean flag) {
        this.context = context;
        this.items = items;
        this.driveHelper = driveHelper;
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Before sign-in the screens have no Drive client: nothing is uploaded.
        if (driveHelper == null) {
            return null;
        }
        try {
            String folderId = driveHelper.getFolderId(context.getString(R.string.backup_folder));
            int uploaded = 0;
            for (Object item : items) {
                driveHelper.uploadFile(new File(((GridViewData) item).getPath()), folderId);
                uploaded++;
                handler.obtainMessage(6000, uploaded).sendToTarget();
            }
            handler.sendEmptyMessage(2000);
        } catch (IOException e) {
            Log.e(TAG, "Backup failed", e);
        }
        return null;
    }
}
