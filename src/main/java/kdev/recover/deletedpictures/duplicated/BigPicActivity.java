/*
 * Shows one picture full-screen with its file size and lets the user delete it, with an adaptive
 * banner ad below. onCreate reads the path and byte count from the launching Intent's extras,
 * hands the path to Glide and formats the size. The delete button opens a confirmation dialog. Its
 * delete action removes the file and closes the activity only when the delete succeeds. The banner
 * is built in code, sized from the screen width, and made visible once it loads.
 */
package kdev.recover.deletedpictures.duplicated;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;

import kdev.restore.deleted.photos.R;

public class BigPicActivity extends AppCompatActivity {

    private Button deleteButton;// delete button
    private ImageView bigPicView;// image preview area
    private String picPath;// picture path
    private TextView sizeText;// The picture size text
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Built once in onCreate and reused by loadAd.
     */
    AdRequest adRequest;

    // Ad size fitted to the screen width
    private AdSize createAdSize() {
        // The width is converted from pixels to density-independent units. For example, 1080 px at
        // density 2.75 gives 392.7, which is truncated to 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // The ads SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Delete picture
    private void deleteFile(Dialog dialog, View view) {
        // picPath must be non-null here, because new File(null) throws a NullPointerException.
        File file = new File(picPath);
        // The activity closes once the file is deleted, and only then is the dialog dismissed.
        if (file.delete()) {
            finish();
        }
        dialog.dismiss();
    }

    /**
     * Cancel only closes the dialog and leaves the file on disk.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onDeleteClick(View e) {
        showDeleteDialog();
    }

    private void loadAd() {
        AdSize adSize = createAdSize();
        // The size is set before loadAd because an AdView needs a size before it can load a
        // request.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public void showDeleteDialog() {
        Dialog dialog = new Dialog(this);
        // The layout must supply both button ids. findViewById returns null for a missing id, and
        // the listener calls below would then throw.
        dialog.setContentView(R.layout.confirm_delete);
        dialog.setTitle(getString(R.string.txt_dl_single));

        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        // Both lambdas capture this dialog instance, so each button acts on the dialog it belongs
        // to.
        deleteBtn.setOnClickListener(view -> deleteFile(dialog, view));
        cancelBtn.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_pic);

        // Build the ad request
        adRequest = new AdRequest.Builder().build();

        adContainer = findViewById(R.id.ad_view_container);
        // The AdView is created here and added to its container, then sized and loaded in loadAd.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner));
        adContainer.addView(adView);

        loadAd();
        // Ad loading finishes asynchronously on the main thread, so a listener set right after
        // loadAd still receives onAdLoaded. The banner becomes visible only on a successful load.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        //initailizing back button
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is handled in onOptionsItemSelected through android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.card_similar));
        }

        sizeText = (TextView) findViewById(R.id.tv_size);
        bigPicView = (ImageView) findViewById(R.id.iv_big_pic);

        Intent i = getIntent();
        // Get the path of the picture to show
        picPath = i.getStringExtra("big_pic_path");

        deleteButton = (Button) findViewById(R.id.ll_delete);
        deleteButton.setOnClickListener(view -> onDeleteClick(view));

        //set picture and preview of image thumbnail
        Glide
                .with(this)
                .load(picPath)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bigPicView);

        // Get the size of the picture
        long picSize = i.getLongExtra("big_pic_size", 0);
        // Bytes are converted to megabytes with two divisions by 1024. For example, 3,145,728
        // bytes gives 3.0 and shows "3.00M". A missing extra defaults to 0 and shows "0.00M".
        float picSizeMb = (float) (picSize / 1024.0f / 1024.0f);
        // This local variable shadows the field, which is why the next line writes through
        // this.sizeText.
        String sizeText = new DecimalFormat("0.00").format(picSizeMb);
        this.sizeText.setText(sizeText + "M");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the activity without deleting anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
