/*
 * Gates four GamingModeActivity actions on a full set of permissions. Each entry method runs its
 * action at once when every permission in its set is held; otherwise it requests the set under its
 * own request code. The activity must pass its permission result to handlePermissionResult, which
 * maps the code back to the same action, or shows showConfirmDialog on any denial. The legacy
 * entry points use the set with CALL_PHONE and call the separate legacy actions.
 */
package base;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.obvotec.jmtools.activity.GamingModeActivity;

/**
 * Runs GamingModeActivity's list and picker jobs once the phone and contact permissions that call
 * rejection and notification filtering need are granted (in the form PermissionsDispatcher generates).
 * From Android 8 on ANSWER_PHONE_CALLS ends the calls; before it, CALL_PHONE.
 */
public final class PermissionHelper {
    /**
     * The four codes are consecutive, 0 to 3, and handlePermissionResult relies on that for its
     * range check; a new code outside that range would be ignored.
     */
    public static final int REQUEST_REFRESH_APPS = 0;
    public static final int REQUEST_REFRESH_APPS_LEGACY = 1;
    public static final int REQUEST_ADD_APP = 2;
    public static final int REQUEST_ADD_APP_LEGACY = 3;

    public static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS};
    public static final String[] PERMISSIONS_LEGACY = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};

    private PermissionHelper() {
    }

    public static void refreshApps(GamingModeActivity target) {
        if (hasSelfPermissions(target, PERMISSIONS)) {
            target.refreshGamingApps();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_REFRESH_APPS);
        }
    }

    public static void refreshAppsLegacy(GamingModeActivity target) {
        if (hasSelfPermissions(target, PERMISSIONS_LEGACY)) {
            target.refreshGamingAppsNow();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS_LEGACY, REQUEST_REFRESH_APPS_LEGACY);
        }
    }

    public static void addApp(GamingModeActivity target) {
        if (hasSelfPermissions(target, PERMISSIONS)) {
            target.openAppPicker();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_ADD_APP);
        }
    }

    public static void addAppLegacy(GamingModeActivity target) {
        if (hasSelfPermissions(target, PERMISSIONS_LEGACY)) {
            target.openAppPickerOrSettings();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS_LEGACY, REQUEST_ADD_APP_LEGACY);
        }
    }

    public static void handlePermissionResult(GamingModeActivity target, int requestCode, int[] grantResults) {
        // Codes from the activity's other requests fall outside 0..3 and are left alone.
        if (requestCode < REQUEST_REFRESH_APPS || requestCode > REQUEST_ADD_APP_LEGACY) {
            return;
        }
        // Every result must be granted; a single denial among the four shows the dialog instead of
        // running the action.
        if (!verifyPermissions(grantResults)) {
            target.showConfirmDialog();
            return;
        }
        switch (requestCode) {
            case REQUEST_REFRESH_APPS:
                target.refreshGamingApps();
                break;
            case REQUEST_REFRESH_APPS_LEGACY:
                target.refreshGamingAppsNow();
                break;
            case REQUEST_ADD_APP:
                target.openAppPicker();
                break;
            case REQUEST_ADD_APP_LEGACY:
                target.openAppPickerOrSettings();
                break;
        }
    }

    /**
     * Stops at the first permission not granted; an empty array would count as granted.
     */
    public static boolean hasSelfPermissions(GamingModeActivity target, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
