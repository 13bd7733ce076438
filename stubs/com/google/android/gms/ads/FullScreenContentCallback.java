// Stand-in for the Google Mobile Ads SDK (not served): the callback of a full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /**
     * The ad has been dismissed.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * The ad failed to show.
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /**
     * The ad has been shown.
     */
    public void onAdShowedFullScreenContent() {
    }
}
