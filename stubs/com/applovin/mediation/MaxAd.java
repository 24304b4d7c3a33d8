// Stand-in for the AppLovin SDK's MaxAd: no ad ever loads, so none exists.
package com.applovin.mediation;

/**
 * Declares no methods, unlike the SDK's MaxAd, which gives the ad unit id and format.
 */
public interface MaxAd {
}
