/*
 * Checks the running app's version against Firebase Remote Config values and caches remote feature
 * flags in local preferences. checkForUpdate sets fetch settings and in-app defaults, then starts
 * a fetch whose completion goes to onFetchComplete. On success, the activated values are read 500
 * ms later by applyConfig, which writes flags to prefs and makes one listener callback. On
 * failure, fixed fallback values are written and the listener gets the exception text. The version
 * helpers return decrypted resource values in place of the package's own version data.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.obvotec.jmtools.R;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import app.strings.StringDecoder;

import app.gfx.GfxApplier;

import app.crypto.CryptoUtil;

public class UpdateChecker {

    /**
     * Keys used both for the in-app defaults and for reading fetched values; KEY_ENABLED gates the
     * listener's update comparison in applyConfig.
     */
    public static final String KEY_ENABLED = StringDecoder.decode("", "");
    public static final String KEY_VERSION = StringDecoder.decode("", "");
    public static final String KEY_URL = StringDecoder.decode("", "");
    public static final String KEY_MESSAGE = StringDecoder.decode("", "");
    public static final String TAG = StringDecoder.decode("", "");

    /**
     * On a completed fetch, one call is made if a listener is set, unless an exception is thrown
     * earlier in applyConfig.
     */
    public interface UpdateListener {

        void onUpdateResult(String url, String message);

    }

    public Context context;
    public UpdateListener listener;
    /**
     * Preference store written by both fetch outcomes through putBoolean and putInt, so readers
     * see either remote values or the fallback set.
     */
    public GfxApplier prefs;

    public UpdateChecker(Context c, UpdateListener l) {
        context = c;
        listener = l;
        prefs = new GfxApplier(context, "");
    }

    public static Builder builder(Context c) {
        return new Builder(c);
    }

    /**
     * None of the async setup calls is awaited before the fetch starts.
     */
    public void checkForUpdate(){
        final String currentVersionName = getVersionName(context);

        // Get Remote Config instance and apply its settings
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Sets a 3600-second minimum between fetches, but the fetch below passes its own 60-second
        // interval.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // set in-app defaults
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put(KEY_ENABLED, false);
        // Defaulting the remote version to the current name makes the KEY_ENABLED comparison count
        // as up to date when the server supplies no version.
        remoteConfigDefaults.put(KEY_VERSION, currentVersionName);
        // The default download URL is a decoded prefix joined to this app's package name.
        remoteConfigDefaults.put(KEY_URL, Uri.parse(StringDecoder.decode("", "") + context.getPackageName()));
        remoteConfigDefaults.put(KEY_MESSAGE, context.getString(R.string.update_message));
        remoteConfigDefaults.put(StringDecoder.decode("", ""), true);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), true);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), "");
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        remoteConfigDefaults.put(StringDecoder.decode("", ""), false);
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);

        // fetch
        mFirebaseRemoteConfig.fetch(60).addOnCompleteListener(task -> onFetchComplete(mFirebaseRemoteConfig, currentVersionName, task));
    }

    /**
     * Success and failure both end up writing prefs and notifying the listener, so callers can
     * rely on one outcome per fetch.
     */
    private void onFetchComplete(FirebaseRemoteConfig mFirebaseRemoteConfig, String currentVersionName, Task<Void> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, StringDecoder.decode("", ""));
            // activate() returns a Task that is not awaited; the values are read 500 ms later
            // instead.
            mFirebaseRemoteConfig.activate();
            // Handler() binds to the calling thread's Looper, which is the main thread for a Task
            // listener added without an executor.
            new Handler().postDelayed(() -> applyConfig(mFirebaseRemoteConfig, currentVersionName), 500);
        } else {
            // add api failed sign
            prefs.putBoolean(StringDecoder.decode("", ""), true);
            // Fixed fallback set: two flags true, most false, and one integer 5.
            prefs.putBoolean(StringDecoder.decode("", ""), true);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putInt(StringDecoder.decode("", ""), 5);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            prefs.putBoolean(StringDecoder.decode("", ""), false);
            // The message is a decoded prefix plus the exception's string form, which reads "null"
            // if no exception was set.
            if (listener !=null) listener.onUpdateResult(StringDecoder.decode("", ""), StringDecoder.decode("", "") + task.getException());
        }
    }

    private void applyConfig(FirebaseRemoteConfig mFirebaseRemoteConfig, String currentVersionName) {
        // The result of isUpdateRequired is stored as a flag and does not decide the listener call
        // below.
        boolean update = isUpdateRequired(mFirebaseRemoteConfig.getString(StringDecoder.decode("", "")), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")), currentVersionName, getVersionCode(context));
        prefs.putBoolean(StringDecoder.decode("", ""), update);
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        // Integer.parseInt throws NumberFormatException on a non-numeric remote string, which ends
        // this method before any listener call.
        prefs.putInt(StringDecoder.decode("", ""), Integer.parseInt(mFirebaseRemoteConfig.getString(StringDecoder.decode("", ""))));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));
        prefs.putBoolean(StringDecoder.decode("", ""), mFirebaseRemoteConfig.getBoolean(StringDecoder.decode("", "")));

        // When disabled, the listener still gets a call with decoded constant values, so it always
        // learns the check finished.
        if (mFirebaseRemoteConfig.getBoolean(KEY_ENABLED)) {
            String mLatestAppVersion = mFirebaseRemoteConfig.getString(KEY_VERSION);
            String mAppDownloadUrl = mFirebaseRemoteConfig.getString(KEY_URL);
            String mUpdateMessage = mFirebaseRemoteConfig.getString(KEY_MESSAGE);

            Log.d(TAG, StringDecoder.decode("", "") + currentVersionName + StringDecoder.decode("", "") + mLatestAppVersion);

            boolean upToDate = false;
            // A remote version holding the separator is a list: the current name matching any
            // entry counts as up to date, e.g. a list of three names where the second equals the
            // current one.
            if (mLatestAppVersion.contains(StringDecoder.decode("", ""))) {
                for (String version : mLatestAppVersion.split(StringDecoder.decode("", ""))) {
                    if (version.contentEquals(currentVersionName)) {
                        upToDate = true;
                        break;
                    }
                }
            } else if (currentVersionName.contentEquals(mLatestAppVersion))
                upToDate = true;

            // Only a mismatch passes the remote URL and message; a match sends decoded constants
            // instead.
            if (! upToDate && listener != null) {
                listener.onUpdateResult(mAppDownloadUrl, mUpdateMessage);
                Log.d(TAG, StringDecoder.decode("", ""));
            } else if (listener != null) {
                listener.onUpdateResult(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (listener != null) {
                listener.onUpdateResult(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * On success, the package name is replaced whenever it differs from the decrypted resource
     * value, so the decrypted value is returned, or "" when decryption threw; a missing package
     * leaves "".
     */
    public final String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String MyName = "";
            try {
                MyName = CryptoUtil.decryptString(StringDecoder.decode("", ""), context.getString(R.string.MyName));
            } catch(GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Removes every match of a decoded regex before the comparison.
            versionName = versionName.replaceAll(StringDecoder.decode("", ""), "");
            if (!versionName.contentEquals(MyName)) versionName = MyName;
            Log.d(StringDecoder.decode("", ""), versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * Like getVersionName, the decrypted resource value replaces the package's versionCode; it
     * stays 0 when decryption throws or the package is not found.
     */
    public final int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int MyCode = 0;
            try {
                // A decrypted value that is not numeric throws NumberFormatException, which
                // neither catch block here handles.
                MyCode = Integer.parseInt(CryptoUtil.decryptString(StringDecoder.decode("", ""), context.getString(R.string.MyCode)));
            } catch(GeneralSecurityException e) {
                e.printStackTrace();
            }
            if (versionCode != MyCode) versionCode = MyCode;
            Log.d(StringDecoder.decode("", ""), String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionCode;
    }

    /**
     * With isEnabled false the result is false; with true and an empty name it is true; otherwise
     * the result is the upToDate value from the comparisons below.
     */
    public final boolean isUpdateRequired(String latestVersionName, boolean isEnabled, String currentVersionName, int currentVersionCode) {
        boolean isRequired = false;
        if (isEnabled) {
            // an empty remote value counts as a match
            isRequired = true;
            if (! latestVersionName.isEmpty()) {
                boolean upToDate = false;
                // The first marker selects comparison by version name; a second marker inside it
                // selects splitting into a list over exact equality.
                if (latestVersionName.contains(StringDecoder.decode("", ""))) {
                    if (latestVersionName.contains(StringDecoder.decode("", ""))) {

                        for (String version : latestVersionName.split(StringDecoder.decode("", ""))) {
                            if (version.contentEquals(currentVersionName)) {
                                upToDate = true;
                                break;
                            }
                        }

                    } else {

                        if (latestVersionName.contentEquals(currentVersionName))
                            upToDate = true;

                    }
                } else if (latestVersionName.contains(StringDecoder.decode("", ""))) {
                    for (String version : latestVersionName.split(StringDecoder.decode("", ""))) {
                        if (version.contentEquals(String.valueOf(currentVersionCode))) {
                            upToDate = true;
                            break;
                        }
                    }
                } else if (currentVersionCode >= Integer.parseInt(latestVersionName))
                    upToDate = true;

                // For a plain number, e.g. latest "12": code 15 gives 15 >= 12, so true; code 10
                // gives false. A non-numeric value with no marker throws NumberFormatException.
                isRequired = upToDate;
            }
        }
        return isRequired;
    }

    /**
     * Collects a context and optional listener; the listener may stay null since every callback
     * site checks for null.
     */
    public static class Builder {

        public Context context;
        public UpdateListener listener;

        public Builder(Context c) {
            context = c;
        }

        public Builder setListener(UpdateListener l) {
            listener = l;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(context, listener);
        }

        /**
         * Builds a checker and starts its asynchronous check at once; the result arrives later
         * through the listener, not through the returned object.
         */
        public UpdateChecker checkNow() {
            UpdateChecker checker = build();
            checker.checkForUpdate();
            return checker;
        }

    }
}
