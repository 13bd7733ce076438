// Stand-in for the Google Mobile Ads SDK (not served): the listener of a banner or native ad load.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The ad has loaded.
     */
    public void onAdLoaded() {
    }

    public void H0() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
