// Stand-in for the Google Mobile Ads SDK (not served): the error of a failed load.
package v3;

public class LoadAdError extends b_2 {

    public LoadAdError(String message) {
        super(message);
    }
}
