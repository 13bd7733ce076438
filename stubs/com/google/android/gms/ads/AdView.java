// Stand-in for the Google Mobile Ads SDK (not served): a banner view; every load succeeds at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // The stand-in serves the same ad for every unit.
    }

    public void setAdSize(AdSize adSize) {
        // The stand-in's ad has no content to lay out at any size.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the ad loaded, on the caller's thread, to the listener set before this call.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
