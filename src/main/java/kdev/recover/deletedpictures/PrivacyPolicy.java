/*
 * Shows the privacy policy layout under a toolbar titled from R.string.mn_privacy, with an up
 * arrow enabled; tapping the navigation icon finishes the activity.
 */
package kdev.recover.deletedpictures;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kdev.restore.deleted.photos.R;

public class PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(this.getResources().getString(R.string.mn_privacy));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().u(true);
        // The navigation tap is handled directly on the toolbar, so no onOptionsItemSelected
        // override is needed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
