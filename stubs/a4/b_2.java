// Stand-in for the Google Mobile Ads SDK (not served): the status of the SDK's start.
package a4;

public class b_2 {
}
