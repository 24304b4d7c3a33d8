// Stand-in for Google Mobile Ads' (AdMob) FullScreenContentCallback: the events of a shown
// full-screen ad; no ad is ever shown here, so they are never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
