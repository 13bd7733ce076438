// Stand-in for the Google Mobile Ads SDK (not served): the callback of a full-screen ad.
package v3;

public abstract class FullScreenContentCallback {

    /**
     * The ad has been dismissed.
     */
    public void b() {
    }

    /**
     * The ad failed to show.
     */
    public void c(b_2 adError) {
    }

    /**
     * The ad has been shown.
     */
    public void e() {
    }
}
