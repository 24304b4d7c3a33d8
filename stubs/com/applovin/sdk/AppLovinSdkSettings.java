// Stand-in for the AppLovin SDK's AppLovinSdkSettings: keeps the mute flag; no ad ever plays.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private boolean muted;

    /**
     * Stored, never read here.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
