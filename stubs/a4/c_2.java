// Stand-in for the Google Mobile Ads SDK (not served): the listener of the SDK's start.
package a4;

public interface c_2 {

    void a(b_2 initializationStatus);
}
