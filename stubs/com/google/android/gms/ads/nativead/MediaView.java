// Stand-in for the Google Mobile Ads SDK (not served): the view of a native ad's media.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in's ads hold no media, so there is nothing to show.
     */
    public void setMediaContent(NativeAd.MediaContent mediaContent) {
    }
}
