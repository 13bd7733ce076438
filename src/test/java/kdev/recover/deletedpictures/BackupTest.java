/*
 * Robolectric tests of the backup, scan and document-reading flows. Each test starts with two PNG
 * pictures in external storage, 4x3 and 6x3 with one under DCIM, plus a text file. Uploads are
 * checked as files under a temporary folder whose path is passed in a system property. Screens are
 * driven by clicks and menu actions. Background work is awaited by idling the main looper in a
 * polling loop, and sign-in is simulated by answering the sign-in request with an account extra.
 */
package kdev.recover.deletedpictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kdev.restore.deleted.photos.R;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Sign-in result data carrying only an account name extra.
     */
    private static final Intent ACCOUNT = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com");

    @Rule
    public TemporaryFolder drive = new TemporaryFolder();
    /**
     * The two picture paths in the order scanned compares against. The helper sorts what the grid
     * shows, so this list must already be sorted; DCIM/a.png comes before b.png because uppercase
     * letters sort before lowercase.
     */
    private List<String> pictures;

    /** Two pictures (one in a folder) and a text file in external storage; the Drive stand-in in a temp folder. */
    @Before
    public void setUp() throws Exception {
        System.setProperty("drive.standin.dir", drive.getRoot().getPath());
        File storage = Environment.getExternalStorageDirectory();
        pictures = Arrays.asList(picture(new File(storage, "DCIM/a.png"), 4), picture(new File(storage, "b.png"), 6));
        // The text file lets scans show that they keep pictures only, and it is the document the
        // provider below serves.
        Files.write(new File(storage, "notes.txt").toPath(), "not a picture".getBytes());
    }

    @Test
    public void quickScanStopsEarlyAndSendsWhatItHadFoundAtEachStep() throws Exception {
        // 150 copies of the second picture give the scan enough files to stop early. The
        // assertions expect the first message, 3000, to carry one item and the final 4000 message
        // to carry fewer than 150.
        byte[] png = Files.readAllBytes(new File(pictures.get(1)).toPath());
        for (int i = 0; i < 150; i++) {
            Files.write(new File(Environment.getExternalStorageDirectory(), "p" + i + ".png").toPath(), png);
        }
        List<Message> messages = new ArrayList<>();
        new ScanFileTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(message));
            }
        }).execute();
        await(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == 4000);
        assertTrue(((List<?>) messages.get(messages.size() - 1).obj).size() < 150);
        assertEquals(3000, messages.get(0).what);
        assertEquals(1, ((List<?>) messages.get(0).obj).size());
    }

    private static String picture(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given width and height 3, written as PNG; the quality of
            // 100 is ignored for PNG.
            Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 5 ms, so about five seconds
        // before the final assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the screen and waits for its scan to fill the grid with the pictures alone. */
    private <T extends Activity> T scanned(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        // The wait ends once the grid holds any item, so the path check passes only if every
        // picture is already listed by then.
        await(() -> grid.getCount() > 0);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add(((GridViewData) grid.getItemAtPosition(i)).getPath());
        }
        // Natural-order sorting makes the check independent of the scan's order.
        paths.sort(null);
        assertEquals(pictures, paths);
        return activity;
    }

    private static Intent asksSignIn(Activity activity) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same request is also taken off the plain started list, so later
        // getNextStartedActivity checks see only screens opened after it.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // The sign-in request must use request code 1; the picked-document result below is
        // delivered with code 2.
        assertEquals(1, request.requestCode);
        return request.intent;
    }

    private static void signIn(Activity activity) {
        shadowOf(activity).receiveResult(asksSignIn(activity), Activity.RESULT_OK, ACCOUNT);
        // Idling lets the work that the result started run on the main thread before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String count(Menu menu) {
        return menu.findItem(R.id.photos_count).getTitle().toString();
    }

    /** Signs in, selects through taps and the menu, backs up both pictures; gives the upload dialog. */
    private Dialog backsUp(Activity activity) throws Exception {
        signIn(activity);
        GridView grid = activity.findViewById(R.id.grid_view);
        Menu menu = ((Toolbar) activity.findViewById(R.id.detail_toolbar)).getMenu();
        // Tapping the second cell twice, then selecting and deselecting all, checks that the title
        // reads "N selected" and goes blank when nothing is selected.
        grid.getChildAt(1).performClick();
        assertEquals("1 selected", count(menu));
        grid.getChildAt(1).performClick();
        assertEquals("", count(menu));
        menu.performIdentifierAction(R.id.select_all, 0);
        assertEquals("2 selected", count(menu));
        menu.performIdentifierAction(R.id.deselect_all, 0);
        assertEquals("", count(menu));
        menu.performIdentifierAction(R.id.select_all, 0);
        // Everything is selected again before the backup starts, so both pictures upload.
        activity.findViewById(R.id.layBackup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView success = dialog.findViewById(R.id.text_success);
        // The wait ends as soon as the success text is non-empty. The checks after it expect the
        // selection already cleared and the progress line at 2 of 2.
        await(() -> success.length() > 0);
        assertEquals("Backup finished in the PhotoBackup folder", success.getText().toString());
        assertEquals("", count(menu));
        assertEquals("2 / 2 uploading", ((TextView) dialog.findViewById(R.id.txt_files_found)).getText().toString());
        for (String picture : pictures) {
            // Each picture must arrive byte for byte under PhotoBackup in the temporary folder,
            // with the local file's name.
            File uploaded = new File(drive.getRoot(), "PhotoBackup/" + new File(picture).getName());
            assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(uploaded.toPath()));
        }
        return dialog;
    }

    @Test
    public void mainBackupOpensTheBackupScreensOnceSignedIn() {
        MainBackupActivity activity = Robolectric.buildActivity(MainBackupActivity.class).setup().get();
        signIn(activity);
        activity.findViewById(R.id.photo_backup).performClick();
        assertEquals(ImagesBackup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.files_backup).performClick();
        assertEquals(FilesBackupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainBackupStaysSignedOutWhenCancelledOrGivenNoAccount() {
        MainBackupActivity activity = Robolectric.buildActivity(MainBackupActivity.class).setup().get();
        // A cancelled result is ignored even when it carries an account, and an OK result without
        // the account extra is ignored too. Each button click therefore asks for sign-in again and
        // opens no screen.
        shadowOf(activity).receiveResult(asksSignIn(activity), Activity.RESULT_CANCELED, ACCOUNT);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.photo_backup).performClick();
        shadowOf(activity).receiveResult(asksSignIn(activity), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.files_backup).performClick();
        asksSignIn(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imagesBackupUploadsTheSelectedPicturesAndAsksBeforeLeaving() throws Exception {
        ImagesBackup activity = scanned(ImagesBackup.class);
        Dialog dialog = backsUp(activity);
        // Back on the finished dialog must open a second dialog to confirm leaving; its btn_delete
        // button closes the screen.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, confirm);
        confirm.findViewById(R.id.btn_delete).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filesBackupUploadsTheSelectedPictures() throws Exception {
        backsUp(scanned(FilesBackupActivity.class));
    }

    @Test
    public void photosEnhanceShowsThePictures() throws Exception {
        GridView grid = scanned(PhotosEnhance.class).findViewById(R.id.grid_view);
        // One more idle before reading the cells' bitmaps, which must be decoded for both
        // pictures.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pictures.size(); i++) {
            assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_photo)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void backupWithNothingSelectedShowsAToastAndStartsNothing() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(ImagesBackup.class, FilesBackupActivity.class)) {
            Activity activity = scanned(screen);
            signIn(activity);
            // Toasts are reset for each screen so the assertion reads this screen's toast, and no
            // dialog may appear on either screen.
            ShadowToast.reset();
            activity.findViewById(R.id.layBackup).performClick();
            assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void backupTaskReportsTheCountAfterEachUpload() throws Exception {
        List<Object> messages = new ArrayList<>();
        // Records the count object for progress messages and the code for any other message, so
        // the expected list is 1, 2, then 2000.
        Handler handler = new Handler(Looper.getMainLooper(), message -> messages.add(message.what == 6000 ? message.obj : message.what));
        ArrayList<GridViewData> items = new ArrayList<>();
        for (String picture : pictures) {
            items.add(new GridViewData(picture, true));
        }
        // A Drive client with no request initializer, handed to BackupTask without any sign-in.
        Drive service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).build();
        new BackupTask(RuntimeEnvironment.getApplication(), items, new DriveHelper(service), handler, false).execute();
        await(() -> messages.contains(2000));
        assertEquals(Arrays.asList(1, 2, 2000), messages);
    }

    /** A document provider as the host's picker gives: the picked file is notes.txt. */
    public static class Documents extends ContentProvider {
        /**
         * Counts openFile calls. The test resets it for each screen to tell whether a document was
         * read.
         */
        static int opened;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // The display name is the URI's last segment, so the picked URI gives the name
            // notes.txt.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            opened++;
            // Every URI opens the same text file, read-only.
            return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), "notes.txt"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickedDocumentIsReadOnceSignedIn() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "documents");
        Intent picked = new Intent().setData(Uri.parse("content://documents/notes.txt"));
        for (Class<? extends Activity> screen : Arrays.asList(ImagesBackup.class, FilesBackupActivity.class)) {
            Activity activity = scanned(screen);
            Documents.opened = 0;
            // Before sign-in, a picked-document result with request code 2 must leave the document
            // unread.
            shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, picked);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, Documents.opened);
            signIn(activity);
            shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, picked);
            // After sign-in, the same result must open it exactly once.
            await(() -> Documents.opened == 1);
        }
        List<Pair<String, String>> read = new ArrayList<>();
        // A helper with no Drive client is enough, since readFile uses only the content resolver.
        new DriveHelper(null).readFile(RuntimeEnvironment.getApplication().getContentResolver(), picked.getData()).addOnSuccessListener(read::add);
        await(() -> read.size() == 1);
        assertEquals(Pair.create("notes.txt", "not a picture"), read.get(0));
    }
}
