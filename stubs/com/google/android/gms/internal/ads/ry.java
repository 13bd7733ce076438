// Stand-in for the Google Mobile Ads SDK (not served): a type the code names only as a return type.
package com.google.android.gms.internal.ads;

public class ry {
}
