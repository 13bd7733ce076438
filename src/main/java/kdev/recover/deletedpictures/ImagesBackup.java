/*
 * Lists photos found by a background scan, lets the user pick some and backs them up to Google
 * Drive, with banner, interstitial and native ads around the flow. onCreate starts ScanFileDeep,
 * whose results arrive on BackupHandler; the handler fills the grid and starts Google sign-in, and
 * a successful sign-in builds the DriveHelper that later Drive calls depend on. Tapping the backup
 * layout opens the upload dialog and starts BackupTask, which reports progress and completion
 * through the same handler. An interstitial is shown at several steps whenever one is loaded, and
 * is reloaded after each dismissal.
 */
package kdev.recover.deletedpictures;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.n_2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.ry;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.ArrayList;
import java.util.Collections;

public class ImagesBackup extends androidx.appcompat.app.AppCompatActivity implements n_2 {

    private String tag = getClass().getName();
    /**
     * Scan results shown in the grid; the adapter is built over this list in onCreate, and handler
     * message 1000 refills it.
     */
    private ArrayList photos = new ArrayList<>();
    private LinearLayout backupLayout;
    private ImageAdapter adapter;
    private GridView gridView;
    /**
     * Null until sign-in succeeds in onSignedIn; the Drive calls here check for null first, and
     * BackupTask receives whatever value it holds at click time.
     */
    private DriveHelper driveHelper;
    Menu menu;
    /**
     * Counts back-key events in the upload dialog; only the value 1 opens the exit prompt, and the
     * stay button resets it to 0.
     */
    byte backPressCount = 0;
    String folderName;
    /**
     * Set once sign-in succeeds; the scan-finished fade shows an interstitial only when this is
     * already true.
     */
    boolean signedIn = false;
    private BackupHandler handler;
    private FrameLayout adContainer;
    AdView adView;
    AdRequest adRequest;
    ImageView backupScanImage;
    ImageView backScanImage;
    InterstitialAd interstitialAd;
    /**
     * Shared by every loaded interstitial so that each dismissal clears the field and starts
     * loading the next one.
     */
    FullScreenContentCallback interstitialCallback;
    /**
     * These views, along with scanImage and restLayout, belong to the upload dialog and are bound
     * in showNativeAdDialog, so the handler's upload cases rely on that dialog having been built
     * first.
     */
    TextView filesFoundText, uploadingText, successText;
    ImageView scanImage;
    LinearLayout restLayout;
    // The upload dialog itself, closed when the user exits during an upload
    private Dialog uploadDialog;
    /**
     * Captured on each backup click; the handler's progress text uses its size as the total.
     */
    ArrayList selectedPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(kdev.restore.deleted.photos.R.layout.activity_backup);
        Toolbar toolbar = findViewById(kdev.restore.deleted.photos.R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(kdev.restore.deleted.photos.R.string.backup_to_drive));
        }
        folderName = getResources().getString(kdev.restore.deleted.photos.R.string.backup_folder);
        // One request object is reused for the banner, interstitial and native ad loads.
        adRequest = new AdRequest.Builder().build();
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitialAd();
            }
        };
        loadInterstitialAd();
        adContainer = findViewById(kdev.restore.deleted.photos.R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(kdev.restore.deleted.photos.R.string.banner));
        adContainer.addView(adView);
        loadBannerAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Created here on the main thread, so messages posted by the scan and backup tasks run
        // their view updates on that thread; it must exist before ScanFileDeep starts below.
        handler = new BackupHandler();
        gridView = findViewById(kdev.restore.deleted.photos.R.id.grid_view);
        adapter = new ImageAdapter(this, photos);
        gridView.setAdapter(adapter);
        // Each selection change updates the count shown in the options menu.
        adapter.setOnSelectListener(this::setSelectedCount);
        backupLayout = findViewById(kdev.restore.deleted.photos.R.id.layBackup);
        backupScanImage = findViewById(kdev.restore.deleted.photos.R.id.iv_start_scan_anim_bk);
        Animation animation = AnimationUtils.loadAnimation(this, kdev.restore.deleted.photos.R.anim.scan_animation);
        backupScanImage.startAnimation(animation);
        new ScanFileDeep(this, handler).execute();
        backupLayout.setOnClickListener(this::onBackupClick);
    }

    /**
     * Loads one interstitial asynchronously: on success it is stored and given the shared
     * callback, and a failure leaves the field unchanged, so callers show an ad only when the
     * field is non-null.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getResources().getString(kdev.restore.deleted.photos.R.string.inter_backup), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(interstitialCallback);
            }
        });
    }

    /**
     * With at least one photo selected, requests the backup folder without waiting for it, opens
     * the upload dialog, then starts BackupTask. The dialog comes first because the task's
     * progress messages write to views the dialog binds. With none selected, only a toast is
     * shown.
     */
    private void onBackupClick(View v) {
        selectedPhotos = adapter.getSelectedItems();
        if (adapter == null)
            return;
        if (selectedPhotos.size() > 0 ){
            createBackupFolder();
            showNativeAdDialog();
            new BackupTask(this, selectedPhotos, driveHelper, handler, false).execute();
        } else {
            Toast.makeText(this, getResources().getString(kdev.restore.deleted.photos.R.string.please_seleted_photo), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Dispatches on msg.what: 1000 carries the scan result list, 6000 an upload progress count and
     * 2000 the end of the upload.
     */
    public class BackupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int viewId = msg.what;
            switch (viewId) {
                case 6000:
                    // Example: obj 3 with 10 selected photos shows 3 / 10 followed by the
                    // uploading text.
                    filesFoundText.setText(msg.obj.toString() + " / " + selectedPhotos.size() + " " + getResources().getString(kdev.restore.deleted.photos.R.string.txt_uploadin));
                    // A loaded interstitial is shown on a progress message, and dismissing it
                    // triggers a reload through the shared callback.
                    if (interstitialAd != null) {
                        interstitialAd.show(ImagesBackup.this);
                    }
                    break;
                case 1000:
                    // Fades the scan image from opaque to transparent over 500 ms; fill-after
                    // keeps it transparent until onAnimationEnd removes it from the layout.
                    AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
                    hideAnimation.setDuration(500);
                    hideAnimation.setFillAfter(true);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            backupScanImage.setVisibility(View.GONE);
                            if (signedIn && interstitialAd != null) {
                                interstitialAd.show(ImagesBackup.this);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The list is cleared and refilled rather than reassigned, and the adapter is
                    // then notified.
                    photos.clear();
                    ArrayList backupPhotos = (ArrayList) msg.obj;
                    photos.addAll(backupPhotos);
                    adapter.notifyDataSetChanged();
                    backupScanImage.clearAnimation();
                    backupScanImage.startAnimation(hideAnimation);
                    // Sign-in starts as soon as the results are shown, while the fade is still
                    // running.
                    requestSignIn();
                    break;
                case 2000:
                    // Clears the selection and switches the dialog from the uploading text to the
                    // success layout with the backup folder name.
                    adapter.deselectAll();
                    adapter.notifyDataSetChanged();
                    uploadingText.setVisibility(View.GONE);
                    restLayout.setVisibility(View.VISIBLE);
                    String text = getResources().getString(kdev.restore.deleted.photos.R.string.text_success, getResources().getString(kdev.restore.deleted.photos.R.string.backup_folder));
                    successText.setText(text);
                    scanImage.setVisibility(View.GONE);
                    scanImage.clearAnimation();
                    if (interstitialAd != null) {
                        interstitialAd.show(ImagesBackup.this);
                    }
                    break;
            }
        }
    }

    /**
     * Launches the Google sign-in screen asking for the email and the drive.file scope; the result
     * returns to onActivityResult under request code 1.
     */
    private void requestSignIn() {
        Log.d(tag, "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();

        startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(kdev.restore.deleted.photos.R.menu.menu_backup, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Selecting all titles the count with the full list size and swaps the visible action
            // to deselect; deselecting clears the title and swaps back.
            case kdev.restore.deleted.photos.R.id.select_all:
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle(photos.size() + " " + getString(kdev.restore.deleted.photos.R.string.mn_selected));
                menu.findItem(kdev.restore.deleted.photos.R.id.select_all).setVisible(false);
                menu.findItem(kdev.restore.deleted.photos.R.id.deselect_all).setVisible(true);
                ArrayList data = adapter.getSelectedItems();
                Log.d(tag, "data size = " + data.size());
                break;
            case kdev.restore.deleted.photos.R.id.deselect_all:
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle("");
                menu.findItem(kdev.restore.deleted.photos.R.id.deselect_all).setVisible(false);
                menu.findItem(kdev.restore.deleted.photos.R.id.select_all).setVisible(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void onCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
        // Resetting the counter lets the next back press open the prompt again.
        backPressCount = 0;
    }

    private void onExitClick(Dialog dialog, View view) {
        // Closes the prompt and the upload dialog before finishing the activity.
        dialog.dismiss();
        uploadDialog.dismiss();
        finish();
    }

    @Override
    public boolean q() {
        return false;
    }

    /**
     * Returns fixed values; these are reached only from the block in populateNativeAd guarded by
     * q().
     */
    public float getAdHeight() {
        return 0;
    }

    public VideoController getAdConfig() {
        return null;
    }

    @Override
    public ry a() {
        return null;
    }

    @Override
    public boolean b() {
        return false;
    }

    /**
     * Zero clears the title instead of showing a count, so 4 shows 4 followed by the selected
     * label; needs the menu saved by onCreateOptionsMenu.
     */
    public void setSelectedCount(int count) {
        if (count == 0) {
            menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle("");
        } else {
            menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle(count + " " + getString(kdev.restore.deleted.photos.R.string.mn_selected));
        }
    }

    /**
     * Builds and shows the upload progress dialog, requests a native ad for it, and binds the
     * dialog's views to the fields the handler updates later.
     */
    public void showNativeAdDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(kdev.restore.deleted.photos.R.layout.search_dialog);
        Button ok_button = dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_ok);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .b(false)
                .build();
        NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(kdev.restore.deleted.photos.R.string.native_advc_detail));
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Runs asynchronously whenever the ad arrives and replaces whatever the
                // placeholder holds.
                FrameLayout nativePlaceholder = dialog.findViewById(kdev.restore.deleted.photos.R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(kdev.restore.deleted.photos.R.layout.ad_unified, null);
                populateNativeAd(nativeAd, adView);
                nativePlaceholder.removeAllViews();
                nativePlaceholder.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void H0() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        }).withNativeAdOptions(options).build();
        adLoader.loadAd(adRequest);
        backScanImage = dialog.findViewById(kdev.restore.deleted.photos.R.id.iv_back_scan);
        uploadingText = dialog.findViewById(kdev.restore.deleted.photos.R.id.txt_uploading);
        successText = dialog.findViewById(kdev.restore.deleted.photos.R.id.text_success);
        backScanImage.setVisibility(View.GONE);
        uploadingText.setVisibility(View.VISIBLE);
        restLayout = dialog.findViewById(kdev.restore.deleted.photos.R.id.lay_open_rest_cnt);
        scanImage = dialog.findViewById(kdev.restore.deleted.photos.R.id.iv_start_scan_anim);
        Animation animation = AnimationUtils.loadAnimation(this, kdev.restore.deleted.photos.R.anim.scan_animation);
        scanImage.startAnimation(animation);
        filesFoundText = dialog.findViewById(kdev.restore.deleted.photos.R.id.txt_files_found);
        // Starts the counter at zero; with 5 selected it reads 0 / 5 followed by the uploading
        // text.
        filesFoundText.setText("0 / " + adapter.getSelectedItems().size() + " " + getResources().getString(kdev.restore.deleted.photos.R.string.txt_uploadin));
        // OK only closes this dialog; the activity stays open.
        ok_button.setOnClickListener(view -> dismissDialog(dialog, view));
        // Back presses go to onBackKey, which consumes them, so back does not cancel this dialog
        // directly.
        dialog.setOnKeyListener(this::onBackKey);
        // Kept so onExitClick can close it from the confirm prompt.
        uploadDialog = dialog;
        // Touches outside don't close it; it closes through OK or the exit prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A dialog passes both key-down and key-up events here, so one back press raises the count to
     * 2 and opens the prompt once, on the first event. Returning true consumes every key. Without
     * a reset the byte wraps from 127 to -128, reaching 1 again only after 256 more events.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            if (backPressCount == 1) {
                showConfirmDialog();
            }
        }
        return true;
    }

    /**
     * Does nothing before sign-in; otherwise the folder request runs asynchronously and its
     * outcome is only logged.
     */
    private void createBackupFolder() {
        if (driveHelper != null) {
            Log.d(tag, "Creating a Folder(.");
            driveHelper.createFolder(folderName)
                    .addOnSuccessListener(this::onFolderCreated)
                    .addOnFailureListener(this::onFolderError);
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; 1080 px at density 2.75
     * gives 392.7, which the cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Return the ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        AdSize adSize = getAdSize();
        // The size is set before loadAd, as an AdView must have a size before it loads.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void logFolderRead(String fileId) {
        if (driveHelper != null) {
            Log.d(tag, "Reading Folder " + fileId);
        }
    }

    private void onFolderCreated(String fileId) {
        logFolderRead(fileId);
    }

    private void onFolderError(Exception e) {
        Log.e(tag, "Couldn't create Folder", e);
    }

    /**
     * Receives the read result and does nothing with it.
     */
    private static void onFileOpened(android.util.Pair<String, String> fileContent) {
    }

    private void onFileOpenError(Exception e) {
        Log.e(tag, "Unable to open file from picker.", e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 1 carries the sign-in result and code 2 a picked file; canceled results or
        // missing data are ignored, and super runs in every case.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openPickedFile(uri);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Reads the picked content through DriveHelper with this activity's content resolver; only a
     * failure produces output, as a log entry.
     */
    private void openPickedFile(Uri uri) {
        if (driveHelper != null) {
            Log.d(tag, "Opening " + uri.getPath());
            driveHelper.readFile(getContentResolver(), uri)
                    .addOnSuccessListener(ImagesBackup::onFileOpened)
                    .addOnFailureListener(this::onFileOpenError);
        }
    }

    /**
     * Resolves the account from the sign-in intent asynchronously: success continues in
     * onSignedIn, failure is only logged.
     */
    private void handleSignInResult(Intent result) {
        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(this::onSignedIn)
                .addOnFailureListener(this::onSignInError);
    }

    private void onSignInError(Exception e) {
        Log.e(tag, "Unable to sign in.", e);
    }

    /**
     * Marks the activity signed in and builds a Drive client for that account, limited to the
     * drive.file scope, using an Android HTTP transport and Gson for JSON. The resulting
     * DriveHelper enables folder creation and file reading.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        Log.d(tag, "Signed in as " + googleSignInAccount.getEmail());
        signedIn = true;
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                        .setApplicationName("Drive API Migration")
                        .build();
        driveHelper = new DriveHelper(googleDriveService);
    }

    /**
     * Registers each asset view with the NativeAdView, fills those the ad provides and hides the
     * rest, then attaches the ad.
     */
    private void populateNativeAd(NativeAd nativeAd,
                                  NativeAdView adView) {
        adView.setMediaView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_headline));
        adView.setBodyView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_stars));
        adView.setStoreView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(kdev.restore.deleted.photos.R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Media content, like the headline above, is set without a null check; the assets after it
        // are optional.
        MediaView mediaView = adView.getMediaView();
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // Set other ad assets.

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        // A missing optional asset becomes INVISIBLE and keeps its space in the layout, except the
        // icon, which becomes GONE.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
        // q() returns false here, so this video-callback block is skipped.
        if (q()) {
            getAdHeight();
            getAdConfig().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();
                }
            });
        }
    }

    /**
     * Asks whether to leave during an upload: exit closes both dialogs and finishes through
     * onExitClick, and stay closes the prompt and resets the back counter.
     */
    public void showConfirmDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(kdev.restore.deleted.photos.R.layout.confirm_back);
        Button exit = dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_delete);
        Button stay = dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_cancel);
        exit.setOnClickListener(view -> onExitClick(dialog, view));
        stay.setOnClickListener(view -> onCancelClick(dialog, view));
        dialog.show();
    }
}
