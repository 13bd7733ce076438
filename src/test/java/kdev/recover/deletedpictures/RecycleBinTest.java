/*
 * Exercises the camera folder watcher service, the recycle bin grid and the restored photos screen
 * against real files in Robolectric's external storage. Pictures are written as small PNGs whose
 * side length differs per file, so each file has distinct bytes and contents() can match copies to
 * originals by content rather than by name. Grid taps go through the grid's child views and menu
 * actions through the shadow activity. Work posted to the main looper runs only when idle() is
 * called, so each step that updates the grid, the menu title or a toast is followed by idle().
 * Restore completes asynchronously, so its tests poll until the restored layout becomes visible.
 */
package kdev.recover.deletedpictures;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kdev.restore.deleted.photos.R;

/** The camera watcher, the recycle bin screen (select, restore, delete) and the restored photos screen. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @Test
    public void cameraFileOpenedIsCopiedIntoRecycleBin() throws Exception {
        // The photo sits in DCIM/Camera under external storage, while the events below name it by
        // file name only.
        File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_1.jpg", 3);
        // create() alone must make the bin directory and set the static observer that the test
        // then drives directly.
        Robolectric.buildService(FilesObsever.class).create();
        assertTrue(bin().isDirectory());
        // Robolectric's FileObserver reports only create/modify/delete (java.nio WatchService), never OPEN:
        // the host delivers the events as the device's inotify would.
        FilesObsever.observer.onEvent(FileObserver.CREATE, "IMG_1.jpg");
        // A CREATE event copies nothing; only the OPEN event below puts a copy in the bin.
        assertEquals(0, bin().list().length);
        FilesObsever.observer.onEvent(FileObserver.OPEN, "IMG_1.jpg");
        // A later camera file, opened in another second, is copied under its own name.
        File second = picture(photo.getParentFile(), "IMG_2.jpg", 4);
        // The copy names have one-second resolution, so this pause puts the second open in a later
        // second than the first.
        Thread.sleep(1000);
        FilesObsever.observer.onEvent(FileObserver.OPEN, "IMG_2.jpg");
        // Stops the observer so it keeps no watch running past the test.
        FilesObsever.observer.stopWatching();
        File[] copies = bin().listFiles();
        assertEquals(2, copies.length);
        for (File copy : copies) {
            // Eight digits, then three two-digit groups, with a .png extension even though the
            // sources are .jpg files.
            assertTrue(copy.getName().matches("\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        }
        // Compares byte contents as sets, so the order returned by listFiles() does not matter.
        // ISO-8859-1 maps each byte to one char, so different bytes always give different strings.
        assertEquals(contents(Set.of(photo.getPath(), second.getPath())), contents(Set.of(copies[0].getPath(), copies[1].getPath())));
    }

    @Test
    public void tapsAndSelectAllSetTheMenuCount() throws Exception {
        // Tapping toggles: positions 0 and 2 give "2 selected", and tapping 0 again drops it to "1
        // selected". Select all and deselect all update both the menu title and the adapter's set;
        // with nothing selected the title is the empty string, not "0 selected".
        RecycleBinActivity activity = openBin(3);
        assertEquals(3, grid(activity).getCount());
        tap(activity, 0);
        tap(activity, 2);
        assertEquals("2 selected", count(activity));
        tap(activity, 0);
        assertEquals("1 selected", count(activity));
        shadowOf(activity).clickMenuItem(R.id.select_all);
        assertEquals("3 selected", count(activity));
        assertEquals(3, selected(activity));
        shadowOf(activity).clickMenuItem(R.id.deselect_all);
        assertEquals("", count(activity));
        assertEquals(0, selected(activity));
    }

    @Test
    public void repairWithNothingSelectedOnlyAsksForPhotos() throws Exception {
        RecycleBinActivity activity = openBin(1);
        // With no selection the repair button only posts a toast and opens no dialog; idle() lets
        // the toast appear.
        activity.findViewById(R.id.btn_repair).performClick();
        idle();
        assertEquals(activity.getString(R.string.please_seleted_photo), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreOfTwoKeepsBothAndOpensThem() throws Exception {
        RecycleBinActivity activity = openBin(2);
        shadowOf(activity).clickMenuItem(R.id.select_all);
        activity.findViewById(R.id.btn_repair).performClick();
        // Polls up to 500 times, 10 ms apart (about 5 s), running queued main thread work each
        // time, until restore shows its completion layout.
        for (int i = 0; i < 500 && activity.openRestoredLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        // Each restored file is passed to the media scanner, so the scanned paths are the restored
        // copies. There must be two of them, under Config.NEW_IMAGE_DIRECTORY, with the same bytes
        // as the bin's pictures, and the selection is cleared afterwards.
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(2, scanned.size());
        assertEquals("", count(activity));
        assertEquals(contents(paths(grid(activity))), contents(scanned));
        assertTrue(scanned.iterator().next().startsWith(Config.NEW_IMAGE_DIRECTORY + "/"));
        // Inside the completion layout the view with id btn_delete is the one that opens the
        // restored photos screen.
        View open = activity.openRestoredLayout.findViewById(R.id.btn_delete);
        assertTrue(open.isShown());
        open.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainRecovredPhotos.class.getName(), next.getComponent().getClassName());
        // Builds the next screen from the exact intent the bin started, so its extras arrive.
        // containsAll lets that screen also list other pictures.
        MainRecovredPhotos restored = Robolectric.buildActivity(MainRecovredPhotos.class, next).setup().get();
        assertTrue(paths(grid(restored)).containsAll(scanned));
    }

    @Test
    public void restoreOfAPictureThatCannotBeReadSaysSo() throws Exception {
        RecycleBinActivity activity = openBin(1);
        tap(activity, 0);
        // Deleting the selected file after it was listed leaves restore unable to read it; the
        // toast then reports the failure count, 1 here.
        new File(((GridViewData) grid(activity).getItemAtPosition(0)).getPath()).delete();
        activity.findViewById(R.id.btn_repair).performClick();
        for (int i = 0; i < 500 && activity.openRestoredLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(activity.getString(R.string.restore_failed, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesSelectedFiles() throws Exception {
        RecycleBinActivity activity = openBin(2);
        tap(activity, 0);
        File gone = new File(((GridViewData) grid(activity).getItemAtPosition(0)).getPath());
        // The first click only opens a confirmation dialog; the file must survive until the
        // dialog's own btn_delete is clicked.
        activity.findViewById(R.id.btn_delete).performClick();
        assertTrue(gone.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(gone.exists());
        // After the delete the bin holds one file, the grid is rebuilt with one item and the
        // selection count is cleared.
        assertEquals(1, bin().list().length);
        assertEquals(1, grid(activity).getCount());
        assertEquals("", count(activity));
        // The rebuilt grid still reports taps, and Select all counts only what is left.
        tap(activity, 0);
        tap(activity, 0);
        assertEquals("", count(activity));
        shadowOf(activity).clickMenuItem(R.id.select_all);
        assertEquals("1 selected", count(activity));
    }

    /**
     * Writes count pictures named 1.png to count.png with sides of 1 to count pixels, before the
     * screen lists the bin; idle() lets the grid fill.
     */
    private static RecycleBinActivity openBin(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            picture(bin(), i + ".png", i);
        }
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        idle();
        return activity;
    }

    private static File bin() {
        // The bin is the directory AppDirectories returns for the app, the same one the watcher
        // test expects copies in.
        return AppDirectories.getAppDirectory(RuntimeEnvironment.getApplication());
    }

    private static File picture(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A size-by-size ARGB bitmap encoded as PNG; PNG is lossless, so the quality value 100
            // has no effect.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Set<String> contents(Collection<String> paths) throws Exception {
        Set<String> contents = new HashSet<>();
        for (String path : paths) {
            contents.add(new String(Files.readAllBytes(new File(path).toPath()), ISO_8859_1));
        }
        return contents;
    }

    private static Set<String> paths(GridView grid) {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add(((GridViewData) grid.getItemAtPosition(i)).getPath());
        }
        return paths;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.grid_view);
    }

    private static void tap(RecycleBinActivity activity, int position) {
        // Clicks the grid's child at this position, so the item must already be laid out as a
        // child; idle() runs what the click posts.
        grid(activity).getChildAt(position).performClick();
        idle();
    }

    private static String count(RecycleBinActivity activity) {
        // The selection count is the title of the photos_count item in the activity's menu field.
        return activity.menu.findItem(R.id.photos_count).getTitle().toString();
    }

    private static int selected(RecycleBinActivity activity) {
        return ((ImageAdapter) grid(activity).getAdapter()).getSelectedItems().size();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, including those posted by clicks and
        // background results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
