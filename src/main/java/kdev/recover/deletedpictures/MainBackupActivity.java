/*
 * Shows the Drive backup menu screen: it holds a two-entry menu, an adaptive banner ad and the
 * Google sign-in flow that gates both entries. onCreate starts sign-in at once with the DRIVE_FILE
 * scope. The result comes back through onActivityResult under request code 1, goes to
 * handleSignInResult and then to initDriveService, which sets signedIn and builds a DriveHelper.
 * Each menu entry reads signedIn: when it is true the entry opens ImagesBackup or
 * FilesBackupActivity, and when it is false it asks for sign-in again.
 */
package kdev.recover.deletedpictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.n_2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.ry;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

import kdev.restore.deleted.photos.R;

public class MainBackupActivity extends AppCompatActivity implements n_2 {
    private final String logTag = getClass().getName();
    private AdView adView;
    private FrameLayout adContainer;
    LinearLayout photoBackupButton, filesBackupButton;
    AdRequest adRequest;
    /**
     * Set to true only in initDriveService, after a successful sign-in; nothing in this class sets
     * it back to false, so a failed or cancelled sign-in leaves both entries asking for sign-in
     * again.
     */
    boolean signedIn = false;
    private DriveHelper driveService;

    /**
     * Converts the display width from pixels to density-independent units, because the adaptive
     * banner API takes its width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The cast truncates the result, for example 1080 px / 2.625 density = 411.43, which
        // becomes a width of 411 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The task resolves asynchronously; on success the account goes to initDriveService, and on
     * failure only a log entry is written and signedIn stays false.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    initDriveService(googleAccount);
                })
                .addOnFailureListener(exception -> onSignInFailed(exception));
    }

    /**
     * Marks the user as signed in first, then wraps the account in an OAuth2 credential limited to
     * DRIVE_FILE and builds the Drive client that DriveHelper receives.
     */
    private void initDriveService(GoogleSignInAccount googleAccount) {
        signedIn = true;
        Log.d(logTag, "Signed in as " + googleAccount.getEmail());

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
        // Binds the credential to the account that just signed in, so its tokens are requested for
        // that account and not for some other account on the device.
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

    /**
     * Does not retry and does not change any state; the user is asked again only when they tap a
     * menu entry.
     */
    private void onSignInFailed(Exception exception) {
        Log.e(logTag, "Unable to sign in.", exception);
    }

    /**
     * Reads adRequest and adView, so it may run only after onCreate has built the request and
     * added the view to its container.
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
     * Request code 1 here must match the case 1 branch in onActivityResult, or the sign-in result
     * is never handled.
     */
    private void requestSignIn() {
        Log.d(logTag, "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 1);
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
        // Only the sign-in code is handled; a cancelled result or null data is ignored, which
        // leaves signedIn false.
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
        }

        // Forwarded for every request code, so other components still receive results they
        // started.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_backup);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(this.getResources().getString(R.string.backup_to_drive));
        }

        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner));
        adContainer.addView(adView);
        // Comes after adRequest is built and the view is attached; calling it earlier would load
        // with a null request.
        loadBannerAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is switched to VISIBLE only once an ad has loaded, so a failed load
                // never shows an empty banner area.
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Runs on every onCreate, including recreation of the activity, so the sign-in screen
        // opens each time this screen is built.
        requestSignIn();

        photoBackupButton = (LinearLayout) findViewById(R.id.photo_backup);
        filesBackupButton = (LinearLayout) findViewById(R.id.files_backup);
        photoBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries follow the same rule: they navigate only after a successful sign-in
                // and otherwise start the sign-in flow again.
                if (signedIn) {
                    startActivity(new Intent(MainBackupActivity.this,ImagesBackup.class));
                }else{
                    requestSignIn();
                }
            }
        });
        filesBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signedIn) {
                    startActivity(new Intent(MainBackupActivity.this, FilesBackupActivity.class));
                }else{
                    requestSignIn();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The toolbar up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;
        }
        // Still passes every item to the superclass, including the home item that was already
        // handled.
        return super.onOptionsItemSelected(menuItem);
    }
}
