/*
 * Runs a shortcut's launch sequence: it checks for a signed-in Firebase user and an attempt
 * counter, then resolves the launch intent for a package name stored in appPrefs. Two stored
 * booleans, autoBoostKey and fpsKey, choose the path: start foreground services, request storage
 * access on Android 11+, then either run launchBoostFlow or show the instruction dialog that leads
 * to openTargetApp. Both launchBoostFlow and the autoBoostKey-only path start AutoBoostActivity
 * with request code 1. onActivityResult then adjusts the counter, may start the auto-boost
 * service, and launches the target through the stored launchIntent. A stored int mode (0, 1 or
 * other) picks the branch at each step.
 */
package app.obvotec.jmtools.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.services.AutoBoostService;
import app.obvotec.jmtools.services.FpsService;

import app.db.AppUtils;
import app.db.InstalledApps;
import app.db.StoragePermissions;

import app.gfx.GfxApplier;

import app.strings.StringDecoder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import androidx.core.content.ContextCompat;

public class ShortcutActivity extends Activity {

    /**
     * Keys for two boolean flags read from appPrefs in onCreate; autoBoostKey is also written to
     * sharedPrefs in onActivityResult.
     */
    public static final String fpsKey = StringDecoder.decode("", "");
    public static final String autoBoostKey = StringDecoder.decode("", "");
    public static final String pubgmKey = StringDecoder.decode("", "");
    /**
     * Assigned in onCreate and read in onActivityResult; AutoBoostActivity is only started after
     * it was found non-null, so the request-code-1 result always sees it set.
     */
    public Intent launchIntent;
    /**
     * Two GfxApplier stores built with different name arguments: appPrefs holds the mode, package
     * names and flags, while sharedPrefs holds the attempt counter and the isReady state.
     */
    public GfxApplier appPrefs;
    public GfxApplier sharedPrefs;
    public FirebaseAuth firebaseAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCurrentUser returns null when no user is signed in, which sends control to the toast
        // in the final else branch.
        firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        appPrefs = new GfxApplier(this, StringDecoder.decode("", ""));
        sharedPrefs = new GfxApplier(this, "");

        if (currentUser != null) {

            // Gate: with a counter of 0 and isReady false the expired dialog shows; a counter of
            // 2, or isReady true, lets the launch go ahead. The counter never goes below 0 because
            // onActivityResult clamps it there.
            if (sharedPrefs.getInt(StringDecoder.decode("", ""), 0) < 1
                    && !sharedPrefs.isReady()) {
                showExpiredDialog();
            } else {

                String packageName;
                // The stored mode picks which package name to read; getLaunchIntentForPackage
                // returns null if that package is not installed or has no launcher activity.
                if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    packageName = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                } else if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    packageName = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                } else {
                    packageName = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                }

                if (launchIntent != null) {
                    // Without app-ops permission no branch below runs and no further step is
                    // taken.
                    if (AppUtils.hasAppOpsPermission(this)) {

                        // Both flags set: start the auto-boost service, request storage access,
                        // then run the boost flow or show the instruction dialog.
                        if (appPrefs.getBoolean(autoBoostKey, false) && appPrefs.getBoolean(fpsKey, false)) {

                            // Each service start in this class is guarded by isServiceRunning, so
                            // a repeat launch does not start a second instance.
                            if (!AppUtils.isServiceRunning(AutoBoostService.class, this)) {
                                startAutoBoostService();
                            }

                            // Only on Android 11 or later, and only for modes 0, 1 and 2; any
                            // other mode skips storage initialisation entirely.
                            if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            } else if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            } else if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            }

                            // If storage permission is still missing, neither the boost flow nor
                            // the dialog runs here.
                            if (AppUtils.checkStoragePermissions(this)) {
                                if (appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                                    launchBoostFlow();
                                } else {
                                    showPubgmInstruction();
                                }
                            }
                        } else if (appPrefs.getBoolean(autoBoostKey, false)) {

                            if (appPrefs.getBoolean(StringDecoder.decode("", ""), false)
                                    && !AppUtils.isServiceRunning(FpsService.class, this)) {
                                startFpsService();
                            }

                            if (!AppUtils.isServiceRunning(AutoBoostService.class, this)) {
                                startAutoBoostService();
                            }

                            Intent autoBoostIntent = new Intent(ShortcutActivity.this, AutoBoostActivity.class);
                            // AutoBoostActivity receives the current foreground package and the
                            // target package; its result returns to onActivityResult as request 1.
                            autoBoostIntent.putExtra(
                                    StringDecoder.decode("", ""),
                                    AppUtils.getForegroundPackage(this));
                            autoBoostIntent.putExtra(StringDecoder.decode("", ""), packageName);
                            startActivityForResult(autoBoostIntent, 1);
                        } else if (appPrefs.getBoolean(fpsKey, false)) {

                            if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            } else if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            } else if (StoragePermissions.isAndroid11OrLater()
                                    && appPrefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                                StoragePermissions.init(this, StringDecoder.decode("", ""));
                            }

                            if (AppUtils.checkStoragePermissions(this)) {
                                if (appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                                    launchBoostFlow();
                                } else {
                                    showPubgmInstruction();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the FPS service if its flag is set, then, by mode, calls renameDocumentOrFile with a
     * document URI and two storage paths built from the package name plus suffixes, and a third
     * path from the bare package name. Only a true result clears a flag and opens
     * AutoBoostActivity. On a false result the activity stays open with nothing started.
     */
    public final void launchBoostFlow() {

        if (appPrefs.getBoolean(StringDecoder.decode("", ""), false)
                && !AppUtils.isServiceRunning(FpsService.class, this)) {
            startFpsService();
        }

        if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
            String packageName = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // All three storage paths use the stored mode as their int argument, so the mode
            // selects both the package name and the storage location.
            if (AppUtils.renameDocumentOrFile(
                    this,
                    StoragePermissions.buildDocumentUriFromTree(
                            AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName + StringDecoder.decode("", ""), StringDecoder.decode("", ""))),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName + StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName, StringDecoder.decode("", "")),
                    packageName)) {
                appPrefs.putBoolean(StringDecoder.decode("", ""), false);
                Intent intent = new Intent(ShortcutActivity.this, AutoBoostActivity.class);
                intent.putExtra(StringDecoder.decode("", ""), AppUtils.getForegroundPackage(this));
                intent.putExtra(StringDecoder.decode("", ""), packageName);
                startActivityForResult(intent, 1);
            }
        } else if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
            String packageName1 = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppUtils.renameDocumentOrFile(
                    this,
                    StoragePermissions.buildDocumentUriFromTree(
                            AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName1 + StringDecoder.decode("", ""), StringDecoder.decode("", ""))),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName1 + StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName1, StringDecoder.decode("", "")),
                    packageName1)) {
                appPrefs.putBoolean(StringDecoder.decode("", ""), false);
                Intent intent = new Intent(ShortcutActivity.this, AutoBoostActivity.class);
                intent.putExtra(StringDecoder.decode("", ""), AppUtils.getForegroundPackage(this));
                intent.putExtra(StringDecoder.decode("", ""), packageName1);
                startActivityForResult(intent, 1);
            }
        } else {
            String packageName2 = appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppUtils.renameDocumentOrFile(
                    this,
                    StoragePermissions.buildDocumentUriFromTree(
                            AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName2 + StringDecoder.decode("", ""), StringDecoder.decode("", ""))),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName2 + StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                    AppUtils.buildStoragePath(this, appPrefs.getInt(StringDecoder.decode("", ""), 0), packageName2, StringDecoder.decode("", "")),
                    packageName2)) {
                appPrefs.putBoolean(StringDecoder.decode("", ""), false);
                Intent intent = new Intent(ShortcutActivity.this, AutoBoostActivity.class);
                intent.putExtra(StringDecoder.decode("", ""), AppUtils.getForegroundPackage(this));
                intent.putExtra(StringDecoder.decode("", ""), packageName2);
                startActivityForResult(intent, 1);
            }
        }

    }

    /**
     * Applies the settings variant matching the mode: applyGfx for 0, applyGfx2 for 1 and
     * applyGfx3 for any other value. Only on a true result does it open the stored target, set a
     * flag to true and finish. The dialog is dismissed whether or not applying succeeded.
     */
    private void openTargetApp(DialogInterface dialogInterface, int i) {

        if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {

            // The false argument is passed unchanged to all three applyGfx variants.
            if (appPrefs.applyGfx(ShortcutActivity.this, false)) {
                startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))));
                appPrefs.putBoolean(StringDecoder.decode("", ""), true);
                ShortcutActivity.this.finish();
            }

        } else if (appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {

            if (appPrefs.applyGfx2(ShortcutActivity.this, false)) {
                startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))));
                appPrefs.putBoolean(StringDecoder.decode("", ""), true);
                ShortcutActivity.this.finish();
            }

        } else if (appPrefs.applyGfx3(ShortcutActivity.this, false)) {
            startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""))));
            appPrefs.putBoolean(StringDecoder.decode("", ""), true);
            ShortcutActivity.this.finish();
        }

        dialogInterface.dismiss();
    }

    /**
     * Non-cancelable, so the positive button is the only way out, and it always routes to
     * openTargetApp.
     */
    public final void showPubgmInstruction() {
        AlertDialog.Builder pubgmInstruction = new AlertDialog.Builder(this);
        pubgmInstruction.setTitle(getString(R.string.intruction_apply_pubgm_title));
        pubgmInstruction.setMessage(getString(R.string.intruction_apply_pubgm));

        pubgmInstruction.setCancelable(false)
                .setPositiveButton(getString(R.string.understand), (dialog, which) -> openTargetApp(dialog, which))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the AutoBoostActivity result; data is read directly for its string extras.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (InstalledApps.isBlockedPackage(data.getStringExtra(StringDecoder.decode("", "")))
                    && !sharedPrefs.isReady()) {
                // A blocked package costs one attempt unless isReady is set: 3 becomes 2, 1
                // becomes 0, and 0 stays 0.
                int currentAttempts = sharedPrefs.getInt(StringDecoder.decode("", ""), 0);
                sharedPrefs.putInt(StringDecoder.decode("", ""), currentAttempts >= 1 ? currentAttempts - 1 : 0);
            }

            // Starts the auto-boost service when option two is enabled and the service is not
            // running, and records the flag in sharedPrefs.
            if (AppUtils.isOptionTwoEnabled(ShortcutActivity.this) &&
                    !AppUtils.isServiceRunning(AutoBoostService.class, ShortcutActivity.this)) {
                startAutoBoostService();
                sharedPrefs.putBoolean(autoBoostKey, true);
            }

            // Only when the returned extra matches the expected value is the target launched;
            // finishAffinity then closes this activity and any below it in the task with the same
            // affinity.
            if (data.getStringExtra(StringDecoder.decode("", "")).contentEquals(StringDecoder.decode("", ""))) {
                startActivity(launchIntent);
                ShortcutActivity.this.finishAffinity();
            }
        } else if (requestCode == 7140) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 1);
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
            }
            // On either outcome the activity finishes and System.exit(0) ends the process, so the
            // next start begins in a fresh process.
            finish();
            System.exit(0);
        } else if (requestCode == 7141) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 2);
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
            }
            finish();
            System.exit(0);
        }
    }

    /**
     * Non-cancelable; its only button leads to restartApp, so the user cannot dismiss it and
     * continue.
     */
    public void showExpiredDialog() {
        AlertDialog.Builder expiredDialog = new AlertDialog.Builder(this);
        expiredDialog.setTitle(getString(R.string.antireset_expired));
        expiredDialog.setCancelable(false);
        expiredDialog.setMessage(getString(R.string.antireset_expired_desc)).setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> {
            restartApp(dialog, which);
        }).show();
    }

    private void restartApp(DialogInterface dialogInterface, int i) {
        // Android 7.1 (API 25) introduced ShortcutManager, so newer devices disable the shortcut
        // through it, while older ones remove the legacy launcher shortcut instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            AppUtils.disableAppShortcut(this);
        } else {
            AppUtils.removeLegacyShortcut(this);
        }

        // Relaunches this app's own launcher activity before finishAffinity and System.exit(0) end
        // the current task and process.
        startActivity(new Intent(getPackageManager().getLaunchIntentForPackage(getPackageName())));
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * ContextCompat.startForegroundService calls startForegroundService on API 26+ and
     * startService below that; on API 26+ the service must call startForeground soon after
     * starting.
     */
    public void startFpsService() {
        ContextCompat.startForegroundService(this, new Intent(this, FpsService.class));
    }

    public void startAutoBoostService() {
        ContextCompat.startForegroundService(this, new Intent(this, AutoBoostService.class));
    }

}
