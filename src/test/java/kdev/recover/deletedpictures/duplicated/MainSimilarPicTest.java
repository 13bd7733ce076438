/*
 * Covers the similar pictures flow: the scan on MainSimilarPic, the group screen SimPicActivity,
 * the single picture screen BigPicActivity, BitmapBO hash order and parcelling, and deletion
 * through a media store that demands consent. setUp writes four files to external storage, each
 * padded to a set size. a.jpg and b.png share a dark left half and form the one similar pair,
 * c.jpg is dark on top, and d.jpg is nothing but zero bytes. Scans and deletes finish
 * asynchronously, so tests poll with await, which also idles the main looper. Glide's singleton is
 * torn down after each test so the next test starts with a new one.
 */
package kdev.recover.deletedpictures.duplicated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kdev.recover.deletedpictures.duplicated.simpic.SimPicActivity;
import kdev.recover.deletedpictures.duplicated.simpic.SimilarPicManager;
import kdev.restore.deleted.photos.R;
import similar.PictureGroup;

@RunWith(RobolectricTestRunner.class)
public class MainSimilarPicTest {

    /**
     * Sizes on screen are in these units, so 1.5 × MB shows as 1.50M.
     */
    private static final int MB = 1024 * 1024;
    /**
     * The tests expect kept (a.jpg, 1 MB) to stay and copy (b.png, 0.5 MB) to be the one marked
     * for deletion.
     */
    private File kept;
    private File copy;
    private MainSimilarPic main;
    private Intent openSimPic;

    /** A white picture with the dark part given in eighths of its sides, padded with zeros up to bytes; none if dark is null. */
    public static File picture(String name, int width, int height, Rect dark, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (dark != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Eighths scale with the bitmap: for 80×60, Rect(0, 0, 4, 8) becomes (0, 0, 40, 60),
            // the left half, just as it is for the 64×64 a.jpg. JPEG quality 40 applies only to
            // .jpg names.
            canvas.clipRect(dark.left * width / 8, dark.top * height / 8, dark.right * width / 8, dark.bottom * height / 8);
            canvas.drawColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 40, out);
            }
        }
        try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
            // setLength only ever grows the file here, so a bytes value below the encoded length,
            // such as 0, leaves the picture unchanged. With no picture, "rw" creates an empty file
            // that becomes bytes zeros.
            padded.setLength(Math.max(bytes, padded.length()));
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Each test registers a media provider first so scans and deletes have a store to work on.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        kept = picture("a.jpg", 64, 64, new Rect(0, 0, 4, 8), MB);
        copy = picture("b.png", 80, 60, new Rect(0, 0, 4, 8), MB / 2);
        picture("c.jpg", 64, 64, new Rect(0, 0, 8, 4), 2 * MB);
        picture("d.jpg", 64, 64, null, MB / 4);
    }

    @After
    public void tearDown() throws Exception {
        // Glide keeps a process-wide instance; its tearDown is not public, so it is called through
        // reflection, and invoke(null) works because the method is static.
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper so posted
        // results land, then fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of the i-th picture of the first group. */
    private static View picture(SimPicActivity screen, int i) {
        // The first child of the group list is the first group; its gv_group_pics grid holds one
        // child view per picture.
        ViewGroup group = (ViewGroup) ((GridView) screen.findViewById(R.id.lv_similar_pic)).getChildAt(0);
        return ((ViewGroup) group.findViewById(R.id.gv_group_pics)).getChildAt(i);
    }

    private SimPicActivity openSimPic() throws Exception {
        main = Robolectric.buildActivity(MainSimilarPic.class).setup().get();
        // Waits for scanStatus 1 before clicking the similar pictures row, which starts
        // SimPicActivity for a result. That intent is kept in a field so the result can later be
        // delivered back to main.
        await(() -> main.scanStatus == 1);
        main.findViewById(R.id.rl_simpic).performClick();
        openSimPic = shadowOf(main).getNextStartedActivityForResult().intent;
        SimPicActivity screen = Robolectric.buildActivity(SimPicActivity.class, openSimPic).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void scanShowsSizeAndPreviewOfNearIdenticalPicturesAndRefusesToLeaveMeanwhile() throws Exception {
        // Holds the scan (queued behind this on AsyncTask's serial executor) until leaving was tried
        CountDownLatch tried = new CountDownLatch(1);
        // This task must be queued before the activity is built so that it runs ahead of the scan.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                tried.await();
            } catch (InterruptedException ignored) {
            }
        });
        main = Robolectric.buildActivity(MainSimilarPic.class).setup().get();
        // Both back and the home arrow are refused while the scan is held: the screen stays open
        // and each attempt shows a toast, two in all.
        main.onBackPressed();
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("A scan is already running. Please wait until it finishes", ShadowToast.getTextOfLatestToast());
        tried.countDown();
        await(() -> main.scanStatus == 1);
        // 1.50M is a.jpg at 1 MB plus b.png at 0.5 MB, the only similar group.
        assertEquals("1.50M", text(main, R.id.tv_header_size));
        // The running count leaves out the unreadable picture
        assertEquals("3.50M", text(main, R.id.txt_files_found));
        // Files found is 1 + 0.5 + 2 = 3.50M, without d.jpg's 0.25M, and the preview grid shows
        // the single group.
        assertEquals(1, ((GridView) main.findViewById(R.id.gv_sim_pic)).getAdapter().getCount());
        // Once the scan has finished the same home arrow closes the screen.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void simPicMarksAllButOneDeletesTheMarkedAndReturnsToFreshHeader() throws Exception {
        SimPicActivity screen = openSimPic();
        // tv_size shows the group total and tv_delete_size the marked size, 0.5 M for b.png, with
        // a line break before the unit.
        assertEquals("1.50M", text(screen, R.id.tv_size));
        assertEquals("2 Similar pictures", text(screen, R.id.tv_search_path));
        assertEquals("0.5\n M", text(screen, R.id.tv_delete_size));
        CheckBox first = picture(screen, 0).findViewById(R.id.cb_pic);
        CheckBox second = picture(screen, 1).findViewById(R.id.cb_pic);
        // Exactly one of the two pictures starts marked; unchecking it drops the delete size to
        // 0.0, and checking it again restores 0.5.
        assertNotEquals(first.isChecked(), second.isChecked());
        CheckBox marked = first.isChecked() ? first : second;
        marked.performClick();
        assertEquals("0.0\n M", text(screen, R.id.tv_delete_size));
        marked.performClick();
        assertEquals("0.5\n M", text(screen, R.id.tv_delete_size));

        // The delete row only opens a confirmation; nothing is removed until the dialog's button
        // is clicked, and then the file disappears asynchronously.
        screen.findViewById(R.id.ll_delete).performClick();
        assertTrue(copy.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        await(() -> !copy.exists());
        assertTrue(kept.exists());
        // After the delete the totals shrink to a.jpg alone: 1.00M and 1 similar picture.
        assertEquals("1.00M", text(screen, R.id.tv_size));
        assertEquals("1 Similar pictures", text(screen, R.id.tv_search_path));
        // One more idle lets the group grid rebuild so that it holds only the remaining view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) picture(screen, 0).getParent()).getChildCount());

        screen.onBackPressed();
        // Back sets result code 1000 with a result intent; delivering both to main must refresh
        // its header to the new 1.00M.
        assertEquals(1000, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(openSimPic, 1000, shadowOf(screen).getResultIntent());
        assertEquals("1.00M", text(main, R.id.tv_header_size));
    }

    @Test
    public void tapOnPictureOpensBigPicWhichShowsAndDeletesIt() throws Exception {
        SimPicActivity screen = openSimPic();
        // Tapping a picture's image opens BigPicActivity with the path in the big_pic_path extra.
        // The size it shows depends on which file that is: 1.00M for a.jpg or 0.50M for b.png.
        picture(screen, 0).findViewById(R.id.iv_pic).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BigPicActivity.class.getName(), intent.getComponent().getClassName());
        BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, intent).setup().get();
        File shown = new File(intent.getStringExtra("big_pic_path"));
        assertEquals(shown.equals(kept) ? "1.00M" : "0.50M", text(big, R.id.tv_size));
        ImageView view = big.findViewById(R.id.iv_big_pic);
        // The picture loads asynchronously, so the test waits for a drawable before deleting.
        await(() -> view.getDrawable() != null);

        // Delete asks first; confirming removes the file before the click returns and finishes the
        // screen.
        big.findViewById(R.id.ll_delete).performClick();
        assertTrue(shown.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertFalse(shown.exists());
        assertTrue(big.isFinishing());
    }

    @Test
    public void hashesOfOppositeSignOrEqualAreOrderedByValue() throws Exception {
        // All white but the bottom row's dark cells: hashes 0x7FFF..., 0xBFFF... (2 bits from it) and 0x83FF... (4 bits from the second)
        picture("e.png", 64, 64, new Rect(7, 7, 8, 8), 0);
        File second = picture("f.png", 64, 64, new Rect(6, 7, 7, 8), 0);
        File lowest = picture("g.png", 64, 64, new Rect(2, 7, 7, 8), 0);
        // The four files from setUp are scanned too; only the first group is checked.
        main = Robolectric.buildActivity(MainSimilarPic.class).setup().get();
        await(() -> main.scanStatus == 1);
        // In hash order the lowest comes first and takes the second into its group
        PictureGroup group = SimilarPicManager.getInstance(main).getGroups().get(0);
        assertEquals(Arrays.asList(lowest.getPath(), second.getPath()), Arrays.asList(group.getPictures().get(0).getPath(), group.getPictures().get(1).getPath()));

        // compareTo follows signed order: 0x7FFF... is the largest positive long and 0xBFFF... is
        // negative, so one compares greater and returns 1, while equal hashes return 0.
        BitmapBO one = new BitmapBO();
        BitmapBO same = new BitmapBO();
        one.setHash(0x7FFFFFFFFFFFFFFFL);
        same.setHash(0x7FFFFFFFFFFFFFFFL);
        assertEquals(0, one.compareTo(same));
        same.setHash(0xBFFFFFFFFFFFFFFFL);
        assertEquals(1, one.compareTo(same));
        // Writes two objects as a typed array, rewinds with setDataPosition(0) and reads them back
        // through CREATOR, so the round trip must keep the count.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new BitmapBO[]{one, same}, 0);
        parcel.setDataPosition(0);
        assertEquals(2, parcel.createTypedArray(BitmapBO.CREATOR).length);
    }

    /** A media store whose pictures belong to another app: each delete asks the user until consented. */
    public static class ForeignPictures extends MediaProvider {
        /**
         * consented starts false, so every delete throws until the test sets it; deleted records
         * only the URIs that got through.
         */
        boolean consented;
        final List<Uri> deleted = new ArrayList<>();

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!consented) {
                // The thrown RecoverableSecurityException carries an action whose PendingIntent
                // asks for consent; the app must raise that request and retry once it is granted.
                PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "not owned",
                        new RemoteAction(Icon.createWithResource("android", android.R.drawable.ic_delete), "Allow", "Allow", ask));
            }
            deleted.add(uri);
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void pictureOfAnotherAppLeavesTheMediaStoreOnceTheUserConsents() throws Exception {
        // Registers this store under the same authority as the one from setUp, so the screen's
        // deletes reach it.
        ForeignPictures store = Robolectric.setupContentProvider(ForeignPictures.class, "media");
        SimPicActivity screen = openSimPic();
        screen.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // The refusal makes the screen send the consent request as an intent sender; its request
        // code is needed to answer it.
        int request = shadowOf(screen).getLastIntentSenderRequest().requestCode;
        assertTrue(store.deleted.isEmpty());
        store.consented = true;
        // Answering RESULT_OK after consent is set makes the screen retry, and exactly one URI,
        // the marked picture's, is deleted.
        shadowOf(screen).callOnActivityResult(request, Activity.RESULT_OK, null);
        assertEquals(1, store.deleted.size());
    }
}
