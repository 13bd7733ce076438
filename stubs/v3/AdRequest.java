// Stand-in for the Google Mobile Ads SDK (not served): an ad request; it carries nothing.
package v3;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
