// Stand-in for Google Mobile Ads' (AdMob) InterstitialAdLoadCallback: the result of
// InterstitialAd.load, which never calls it here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
