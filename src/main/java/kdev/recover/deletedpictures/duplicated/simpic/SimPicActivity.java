/*
 * Lists groups of similar pictures from the shared SimilarPicManager in a grid, lets the user tick
 * pictures, shows how many megabytes are ticked, and deletes the ticked ones after a confirmation
 * dialog. onCreate wires the views, the banner ad and the adapter, then loadGroups hands the
 * groups to the adapter and showGroups fills the summary texts. The flat `items` list, rebuilt
 * from every group by refreshItems, is the state that the tick handler, the size summary and the
 * selection reset all read. A picture counts as ticked when its scanned flag is set. On Android 10
 * and later, a media deletion the system refuses is queued in pendingDeletes and retried in
 * onActivityResult if the user consents.
 */
package kdev.recover.deletedpictures.duplicated.simpic;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kdev.recover.deletedpictures.AppDirectories;
import kdev.recover.deletedpictures.FileDeleteTask;
import kdev.recover.deletedpictures.duplicated.BitmapBO;
import kdev.restore.deleted.photos.R;

import similar.PictureGroup;

public class SimPicActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private GridView gridView;
    private ImageView deleteButton;
    private SimilarPicAdapter adapter;
    private TextView sizeText, pathText, deleteSizeText;
    /**
     * Holds BitmapBO objects from all groups in group order, and is only filled once the manager
     * reports it has loaded; it starts empty rather than null.
     */
    private List items = new ArrayList();
    /**
     * Number of ticked pictures, recomputed by each updateSummary call.
     */
    int selectedCount;
    AdRequest adRequest;
    private AdView adView;
    private FrameLayout adContainer;
    ProgressBar progressBar;
    // Media entries waiting for the user's consent to delete them, the latest asked last
    private final List<Uri> pendingDeletes = new ArrayList<>();

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent units, for example 1080 px at density
        // 3.0 gives 360, which is the width the adaptive banner expects.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Rebuilds `items` from scratch so pictures removed from their groups by a deletion drop out
     * of the list as well.
     */
    private void refreshItems() {
        deleteButton.setVisibility(View.VISIBLE);
        if (items != null) {
            items.clear();
        }
        List<PictureGroup> groups = SimilarPicManager.getInstance(this).getGroups();
        for (PictureGroup pictureGroup : groups) {
            items.addAll(pictureGroup.getPictures());
        }
    }

    /**
     * Any failure here leaves the grid and summary unchanged without notice, because the exception
     * is swallowed.
     */
    private void loadGroups() {
        try {
            List<PictureGroup> groups = SimilarPicManager.getInstance(this).getGroups();
            adapter.setGroups(groups);
            showGroups(groups);
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks every group and handles each ticked picture: it starts an asynchronous removal of the
     * file on disk and deletes its MediaStore row by media id. The ticked pictures are then taken
     * out of the group's list, and the grid and summary are refreshed.
     */
    private void deleteSelected(Dialog dialog, View view) {
        List<PictureGroup> groups = SimilarPicManager.getInstance(this).getGroups();
        try {
            for (PictureGroup group : groups) {
                List<BitmapBO> pictures = group.getPictures();
                List<BitmapBO> toRemove = new ArrayList<>();
                for (BitmapBO bitmapBO : pictures) {
                    // The scanned flag is the tick state set through onItemChecked.
                    if (bitmapBO.isScanned()) {
                        toRemove.add(bitmapBO);

                        // Xóa file ngoài Internal Storage
                        File pic = new File(bitmapBO.getPath());
                        if (pic.exists()) {
                            // The file task is only started when the file still exists, so a
                            // picture already gone from disk still has its media row deleted.
                            FileDeleteTask fileDeleteTask = new FileDeleteTask(this, pic);
                            fileDeleteTask.execute();
                        }
                        // Xóa file ở Trung Tâm Media
                        try {
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bitmapBO.getMediaId());
                            getContentResolver().delete(uri, null, null);
                        } catch (SecurityException e) {
                            int SDK_INT = android.os.Build.VERSION.SDK_INT;
                            // Below API 29, the rethrown exception lands in the outer catch, which
                            // ends the whole loop, so later pictures and groups keep their
                            // entries.
                            if (SDK_INT < 29) {
                                throw new RuntimeException(e.getMessage(), e);
                            } else {
                                // Version >= 29
                                if (e instanceof RecoverableSecurityException) {
                                    RecoverableSecurityException exception = (RecoverableSecurityException) e;
                                    PendingIntent pendingIntent = exception.getUserAction().getActionIntent();
                                    IntentSender intentSender = pendingIntent.getIntentSender();
                                    // The request code 1 must match the check in onActivityResult,
                                    // and the URI is queued before the consent screen starts so
                                    // the result can find it.
                                    int req = 1;
                                    pendingDeletes.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bitmapBO.getMediaId()));
                                    try {
                                        startIntentSenderForResult(intentSender, req, null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException sendIntentException) {
                                        sendIntentException.printStackTrace();
                                    }
                                } else {
                                    throw new RuntimeException(e.getMessage(), e);
                                }
                            }
                        }
                    }
                }
                // Removes the ticked pictures from the group whether or not their media row was
                // deleted yet, so a picture still waiting for consent also leaves the grid.
                pictures.removeAll(toRemove);
            }
        } catch (Exception e) {

        }

        // showGroups after this also rebuilds `items` and clears ticks, so the summary shows the
        // remaining pictures.
        adapter.notifyDataSetChanged();
        showGroups(groups);
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Matches by path and copies the tick state onto the first item in `items` with the same path,
     * skipping null entries, then recomputes the summary.
     */
    private void onItemChecked(BitmapBO bitmapBO) {
        for (Object item : items) {
            BitmapBO item1 = (BitmapBO) item;
            if (item1 != null && item1.getPath().equals(bitmapBO.getPath())) {
                item1.setScanned(bitmapBO.isScanned());
                break;
            }
        }
        updateSummary();
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void setupAd() {
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Result code 1000 with an empty intent is reported to the caller only on Back; the Up
        // button in onOptionsItemSelected finishes without setting it.
        setResult(1000, data);
        finish();
    }

    /**
     * For every item whose selected flag is true, clears the scanned flag, which un-ticks it for
     * deletion, and redraws the grid.
     */
    private void clearSelections() {
        for (Object item : items) {
            BitmapBO item1 = (BitmapBO) item;
            if (item1.isSelected()) {
                item1.setScanned(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateSummary() {
        long size = 0;
        selectedCount = 0;
        for (Object item : items) {
            BitmapBO bitmapBO = (BitmapBO) item;
            if (bitmapBO.isScanned()) {
                size = size + bitmapBO.getSize();
                selectedCount++;
            }
        }

        // Bytes are shown as mebibytes with one decimal, for example ticked sizes of 1048576 and
        // 524288 bytes sum to 1572864, giving "1.5" and a selectedCount of 2.
        float m = size / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("0.0");
        String res = df.format(m);
        deleteSizeText.setText(res + "\n M");
    }

    /**
     * Adds up the picture count and byte size over all groups, then rebuilds `items`, resets ticks
     * and updates the summary, but only once the manager reports it has loaded.
     */
    private void showGroups(List<PictureGroup> groups) {
        try {
            int count = 0;
            long size = 0;
            for (PictureGroup group : groups) {
                count += group.getPictures().size();
                size += group.getSize();
                // The size text is rewritten on every pass with the running total, so groups of 2
                // MiB and 1 MiB end at "3.00M". With no groups the text keeps its old value.
                float m = size / 1024f / 1024f;
                DecimalFormat df = new DecimalFormat("0.00");
                String res = df.format(m);
                sizeText.setText(res + "M");
            }
            boolean showToast = false;
            // Before loading finishes, only the total size is shown, and the count and item list
            // are left untouched.
            if (SimilarPicManager.getInstance(this).isLoaded()) {
                showToast = true;
            }
            if (showToast) {
                pathText.setText(count + " " + getResources().getString(R.string.card_similar));
                refreshItems();
                clearSelections();
                updateSummary();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog's buttons call back into deleteSelected or simply dismiss, and each of these
     * paths closes the dialog.
     */
    public void showDeleteDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.confirm_delete);
        Button deleteButton = dialog.findViewById(R.id.btn_delete);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        deleteButton.setOnClickListener(v -> {
            deleteSelected(dialog, v);
        });
        cancelButton.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Setting the result before the superclass call matters, because the superclass finishes
        // the activity.
        finishWithResult();
        super.onBackPressed();
    }

    // Each consent screen answers for the latest entry still waiting; a granted one is deleted now
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && !pendingDeletes.isEmpty()) {
            Uri uri = pendingDeletes.remove(pendingDeletes.size() - 1);
            if (resultCode == RESULT_OK) {
                getContentResolver().delete(uri, null, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpic);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.card_similar));
        }

        // mkdir creates only the last directory in the path, so the parent directory must already
        // exist.
        File appDirectory = AppDirectories.getAppDirectory(this);

        // Create the app directory if it does not exist yet.
        if (appDirectory != null && !appDirectory.exists()) {
            appDirectory.mkdir();
        }

        // The request is built before setupAd uses it to load the banner.
        adRequest = new AdRequest.Builder().build();

        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner));
        adContainer.addView(adView);
        setupAd();
        // The listener is attached after loading has started. The view is only made visible in
        // onAdLoaded, so a failed load leaves it in its layout state.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        gridView = (GridView) findViewById(R.id.lv_similar_pic);
        deleteButton = (ImageView) findViewById(R.id.ll_delete);
        sizeText = (TextView) findViewById(R.id.tv_size);
        pathText = (TextView) findViewById(R.id.tv_search_path);
        deleteSizeText = (TextView) findViewById(R.id.tv_delete_size);
        progressBar = findViewById(R.id.indeterminateBar);
        // The adapter must exist before loadGroups, which hands it the groups.
        adapter = new SimilarPicAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);

        loadGroups();
        SimilarPicManager.getInstance(this).addListener(new SimilarPicManager.SimilarPicListener() {

        });

        // Tick changes in the adapter flow into onItemChecked, which keeps `items` and the size
        // text in step.
        adapter.setOnCheckListener(this::onItemChecked);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the grid when the activity returns to the foreground, for example after a consent
     * screen, and ignores any failure.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
