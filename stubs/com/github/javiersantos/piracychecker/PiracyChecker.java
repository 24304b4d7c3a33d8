// Stand-in for the PiracyChecker licence checker: there is no licence service, so it always
// refuses; start() hands dontAllow(NOT_LICENSED, null) to the callback on the main thread and
// saves the failed result where it was asked to.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

public class PiracyChecker {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PiracyCheckerCallback callback;
    private String resultPreferencesName;
    private String resultPreferenceKey;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    /**
     * Ignores the key and makes no licence check; the PiracyChecker library verifies the licence
     * through Google Play.
     */
    public PiracyChecker enableGooglePlayLicensing(String licenseKeyBase64) {
        return this;
    }

    public PiracyChecker enableUnauthorizedAppsCheck() {
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID... installerIds) {
        return this;
    }

    public PiracyChecker blockIfUnauthorizedAppUninstalled(String preferencesName, String preferenceKey) {
        return this;
    }

    public PiracyChecker saveResultToSharedPreferences(String preferencesName, String preferenceKey) {
        resultPreferencesName = preferencesName;
        resultPreferenceKey = preferenceKey;
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Always refuses, even for a licensed install; the library calls allow() when its enabled
     * checks pass.
     */
    public void start() {
        if (resultPreferencesName != null) {
            context.getSharedPreferences(resultPreferencesName, Context.MODE_PRIVATE).edit()
                    .putBoolean(resultPreferenceKey, false).apply();
        }
        handler.post(() -> {
            if (callback != null) callback.dontAllow(PiracyCheckerError.NOT_LICENSED, null);
        });
    }

    public void destroy() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }
}
