/*
 * Shows the privacy policy with tappable links. Tapping agree saves "privacy_policy" = true in the
 * "managerating" preferences, opens SplashScreenActivity and closes this screen.
 */
package kdev.recover.deletedpictures;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kdev.restore.deleted.photos.R;

public class PrivacyActivity extends AppCompatActivity {
    Button bttAgree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        bttAgree = findViewById(R.id.btn_agree);
        TextView textView = (TextView) findViewById(R.id.tx);
        // Without LinkMovementMethod, links in the text would show but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        bttAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("managerating", MODE_PRIVATE);
                // apply() writes in the background, so the splash screen starts without waiting
                // for the disk write.
                prefs.edit().putBoolean("privacy_policy", true).apply();
                Intent intent = new Intent(PrivacyActivity.this, SplashScreenActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the splash
                // screen does not return here.
                finish();

            }
        });

    }
}
