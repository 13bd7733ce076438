// Stand-in for the Google Mobile Ads SDK (not served): the SDK's entry point.
package com.google.android.gms.ads;

import android.content.Context;

import a4.b_2;
import a4.c_2;

public class MobileAds {

    /**
     * Starts the SDK: there is nothing to start, so the listener hears at once that it is done.
     */
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
