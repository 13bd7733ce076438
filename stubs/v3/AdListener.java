// Stand-in for the Google Mobile Ads SDK (not served): the listener of a banner or native ad load.
package v3;

public abstract class AdListener {

    /**
     * The ad has loaded.
     */
    public void i() {
    }

    public void H0() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
