/*
 * Lists the files in the app's own directory as a selectable image grid and lets the user delete
 * the selected files or pass them to PhotoRepairTask for repair. onCreate builds the file list,
 * the grid adapter and the ad views. The two buttons open either a confirm dialog or a progress
 * dialog, and the repair task reports back through ScanHandler, which updates views that the
 * progress dialog stored in fields. Selection changes flow from the adapter to
 * updateSelectionTitle, which rewrites an options-menu item. Banner, interstitial and native ads
 * load alongside, and the interstitial reloads after each dismissal.
 */
package kdev.recover.deletedpictures;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.android.gms.internal.ads.ry;

import java.io.File;
import java.util.ArrayList;

import kdev.restore.deleted.photos.R;

public class RecycleBinActivity extends AppCompatActivity implements n_2 {

    /**
     * Holds the absolute path of each entry in files, at the same index.
     */
    String[] filePaths;
    /**
     * Starts as one unselected entry per file in the app directory; after a deletion it becomes
     * the list behind the new grid adapter.
     */
    private ArrayList deletedItems = new ArrayList();
    /**
     * Gets the same entries as deletedItems at startup and backs the first grid adapter.
     */
    private ArrayList allItems = new ArrayList();
    private String logTag = getClass().getName();
    private Button repairButton;
    private Button deleteButton;
    private ImageAdapter adapter;
    /**
     * Captured in onCreateOptionsMenu; updateSelectionTitle and the select/deselect handlers read
     * it to retitle and toggle items.
     */
    Menu menu;
    /**
     * This and scanAnimImage are reassigned each time showOpenRestoredDialog runs, and ScanHandler
     * reads them when the repair ends.
     */
    LinearLayout openRestoredLayout;
    ImageView scanAnimImage;
    private ScanHandler scanHandler;
    File[] files;
    private GridView gridView;
    private FrameLayout adContainer;
    AdView bannerAd;
    AdRequest adRequest;
    FullScreenContentCallback interstitialCallback;
    /**
     * Null while no interstitial is loaded; setInterstitial fills it and the dismiss callback
     * clears it.
     */
    InterstitialAd interstitialAd;


    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 3.0 gives 360, passed as the banner width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(kdev.restore.deleted.photos.R.layout.activity_recycle_bin);

        Toolbar toolbar = (Toolbar) findViewById(kdev.restore.deleted.photos.R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(kdev.restore.deleted.photos.R.string.temp_recycle));
        }

        // One request object is reused for the banner, interstitial and native ad loads.
        adRequest = new AdRequest.Builder().build();
        // After a shown interstitial is dismissed, the field is cleared and a fresh one is
        // requested, so at most one loaded ad is held at a time.
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitialAd();
            }

        };
        loadInterstitialAd();
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.banner));
        adContainer.addView(bannerAd);
        loadBannerAd();
        // The banner is made visible only once an ad has actually loaded.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
        // Created on the main thread with the no-argument Handler constructor, so it binds to that
        // thread's looper and its messages are handled on the UI thread.
        scanHandler = new RecycleBinActivity.ScanHandler();
        repairButton = (Button) findViewById(R.id.btn_repair);
        deleteButton = (Button) findViewById(R.id.btn_delete);

        File dir = AppDirectories.getAppDirectory(this);
        try {
            // Each directory entry becomes a GridViewData marked unselected; an exception anywhere
            // in this block is swallowed, leaving whatever entries were added so far.
            files = dir.listFiles();
            filePaths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filePaths[i] = files[i].getAbsolutePath();
            }
            for (int i = 0; i < filePaths.length; i++) {
                deletedItems.add(new GridViewData(filePaths[i], false));
            }
            allItems.addAll(deletedItems);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        gridView = (GridView) findViewById(R.id.grid_view);
        // The grid shows allItems, the copy built above.
        adapter = new ImageAdapter(this, allItems);
        gridView.setAdapter(adapter);
        // The adapter reports the selection count to updateSelectionTitle whenever it changes.
        adapter.setOnSelectListener(this::updateSelectionTitle);

        repairButton.setOnClickListener(view -> repairSelected(view));
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
    }

    public void loadInterstitialAd() {

        // A failed load is ignored, so interstitialAd stays null and onOpenRestoredClick simply
        // shows no ad.
        InterstitialAd.load(this, getResources().getString(R.string.inter), adRequest,

                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }

                    @Override
                    public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                        setInterstitial(interstitialAd);
                    }
                });


    }

    /**
     * Attaching the shared callback here is what makes a dismissal trigger the next load.
     */
    private void setInterstitial(InterstitialAd interstitial) {
        interstitialAd = interstitial;
        interstitialAd.setFullScreenContentCallback(interstitialCallback);

    }


    /**
     * Removes each selected file from disk when it exists, then drops those entries from
     * deletedItems and rebuilds the grid around that list.
     */
    private void deleteSelected(Dialog dialog, View view) {
        ArrayList temp = adapter.getSelectedItems();

        try {
            for (int i = 0; i < temp.size(); i++) {
                File file = new File(((GridViewData) temp.get(i)).getPath());
                if (file.exists()) {
                    file.delete();

                }

            }

            // Must run before deselectAll, because it asks the adapter for the selection again.
            deletedItems.removeAll(adapter.getSelectedItems());
            adapter.deselectAll();
            // A new adapter instance needs the selection listener registered again.
            adapter = new ImageAdapter(this, deletedItems);
            gridView.setAdapter(adapter);
            adapter.setOnSelectListener(this::updateSelectionTitle);
        } catch (Exception e) {
        }
        // The dialog is closed even when the block above threw.
        dialog.dismiss();
    }

    private static void cancelDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Does nothing until the adapter exists.
     */
    private void repairSelected(View view) {
        if (adapter == null) {
            return;
        }

        ArrayList selectedItemList = adapter.getSelectedItems();
        Log.d(logTag, "data size = " + selectedItemList.size());
        int size = selectedItemList.size();
        // An empty selection, or one above 10000 items, shows a prompt instead of starting a
        // repair.
        if (size == 0 || size > 10000) {
            Toast.makeText(this, getResources().getString(R.string.please_seleted_photo), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the task starts, because ScanHandler uses the views that
            // this dialog stores in fields.
            showOpenRestoredDialog();
            new PhotoRepairTask(this, selectedItemList, this.scanHandler).execute();
        }


    }

    private void onDeleteClick(View view) {
        showConfirmDeleteDialog();

    }


    /**
     * Opens MainRecovredPhotos, closes the dialog, and then shows an interstitial only if one has
     * finished loading.
     */
    private void onOpenRestoredClick(Dialog dialog, View view) {
        Intent viewRepairedPhotosIntent = new Intent(this, MainRecovredPhotos.class);

        startActivity(viewRepairedPhotosIntent);

        dialog.dismiss();
        if (interstitialAd != null) {
            interstitialAd.show(RecycleBinActivity.this);

        }
    }

    private static void closeRestoredDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The ad size has to be set before loadAd is called.
     */
    private void loadBannerAd() {

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        bannerAd.loadAd(adRequest);
    }

    /**
     * Registers each asset view with the NativeAdView, then fills or hides it depending on whether
     * the ad supplies that asset.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing text asset uses INVISIBLE, which keeps its space in the layout.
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
        // A missing icon uses GONE, which removes its space as well.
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

        // Binds the ad only after all asset views have been registered and filled.
        adView.setNativeAd(nativeAd);

        if (q()) {
            float aspectRatio = getAspectRatio();
            VideoController.VideoLifecycleCallbacks videoLifecycleCallbacks =
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void a() {
                            super.a();
                        }
                    };
            VideoController requestOptions = getRequestOptions();
            requestOptions.setVideoLifecycleCallbacks(videoLifecycleCallbacks);
        }

    }

    @Override
    public ry a() {
        return null;
    }

    public float getAspectRatio() {
        return 0;
    }

    public VideoController getRequestOptions() {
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
     * Deleting happens only through this dialog's delete button, which calls deleteSelected;
     * cancel just dismisses.
     */
    public void showConfirmDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(kdev.restore.deleted.photos.R.layout.confirm_delete);
        Button deleteButton = (Button) dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_delete);
        Button cancelButton = (Button) dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_cancel);
        deleteButton.setOnClickListener(view -> deleteSelected(dialog , view));
        cancelButton.setOnClickListener(view -> cancelDialog(dialog, view));
        dialog.show();
    }


    /**
     * Builds the non-cancelable progress dialog, starts its scan animation, and asynchronously
     * loads a native ad into its placeholder.
     */
    public void showOpenRestoredDialog() {
        final VideoOptions.Builder videoOptionsBuilder =
                new VideoOptions.Builder()
                        .b(false);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        final NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(kdev.restore.deleted.photos.R.layout.open_restored);
        // The open_restored layout reuses the btn_delete and btn_cancel ids for its open and close
        // buttons.
        Button openRestoredButton = (Button) dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_delete);
        Button closeButton = (Button) dialog.findViewById(kdev.restore.deleted.photos.R.id.btn_cancel);
        openRestoredLayout = (LinearLayout) dialog.findViewById(kdev.restore.deleted.photos.R.id.lay_open_rest_cnt);
        scanAnimImage = (ImageView) dialog.findViewById(kdev.restore.deleted.photos.R.id.iv_start_scan_anim);
        Animation animation = AnimationUtils.loadAnimation(this, kdev.restore.deleted.photos.R.anim.scan_animation);
        scanAnimImage.startAnimation(animation);
        // The native ad callback looks up the placeholder inside this dialog, so the ad lands in
        // the dialog that requested it.
        final AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_advanced));
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Show the ad.

                FrameLayout frameLayout =
                        dialog.findViewById(kdev.restore.deleted.photos.R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(kdev.restore.deleted.photos.R.layout.ad_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing the placeholder first means a later ad replaces the earlier one instead
                // of stacking.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void H0() {

            }
        }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(adRequest);

        openRestoredButton.setOnClickListener(view -> onOpenRestoredClick(dialog,view));
        closeButton.setOnClickListener(view -> closeRestoredDialog(dialog, view));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The window size is set after show(), stretching the dialog to the full width with height
        // wrapping its content.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Inner class so it can reach the adapter and the progress dialog's views.
     */
    public class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 2000 marks the end of the repair task.
            if (message.what == 2000) {
                // Clears the selection, refreshes the grid, reveals the open-restored controls and
                // stops the scan animation.
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                openRestoredLayout.setVisibility(View.VISIBLE);
                scanAnimImage.setVisibility(View.GONE);
                scanAnimImage.clearAnimation();

            }
        }
    }

    /**
     * Keeps the menu so later selection updates can edit its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(kdev.restore.deleted.photos.R.menu.menu_backup, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Home closes the screen; select and deselect swap which of the two items is visible, so only
     * the opposite action is offered.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case kdev.restore.deleted.photos.R.id.deselect_all:
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                // An empty title hides the count while nothing is selected.
                menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle("");
                menu.findItem(kdev.restore.deleted.photos.R.id.deselect_all).setVisible(false);
                menu.findItem(kdev.restore.deleted.photos.R.id.select_all).setVisible(true);
                break;
            case kdev.restore.deleted.photos.R.id.select_all:
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                // The count shown is that of the items the grid now holds.
                menu.findItem(kdev.restore.deleted.photos.R.id.photos_count).setTitle(adapter.getCount() + " " + getString(R.string.mn_selected));
                menu.findItem(kdev.restore.deleted.photos.R.id.select_all).setVisible(false);
                menu.findItem(kdev.restore.deleted.photos.R.id.deselect_all).setVisible(true);
                adapter.getSelectedItems();
                break;
        }
        // Every case falls through to the superclass result.
        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Writes the count followed by the selected label, e.g. 3 gives "3 " plus that string, and
     * clears the title when the count is zero.
     */
    public void updateSelectionTitle(int count) {
        if (count == 0) {
            menu.findItem(R.id.photos_count).setTitle("");
        } else {
            menu.findItem(R.id.photos_count).setTitle(count + " " + getString(R.string.mn_selected));
        }
    }

}
