package kdev.recover.deletedpictures;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder in external storage: the recycle bin that camera files are copied into.
 */
public class AppDirectories {

    public static File getAppDirectory(Context context) {
        return new File(getRootPath(context));
    }

    public static String getRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "RecycleBin";
    }
}
