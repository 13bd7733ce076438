// Stand-in for the Google Mobile Ads SDK (not served): what an activity showing native ads provides.
package v3;

import com.google.android.gms.internal.ads.ry;

public interface n_2 {

    ry a();

    boolean b();

    boolean q();
}
