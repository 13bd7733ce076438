package kdev.recover.deletedpictures;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner scan one file, so that it shows in the gallery.
 */
public class MediaFileScanning {

    public MediaFileScanning(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
