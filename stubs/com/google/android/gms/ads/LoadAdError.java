// Stand-in for Google Mobile Ads' (AdMob) LoadAdError: the error type of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError {
}
