/*
 * Shows the photos found by a background scan in a selectable grid, uploads the chosen ones to
 * Google Drive after Google sign-in, and surrounds this with banner, interstitial and native ads
 * from the Google Mobile Ads library. onCreate starts sign-in, the ads and ScanFileDeep; the
 * sign-in result goes through onActivityResult and handleSignInResult to initDriveService, which
 * sets driveService. A backup click requests the Drive folder, opens the progress dialog and
 * starts BackupTask. ScanFileDeep and BackupTask are both given uiHandler, whose codes 1000, 2000
 * and 6000 update the grid and the dialog. showNativeAdDialog must run before codes 2000 or 6000
 * are handled, because it assigns the dialog views those branches use.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.ry;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Collections;

import kdev.restore.deleted.photos.R;

/**
 * Lets the user select photos and back them up to a folder in Google Drive.
 */
public class FilesBackupActivity extends AppCompatActivity implements n_2 {

    /**
     * getClass() gives the runtime class, so a subclass would log under its own name.
     */
    private String logTag = getClass().getName();
    private GridView gridView;
    private ImageAdapter adapter;
    private LinearLayout backupLayout;
    /**
     * Request codes for onActivityResult.
     */
    static final int REQUEST_CODE_SIGN_IN = 1;
    static final int REQUEST_CODE_OPEN_ITEM = 2;

    /**
     * Null until initDriveService runs; createBackupFolder, readFolder and openFile do nothing
     * while it is null, and BackupTask gets whatever value it holds at click time.
     */
    private DriveHelper driveService;

    /**
     * Read in onCreate; the same string resource also fills the success message in code 2000.
     */
    private String backupFolderName;

    /**
     * This same list object is given to ImageAdapter in onCreate, and code 2000's sibling branch
     * 1000 clears and refills it in place before notifying the adapter.
     */
    private ArrayList photos = new ArrayList();
    /**
     * Raised by the dialog key listener; as a byte it wraps from 127 to -128.
     */
    byte backPressCount = 0;

    private FrameLayout adContainer;
    AdView bannerView;

    private UiHandler uiHandler;
    /**
     * Snapshot of the selection taken at the backup click; code 6000 uses its size as the total.
     */
    ArrayList selectedFiles;
    LinearLayout openRestLayout;
    /**
     * scanImage belongs to the progress dialog, backupScanImage to the activity layout.
     */
    ImageView scanImage,backupScanImage;
    ImageView backScanImage;
    /**
     * Null until onCreateOptionsMenu runs; updateSelectedCount and onOptionsItemSelected read it.
     */
    Menu menu;
    /**
     * Built once in onCreate and reused for the banner, interstitial and native ad loads.
     */
    AdRequest adRequest;
    /**
     * Null until an interstitial loads and again after it is dismissed; code 2000 shows it only
     * when set.
     */
    InterstitialAd interstitialAd;
    TextView filesFoundText, uploadingText, successText;
    /**
     * Must be set before loadInterstitialAd runs, because onAdLoaded attaches this field to the
     * loaded ad.
     */
    FullScreenContentCallback interstitialCallback;

    /**
     * Creates the backup folder in Drive.
     */
    private void createBackupFolder() {

        // Folder creation is skipped without notice when sign-in has not yet produced
        // driveService.
        if (driveService != null) {

            Log.d(logTag, "Creating a Folder(.");

            // On success the folder string goes to onFolderCreated, which only logs it.
            driveService.createFolder(backupFolderName)
                    .addOnSuccessListener(this::onFolderCreated)
                    .addOnFailureListener(this::onFolderCreateFailed);
        }
    }
    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner;
     * for example 1080 px at density 2.75 gives 392.7, cast down to 392.
     */
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Only logs the backup folder; its contents are not read.
     */
    private void readFolder(String backupFolder) {
        if (driveService != null) {
            Log.d(logTag, "Reading Folder " + backupFolder);
        }

    }
    private void handleSignInResult(Intent result) {
        // Turns the sign-in Intent into an account; success builds the Drive client and failure
        // only logs.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                    .addOnSuccessListener(this::initDriveService)
                    .addOnFailureListener(this::onSignInFailed);

    }
    private void onFolderCreated(String backupFolder) {
        readFolder(backupFolder);
    }

    private void onFolderCreateFailed(Exception exception) {
        // Couldn't create the folder
        Log.e(logTag, "Couldn't create Folder", exception);
    }

    private void initDriveService(GoogleSignInAccount googleAccount) {
        // Set the Drive service as info about the signed in Google account
        Log.d(logTag, "Signed in as " + googleAccount.getEmail());

        // Limits the credential to the DRIVE_FILE scope, the same scope requestSignIn asks for.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(DriveScopes.DRIVE_FILE));

        // Binds the credential to the signed-in account so its tokens are fetched for that
        // account.
        credential.setSelectedAccount(googleAccount.getAccount());

        // Builds the Drive client over the Android HTTP transport with Gson for JSON.
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setApplicationName("Drive API Migration")
                .build();

        // Once set, folder creation, folder reading, file opening and BackupTask can use Drive.
        driveService = new DriveHelper(googleDriveService);
    }

    private void onSignInFailed(Exception exception) {
        // Couldn't sign in.
        Log.e(logTag, "Unable to sign in.", exception);
    }


    /**
     * Takes the selection before anything else; with no photos selected it only shows a toast.
     */
    private void onBackupClicked(View unused) {
        selectedFiles = adapter.getSelectedItems();
        if (adapter == null){
            return;
        }
        if (selectedFiles.size() >0){

            // Folder creation is requested but not awaited; BackupTask starts at once.
            createBackupFolder();
            // The dialog is built before BackupTask starts so the views that codes 2000 and 6000
            // update are already assigned.
            showNativeAdDialog();

            new BackupTask(FilesBackupActivity.this, selectedFiles, driveService, uiHandler, true).execute();

        }else{
            Toast.makeText(this, getResources().getString(R.string.please_seleted_photo),Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Receives the metadata pair from readFile and does nothing with it.
     */
    private static void handleOpenedFile(android.util.Pair<String, String> metadata) {
    }

    private void onOpenFileFailed(Exception exception) {
        // Unable to get file info in order to open it.
        Log.e(logTag, "Unable to open file from picker.", exception);
    }

    public float getDefaultRatio() {
        return 0;
    }

    private static void dismissDialog(Dialog inputAlertDialog, View view1) {
        inputAlertDialog.dismiss();
    }

    /**
     * Returns true for every key, so the dialog consumes back presses and never cancels on them;
     * each press usually delivers a down and an up event, so backPressCount grows by two.
     */
    private boolean onScanDialogKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {


        if (i == KeyEvent.KEYCODE_BACK) {
            backPressCount++;


        }

        return true;
    }
    public VideoController getPendingAd() {
        return null;
    }
    /**
     * These n_2 members return fixed values: a() null, b() and q() false.
     */
    @Override
    public ry a() {
        return null;
    }

    @Override
    public boolean b() {
        return false;
    }
    @Override
    public boolean q() {
        return false;
    }
    /**
     * Reads adRequest and interstitialCallback, so it may run only after onCreate has set both.
     */
    public void loadInterstitialAd(){

        InterstitialAd.load(this, getResources().getString(R.string.inter_backup),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd mInterstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = mInterstitialAd;
                        // Attaching the dismissal callback here makes each dismissal clear
                        // interstitialAd and load the next one.
                        interstitialAd.setFullScreenContentCallback(interstitialCallback);
                    }

                    // On failure interstitialAd stays null, so code 2000 shows nothing; no retry
                    // happens until a dismissal, which needs a loaded ad.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });



    }
    /**
     * Reached only from a REQUEST_CODE_OPEN_ITEM result; it does nothing without driveService.
     */
    private void openFile(Uri openUri) {
        if (driveService != null) {
            Log.d(logTag, "Opening " + openUri.getPath());

            driveService.readFile(
                            getContentResolver(), openUri)
                    .addOnSuccessListener(FilesBackupActivity::handleOpenedFile)
                    .addOnFailureListener(this::onOpenFileFailed);
        }
    }
    /**
     * onCreate sets the ad unit id before this runs, and the size is set here before loadAd.
     */
    private void loadBannerAd() {
        AdSize adSize = computeAdSize();
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
    }
    /**
     * Binds each asset view from the ad_unified layout, then fills it; a missing optional asset is
     * hidden with INVISIBLE, keeping its space, except the icon, which uses GONE and collapses.
     */
    private void populateNativeAdView(NativeAd nativeAd,
                                      com.google.android.gms.ads.nativead.NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Show the media content, then each optional asset the ad provides.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(  nativeAd.getIcon().getDrawable());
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

        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd);

        // q() returns false in this class, so the video callback block is not reached.
        if (q()) {
            getDefaultRatio();
            getPendingAd().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
                @Override
                public void a() {
                    super.a();
                }
            });
        }
    }
    /**
     * Created with no Looper argument in onCreate, so it runs on the UI thread and can touch views
     * directly.
     */
    public class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1000: photos loaded, 2000: backup finished, 6000: upload progress
            if (msg.what == 1000) {

                // Fades the activity's scan image from opaque to transparent over 500 ms;
                // fillAfter keeps it transparent until the end listener removes it with GONE.
                Animation backupScanAnim = new AlphaAnimation(1.0f, 0.0f);
                backupScanAnim.setDuration(500);
                backupScanAnim.setFillAfter(true);

                backupScanAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backupScanImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                // Clearing first means a repeated code 1000 replaces the items instead of adding
                // duplicates.
                photos.clear();
                // The sender must put an ArrayList in obj, or this cast fails.
                final ArrayList<GridViewData> scannedItems =  (ArrayList<GridViewData>) msg.obj;
                photos.addAll(scannedItems);
                adapter.notifyDataSetChanged();
                // Stops the looping scan animation from onCreate before the fade starts.
                backupScanImage.clearAnimation();
                backupScanImage.startAnimation(backupScanAnim);
            }else if(msg.what == 2000){
                // After a finished backup the selection is cleared and the dialog switches from
                // the uploading text to the result layout.
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                uploadingText.setVisibility(View.GONE);
                openRestLayout.setVisibility(View.VISIBLE);
                String success = getResources().getString(R.string.text_success, getResources().getString(R.string.backup_folder));
                successText.setText(success);
                scanImage.setVisibility(View.GONE);
                scanImage.clearAnimation();
                // Shown only if an interstitial has loaded by the time the backup finishes.
                if (interstitialAd != null) {
                    interstitialAd.show(FilesBackupActivity.this);

                }
            }else if(msg.what == 6000){
                // Example: obj 3 with 10 selected files shows "3 / 10 " plus the uploading text;
                // obj must be non-null.
                filesFoundText.setText(msg.obj.toString()+ " / " + selectedFiles.size() + " "+ getResources().getString(R.string.txt_uploadin));

            }
        }
    }
    /**
     * Called by the adapter's selection listener; 0 clears the title and 5 gives "5 " plus the
     * selected label. menu must already exist.
     */
    public void updateSelectedCount(int size) {
        if (size == 0) {
            menu.findItem(R.id.photos_count).setTitle("");
        } else {
            menu.findItem(R.id.photos_count).setTitle(size + " " + getString(R.string.mn_selected));
        }

    }

    /**
     * Builds a new dialog on each call and stores its views in fields, replacing those of any
     * earlier dialog; the native ad fills its placeholder whenever it loads, possibly after the
     * dialog is shown.
     */
    public void showNativeAdDialog(){
        final Dialog inputAlertDialog = new Dialog( this);
        inputAlertDialog.setContentView(R.layout.search_dialog);

        Button okBtn = (Button) inputAlertDialog.findViewById(R.id.btn_ok);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .b(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        NativeAd.OnNativeAdLoadedListener onUnifiedNativeAdLoadedListener =
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // Looks up the placeholder in this call's dialog, captured by the
                        // listener.
                        FrameLayout frameLayout1 = (FrameLayout) inputAlertDialog.findViewById(R.id.fl_adplaceholder);
                        NativeAdView adView1 = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);
                        populateNativeAdView(ad, adView1);
                        // Removing old children first keeps only one native ad view in the
                        // placeholder.
                        frameLayout1.removeAllViews();
                        frameLayout1.addView(adView1);
                    }
                };


        // A failed native load leaves the placeholder as the layout defined it.
        new AdLoader.Builder( this, getResources().getString(R.string.native_advc_detail))
                        .forNativeAd(onUnifiedNativeAdLoadedListener)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                            }

                            @Override
                            public void H0() {

                            }
                        })
                        .withNativeAdOptions(adOptions).build()
                        .loadAd(adRequest);

        backScanImage = (ImageView) inputAlertDialog.findViewById(R.id.iv_back_scan);


        uploadingText = (TextView) inputAlertDialog.findViewById(R.id.txt_uploading);
        successText = (TextView) inputAlertDialog.findViewById(R.id.text_success);

        // Starts in the uploading state; code 2000 hides uploadingText and shows openRestLayout.
        backScanImage.setVisibility(View.GONE);
        uploadingText.setVisibility(View.VISIBLE);
        openRestLayout = (LinearLayout) inputAlertDialog.findViewById(R.id.lay_open_rest_cnt);
        scanImage = (ImageView) inputAlertDialog.findViewById(R.id.iv_start_scan_anim);
        Animation backAnim = AnimationUtils.loadAnimation( this, R.anim.scan_animation);
        scanImage.startAnimation(backAnim);


        filesFoundText = (TextView) inputAlertDialog.findViewById(R.id.txt_files_found);

        // Example: with 4 photos selected the counter starts as "0 / 4 " plus the uploading text.
        filesFoundText.setText("0 / "+adapter.getSelectedItems().size()  + " "+ getResources().getString(R.string.txt_uploadin));

        okBtn.setOnClickListener(v -> dismissDialog(inputAlertDialog, v));
        inputAlertDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> onScanDialogKey(dialogInterface, i, keyEvent));

        // With outside touches ignored and every key consumed, the OK button is the only way to
        // close the dialog.
        inputAlertDialog.setCanceledOnTouchOutside(false);


        inputAlertDialog.show();


        // The shown window is widened to full width with a height that fits its content.
        Window window = inputAlertDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }
    /**
     * Starts Google sign-in with access to the app's Drive files.
     */
    private void requestSignIn() {
        Log.d(logTag, "Requesting sign-in");

        // Asks for the email and the DRIVE_FILE scope, which initDriveService's credential then
        // uses.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, a non-OK result or null data are left to super; a cancelled
        // sign-in leaves driveService null.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && data != null ) {
                    handleSignInResult(data);
                }
                break;
            case REQUEST_CODE_OPEN_ITEM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        openFile(uri);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while scanning and uploading run in this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_file_backup);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.backup_to_drive));

        }

        // The folder name is read before the backup button can be clicked.
        backupFolderName = getResources().getString(R.string.backup_folder);

        requestSignIn();

        // Built before loadInterstitialAd and loadBannerAd, which both use it.
        adRequest = new AdRequest.Builder().build();

        // Created before the first loadInterstitialAd so loaded ads get a non-null callback.
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                interstitialAd = null;
                loadInterstitialAd();

            }

        };

        loadInterstitialAd();

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        bannerView = new AdView(this);
        // The unit id is set before loadBannerAd starts the request.
        bannerView.setAdUnitId(getResources().getString(R.string.banner));
        adContainer.addView(bannerView);
        loadBannerAd();
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only once an ad has loaded.
                bannerView.setVisibility(View.VISIBLE);

            }
        });
        // Created before ScanFileDeep so the scan task gets a non-null handler.
        uiHandler = new UiHandler();
        gridView = (GridView) findViewById(R.id.grid_view);
        // The adapter starts over the empty photos list, which code 1000 fills.
        adapter = new ImageAdapter(this, photos);

        gridView.setAdapter(adapter);
        adapter.setOnSelectListener(this::updateSelectedCount);

        backupLayout = (LinearLayout) findViewById(R.id.layBackup);
        backupScanImage = (ImageView) findViewById(R.id.iv_start_scan_anim_bk);
        Animation backupScanAnim = AnimationUtils.loadAnimation( this, R.anim.scan_animation);
        // This animation runs until code 1000 replaces it with the fade.
        backupScanImage.startAnimation(backupScanAnim);

        // The scan task gets this activity and uiHandler, through which its results reach the
        // grid.
        new ScanFileDeep( this, uiHandler).execute();


        backupLayout.setOnClickListener(v -> onBackupClicked(v));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        getMenuInflater().inflate(R.menu.menu_backup, menu1);

        // Stored so selection changes can update the count title later.
        menu = menu1;

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.select_all:

                adapter.selectAll();
                adapter.notifyDataSetChanged();
                // The count title uses photos.size(), the full list, and the select and deselect
                // items swap visibility.
                menu.findItem(R.id.photos_count).setTitle(photos.size() + " " + getString(R.string.mn_selected));
                menu.findItem(R.id.select_all).setVisible(false);
                menu.findItem(R.id.deselect_all).setVisible(true);
                ArrayList data =  adapter.getSelectedItems();
                Log.d(logTag, "data size = "+data.size());
                break;

            case R.id.deselect_all:
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                menu.findItem(R.id.photos_count).setTitle("");
                menu.findItem(R.id.deselect_all).setVisible(false);
                menu.findItem(R.id.select_all).setVisible(true);
                break;
        }
        // super runs for every item, including after finish() for the home button.
        return super.onOptionsItemSelected(item);
    }

}
