/*
 * Shows a screen that runs a background picture scan and presents the results in a grid, with
 * banner and interstitial ads around it. onCreate keeps the screen on, prepares the ads, starts a
 * scan animation and starts ScanFileDeep with an UpdateHandler. The handler reacts to message
 * codes: 1000 fills imagePaths from the list of found files and fades the animation out, 6000
 * updates a progress count, and 2000 shows a success message. An interstitial, if one is loaded,
 * is shown on each of those events. The Drive path runs through onActivityResult: code 1 builds a
 * DriveHelper after sign-in, and code 2 reads a picked file through it.
 */
package kdev.recover.deletedpictures;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.n_2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.internal.ads.ry;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Collections;

import kdev.restore.deleted.photos.R;

public class PhotosEnhance extends AppCompatActivity implements n_2 {

    private DriveHelper driveService;
    private String logTag = getClass().getName();

    /**
     * The list object is kept and the same object is given to ImageAdapter in onCreate; the
     * handler clears and refills it in place instead of replacing it.
     */
    private ArrayList imagePaths = new ArrayList();
    ArrayList pendingFiles;
    private UpdateHandler updateHandler;
    private GridView imageGrid;
    private ImageAdapter imageAdapter;

    private FrameLayout adContainer;
    AdView adView;
    AdRequest adRequest;
    byte state = 0;
    LinearLayout successLayout;
    TextView successText, progressText, scanningText;
    ImageView progressIcon, scanAnimationView;
    private LinearLayout backupLayout;
    String backupFolderName;


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //google Drive functions
    private void handleSignInResult(Intent result) {
        // Resolves the sign-in intent asynchronously; on success initDriveService builds the Drive
        // helper, and on failure the error is only logged.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    initDriveService(googleAccount);
                })
                .addOnFailureListener(exception -> onSignInFailed(exception));
    }

    /**
     * Builds a Drive client with an OAuth2 credential limited to DRIVE_FILE and bound to the
     * signed-in account. Until this runs, driveService is null and openFile does nothing.
     */
    private void initDriveService(GoogleSignInAccount googleAccount) {

        Log.d(logTag, "Signed in as " + googleAccount.getEmail());

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(googleAccount.getAccount());

        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Drive API Migration")
                        .build();

        driveService = new DriveHelper(googleDriveService);

    }

    private void onSignInFailed(Exception exception) {
        // Handle error
        Log.e(logTag, "Unable to sign in.", exception);
    }

    private static void handleOpenedFile(android.util.Pair<String, String> result) {
        // The opened file is not used.
    }

    private void onFileOpenFailed(Exception exception) {
        // Handle error
        Log.e(logTag, "Unable to open file from picker.", exception);
    }

    /**
     * Needs adRequest and adView to exist already, which onCreate ensures by building them before
     * calling this.
     */
    private void loadBannerAd() {
        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Non-null only between a successful load and the dismissal of that ad, when adCallback sets
     * it to null again.
     */
    InterstitialAd interstitialAd;
    FullScreenContentCallback adCallback;

    /**
     * Uses adRequest and attaches adCallback to each loaded ad, so both must be set before the
     * first call, as onCreate does. A failed load leaves interstitialAd null and does not retry,
     * so later show calls are skipped.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getResources().getString(R.string.inter_backup), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(adCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }
                });
    }

    /**
     * Does nothing before sign-in has created driveService. Otherwise it reads the file for the
     * content URI; the result goes to handleOpenedFile and any error is logged.
     */
    private void openFile(Uri uri) {
        if (driveService != null) {
            Log.d(logTag, "Opening " + uri.getPath());
            driveService.readFile(getContentResolver(), uri)
                    .addOnSuccessListener(result -> {
                        handleOpenedFile(result);
                    })
                    .addOnFailureListener(exception -> onFileOpenFailed(exception));
        }
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Code 1 carries the sign-in result and code 2 carries a document picked through the
        // Storage Access Framework; a cancelled result, missing data or a null URI is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;

            case 2:
                // The result of the SAF Intent.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFile(uri);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen does not time out
        // during a long scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_enhance);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(this.getResources().getString(R.string.enhance_pics));
        }

        // Loaded here but not read again in this class; the 2000 message builds its text from the
        // resource directly.
        backupFolderName = this.getResources().getString(R.string.backup_folder);
        // Create an ad request.
        adRequest = new AdRequest.Builder().build();
        // Created before the first loadInterstitialAd call so that the first loaded ad gets a
        // non-null callback. Each dismissal clears the ad and loads a new one, which keeps one
        // interstitial ready for the next handler event.
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitialAd();
            }
        };
        loadInterstitialAd();
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        adContainer.addView(adView);
        loadBannerAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Created on the main thread in onCreate, so it is bound to the main looper and
        // handleMessage can change views directly.
        updateHandler = new UpdateHandler();
        imageGrid = (GridView) findViewById(R.id.grid_view);
        imageAdapter = new ImageAdapter(this, imagePaths);
        imageGrid.setAdapter(imageAdapter);
        backupLayout = findViewById(R.id.layBackup);
        scanAnimationView = findViewById(R.id.iv_start_scan_anim_bk);
        Animation scanAnimation = AnimationUtils.loadAnimation(PhotosEnhance.this, R.anim.scan_animation);
        scanAnimationView.startAnimation(scanAnimation);
        // Started last because handler message 1000 uses imageGrid, imageAdapter and
        // scanAnimationView, all of which are set up above.
        new ScanFileDeep(PhotosEnhance.this, updateHandler).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread and turns the scan task's integer codes into UI updates; unknown
     * codes are ignored.
     */
    public class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Expects message.obj to be an ArrayList of found files, which replaces the grid
                // contents.
                case 1000:
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(500);
                    // fillAfter keeps the view transparent after the fade ends, and onAnimationEnd
                    // then removes it from layout with GONE.
                    fadeOut.setFillAfter(true);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scanAnimationView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (interstitialAd != null) {
                        interstitialAd.show(PhotosEnhance.this);
                    }
                    imagePaths.clear();
                    ArrayList allFiles = (ArrayList) message.obj;
                    imagePaths.addAll(allFiles);
                    imageAdapter.notifyDataSetChanged();
                    // Stops the scan animation started in onCreate so that the fade-out can
                    // replace it on the same view.
                    scanAnimationView.clearAnimation();
                    scanAnimationView.startAnimation(fadeOut);
                    break;
                case 6000:
                    // Builds the text as the current count, a slash, the total in pendingFiles and
                    // the txt_uploadin string; for example obj 3 with 10 pending files gives "3 /
                    // 10 " followed by that string.
                    progressText.setText((message.obj.toString())+" / "+ pendingFiles.size()+" "+getResources().getString(R.string.txt_uploadin));
                    if (interstitialAd != null) {
                        interstitialAd.show(PhotosEnhance.this);
                    }
                    break;
                case 2000:
                    imageAdapter.deselectAll();
                    imageAdapter.notifyDataSetChanged();
                    scanningText.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    // The success text is formatted with the backup folder name as its argument.
                    String stringToShow = getResources().getString(R.string.text_success, getResources().getString(R.string.backup_folder));
                    successText.setText(stringToShow);
                    // Hides the progress icon and stops its animation, which ends the progress
                    // display.
                    progressIcon.setVisibility(View.GONE);
                    progressIcon.clearAnimation();
                    if (interstitialAd != null) {
                        interstitialAd.show(PhotosEnhance.this);
                    }
                    break;

            }
        }
    }
}
