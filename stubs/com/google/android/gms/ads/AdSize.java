// Stand-in for the Google Mobile Ads SDK (not served): the size of a banner.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * The adaptive banner size for a width in dp. Every size is the same to the stand-in.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
