// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: keeps the consent flags; no ad is served.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;
    private static boolean ageRestrictedUser;

    /**
     * The flag has no getter here; the SDK can read it back with hasUserConsent.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }
}
