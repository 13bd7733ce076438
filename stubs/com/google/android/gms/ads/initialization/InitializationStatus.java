// Stand-in for the Google Mobile Ads SDK (not served): the status of the SDK's start.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
