// Stand-in for the Google Mobile Ads SDK (not served): the size of a banner.
package v3;

import android.content.Context;

public class AdSize {

    /**
     * The adaptive banner size for a width in dp. Every size is the same to the stand-in.
     */
    public static AdSize a(Context context, int width) {
        return new AdSize();
    }
}
