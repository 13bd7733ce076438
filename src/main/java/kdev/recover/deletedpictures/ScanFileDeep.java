/*
 * Walks the whole external storage tree from its root, depth first, and collects every file whose
 * header BitmapFactory can decode as GridViewData entries. While walking, it posts a running count
 * of visited entries to the handler as message 5000. When the walk ends, the finished list goes to
 * the handler as message 1000.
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

public class ScanFileDeep extends AsyncTask<String, Integer, ArrayList<GridViewData>> {
    private final String TAG = this.getClass().getName();
    private Context mContext;
    private Handler mHandler;
    /**
     * Filled only on the background thread; the same list object is returned to onPostExecute.
     */
    private ArrayList<GridViewData> data;
    private ProgressDialog mProgressDialog;
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    public ScanFileDeep(Context context, Handler handler) {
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
        File[] listdata = getFileList(root);
        checkFileOfDirectory(listdata);
        return data;
    }
    /**
     * A null listData, from an unlistable or non-directory path, throws NullPointerException on
     * length and lands in the empty catch. Any exception ends only the current directory's loop,
     * and the parent level carries on.
     */
    public void checkFileOfDirectory(File[] listData) {
        try {
            for (int i = 0; i < listData.length; i++) {
                // Counts every entry, file or directory, at every depth; the value before the
                // increment is sent, so the first entry reports 0.
                publishProgress(x++);
                if (listData[i].isDirectory()) {
                    checkFileOfDirectory(getFileList(listData[i].getPath()));
                } else {
                    // Decode only the bounds to check whether the file is an image
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(listData[i].getPath(), options);

                    // BitmapFactory sets the size to -1 when it cannot decode the file, so such
                    // files are left out.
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

    public File[] getFileList(String dirPath) {
        File dir = new File(dirPath);
        // listFiles gives null for a non-directory or on an I/O error, and the isDirectory check
        // also returns null for non-directories.
        File[] fileList = dir.listFiles();
        if (!dir.isDirectory()) {
            return null;
        } else {
            return fileList;
        }
    }

    /**
     * Visited-entry counter, incremented on the background thread and sent through
     * publishProgress.
     */
    int x = 0;

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 5000;
            message.obj = (Integer)values[0];
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<GridViewData> result) {
        if (mHandler != null) {
            Message message = Message.obtain();
            // Code 1000 carries the complete list, which is the same object as the data field.
            message.what = 1000;
            message.obj = result;
            mHandler.sendMessage(message);
        }
        super.onPostExecute(result);
    }
}
