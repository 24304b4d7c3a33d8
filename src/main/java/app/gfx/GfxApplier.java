/*
 * Wraps one SharedPreferences file in typed getters and setters and builds two features on it: a
 * premium check over a fixed set of boolean keys, and copying a stored config text into a game's
 * config file. Every method reads or writes the single prefs instance picked in the constructor.
 * Keys stored by other code must live in that same file for isReady and applyVariant to see them.
 * applyGfx, applyGfx2 and applyGfx3 differ only in the variant index they pass on.
 */
package app.gfx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.db.AppUtils;
import app.strings.StringDecoder;

/**
 * The app's preferences: one SharedPreferences file ("" is the app's global file), the premium
 * flags that AppUtils.writeDonationStatus stores, and the GFX config of the three game variants.
 */
public class GfxApplier {

    // the four subscription flags, the keys AppUtils.writeDonationStatus writes
    private static final String[] PREMIUM_KEYS = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")};

    // per game variant: its package and its stored GFX config text
    private static final String[] PACKAGE_KEYS = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    /**
     * Indexed in step with PACKAGE_KEYS: entry n of each belongs to the same variant, and n is 0,
     * 1 or 2 as passed by the three applyGfx methods.
     */
    private static final String[] CONFIG_KEYS = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static final String CONFIG_DIR = StringDecoder.decode("", "");
    private static final String CONFIG_FILE = StringDecoder.decode("", "");

    /**
     * Assigned only in the constructor; it is public, so callers can also edit the file directly.
     */
    public SharedPreferences prefs;

    public GfxApplier(Context context, String file) {
        // An empty name selects the default preferences file and any other name opens a private
        // named file, so instances made with different names see different keys.
        if (file.isEmpty()) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value but the disk write may not have finished; the other put and
        // remove methods behave the same.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the file, premium flags and stored configs included.
        prefs.edit().clear().apply();
    }

    // premium: any of the subscriptions is active
    public boolean isReady() {
        for (String key : PREMIUM_KEYS) {
            // Returns on the first flag that is set; a missing key counts as false, so a fresh
            // file is not premium.
            if (prefs.getBoolean(key, false)) return true;
        }
        return false;
    }

    public void resetOptions() {
        // Writes false instead of removing the keys, so afterwards every flag exists and isReady
        // returns false; each write is a separate apply.
        for (String key : PREMIUM_KEYS) {
            putBoolean(key, false);
        }
    }

    // first-run set-up of this file; nothing to prepare
    public boolean isEnabled() {
        // Returns true on every call without reading the preferences.
        return true;
    }

    public boolean applyGfx(Activity activity, boolean plain) {
        return applyVariant(activity, 0, plain);
    }

    public boolean applyGfx2(Activity activity, boolean plain) {
        return applyVariant(activity, 1, plain);
    }

    public boolean applyGfx3(Activity activity, boolean plain) {
        return applyVariant(activity, 2, plain);
    }

    // writes the stored config of game variant n into the game's config file:
    // encoded into the file's config part, or as plain text over the whole file
    private boolean applyVariant(Activity activity, int n, boolean plain) {
        // A missing package or config key gives an empty string here, and the method carries on
        // with it.
        String packageName = getString(PACKAGE_KEYS[n], "");
        String content = getString(CONFIG_KEYS[n], "");
        // CONFIG_FILE is appended with no separator, so either it starts with one or the built
        // storage path ends with one.
        String path = AppUtils.buildStoragePath(activity, 0, packageName, CONFIG_DIR) + CONFIG_FILE;
        // Both branches hand back the helper's boolean unchanged, so a failed write shows up as
        // false to the applyGfx caller.
        if (plain) {
            return AppUtils.writeTextFile(activity, content, path);
        }
        return AppUtils.rewriteFileContent(activity, content, path);
    }
}
