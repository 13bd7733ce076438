/*
 * Runs a bounded quick scan of external storage for images. It looks at the root's entries one by
 * one, stops after 101 of them and walks each chosen directory fully. Images are found by decoding
 * only their bounds. After each handled entry, a snapshot of the list goes to the handler as
 * message 3000. The final list goes out as message 4000 when the scan ends.
 */
package kdev.recover.deletedpictures;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ScanFileTask extends AsyncTask<String, ArrayList<GridViewData>, ArrayList<GridViewData>> {
    private final String TAG = this.getClass().getName();
    private Context mContext;
    private Handler mHandler;
    private ArrayList<GridViewData> data;
    private ProgressDialog mProgressDialog;
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    public ScanFileTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        data = new ArrayList<GridViewData>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<GridViewData> doInBackground(String... params) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d(TAG, "root = " + root);
        File[] listData = getFileList(root);
        checkQuickDirectory(listData);
        return data;
    }

    /**
     * Unbounded recursive walk with no progress messages; the 101-entry limit applies only to the
     * root level in checkQuickDirectory.
     */
    public void checkFileOfDirectory(File[] listData) {
        try {
            for (int i = 0; i < listData.length; i++) {
                if (listData[i].isDirectory()) {
                    checkFileOfDirectory(getFileList(listData[i].getPath()));
                    // Logged after the whole subtree below this directory has been walked.
                    Log.d(TAG, "Directory" + listData[i]);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(listData[i].getPath(), options);
                    if (options.outWidth == -1 || options.outHeight == -1) {
                        continue;
                    } else {
                        GridViewData newFile = new GridViewData(listData[i].getPath(), false);
                        data.add(newFile);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Root-level entry counter read and incremented by checkQuickDirectory.
     */
    int x = 0;

    public void checkQuickDirectory(File[] listData) {

        try {
            for (int i = 0; i < listData.length; i++) {
                // X counts the top-level entries visited, so the scan stops after 101 of them.
                if (x++ > 100) {
                    Log.d(TAG, "break 1000");
                    return;
                }
                // A single top-level directory counts as one entry, however many files lie beneath
                // it.
                if (listData[i].isDirectory()) {
                    checkFileOfDirectory(getFileList(listData[i].getPath()));
                    Log.d(TAG, "Directory" + listData[i]);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(listData[i].getPath(), options);

                    if (options.outWidth == -1 || options.outHeight == -1) {
                        // continue jumps past publishProgress, so a top-level file that is not an
                        // image sends no snapshot; only images and directories trigger one.
                        continue;
                    } else {
                        GridViewData newFile = new GridViewData(listData[i].getPath(), false);
                        data.add(newFile);
                    }
                }
                // A copy is published, since this thread keeps adding to the list.
                publishProgress(new ArrayList<GridViewData>(data));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a path that is not a directory; listFiles also yields null for a directory
     * it cannot read.
     */
    public File[] getFileList(String dirPath) {
        File dir = new File(dirPath);
        File[] fileList = dir.listFiles();
        if (!dir.isDirectory()) {
            return null;
        } else {
            return fileList;
        }
    }

    int quick = 0;

    @Override
    protected void onProgressUpdate(ArrayList<GridViewData>... values) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 3000;
            // values[0] is the copy made in checkQuickDirectory, so the handler's list does not
            // change while scanning continues.
            message.obj = (ArrayList<GridViewData>) values[0];
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<GridViewData> result) {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }

        if (mHandler != null) {
            Message message = Message.obtain();
            // Code 4000 carries the final list, which is the same object as the data field.
            message.what = 4000;
            message.obj = result;
            mHandler.sendMessage(message);
        }

        super.onPostExecute(result);
    }

}
