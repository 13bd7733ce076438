// Stand-in for the Google Mobile Ads SDK (not served): an ad error.
package v3;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    /**
     * The error's message.
     */
    public String c() {
        return message;
    }
}
