/*
 * Lets the user pick graphics, frame-rate, rendering and performance options for another installed
 * package, saves each choice in GfxApplier stores, and runs install, uninstall and check commands
 * on that package through an ADB runner. onCreate builds the stores, billing and ads, binds the
 * views, then chooses one of two output paths. When Shizuku answers on Android 11 or later,
 * command output lands in the shared outputLines list, and a 250 ms poller copies it to the
 * screen. Otherwise AdbViewModel LiveData feeds onOutputUpdated, and both paths end in the same
 * completion logic keyed on currentTitle and progressDialog. The unlocker flow runs a download
 * step, then a copy step, then verification on UnlockerCheckThread, while pollUnlockerStatus waits
 * to close its spinner. Views inside the popup dialogs are bound only when those popups open, so
 * the handlers that write to them depend on that order.
 */
package app.obvotec.jmtools.activity;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textview.MaterialTextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import rikka.shizuku.Shizuku;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.strings.StringUtil;

import app.base.BaseActivity;

import app.download.FileDownloader;

import app.db.InstalledApps;

import androidx.appcompat.view.ContextThemeWrapper;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.gfx.GfxApplier;

public class GFXMLActivity extends BaseActivity {

    public TextView resolutionDesc;
    /**
     * Label of the running operation. Each command handler sets it before starting, and the
     * completion logic in onOutputUpdated and updateOutput acts only while it is non-empty.
     * Nothing here clears it again, so after the first operation it stays non-empty.
     */
    public String currentTitle = "";
    /**
     * Target package handed to installHelper for install, uninstall and check, and tested with
     * InstalledApps and AppUtils before the download and install steps. It is set once at
     * construction and never reassigned in this class.
     */
    public String packageName = StringUtil.decode("", "");
    public TextView fpsDesc;
    public TextView renderingDesc;
    public TextView typeRenderDesc;
    public TextView gamingPerformDesc;
    public TextView unlockerFpsDesc;
    public TextView completeInstallDesc;
    public Button pairButton;
    /**
     * Connection flag read by the command buttons. It is set from the Shizuku permission state in
     * onCreate, from the permission-result listener and from the LiveData connection observer.
     * While it is false, the uninstall, install and check buttons only show an information dialog.
     */
    public boolean adbConnected = false;
    /**
     * Kept in a field so that the same listener instance registered in onCreate is the one removed
     * in onDestroy; a new lambda there would not match the registered one.
     */
    public final Shizuku.OnRequestPermissionResultListener shizukuListener = (t, v) -> onAdbListenerEvent(t, v);
    public TextView statusText;
    public TextView downloadUnlockerDesc;
    public ScrollView outputScroll;
    public MaterialTextView outputText;
    public AdbCommandRunner installHelper;
    /**
     * Shared sink for command output on the Shizuku path. It is made as a synchronized list so the
     * runner's writes and the poller's locked reads do not collide. It stays null until onCreate
     * or a command handler creates it, and refreshOutputWorker skips while it is null.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;
    public AdbViewModel viewModel;
    public GfxApplier mainPrefs;
    public GfxApplier adbPrefs;
    public GfxApplier extraPrefs;
    public BillingProcessor adManager;
    public AdManager adHelper;
    public MaxAdView adView;
    /**
     * Intent extra key under which launchExtra is read in onCreate and passed along on every move
     * to MainActivity or ADBShellActivity, so the value survives the round trip.
     */
    public static final String launchExtraKey = StringUtil.decode("", "");
    public String launchExtra;
    /**
     * Set by onUnlockerInstallConfirmed just before startStatusPolling. pollUnlockerStatus and
     * dismissCheckDialog dereference it, so polling must never start before this assignment.
     */
    public UnlockerCheckThread checkThread;
    /**
     * Spinner of the current command. The completion branch in the output handlers dismisses it
     * and sets it to null, so a later matching output cannot close it twice. Each new command
     * replaces it with a fresh dialog.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(GFXMLActivity.this, MainActivity.class).putExtra(launchExtraKey, launchExtra));
        finish();

    }

    /**
     * Positive action of the deactivate confirmation. It resets three stored status strings to
     * deactivated, not complete and not downloaded, writes a stored boolean false, mirrors the
     * strings on the three views, then shows a toast. completeInstallDesc and downloadUnlockerDesc
     * are bound only by showGetLayoutUnlockerFPS, which runs when the unlocker popup opens, before
     * this dialog can be reached.
     */
    public final void deactivateFps(DialogInterface dialog, int which) {
        mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
        unlockerFpsDesc.setText(getString(R.string.deactivated));
        mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.not_complete));
        completeInstallDesc.setText(getString(R.string.not_complete));
        mainPrefs.putBoolean(StringUtil.decode("", ""), false);
        mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.not_download));
        downloadUnlockerDesc.setText(getString(R.string.not_download));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void closeFpsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Stores the chosen index so showFPS can preselect it next time, and stores the label for the
     * description view. It then maps the label to a derived value kept under a separate key.
     * Example: tapping the third entry stores 2 and that entry's label. A label that matches none
     * of the four branches leaves the derived value as it was.
     */
    private void onFpsSelected(String[] items, DialogInterface dialog, int which) {
        mainPrefs.putInt(StringUtil.decode("", ""), which);
        mainPrefs.putString(StringUtil.decode("", ""), items[which]);
        fpsDesc.setText(items[which]);
        String selected = items[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, StringUtil.decode("", "") + items[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void closeForcePerformDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Each label of the force-perform list is itself the mainPrefs key. Toggling item i writes its
     * checked state straight under items[i], and showForcePerform reads the same keys to restore
     * the checks.
     */
    private void onFlagToggled(String[] items, DialogInterface dialog, int which, boolean check) {
        mainPrefs.putBoolean(items[which], check);
    }

    private static void closeGrafikDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Turning the switch off is refused: setChecked(true) puts it back on. The listener is still
     * attached, so that call re-enters this method with status true, which writes the activated
     * flag and text again and shows the activated toast. The refusal toast is shown after it.
     */
    private void onGamingPerformChecked(Switch gamingPerformSwitch, CompoundButton buttonView, boolean status) {

        if (status) {

            mainPrefs.putBoolean(StringUtil.decode("", ""), true);
            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            gamingPerformDesc.setText(getString(R.string.activated));
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();


        } else {
            gamingPerformSwitch.setChecked(true);
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Same pattern as onFpsSelected, with five branches matching the five entries of
     * showRendering. The index and label are always stored, but an unmatched label writes nothing
     * under the derived key.
     */
    private void onRenderingSelected(String[] items, DialogInterface dialog, int which) {
        mainPrefs.putInt(StringUtil.decode("", ""), which);
        mainPrefs.putString(StringUtil.decode("", ""), items[which]);
        renderingDesc.setText(items[which]);
        String selected = items[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(this, StringUtil.decode("", "") + items[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void closeRenderingDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handles the ten-entry list from showResolusi, with one branch per entry. An entry added
     * there without a branch here keeps the previous derived value when picked. The toast puts the
     * resolution string before the label.
     */
    private void onResolusiSelected(String[] items, DialogInterface dialog, int which) {
        mainPrefs.putInt(StringUtil.decode("", ""), which);
        mainPrefs.putString(StringUtil.decode("", ""), items[which]);
        resolutionDesc.setText(items[which]);
        String selected = items[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, getString(R.string.resolution) + StringUtil.decode("", "") + items[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void closeResolusiDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Must run after mainPrefs and adbPrefs exist, since it reads them, and before the connection
     * branch of onCreate, which calls setAdbConnectedUi and sets text on pairButton bound here. It
     * attaches a BottomNavigationBehavior to the bottom bar, builds the device line from
     * Build.BRAND and Build.DEVICE in upper case, and wires the pair button, the four navigation
     * buttons and the two main-screen switches.
     */
    private void setupViews() {

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationTweak)).getLayoutParams();
        BottomNavigationBehavior bottomNavBehavior = new BottomNavigationBehavior();
        layoutParams.setBehavior(bottomNavBehavior);
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + StringUtil.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringUtil.decode("", "") + adbPrefs.getString(StringUtil.decode("", ""), ""));
        unlockerFpsDesc = (TextView) findViewById(R.id.UnlockerFPSGraphic_desc);
        // Shows the stored status text only while the stored activation flag is true. Otherwise it
        // shows the deactivated string, whatever text is stored.
        unlockerFpsDesc.setText(mainPrefs.getBoolean(StringUtil.decode("", ""), false) ? mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        pairButton = (Button) findViewById(R.id.pair);
        pairButton.setOnClickListener(v -> onPairClicked(v));
        findViewById(R.id.navigationBack).setOnClickListener(v -> openMainActivity(v));
        findViewById(R.id.navigationUninstall).setOnClickListener(v -> onUninstallClicked(v));
        findViewById(R.id.navigationCheck).setOnClickListener(v -> onCheckClicked(v));
        findViewById(R.id.navigationInstall).setOnClickListener(v -> onInstallClicked(v));

        Switch internetStabilizeSwitch = (Switch) findViewById(R.id.InternetStabilize);
        TextView internetStabilizeDesc = (TextView) findViewById(R.id.InternetStabilize_desc);
        internetStabilizeDesc.setText(mainPrefs.getBoolean(StringUtil.decode("", ""), false) ? mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The checked state is restored before the listener is attached, so showing the saved
        // state neither opens the confirmation dialog nor rewrites prefs. The battery switch below
        // follows the same order.
        internetStabilizeSwitch.setChecked(mainPrefs.getBoolean(StringUtil.decode("", ""), false));
        internetStabilizeSwitch.setOnCheckedChangeListener((buttonView, status) -> onInternetStabilizeChecked(internetStabilizeDesc, internetStabilizeSwitch, buttonView, status));

        Switch batterySystemSwitch = (Switch) findViewById(R.id.BatteryOptimize);
        TextView batterySystemDesc = (TextView) findViewById(R.id.BatteryOptimize_desc);
        batterySystemDesc.setText(mainPrefs.getBoolean(StringUtil.decode("", ""), false) ? mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        batterySystemSwitch.setChecked(mainPrefs.getBoolean(StringUtil.decode("", ""), false));
        batterySystemSwitch.setOnCheckedChangeListener((buttonView, status) -> onBatteryOptimizeChecked(batterySystemDesc, buttonView, status));

    }

    /**
     * Switching on asks first through a three-button dialog. Yes stores the first flag true and
     * the second false, the neutral button stores both true, and No unchecks the switch. That
     * uncheck re-enters this method with status false, so the off branch then writes both flags
     * false and the deactivated text. Switching off skips the dialog.
     */
    private void onInternetStabilizeChecked(TextView internetStabilizeDesc, Switch internetStabilizeSwitch, CompoundButton buttonView, boolean status) {
        if (status) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onActivateYesClicked(internetStabilizeDesc, dialog, which));
            builder.setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> onActivateNeutralClicked(internetStabilizeDesc, dialog, which));
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> onActivateNoClicked(internetStabilizeSwitch, dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            mainPrefs.putBoolean(StringUtil.decode("", ""), false);
            mainPrefs.putBoolean(StringUtil.decode("", ""), false);
            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            internetStabilizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the internet switch, this one has no confirmation step. Each change writes the flag
     * and the matching activated or deactivated text at once, then shows a toast.
     */
    private void onBatteryOptimizeChecked(TextView batterySystemDesc, CompoundButton buttonView, boolean status) {
        if (status) {
            mainPrefs.putBoolean(StringUtil.decode("", ""), true);
            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            batterySystemDesc.setText(getString(R.string.activated));
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();

        }
        else {
            mainPrefs.putBoolean(StringUtil.decode("", ""), false);
            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            batterySystemDesc.setText(getString(R.string.deactivated));
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    private static void onActivateNoClicked(Switch internetStabilizeSwitch, DialogInterface dialog, int which) {
        internetStabilizeSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onActivateNeutralClicked(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        mainPrefs.putBoolean(StringUtil.decode("", ""), true);
        mainPrefs.putBoolean(StringUtil.decode("", ""), true);
        mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private void onActivateYesClicked(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        mainPrefs.putBoolean(StringUtil.decode("", ""), true);
        mainPrefs.putBoolean(StringUtil.decode("", ""), false);
        mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Reached from the pairing prompt. It hands over to ADBShellActivity with launchExtra and
     * finishes this screen, so coming back creates a new instance that runs onCreate and its
     * Shizuku check again.
     */
    private void openAdbShell(DialogInterface dialog, int which) {
        startActivity(new Intent(GFXMLActivity.this, ADBShellActivity.class).putExtra(launchExtraKey, launchExtra));
        finish();
        dialog.dismiss();
    }

    /**
     * LiveData observer used on the non-Shizuku path. The Boolean is unboxed into adbConnected, so
     * a null value would throw at that assignment. The button label, flag and indicator are
     * updated before the toast.
     */
    private void onAdbConnectionChanged(Boolean status) {
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(status));
        adbConnected = status;
        if (adbConnected) {
            setAdbConnectedUi(true);
            Toast.makeText(GFXMLActivity.this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            setAdbConnectedUi(false);
            Toast.makeText(GFXMLActivity.this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Not cancelable, so the user must pick either Download, which runs onDownloadConfirmed, or
     * Cancel.
     */
    private void showDownloadConfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.confirmation));
        dialog.setMessage(StringUtil.decode("", "") + getString(R.string.download_unlocker_ml) + StringUtil.decode("", ""));
        dialog.setPositiveButton(getString(R.string.download), (dlg, WHICHBUTTON) -> onDownloadConfirmed(dlg, WHICHBUTTON));
        dialog.setNegativeButton(getString(R.string.cancel), (dlg, WHICHBUTTON) -> cancelDownloadPrompt(dlg, WHICHBUTTON));
        Dialog showed = dialog.show();
        showed.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        showed.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Offers the install step only while a stored mainPrefs flag is true; otherwise a toast is
     * shown instead of the dialog. Like the download prompt, it cannot be cancelled by touching
     * outside.
     */
    private void showInstallConfirmDialog() {

        if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.confirmation));
            dialog.setMessage(StringUtil.decode("", ""));
            dialog.setPositiveButton(getString(R.string.yes), (dlg, WHICHBUTTON) -> onUnlockerInstallConfirmed(dlg, WHICHBUTTON));
            dialog.setNegativeButton(getString(R.string.cancel), (dlg, WHICHBUTTON) -> dismissInstallPrompt(dlg, WHICHBUTTON));
            Dialog showed = dialog.show();
            showed.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            showed.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

    }

    public static void dismissInstallPrompt(DialogInterface dlg, int w) {
        dlg.dismiss();
    }

    public static void cancelDownloadPrompt(DialogInterface dlg, int w) {
        dlg.dismiss();
    }

    /**
     * When connected, and only if an adbPrefs flag is set and no poller exists yet, this starts a
     * single-thread scheduler that runs refreshOutputWorker at once and then every 250 ms. The
     * null check stops repeated connects from stacking pollers, and since the field is never
     * reset, at most one poller is made per instance. The connected state also switches the
     * indicator icon and hides the progress bar; the disconnected state shows the bar and the
     * not-available icon.
     */
    private void setAdbConnectedUi(boolean status) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        if (status) {

            if (adbPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null) {
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                outputPoller.scheduleAtFixedRate(() -> refreshOutputWorker(), 0, 250, TimeUnit.MILLISECONDS);
            }

            pairButton.setText(StringUtil.decode("", ""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progressBar.setVisibility(View.INVISIBLE);

        } else {

            pairButton.setText(StringUtil.decode("", ""));
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));

        }

    }

    /**
     * Shizuku permission callback. A denial with any request code marks the screen disconnected. A
     * grant counts only for request code 1, the code requestShizukuPermission uses. It then stores
     * the connection details, sets connection mode 1 and shows the connected state, matching what
     * onCreate does when permission is already held.
     */
    private void onAdbListenerEvent(int requestCode, int grantResult) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            adbConnected = false;
            setAdbConnectedUi(false);
            Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 1) {
            adbPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
            adbPrefs.putBoolean(StringUtil.decode("", ""), true);
            adbConnected = true;
            setAdbConnectedUi(true);
            AppUtils.setConnectionMode(this, 1);
            statusText.setText(StringUtil.decode("", ""));
            Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers both observers with this activity as lifecycle owner, then starts the view model.
     * It is called only from the non-Shizuku branch of onCreate, so on the Shizuku path these
     * LiveData values drive nothing here.
     */
    private void observeViewModel() {

        viewModel.getConnectionState().observe(this, status -> onAdbConnectionChanged((Boolean) status));
        viewModel.getOutput().observe(this, status -> onOutputUpdated((String) status));
        viewModel.start();
    }

    /**
     * When connected there are three choices. Positive uninstalls packageName, neutral runs
     * uninstall with a separately decoded argument through onUninstallKeepConfirmed, and negative
     * closes. When not connected, only an information dialog appears.
     */
    private void onUninstallClicked(View view) {
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> onUninstallConfirmed(dialog, which));
            builder.setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> onUninstallKeepConfirmed(dialog, which));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> cancelUninstallDialog(dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> closeUninstallInfoDialog(dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        }

    }

    /**
     * Runs pollUnlockerStatus on its own thread because it sleeps in a loop and must stay off the
     * UI thread. checkThread must already be assigned.
     */
    private void startStatusPolling() {

        new Thread(() -> pollUnlockerStatus()).start();

    }

    public static void cancelUnlockerDialog(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

    /**
     * Worker that runs two ADB commands built around the module path. The first decides installed,
     * and the second runs only if the first succeeded and decides verified. Results are posted to
     * the UI thread through showResult. The volatile flags let pollUnlockerStatus and
     * dismissCheckDialog read them from other threads.
     */
    public class UnlockerCheckThread extends Thread {

        public ProgressDialog dialog;
        public Context context;
        public String path;
        public volatile boolean finished = false;
        public volatile boolean installed = false;
        public volatile boolean verified = false;

        public UnlockerCheckThread(Context ctx, ProgressDialog dlg, String path) {
            dialog = dlg;
            context = ctx;
            this.path = path;
        }

        public ProgressDialog getDialog() {
            return dialog;
        }

        /**
         * True only when both commands succeeded. run never sets verified without installed, but
         * both are tested anyway.
         */
        public boolean isVerified() {
            return installed && verified;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Each runCommand also receives a stored adbPrefs flag. finished is set after showResult
         * is posted, so the UI may show the result before or after the poller sees the flag. The
         * 500 ms sleep only delays the end of this thread and does not affect the result.
         */
        @Override
        public void run() {
            super.run();
            installed = viewModel.runCommand(StringUtil.decode("", "") + path + StringUtil.decode("", ""), adbPrefs.getBoolean(StringUtil.decode("", ""), false));
            if (installed) {
                verified = viewModel.runCommand(StringUtil.decode("", "") + path + StringUtil.decode("", ""), adbPrefs.getBoolean(StringUtil.decode("", ""), false));
            }
            runOnUiThread(() -> showResult());
            finished = true;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }

        // Runs on the UI thread, posted from run().
        public final void showResult() {
            // Three outcomes. If both commands succeeded, the unlocker status becomes activated
            // and completion becomes complete, in prefs and on the views, with a long toast. If
            // only the first succeeded, or if the first failed, each case gets its own short
            // toast. The outer activity's state is reached through the static accessors.
            if (installed) {
                if (verified) {
                    getMainPrefs(GFXMLActivity.this).putString(StringUtil.decode("", ""), getString(R.string.activated));
                    getUnlockerFpsDesc(GFXMLActivity.this).setText(getString(R.string.activated));
                    getMainPrefs(GFXMLActivity.this).putString(StringUtil.decode("", ""), getString(R.string.has_complete));
                    getCompleteInstallDesc(GFXMLActivity.this).setText(getString(R.string.has_complete));
                    Toast.makeText(GFXMLActivity.this, StringUtil.decode("", "") + getString(R.string.has_complete), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static accessors that take the activity explicitly. showResult in UnlockerCheckThread
     * reaches the prefs and status views through them.
     */
    public static GfxApplier getMainPrefs(GFXMLActivity activity) {
        return activity.mainPrefs;
    }

    public static GfxApplier getAdbPrefs(GFXMLActivity activity) {
        return activity.adbPrefs;
    }

    public static AdbViewModel getViewModel(GFXMLActivity activity) {
        return activity.viewModel;
    }

    public static TextView getUnlockerFpsDesc(GFXMLActivity activity) {
        return activity.unlockerFpsDesc;
    }

    public static TextView getCompleteInstallDesc(GFXMLActivity activity) {
        return activity.completeInstallDesc;
    }

    private static void cancelUninstallDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Start sequence shared with install, uninstall-keep and check. It sets currentTitle so the
     * completion logic will fire, shows a non-cancelable spinner, and clears the previous output
     * on whichever path is active before handing off to installHelper. When the adbPrefs flag is
     * set, the list is cleared in place, or created if still null, and the text view is blanked;
     * otherwise the view model's output is cleared.
     */
    private void onUninstallConfirmed(DialogInterface dialog, int which) {
        currentTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXMLActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (adbPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        installHelper.uninstall(packageName);
        dialog.dismiss();
    }

    private void onInstallClicked(View view) {
        if (adbConnected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""));
            builder.setMessage(getString(R.string.instal_module_info));
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> declineInstallModule(dialog, which));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onInstallConfirmed(dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);


        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> closeInstallInfoDialog(dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        }
    }

    private static void declineInstallModule(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void closeInstallInfoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same start sequence as onUninstallConfirmed, followed by installHelper.install(packageName).
     */
    private void onInstallConfirmed(DialogInterface dialog, int which) {
        currentTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXMLActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (adbPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        installHelper.install(packageName);
        dialog.dismiss();
    }

    private static void closeUninstallInfoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Differs from onUninstallConfirmed only in the argument passed to uninstall, a separately
     * decoded string instead of packageName.
     */
    private void onUninstallKeepConfirmed(DialogInterface dialog, int which) {
        currentTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXMLActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (adbPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        installHelper.uninstall(StringUtil.decode("", ""));
        dialog.dismiss();
    }

    /**
     * Unlike install and uninstall, the check starts with no confirmation dialog and uses the same
     * spinner and output reset. When not connected, only an information dialog is shown.
     */
    private void onCheckClicked(View view) {
        if (adbConnected) {
            currentTitle = StringUtil.decode("", "");
            progressDialog = new ProgressDialog(GFXMLActivity.this);
            progressDialog.setTitle(StringUtil.decode("", ""));
            progressDialog.setMessage(StringUtil.decode("", ""));
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (adbPrefs.getBoolean(StringUtil.decode("", ""), false)) {
                if (outputLines == null) {
                    outputLines = Collections.synchronizedList(new ArrayList<>());
                } else {
                    outputLines.clear();
                }
                outputText.setText("");
            } else {
                viewModel.clearOutput();
            }
            installHelper.check(packageName);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> closeCheckInfoDialog(dialog, which));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        }

    }

    private static void closeCheckInfoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * LiveData output handler. Completion needs all three conditions: the finish marker in the
     * text, a live progressDialog and a non-empty currentTitle. The spinner is then dismissed and
     * nulled. If one of two result markers appears, a dialog reports currentTitle plus a message;
     * if neither appears, a toast and an interstitial follow. Without completion, either of two
     * other markers only dismisses a showing spinner and leaves the field set.
     */
    private void onOutputUpdated(String outputs) {
        Log.d(StringUtil.decode("", ""), outputs);
        outputText.setText(outputs);
        outputScroll.fullScroll(View.FOCUS_DOWN);
        if (outputs.contains(StringUtil.decode("", "")) && progressDialog != null && !currentTitle.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (outputs.contains(StringUtil.decode("", "")) || outputs.contains(StringUtil.decode("", ""))) {

                // When both result markers are present, the first one decides the message, because
                // the ternary tests it first.
                String message = (outputs.contains(StringUtil.decode("", "")) ? StringUtil.decode("", "") : StringUtil.decode("", ""));

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                builder.setTitle(getString(R.string.information));
                builder.setMessage(currentTitle + StringUtil.decode("", "") + message);
                builder.setPositiveButton(StringUtil.decode("", ""), (dlg, WHICHBUTTON) -> closeOutputInfo(dlg, WHICHBUTTON));
                Dialog showed = builder.show();
                showed.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                showed.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                // In this branch the interstitial follows the toast at once. In the dialog branch
                // above, it waits until closeOutputInfo runs.
                Toast.makeText(GFXMLActivity.this, currentTitle + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adHelper.showInterstitialAd(false, true);
            }

        } else if (outputs.contains(StringUtil.decode("", "")) || outputs.contains(StringUtil.decode("", ""))) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        }

    }

    /**
     * Closing the result dialog is what triggers the interstitial in the dialog branch of
     * onOutputUpdated.
     */
    private void closeOutputInfo(DialogInterface dlg, int w) {
        dlg.dismiss();
        adHelper.showInterstitialAd(false, true);
    }

    /**
     * Runs on the poller thread every 250 ms while holding the list's lock. It does nothing when
     * the list is empty or when its last entry equals a decoded marker; otherwise it starts a
     * one-shot worker. So the marker being the last line is what stops the view from being rebuilt
     * on every tick.
     */
    private void refreshOutputWorker() {
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0 && !outputLines.get(outputLines.size() - 1).equals(StringUtil.decode("", "")))
                startOutputWorker(outputLines);
        }
    }

    /**
     * Makes a new single-thread executor on each call. postOutputAndShutdown shuts it down after
     * its one task, so executors do not build up across ticks.
     */
    private void startOutputWorker(List outputLines) {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.execute(() -> postOutputAndShutdown(outputLines, worker));
    }

    /**
     * Only the StringBuilder is made on the worker. The text itself is built by updateOutput on
     * the main looper, so once the post is queued this executor has no work left and is shut down.
     */
    private void postOutputAndShutdown(List outputLines, ExecutorService worker) {
        StringBuilder builder = new StringBuilder();
        new Handler(Looper.getMainLooper()).post(() -> updateOutput(outputLines, builder));
        if (!worker.isShutdown())
            worker.shutdown();
    }

    /**
     * Rebuilds the whole text from every line, dropping entries equal to a decoded marker and
     * ending each kept line with a newline. For example, lines a, b and the marker produce a and
     * b, each followed by a newline. It then scrolls to the bottom and applies the same completion
     * rules as onOutputUpdated to the joined text.
     */
    private void updateOutput(List outputs, StringBuilder builder) {
        for (int i = 0; i < outputs.size(); i++) {
            if (!outputs.get(i).equals(StringUtil.decode("", ""))) {
                builder.append(outputs.get(i) + "\n");
            }
        }
        String result = builder.toString();
        outputText.setText(result);
        outputScroll.fullScroll(View.FOCUS_DOWN);

        if (result.contains(StringUtil.decode("", "")) && progressDialog != null && !currentTitle.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (result.contains(StringUtil.decode("", "")) || result.contains(StringUtil.decode("", ""))) {

                String message = (result.contains(StringUtil.decode("", "")) ? StringUtil.decode("", "") : StringUtil.decode("", ""));

                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                dialog.setTitle(getString(R.string.information));
                dialog.setMessage(currentTitle + StringUtil.decode("", "") + message);
                dialog.setPositiveButton(StringUtil.decode("", ""), (dlg, WHICHBUTTON) -> closeWorkerOutputInfo(dlg, WHICHBUTTON));
                Dialog showed = dialog.show();
                showed.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                showed.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(GFXMLActivity.this, currentTitle + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adHelper.showInterstitialAd(false, true);
            }

        } else if (result.contains(StringUtil.decode("", "")) || result.contains(StringUtil.decode("", ""))) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        }

    }

    private void closeWorkerOutputInfo(DialogInterface dlg, int w) {
        dlg.dismiss();
        adHelper.showInterstitialAd(false, true);
    }

    public static void closeCompleteInstallInfo(DialogInterface dlg, int w) {
        dlg.dismiss();
    }

    /**
     * Does nothing once connected. Otherwise its single Yes button leads to openAdbShell. This
     * dialog is built on the plain activity context, without the styled theme wrapper the other
     * dialogs use.
     */
    private void onPairClicked(View view) {
        if (!adbConnected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this);

            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", "")).setPositiveButton(R.string.yes, (dialog, which) -> openAdbShell(dialog, which)).show();

        }

    }

    private void openMainActivity(View view) {

        startActivity(new Intent(GFXMLActivity.this, MainActivity.class).putExtra(launchExtraKey, launchExtra));
        finish();

    }

    /**
     * Request code 1 is the only code onAdbListenerEvent accepts as a grant, so the two must
     * change together. The prompt is not dismissed here; AlertDialog buttons close their dialog by
     * default.
     */
    private static void requestShizukuPermission(DialogInterface dialog, int which) {

        Shizuku.requestPermission(1);

    }

    private static void quitShizukuPrompt(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Checks once per second and returns only when checkThread has finished and at least two
     * sleeps have passed, so the spinner stays up about two seconds even for a fast check.
     * Example: finished at 0.7 s gives checks at 0, 1 and 2 s, closing at about 2 s; finished at
     * 4.3 s closes at the 5 s check. An interrupted sleep is not counted as an attempt, and the
     * loop carries on.
     */
    public final void pollUnlockerStatus() {

        int attempt = 0;
        while (true) {
            if (checkThread.isFinished()) {
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", ""));
            }
            if (checkThread.isFinished() && attempt >= 2) {
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", ""));
                runOnUiThread(() -> dismissCheckDialog());
                return;
            }
            // Wait 1 second
            try {
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", "") + attempt);
                Thread.sleep(1000);
                attempt++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posted to the UI thread by pollUnlockerStatus; it closes the spinner that was handed to the
     * check thread. The result toasts come separately, from showResult.
     */
    public final void dismissCheckDialog() {

        if (checkThread.isVerified()) {
            checkThread.getDialog().dismiss();
        } else {
            checkThread.getDialog().dismiss();
        }

    }

    /**
     * Gate for the install step, checked in order. First adbPrefs.isReady(), else the enter_buy
     * toast. Then a mainPrefs flag, else the maintenance toast. Then, on Android 11 or later, a
     * live ADB connection, else an information dialog; older versions go straight to the
     * confirmation.
     */
    public void completeInstall(View view) {

        if (adbPrefs.isReady()) {

            if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {

                if (StoragePermissions.isAndroid11OrLater()) {
                    if (adbConnected) {
                        showInstallConfirmDialog();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                        builder.setTitle(getString(R.string.information));
                        builder.setMessage(StringUtil.decode("", ""));
                        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> closeCompleteInstallInfo(dialog, which));
                        Dialog d = builder.show();
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
                    }
                } else {
                    showInstallConfirmDialog();
                }

            } else {


                Toast.makeText(GFXMLActivity.this, getString(R.string.fitur_maintanance), Toast.LENGTH_SHORT).show();

            }


        } else {

            Toast.makeText(GFXMLActivity.this, getString(R.string.enter_buy), Toast.LENGTH_SHORT).show();
        }

    }

    public static void closeDownloadInfo(DialogInterface dlg, int w) {

        dlg.dismiss();

    }

    /**
     * Continues only if packageName is installed, AppUtils grants access and the network is
     * available. A missing package shows a toast; failed access or no network ends this method
     * with nothing further done. Two files under the package's storage path decide the outcome,
     * and when both exist the unlocker is marked downloaded with no download. The prompt is
     * dismissed in every case.
     */
    public final void onDownloadConfirmed(DialogInterface dlg, int w) {

        if (InstalledApps.isPackageInstalled(packageName, getPackageManager())) {

            if (AppUtils.hasAccess(this, packageName, StoragePermissions.isAndroid11OrLater())) {

                String basePath = AppUtils.buildStoragePath(this, 0, packageName, StringUtil.decode("", "")) + StringUtil.decode("", "");
                File dataDir = new File(basePath);
                if (AppUtils.checkNetworkAvailable(this)) {
                    File target = new File(dataDir, StringUtil.decode("", ""));
                    File download_dir = new File(dataDir, StringUtil.decode("", ""));

                    // On Android 11 or later, anything short of both files existing starts a
                    // download into dataDir.
                    if (StoragePermissions.isAndroid11OrLater()) {

                        if (target.exists() && download_dir.exists()) {

                            mainPrefs.putBoolean(StringUtil.decode("", ""), true);
                            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.has_download));
                            downloadUnlockerDesc.setText(getString(R.string.has_download));

                        } else {

                            FileDownloader.startFileDownload(this, mainPrefs, adbPrefs, StringUtil.decode("", ""), StringUtil.decode("", ""), null, null, null, dataDir.getPath(), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), adHelper);

                        }

                    } else {

                        // Older versions add steps before downloading. If target exists alone, the
                        // download starts. Otherwise download_dir is renamed to target, and the
                        // download starts only when the rename succeeds, else a toast is shown.
                        // renameTo returns false when, for example, download_dir does not exist.
                        if (target.exists() && download_dir.exists()) {

                            mainPrefs.putBoolean(StringUtil.decode("", ""), true);
                            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.has_download));
                            downloadUnlockerDesc.setText(getString(R.string.has_download));

                        } else if (target.exists()) {

                            FileDownloader.startFileDownload(this, mainPrefs, adbPrefs, StringUtil.decode("", ""), StringUtil.decode("", ""), null, null, null, dataDir.getPath(), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), adHelper);

                        } else if (download_dir.renameTo(target)) {

                            FileDownloader.startFileDownload(this, mainPrefs, adbPrefs, StringUtil.decode("", ""), StringUtil.decode("", ""), null, null, null, dataDir.getPath(), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), adHelper);

                        } else
                            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

                    }

                }


            }


        } else
            Toast.makeText(GFXMLActivity.this, getString(R.string.GameNotInstalled), Toast.LENGTH_SHORT).show();

        dlg.dismiss();

    }

    /**
     * Same three-step gate as completeInstall, leading to showDownloadConfirmDialog instead of the
     * install confirmation.
     */
    public void downloadUnlocker(View view) {

        if (adbPrefs.isReady()) {

            if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {

                if (StoragePermissions.isAndroid11OrLater()) {
                    if (adbConnected) {
                        showDownloadConfirmDialog();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                        builder.setTitle(getString(R.string.information));
                        builder.setMessage(StringUtil.decode("", ""));
                        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> closeDownloadInfo(dialog, which));
                        Dialog d = builder.show();
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
                    }
                } else {
                    showDownloadConfirmDialog();
                }

            } else {


                Toast.makeText(GFXMLActivity.this, getString(R.string.fitur_maintanance), Toast.LENGTH_SHORT).show();

            }


        } else {

            Toast.makeText(GFXMLActivity.this, getString(R.string.enter_buy), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * After the same installed and access checks as onDownloadConfirmed, this runs an ADB command
     * built from moduleSource and this app's external files directory. It goes on only if the
     * command succeeded and cacheModule exists there; cacheModule is then deleted and a spinner
     * shown. On Android 11 or later, the check thread is created before startStatusPolling, which
     * reads it; older versions show a toast and close the spinner.
     */
    public final void onUnlockerInstallConfirmed(DialogInterface dlg, int w) {

        if (InstalledApps.isPackageInstalled(packageName, getPackageManager())) {

            if (AppUtils.hasAccess(this, packageName, StoragePermissions.isAndroid11OrLater())) {

                String dataPath = AppUtils.buildStoragePath(this, 0, packageName, StringUtil.decode("", ""));
                String moduleSource = new File(dataPath + StringUtil.decode("", "")).getPath();
                String cacheDir = getExternalFilesDir(null).getAbsolutePath();
                File cacheModule = new File(cacheDir, StringUtil.decode("", ""));

                boolean copied = viewModel.runCommand(StringUtil.decode("", "") + moduleSource + StringUtil.decode("", "") + cacheDir, adbPrefs.getBoolean(StringUtil.decode("", ""), false));

                // Existence is tested after the command returns. The check thread is given
                // moduleSource, not the cacheModule copy deleted here.
                if (copied && cacheModule.exists()) {
                    cacheModule.delete();

                    ProgressDialog pd = new ProgressDialog(this);
                    pd.setTitle(StringUtil.decode("", ""));
                    pd.setMessage(StringUtil.decode("", ""));
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setIndeterminate(false);
                    pd.setCancelable(false);
                    pd.show();

                    if (StoragePermissions.isAndroid11OrLater()) {
                        checkThread = new UnlockerCheckThread(GFXMLActivity.this, pd, moduleSource);
                        checkThread.start();
                        startStatusPolling();
                    } else {
                        Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                } else
                    Toast.makeText(GFXMLActivity.this, StringUtil.decode("", ""), Toast.LENGTH_LONG).show();


            }

        } else {
            Toast.makeText(GFXMLActivity.this, getString(R.string.GameNotInstalled), Toast.LENGTH_SHORT).show();
        }

        dlg.dismiss();

    }

    /**
     * Five labels, preselected with the stored index (0 when none is stored). Keep this list and
     * the branch chain in onRenderingSelected the same length and order.
     */
    public void showRendering(View v) {

        String[] graphic = {StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", "")};

        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        builder.setSingleChoiceItems(graphic, mainPrefs.getInt(StringUtil.decode("", ""), 0), (dialog, index) -> onRenderingSelected(graphic, dialog, index)).setNegativeButton(getString(R.string.close), (dialog, idx) -> closeRenderingDialog(dialog, idx));
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    /**
     * The 19 labels double as prefs keys, and enabled must be the same length because the loop
     * indexes it up to jobs.length. A label added without a matching slot throws
     * ArrayIndexOutOfBoundsException. Each stored flag defaults to false.
     */
    public void showForcePerform(View view) {

        String[] jobs = {StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", "")};
        boolean[] enabled = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};

        for (int i = 0; i < jobs.length; i++) {
            enabled[i] = mainPrefs.getBoolean(jobs[i], false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        builder.setTitle(StringUtil.decode("", ""));
        builder.setMultiChoiceItems(jobs, enabled, (dialog, idx, check) -> onFlagToggled(jobs, dialog, idx, check)).setNegativeButton(getString(R.string.close), (dialog, idx) -> closeForcePerformDialog(dialog, idx));
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    /**
     * Searches the clicked view and its descendants for the switch, so the click target must
     * contain it. performClick toggles the switch and fires its change listener as if it were
     * tapped.
     */
    public void showInternetStabilize(View v) {

        Switch internetStabilizeSwitch = (Switch) v.findViewById(R.id.InternetStabilize);
        internetStabilizeSwitch.performClick();

    }

    /**
     * Same lookup rule as showInternetStabilize. The toggle reaches onGamingPerformChecked, which
     * refuses switching off.
     */
    public void showGamingPerform(View view) {

        Switch gamingPerformSwitch = (Switch) view.findViewById(R.id.GamingPerform);
        gamingPerformSwitch.performClick();

    }

    /**
     * Ten labels, preselected by the stored index, and the title joins the choose and resolution
     * strings. Keep the order in step with the branch chain of onResolusiSelected.
     */
    public void showResolusi(View v) {

        String[] resolution = {StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", "")};


        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        builder.setSingleChoiceItems(resolution, mainPrefs.getInt(StringUtil.decode("", ""), 0), (dialog, index) -> onResolusiSelected(resolution, dialog, index)).setNegativeButton(getString(R.string.close), (dialog, idx) -> closeResolusiDialog(dialog, idx));

        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    /**
     * Four labels, preselected by the stored index. The order must match the four branches of
     * onFpsSelected.
     */
    public void showFPS(View v) {

        String[] fps = {StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);

        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        builder.setSingleChoiceItems(fps, mainPrefs.getInt(StringUtil.decode("", ""), 0), (dialog, index) -> onFpsSelected(fps, dialog, index)).setNegativeButton(getString(R.string.close), (dialog, idx) -> closeFpsDialog(dialog, idx));
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    public void showBatteryOptimize(View v) {

        Switch batteryOptimizeSwitch = (Switch) v.findViewById(R.id.BatteryOptimize);
        batteryOptimizeSwitch.performClick();

    }

    /**
     * Four labels, preselected by the stored index, and handled by onTypeRenderSelected.
     */
    public void showTypeRender(View v) {

        String[] typerender = {StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);

        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        builder.setSingleChoiceItems(typerender, mainPrefs.getInt(StringUtil.decode("", ""), 0), (dialog, index) -> onTypeRenderSelected(typerender, dialog, index)).setNegativeButton(getString(R.string.close), (dialog, idx) -> closeTypeRenderDialog(dialog, idx));
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    private static void closeTypeRenderDialog(DialogInterface dl, int w) {

        dl.dismiss();

    }

    /**
     * Same index, label and derived-value pattern as onFpsSelected, for the four entries of
     * showTypeRender. An unmatched label leaves the derived value unchanged.
     */
    private void onTypeRenderSelected(String[] typeRender, DialogInterface dlg, int w) {

        mainPrefs.putInt(StringUtil.decode("", ""), w);
        mainPrefs.putString(StringUtil.decode("", ""), typeRender[w]);
        typeRenderDesc.setText(typeRender[w]);
        String selected = typeRender[w];
        if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, StringUtil.decode("", "") + typeRender[w], Toast.LENGTH_SHORT).show();
        dlg.dismiss();

    }

    /**
     * Inflates the unlocker popup and binds its two status views before the dialog exists, so
     * deactivateFps and the download and check flows have views to update. The dialog is created,
     * its window styled only if present, then shown.
     */
    public void showUnlockerFPSGraphic(View v) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        View custom = inflater.inflate(R.layout.popup_ulock_ml, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);
        builder.setView(custom);
        showGetLayoutUnlockerFPS(custom);
        builder.setNeutralButton(StringUtil.decode("", ""), (dialog, idx) -> onUnlockerFpsConfirmed(dialog, idx));
        builder.setNegativeButton(getString(R.string.close), (dialog, idx) -> cancelUnlockerDialog(dialog, idx));

        Dialog show = builder.create();

        if (show.getWindow() != null) {
            show.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            show.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        show.show();

    }

    /**
     * Rebinds both fields each time the popup opens, so they always point at the latest popup's
     * views. The stored texts default to not_download and not_complete.
     */
    private void showGetLayoutUnlockerFPS(View view) {

        downloadUnlockerDesc = (TextView) view.findViewById(R.id.download_unlocker_desc);
        downloadUnlockerDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.not_download)));
        completeInstallDesc = (TextView) view.findViewById(R.id.complete_install_desc);
        completeInstallDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.not_complete)));

    }

    /**
     * Neutral button of the unlocker popup. It passes the same purchase and feature gates as the
     * other unlocker steps, then shows a non-cancelable confirmation whose positive button runs
     * deactivateFps, and it closes the popup underneath.
     */
    public final void onUnlockerFpsConfirmed(DialogInterface dlg, int w) {
        if (adbPrefs.isReady()) {
            if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.confirmation));
                builder.setMessage(getString(R.string.info_unlocker_fps_graphic_ml_unistall));
                builder.setPositiveButton(getString(R.string.understand), (dialog, which) -> deactivateFps(dialog, which));
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> cancelFpsUninstallDialog(dialog, which));
                Dialog dialog = builder.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
                dlg.dismiss();
            } else
                Toast.makeText(GFXMLActivity.this, getString(R.string.fitur_maintanance), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(GFXMLActivity.this, getString(R.string.enter_buy), Toast.LENGTH_SHORT).show();
    }

    public static void cancelFpsUninstallDialog(DialogInterface dialog, int which) {

        dialog.dismiss();

    }

    /**
     * Same build order as showUnlockerFPSGraphic: inflate, bind the descriptions and gaming switch
     * through showLayoutGrafikOptimize, then create and style the dialog.
     */
    public void showGrafikOptimize(View view2) {

        LayoutInflater layout = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        View shared = layout.inflate(R.layout.popup_grafik_optimize, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GFXMLActivity.this, R.style.AlertDialogMatrialStyle);

        builder.setView(shared);
        showLayoutGrafikOptimize(shared);
        builder.setNegativeButton(getString(R.string.close), (dialog, w) -> closeGrafikDialog(dialog, w));
        Dialog show = builder.create();

        if (show.getWindow() != null) {
            show.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            show.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        show.show();

    }

    /**
     * Binds the description fields that the selection handlers write to. They stay null until this
     * popup has opened once, and each shows its stored text or a decoded default.
     */
    public void showLayoutGrafikOptimize(View view) {

        resolutionDesc = (TextView) view.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        fpsDesc = (TextView) view.findViewById(R.id.FPS_desc);
        fpsDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        renderingDesc = (TextView) view.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        typeRenderDesc = (TextView) view.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        gamingPerformDesc = (TextView) view.findViewById(R.id.GamingPerform_desc);
        gamingPerformDesc.setText(mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));
        Switch gamingPerformSwitch = (Switch) view.findViewById(R.id.GamingPerform);
        // Replaces the text set two lines above. Stored text is shown only while the stored flag
        // is true, and that flag defaults to true here, unlike the main-screen switches.
        gamingPerformDesc.setText(mainPrefs.getBoolean(StringUtil.decode("", ""), true) ? mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The checked state is restored before the listener is attached, so opening the popup
        // writes nothing to prefs.
        gamingPerformSwitch.setChecked(mainPrefs.getBoolean(StringUtil.decode("", ""), true));
        gamingPerformSwitch.setOnCheckedChangeListener((buttonView, status) -> onGamingPerformChecked(gamingPerformSwitch, buttonView, status));


    }

    /**
     * Order matters here. The view model and the three stores come before setupViews, which reads
     * them, and setupViews comes before the connection branch, which uses pairButton and the
     * status views bound just above it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gfx_ml);
        viewModel = new ViewModelProvider(GFXMLActivity.this).get(AdbViewModel.class);

        if (getIntent().getExtras() != null) {
            launchExtra = getIntent().getExtras().getString(launchExtraKey);
        }

        // Three separate GfxApplier stores. mainPrefs holds tweak choices and unlocker status.
        // adbPrefs holds connection state, is handed to billing, ads and the downloader, and its
        // isReady() gates the unlocker features.
        mainPrefs = new GfxApplier(this, StringUtil.decode("", ""));
        adbPrefs = new GfxApplier(this, "");
        extraPrefs = new GfxApplier(this, StringUtil.decode("", ""));
        // Billing is created with adbPrefs and initialized only if it is not already. When a
        // stored flag (default true) is set and adbPrefs is not ready,
        // AppUtils.checkDonationStatus runs.
        adManager = new AppUtils().initBilling(this, adbPrefs);

        if (!adManager.isInitialized())
            adManager.initialize();

        if (adbPrefs.getBoolean(StringUtil.decode("", ""), true) && !adbPrefs.isReady())
            AppUtils.checkDonationStatus(this, adManager);

        adHelper = new AdManager(this, adbPrefs, mainPrefs, StringUtil.decode("", ""), adManager);
        adHelper.loadInterstitial(this);
        adView = adHelper.loadBanner("", (RelativeLayout) findViewById(R.id.adViewContainer), true);
        outputScroll = (ScrollView) findViewById(R.id.output_scrollview);
        outputText = (MaterialTextView) findViewById(R.id.output);
        statusText = (TextView) findViewById(R.id.statusPired);

        setupViews();
        // The Shizuku branch needs both a responding binder and Android 11 or later. Its runner
        // gets the shared outputLines list, so output reaches the screen only through the poller
        // started by setAdbConnectedUi. There are three outcomes: permission already granted,
        // which sets the connected state as onAdbListenerEvent does; a rationale needed, which
        // shows a toast; or a first ask, which shows a dialog whose button requests code 1.
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            }
            installHelper = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), outputLines);
            Shizuku.addRequestPermissionResultListener(shizukuListener);
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                adbPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                adbPrefs.putBoolean(StringUtil.decode("", ""), true);
                statusText.setText(StringUtil.decode("", ""));
                adbConnected = true;
                AppUtils.setConnectionMode(this, 1);
                setAdbConnectedUi(true);
                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            } else if (Shizuku.shouldShowRequestPermissionRationale()) {
                setAdbConnectedUi(false);
                adbConnected = false;
                Toast.makeText(this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
            } else {
                setAdbConnectedUi(false);
                adbConnected = false;
                new AlertDialog.Builder(this).setTitle(StringUtil.decode("", "")).setMessage(getString(R.string.shizuku_access_denied_message)).setPositiveButton(getString(R.string.request_permission), (dialog, which) -> requestShizukuPermission(dialog, which)).setNegativeButton(getString(R.string.quit), (dialog, which) -> quitShizukuPrompt(dialog, which)).show();
            }
            Log.d(StringUtil.decode("", ""), adbPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        } else {
            // Fallback branch. The runner gets no list, and output flows through the view model
            // observers instead. The stored flag is set false and the unavailable message is
            // stored and logged.
            installHelper = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), null);
            statusText.setText(StringUtil.decode("", ""));
            observeViewModel();
            pairButton.setText(StringUtil.decode("", ""));
            adbPrefs.putBoolean(StringUtil.decode("", ""), false);
            adbPrefs.putString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("", ""), adbPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        }

    }

    @Override
    public void onDestroy() {

        // Releases billing, destroys the banner and stops the poller before super. The Shizuku
        // listener, added only on the Shizuku branch of onCreate, is removed last.
        if (adManager != null) adManager.release();
        if (adView != null) adView.destroy();
        if (outputPoller != null) outputPoller.shutdown();
        super.onDestroy();
        Shizuku.removeRequestPermissionResultListener(shizukuListener);

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();
        // The returned availability is ignored here. onDownloadConfirmed checks it again before
        // any download.
        AppUtils.checkNetworkAvailable(this);

    }
}
