// Stand-in for the Google Mobile Ads SDK (not served): an app open ad; every load succeeds at once.
package x3;

import android.app.Activity;
import android.content.Context;

import v3.AdRequest;
import v3.FullScreenContentCallback;
import v3.LoadAdError;

public class a_2 {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Loads an ad: hands a new one to the callback on the caller's thread.
     */
    public static void c(Context context, String adUnitId, AdRequest adRequest, a_3 loadCallback) {
        loadCallback.b(new a_2());
    }

    /**
     * Sets the full-screen content callback.
     */
    public void d(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Shows the ad: reports it shown, then dismissed, to the callback set on it.
     */
    public void e(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.e();
            fullScreenContentCallback.b();
        }
    }

    /**
     * The callback of a load.
     */
    public abstract static class a_3 {

        /**
         * The ad has loaded.
         */
        public void b(a_2 ad) {
        }

        /**
         * The load failed.
         */
        public void a(LoadAdError loadAdError) {
        }
    }
}
