// Stand-in for Google Mobile Ads' (AdMob) MobileAds: the SDK is not served here, so
// initializing does nothing and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty; nothing is initialized.
     */
    public static void initialize(Context context) {
    }
}
