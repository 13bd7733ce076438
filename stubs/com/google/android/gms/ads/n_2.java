// Stand-in for the Google Mobile Ads SDK (not served): what an activity showing native ads provides.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ry;

public interface n_2 {

    ry a();

    boolean b();

    boolean q();
}
