// Stand-in for the AppLovin SDK's MaxAdFormat: the ad format the app names.
package com.applovin.mediation;

public class MaxAdFormat {

    /**
     * Only MREC exists here; the SDK also defines BANNER, INTERSTITIAL and other formats.
     */
    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
