// Stand-in for the AppLovin SDK's MaxReward: never handed out, no ad ever rewards.
package com.applovin.mediation;

/**
 * Only getAmount here; the SDK's MaxReward also gives a label.
 */
public interface MaxReward {
    int getAmount();
}
