package kdev.recover.deletedpictures;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kdev.restore.deleted.photos.R;

/**
 * The launcher. Without the privacy consent it opens PrivacyActivity; with it, it starts the camera
 * watcher and shows the app open ad, and closes once the ad is done.
 */
public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("managerating", MODE_PRIVATE);
        if (!prefs.getBoolean("privacy_policy", false)) {
            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
            return;
        }
        startService(new Intent(this, FilesObsever.class));
        ((MyApplication) getApplication()).showAdWithListener(this, this::finish);
    }
}
