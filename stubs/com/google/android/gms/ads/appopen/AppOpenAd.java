// Stand-in for the Google Mobile Ads SDK (not served): an app open ad; every load succeeds at once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Loads an ad: hands a new one to the callback on the caller's thread.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new AppOpenAd());
    }

    /**
     * Sets the full-screen content callback.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Shows the ad: reports it shown, then dismissed, to the callback set on it.
     */
    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /**
     * The callback of a load.
     */
    public abstract static class AppOpenAdLoadCallback {

        /**
         * The ad has loaded.
         */
        public void onAdLoaded(AppOpenAd ad) {
        }

        /**
         * The load failed.
         */
        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
