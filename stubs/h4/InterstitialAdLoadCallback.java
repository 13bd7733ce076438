// Stand-in for the Google Mobile Ads SDK (not served): the callback of an interstitial ad load.
package h4;

import v3.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
