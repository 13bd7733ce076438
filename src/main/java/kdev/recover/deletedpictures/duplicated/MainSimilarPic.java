/*
 * Scans the device's JPEG and PNG images, groups similar ones and shows a summary, with native and
 * interstitial ads around it. onCreate starts LoadImagesTask, which on a background thread hashes
 * each MediaStore image into a BitmapBO list sorted by hash and passes it to
 * SimilarPicManager.findSimilar. Its onPostExecute then starts SizeCalcTask, which publishes
 * running byte totals for the counter. When SizeCalcTask ends, it reads the groups back from the
 * manager to fill the preview grid and the header size. scanStatus blocks back and up navigation
 * while these tasks run. Tapping the summary opens SimPicActivity, and on return the groups are
 * read again and the summary rebuilt.
 */
package kdev.recover.deletedpictures.duplicated;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.n_2;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.ry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.simpic.SimPicActivity;
import kdev.recover.deletedpictures.duplicated.simpic.SimilarPicManager;
import kdev.restore.deleted.photos.R;

import adapters.SimPicAdapter;
import similar.ImageHasher;
import similar.PictureGroup;

public class MainSimilarPic extends AppCompatActivity implements n_2 {

    /**
     * Assigned in allImages just before the MediaStore query.
     */
    ContentResolver contentResolver;// The content provider of the picture resource library

    private TextView headerSizeText;// Picture Header Size Text
    private TextView foundCountText;// Text showing the size scanned so far
    private TextView headerNameText;// Header name text
    private RelativeLayout simPicLayout;// similar picture layout
    private GridView simPicGrid;// Picture Grid View (Container for Similar Pictures)
    private SimPicAdapter adapter;// adapter (to show similar pictures)
    /**
     * The MediaStore table of images on external storage that allImages queries.
     */
    public static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;// Set the URI for the external picture resource library
    /**
     * Set on the background thread in LoadImagesTask.doInBackground. It stays null if the activity
     * is destroyed before that point, hence the null check in onDestroy.
     */
    SimilarPicManager simPicHelper;// Similar picture service help class
    LinearLayout similarLayout;
    ImageView backScanView;
    ImageView scanAnimView;
    ImageView showPicsIcon;
    /**
     * Holds BitmapBO items. It is filled only on the background thread of LoadImagesTask and read
     * by SizeCalcTask, which starts after that thread has finished.
     */
    ArrayList bitmapList = new ArrayList();// Pictures Collection
    /**
     * Running total of all scanned pictures' bytes, fed to the counter. Only onActivityResult sets
     * it back to 0.
     */
    private long progressBytes = 0;// Used to calculate the cumulative total size of pictures as scans progress
    /**
     * Sum of the group sizes shown in the header. onActivityResult zeroes it before summing again.
     */
    private long totalSize = 0;// Total size of the similar picture groups
    /**
     * Read by onBackPressed and onOptionsItemSelected and changed only through setScanning.
     */
    public int scanStatus = 1;// Scan status: 1 idle, 0 scanning

    AdRequest adRequest;
    InterstitialAd interstitialAd;
    FullScreenContentCallback interstitialCallback;
    /**
     * Request code 1000 is the value onActivityResult checks. The interstitial is requested right
     * after the launch and appears only if one has already loaded.
     */
    private void onSimPicClick(View vwParam) {
        Intent viewSimPicIntent = new Intent(this, SimPicActivity.class);
        startActivityForResult(viewSimPicIntent, 1000);
        showInterstitial();
    }

    @Override
    public ry a() {
        return null;
    }

    public float getAdAspectRatio() {
        return 0;
    }

    public VideoController getAdConfig() {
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
     * The load is asynchronous and uses the shared adRequest. On success it stores the ad and
     * attaches interstitialCallback, so that callback must exist before the first load completes;
     * onCreate assigns it before calling this. On failure interstitialAd keeps its current value.
     */
    public void loadInterstitial(){
        InterstitialAd.load(this, getResources().getString(R.string.inter_backup), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
            }
            public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                MainSimilarPic.this.interstitialAd = interstitialAd;
                MainSimilarPic.this.interstitialAd.setFullScreenContentCallback(interstitialCallback);
            }
        });
    }

    /**
     * interstitialAd is null until a load succeeds and again after each dismissal, so a tap in
     * between shows no ad.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Registers each asset view of the inflated ad layout, then fills it. Headline and media are
     * always set. A null body, call-to-action, price, store, rating or advertiser is hidden with
     * INVISIBLE, which keeps its space. A null icon uses GONE, so its space collapses.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // The layout must contain all nine ids. A missing one leaves its getter returning null,
        // and the casts and calls below would then throw.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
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

        // setNativeAd comes after every asset view is registered and filled, so the SDK receives
        // the finished view.
        adView.setNativeAd(nativeAd);

        if (q()) {
            float mediaAspectRatio = getAdAspectRatio();
            VideoController vc = getAdConfig();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();

                }
            });
        }
    }

    // Set photo scan status
    private void setScanning(boolean scanning) {
        // Starting a scan only changes the status. Ending one also makes the summary layout
        // clickable and enabled again.
        if (scanning) {
            scanStatus = 0;
        } else {
            simPicLayout.setClickable(true);
            simPicLayout.setEnabled(true);
            scanStatus = 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two visibility changes happen for every request code, before the check for 1000.
        headerNameText.setVisibility(View.VISIBLE);
        foundCountText.setVisibility(View.GONE);
        if (requestCode == 1000) {
            // The groups are read again from the manager singleton after SimPicActivity returns.
            List<PictureGroup> listResult = SimilarPicManager.getInstance(this).getGroups();
            if (listResult == null || listResult.size() == 0) {
                // A null or empty result shows "0M" and an empty grid.
                headerSizeText.setText("0M");
                adapter.clear();
            } else {
                // Both totals are zeroed so the header is summed from scratch. The header text is
                // updated on each pass, so only the final sum stays visible. For example, groups
                // of 2, 1.5 and 0.5 MB show 2.00M, 3.50M and then 4.00M.
                progressBytes = 0;
                totalSize = 0;
                adapter.clear();
                try {
                    for (PictureGroup ir : listResult) {
                        // The grid receives at most four group previews, while every group still
                        // counts toward the size.
                        if (adapter.getCount() < 4) {
                            adapter.add(ir.getPreview());
                        }
                        totalSize += ir.getSize();
                        float currentDeletedFileSize = totalSize / 1024f / 1024f;
                        String sizeStr = new DecimalFormat("0.00")
                                .format(currentDeletedFileSize);
                        headerSizeText.setText(sizeStr + "M");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only when idle (1). During a scan a toast is shown and the activity stays
        // open.
        if (scanStatus == 1) {
            super.onBackPressed();
        } else {
            Toast.makeText(
                    MainSimilarPic.this,
                    "A scan is already running. Please wait until it finishes",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_similar);

        // Keeps the screen from timing out while this activity is visible, including during a
        // scan.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.card_similar));
        }

        // Build the ad request and the native ad options
        adRequest = new AdRequest.Builder().build();
        VideoOptions videoOptions = new VideoOptions.Builder().b(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        // The native ad unit id comes from resources. On load, the ad_unified layout is inflated,
        // populated and placed in the placeholder.
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_adva_smlr))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateNativeAd(nativeAd, adView);
                        // Clearing the placeholder first means a later ad replaces the current one
                        // instead of stacking under it.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }

                    @Override
                    public void H0() {

                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(adRequest);

        // After each dismissal the reference is cleared and a new interstitial is requested, so
        // the next tap can show one. This callback must be assigned before loadInterstitial below.
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitial();
            }
        };
        loadInterstitial();

        backScanView = (ImageView) findViewById(R.id.iv_back_scan);

        // Set scanning animations
        scanAnimView = (ImageView) findViewById(R.id.iv_start_scan_anim);
        Animation animation = AnimationUtils.loadAnimation(
                MainSimilarPic.this, R.anim.scan_animation);
        // The animation runs until SizeCalcTask.onPostExecute clears it.
        scanAnimView.startAnimation(animation);

        headerSizeText = (TextView) findViewById(R.id.tv_header_size);
        foundCountText = (TextView) findViewById(R.id.txt_files_found);
        headerNameText = (TextView) findViewById(R.id.tv_header_name);
        showPicsIcon = (ImageView) findViewById(R.id.ic_show_pics);
        simPicLayout = (RelativeLayout) findViewById(R.id.rl_simpic);
        simPicGrid = (GridView) findViewById(R.id.gv_sim_pic);
        similarLayout = (LinearLayout) findViewById(R.id.similar_layout);
        try {
            // The task starts before the adapter exists. This is safe only because the adapter is
            // first used in SizeCalcTask.onPostExecute, a main-thread callback that cannot run
            // until onCreate has returned.
            new LoadImagesTask().execute();
        } catch (Exception e) {
        }

        adapter = new SimPicAdapter(MainSimilarPic.this);
        simPicGrid.setAdapter(adapter);

        simPicLayout.setOnClickListener(this::onSimPicClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("MainSimilarPic===onDestroy=");
        // simPicHelper is null if the background task never reached its assignment.
        if (simPicHelper != null) {
            simPicHelper.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same idle rule as onBackPressed. During a scan the method returns false, so the item
            // is reported as not handled.
            if (scanStatus == 1) {
                finish();
            } else {
                Toast.makeText(
                        MainSimilarPic.this,
                        "A scan is already running. Please wait until it finishes",
                        Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First of two chained tasks. This one queries, hashes and groups; its onPostExecute starts
     * SizeCalcTask.
     */
    private class LoadImagesTask extends AsyncTask<Void, Long, Void> {

        public LoadImagesTask() {
            super();
        }

        // Loading pictures
        private void allImages() {
            Cursor cursor = null;
            try {
                contentResolver = getContentResolver();
                // Two placeholders select JPEG and PNG rows, ordered by DATE_TAKEN. A null cursor
                // returns early and leaves bitmapList empty.
                cursor = MainSimilarPic.this.contentResolver.query(imageUri, null,"mime_type=? or mime_type=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN);
                if(cursor == null) {
                    return;
                }

                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    long mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    long hash = ImageHasher.computeHash(filePath);
                    // Rows with a zero hash or a null path are skipped, so each BitmapBO in the
                    // list has a path and a nonzero hash.
                    if (0 == hash || filePath == null) {
                        continue;
                    }
                    BitmapBO bitmapBO = new BitmapBO();
                    bitmapBO.setHash(hash);
                    bitmapBO.setSize(fileSize);
                    bitmapBO.setPath(filePath);
                    bitmapBO.setMediaId(mediaId);
                    bitmapBO.setScanned(true);
                    bitmapList.add(bitmapBO);
                }
                // The list is sorted ascending by hash before findSimilar receives it.
                Collections.sort(bitmapList, (o1, o2) -> compareByHash(o1, o2));

            } catch (Exception e) {
            } finally {
                // Runs on both the normal path and the exception path, so the cursor is always
                // released.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        /**
         * Same ascending-hash order as BitmapBO.compareTo.
         */
        private int compareByHash(Object o1, Object o2) {
            return Long.compare(((BitmapBO) o1).getHash(), ((BitmapBO) o2).getHash());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The query, hashing and grouping all run off the main thread. findSimilar receives
            // the list already sorted by hash.
            allImages();
            simPicHelper = SimilarPicManager.getInstance(MainSimilarPic.this);
            simPicHelper.findSimilar(bitmapList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Started from the main thread after doInBackground has finished, so the size pass
            // begins only once grouping is done.
            LoadImagesTask.SizeCalcTask calcTask = new LoadImagesTask.SizeCalcTask();
            calcTask.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the busy status is set before any
            // background work starts.
            MainSimilarPic.this.setScanning(true);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Walks the list and adds each size to progressBytes, sleeping 40 ms per picture so the
         * counter climbs visibly. For example, 500 pictures take at least 20 seconds.
         */
        private class SizeCalcTask extends AsyncTask<Void, Long, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                for (BitmapBO bitmapBO : (ArrayList<BitmapBO>) bitmapList) {
                    progressBytes += bitmapBO.getSize();
                    try {
                        Thread.sleep(40);
                        // Posts the running total to onProgressUpdate on the main thread.
                        publishProgress(progressBytes);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Ends the scan state and swaps the scan animation for the results icon.
                MainSimilarPic.this.setScanning(false);
                showPicsIcon.setVisibility(View.VISIBLE);
                scanAnimView.setVisibility(View.GONE);
                backScanView.setVisibility(View.GONE);
                scanAnimView.clearAnimation();
                headerNameText.setVisibility(View.VISIBLE);
                foundCountText.setVisibility(View.GONE);
                // totalSize keeps adding from its current value. On the first scan that value is
                // 0, since only onActivityResult resets it.
                List<PictureGroup> listResult = SimilarPicManager.getInstance(MainSimilarPic.this).getGroups();
                if (listResult == null || listResult.size() == 0) {
                    adapter.clear();
                }
                adapter.clear();
                // A null list leaves the grid empty and the header text unchanged.
                if (listResult != null) {
                    try {
                        for (PictureGroup ir : listResult) {
                            if (adapter.getCount() < 4) {
                                adapter.add(ir.getPreview());
                            }
                            totalSize += ir.getSize();
                            float currentDeletedFileSize = totalSize / 1024f / 1024f;
                            String sizeStr = new DecimalFormat("0.00")
                                    .format(currentDeletedFileSize);
                            headerSizeText.setText(sizeStr + "M");
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                // For example, 5,767,168 bytes divided by 1024 twice gives 5.5, so the counter
                // shows "5.50M".
                long currentSize = values[0];
                float currentDeletedFileSize = currentSize / 1024f / 1024f;
                String sizeStr = new DecimalFormat("0.00")
                        .format(currentDeletedFileSize);
                foundCountText.setText(sizeStr + "M");
            }
        }

    }
}
