// Stand-in for the AppLovin SDK's MaxAdViewAdListener: no banner ever loads, so it is never called.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
