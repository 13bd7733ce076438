/*
 * Fixed folder under the external storage root; MainRecovredPhotos lists it to show restored
 * photos.
 */
package kdev.recover.deletedpictures;

import android.os.Environment;

import java.io.File;

public class Config {
    /** Where restored photos are written. */
    public static final String NEW_IMAGE_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "RestoredPhotos";
}
