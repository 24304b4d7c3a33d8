/*
 * Gates entry into the app behind a network check, an update check and an optional license check,
 * then opens PortalActivity. onStart either shows a blocking exit dialog when offline or asks
 * UpdateChecker for a result, and onUpdateResult routes that result to a Play in-app update, a
 * JSON-described update, a custom update-link dialog, or straight on. The paths that find nothing
 * to install end in proceedAfterDelay, which after two seconds calls openNextScreen, and that runs
 * checkLicense when the "privacy_checker" preference is true. Play update flows use request code
 * 781, so onActivityResult can restart the check after a flow that did not succeed.
 */
package app.obvotec.jmtools.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.obvotec.jmtools.R;

import app.base.BaseActivity;

import app.db.AppUtils;

import app.download.UpdateChecker;

import app.crypto.NetworkChecker;

import app.gfx.GfxApplier;

import app.strings.StringDecoder;

import com.applovin.sdk.AppLovinSdkUtils;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements UpdateChecker.UpdateListener {
    /**
     * Created only in downloadUpdate, right after onDownloadComplete is registered, so a non-null
     * value also marks the receiver as registered; onDestroy relies on that to decide whether to
     * unregister.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by checkLicense and kept so onDestroy can release it; stays null when the license check
     * never runs.
     */
    public PiracyChecker piracyChecker;
    public GfxApplier prefs;
    /**
     * Play Core client created in onCreate; every Play update check and flow in this class goes
     * through it, so onCreate must run before onStart and onResume use it.
     */
    public AppUpdateManager appUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Android 8.0 the screen is pinned to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        prefs = new GfxApplier(this, "");

        appUpdateManager = AppUpdateManagerFactory.create(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (piracyChecker != null) {
            piracyChecker.destroy();
        }
        if (progressDialog != null) {
            unregisterReceiver(onDownloadComplete);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes an immediate update that is already under way, for example when the user
        // returns mid-update; new updates are found through onUpdateResult instead.
        if (AppUtils.checkNetworkAvailable(this)) checkInAppUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Offline, the dialog cannot be cancelled and its only button ends the app, so nothing
        // else runs; online, UpdateChecker reports back through onUpdateResult.
        if (!NetworkChecker.isConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmation));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.isNetworkAvailable)).setNegativeButton("OK",
                    (dialog, which) -> exitApp(dialog, which)).show();
        }else{
            UpdateChecker.builder(this).setListener(this).checkNow();
        }
    }

    public final void checkInAppUpdate() {
        // Exceptions thrown while requesting the info are logged and swallowed, and only the
        // success listener is attached, so the splash flow itself is not changed here.
        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeUpdate(appUpdateInfo));
        } catch (Exception e) {
            Log.e("InAppUpdateManager", e.getMessage() + "");
        }
    }

    private void resumeUpdate(AppUpdateInfo appUpdateInfo) {
        // Only DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS restarts the flow; any other availability is
        // ignored.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 781);
            } catch (IntentSender.SendIntentException e) {
                Log.d("InAppUpdateManager", e.getMessage() + "");
            }
        }
    }

    /**
     * Dismisses the dialog, closes every activity in the task, then ends the process.
     */
    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishAffinity();
        System.exit(0);
    }

    /**
     * Checks run in order and use contains, so the first match wins: an empty value goes to the
     * Play check, a value holding "git" goes to the JSON check even if it also holds "Latest", and
     * "NoUpdate", "Latest" or "ErrUpdate" continue after the delay. Any other value is treated as
     * the link for the update dialog.
     */
    @Override
    public void onUpdateResult(String update, String desc) {
        if (update.isEmpty())
        {
            checkForUpdates();
            Log.d("ForceUpdate", "Update From Playstore In app");
        }
        else if (update.contains("git"))
        {
            checkUpdatesFromJson();
            Log.d("ForceUpdate", "Update From Git.");
        }
        else if (update.contains("NoUpdate") || update.contains("Latest") )
        {
            proceedAfterDelay();
            Log.d("ForceUpdate", desc);
        }
        else if (update.contains("ErrUpdate"))
        {
            proceedAfterDelay();
            Log.d("ForceUpdate", desc);
        }
        else {
            // An empty description falls back to the default update message; otherwise each
            // literal backslash-n pair, as in text typed as Fix\nbugs, becomes a real line break.
            if(desc.isEmpty()) desc = getString(R.string.update_message);
            else if (desc.contains("\\n")) desc = desc.replace("\\n", "\n");

            // Copies are needed because desc is reassigned above and lambdas may only capture
            // effectively final locals.
            String finalPost_update = update;
            String finalDesc = desc;
            // Tapping either button also dismisses an AlertDialog, so exitOnDismiss runs after the
            // button's own action and ends the process.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.update_title))
                    .setMessage(finalDesc)
                    .setPositiveButton(getString(R.string.update_button), (dialog, which) -> redirectToUpdate(finalPost_update, dialog, which))
                    .setNegativeButton("No, thanks", (dialog, which) -> finishOnCancel(dialog, which))
                    .setOnDismissListener(dialog -> exitOnDismiss(dialog))
                    .create()
                    .show();
        }
    }

    private void redirectToUpdate(String update, DialogInterface dialog, int which) {
        openStoreLink(update);
        Log.d("ForceUpdate", "Update Redirect Link.");
    }

    private void finishOnCancel(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on any dismissal of the update dialog, including after either button or back, so the
     * app does not continue past a custom update prompt.
     */
    private void exitOnDismiss(DialogInterface dialog) {
        finish();
        System.exit(0);
    }

    public final void checkForUpdates() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        Log.d("ForceUpdate", "Checking for updates");

        // The result continues in handleUpdateInfo, which either starts the update flow or moves
        // on.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateInfo));
    }

    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Both conditions must hold; an update that allows only the flexible type, or no update at
        // all, falls through to proceedAfterDelay.
        if (appUpdateInfo.updateAvailability() ==
                UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            Log.d("ForceUpdate", "Update available");
            startFlexibleUpdate(appUpdateInfo);
        } else {
            proceedAfterDelay();
            Log.d("ForceUpdate", "No Update available");
        }
    }

    public final void proceedAfterDelay() {
        // AppLovin's helper posts openNextScreen to the UI thread after TimeUnit turns 2 seconds
        // into 2000 ms.
        AppLovinSdkUtils.runOnUiThreadDelayed(() -> openNextScreen(), TimeUnit.SECONDS.toMillis(2));
    }

    // Opens the given link, or the Play Store page when the link is empty
    public final void openStoreLink(String update) {
        Uri uri;
        if (update.isEmpty()) {
            uri = Uri.parse("market://details?id=" + getPackageName());
        } else {
            uri = Uri.parse(update);
        }

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The splash finishes after handing off, so it is not on the back stack when the user
        // returns.
        finish();
    }

    /**
     * Starts the immediate in-app update flow.
     */
    public final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            Log.d("InAppUpdateManager", "Starting update");
            // Uses request code 781, the same as resumeUpdate, so onActivityResult handles the
            // result of both.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, 781);
        } catch (IntentSender.SendIntentException e) {
            Log.d("InAppUpdateManager", e.getMessage() + "");
        }
    }

    private void openNextScreen() {
        Intent intentNav = new Intent(this, PortalActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task, so back from PortalActivity does not
        // return here.
        intentNav.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The preference defaults to true, so the license check runs unless it was explicitly
        // turned off.
        if (prefs.getBoolean("privacy_checker", true))
        {
            checkLicense();
        }else
        {
            startActivity(intentNav);
            finish();
        }
    }

    public final void checkLicense() {
        // Both the unauthorized-app flag and the license result are stored in the
        // shared-preferences file named by SHARED_PREF_NAME_PVC.
        piracyChecker = new PiracyChecker(this)
                .enableGooglePlayLicensing("")
                .enableUnauthorizedAppsCheck()
                .enableInstallerId(InstallerID.GOOGLE_PLAY)
                .blockIfUnauthorizedAppUninstalled(getString(R.string.SHARED_PREF_NAME_PVC), "app_unauthorized")
                .saveResultToSharedPreferences(getString(R.string.SHARED_PREF_NAME_PVC), "valid_license");

        piracyChecker
                .callback(new PiracyCheckerCallback() {
                    @Override
                    public void allow() {
                        // Unlike openNextScreen, this start uses no task flags; finish is what
                        // removes the splash.
                        startActivity(new Intent(SplashActivity.this, PortalActivity.class));
                        finish();
                    }

                    @Override
                    public void dontAllow(PiracyCheckerError reason, PirateApp app) {
                        // The dialog cannot be cancelled, so its one button, which ends the
                        // process, is the only way out.
                        AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);

                        alert.setTitle(SplashActivity.this.getString(R.string.UnlicensedDialogTitle));
                        alert.setCancelable(false);

                        alert.setMessage(SplashActivity.this.getString(R.string.UnlicensedDialogDescription))
                                .setNegativeButton(StringDecoder.decode("", ""), (dialog, which) -> exitOnUnlicensed(dialog, which))
                                .show();
                    }

                    @Override
                    public void onError(PiracyCheckerError error) {
                        // A checker error does not block: after logging and a short toast the user
                        // goes on to PortalActivity as with allow.
                        Log.d(StringDecoder.decode("", ""), error.toString());

                        Toast.makeText(SplashActivity.this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();

                        startActivity(new Intent(SplashActivity.this, PortalActivity.class));
                        finish();
                    }

                    private void exitOnUnlicensed(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                });

        // Results arrive asynchronously through the callback above.
        piracyChecker.start();
    }

    public final void checkUpdatesFromJson()
    {
        // When offline at this point no check starts and proceedAfterDelay is not called.
        if(NetworkChecker.isConnected(SplashActivity.this))
        {
            AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this)
                    .setUpdateFrom(UpdateFrom.JSON)
                    .setUpdateJSON("https://updates.example/jmtools-updater/master/update-changelog.json")
                    .withListener(new AppUpdaterUtils.UpdateListener() {
                        @Override
                        public void onSuccess(Update update, Boolean isUpdateAvailable) {
                            if (isUpdateAvailable) {
                                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                                // The dialog cannot be cancelled; its dismiss button has an empty
                                // handler, the do-not-show-again button opens the Play page
                                // through openStoreLink, and the update button downloads the APK.
                                new AppUpdater(SplashActivity.this)
                                        .setDisplay(Display.DIALOG)
                                        .setUpdateFrom(UpdateFrom.JSON)
                                        .setUpdateJSON(StringDecoder.decode("", ""))
                                        .setCancelable(false)
                                        .setTitleOnUpdateAvailable(getString(R.string.update_title))
                                        .setButtonUpdate(getString(R.string.update_button))
                                        .setButtonDismiss(getString(R.string.update_dismis))
                                        .setButtonDoNotShowAgain(StringDecoder.decode("", ""))
                                        .setButtonDismissClickListener((dialog, which) -> {

                                        })
                                        .setButtonDoNotShowAgainClickListener((dialog, which) -> redirectToStore(dialog, which))
                                        .setButtonUpdateClickListener((dialog, which) -> startDownload(update, dialog, which))
                                        .setIcon(R.drawable.ic_launcher_round)
                                        .start();
                            }else
                            {
                                proceedAfterDelay();

                                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                        }

                        @Override
                        public void onFailed(AppUpdaterError error) {
                            // A failed fetch is treated like no update, so the app still proceeds.
                            proceedAfterDelay();
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        }

                        private void redirectToStore(DialogInterface dialogInterface, int i) {
                            openStoreLink("");
                        }

                        private void startDownload(Update update, DialogInterface dialogInterface, int i) {
                            // The latest version is passed along so it can name the downloaded
                            // file.
                            downloadUpdate(update.getUrlToDownload().toString(), update.getLatestVersion());
                        }
                    });
            appUpdaterUtils.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the request code is the update code (781) and the result is not OK (-1)
        if (requestCode == 781 && resultCode != RESULT_OK) {
            Log.d("InAppUpdateManager", "Update flow failed! Result code: " + resultCode);
            // If failed, check for updates again
            checkForUpdates();
        }
    }

    /**
     * Registered in downloadUpdate for every DownloadManager completion broadcast, not only this
     * download; progressDialog is assigned in that same call right after registration, so it is
     * set by the time this runs.
     */
    public BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressDialog.dismiss();
            Toast.makeText(SplashActivity.this, getString(R.string.update_download_complate), Toast.LENGTH_LONG).show();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
            alertDialog.setTitle(getString(R.string.update_download_complate));
            // The button only closes the dialog; the splash stays where it is.
            alertDialog.setMessage(getString(R.string.force_unistall_for_install_update)).setCancelable(false).setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> {
                dialog.dismiss();
            }).show();
        }
    };

    public void downloadUpdate(final String url, String version) {
        // Builds the public Downloads path to test whether this version was already fetched; the
        // name checked matches the one given to DownloadManager below, so a second run finds the
        // earlier file.
        String myDir = Environment.getExternalStorageDirectory().getPath() + "/Download/";

        updateVersion = version;

        // When the file exists no download starts and only the download-complete dialog is shown.
        if (AppUtils.fileExists(myDir + "JM TOOLS V " + version + ".apk")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.update_download_complate));
            alertDialog.setMessage(getString(R.string.force_unistall_for_install_update)).setCancelable(false).setPositiveButton("Oke!", (dialog, i) -> dismissDialog(dialog, i)).show();
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(getString(R.string.update_download));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "JM TOOLS V " + version + ".apk");
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue so a fast completion is not missed, and
            // before progressDialog is set so onDestroy can use that field as the registration
            // marker.
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            manager.enqueue(request);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.update_download_start));
            progressDialog.show();

            Toast.makeText(this, getString(R.string.update_download_start), Toast.LENGTH_LONG).show();
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Set by downloadUpdate to the version being fetched.
     */
    public String updateVersion;
}
