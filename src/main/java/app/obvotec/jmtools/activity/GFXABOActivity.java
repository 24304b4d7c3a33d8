/*
 * Shows a screen of graphics and performance options, saves each choice to GfxApplier preference
 * stores, and runs install, check and uninstall commands through an AdbCommandRunner. onCreate
 * picks one of two output paths. When the Shizuku binder answers on Android 11 or later, the
 * runner writes into the shared synchronized list outputLines; a 250 ms scheduled poller then
 * hands each refresh to a one-shot executor, which posts showOutputLines to the main thread.
 * Otherwise the AdbViewModel's LiveData drives onAdbConnectionChanged and showOutput. Each command
 * handler sets pendingLabel and progressDialog before starting the runner, and both output paths
 * use them to close the progress dialog and report a result; adbConnected gates every command.
 */
package app.obvotec.jmtools.activity;

import static app.strings.StringUtil.decode;

import com.anjlab.android.iab.v3.BillingProcessor;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Window;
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

import app.base.BaseActivity;

import rikka.shizuku.Shizuku;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textview.MaterialTextView;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.gfx.GfxApplier;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.view.ContextThemeWrapper;

public class GFXABOActivity extends BaseActivity {

    /**
     * Holds connection and status flags. Its boolean under a decoded key tells each command
     * handler which output store to reset and tells updateConnectionUi whether to start the
     * poller.
     */
    public GfxApplier statePrefs;
    /**
     * Holds every option the user picks on this screen: switch flags, status strings, chooser
     * positions and their labels, and one flag per force-perform label.
     */
    public GfxApplier featurePrefs;
    public GfxApplier extraPrefs;
    /** Command passed to the command runner */
    public String pendingCommand = decode("", "");
    /** Progress shown while a command runs */
    public ProgressDialog progressDialog;
    public Button pairButton;
    public MaterialTextView outputText;
    /**
     * Billing processor from AppUtils.initBilling; it is initialized in onCreate, shared with
     * AdManager and the donation check, and released in onDestroy.
     */
    public BillingProcessor adbConnection;
    public ScrollView outputScroll;
    /** Label of the command being run, prefixed to its result messages */
    public String pendingLabel = "";
    /**
     * Stays null when the launching intent has no extras; it is passed on unchanged whenever this
     * screen hands off to another activity.
     */
    public String intentExtra;
    public AdbViewModel viewModel;
    public MaxAdView bannerAd;
    public AdManager adManager;
    /**
     * Read by the pair, check, install and uninstall handlers to choose between running a command
     * and showing an information dialog; written by onCreate, handleShizukuResult and
     * onAdbConnectionChanged.
     */
    public boolean adbConnected = false;

    /**
     * Extra key used both to read intentExtra from the launching intent and to pass it on to
     * MainActivity and ADBShellActivity.
     */
    public static final String EXTRA_SAVED_VALUE = decode("", "");
    public TextView statusText;
    /**
     * These stay null until showLayoutGrafikOptimize binds them to a freshly inflated popup, and
     * the chooser handlers write into them, so the choosers are meant to be opened from that
     * popup.
     */
    public TextView resolutionDesc, fpsDesc, renderingDesc;
    public TextView typeRenderDesc, gamingPerformDesc;
    public AdbCommandRunner commandRunner;
    /**
     * Created only on the Shizuku path (or lazily by a command handler) and shared with the
     * AdbCommandRunner; pollOutput locks on it, and it is cleared before each new command.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;

    /**
     * When ADB is not connected, offers to open the ADB shell screen.
     */
    private void onPairClick(View view) {
        // The dialog appears only while disconnected; a click while connected does nothing. Its
        // yes button goes through openAdbShell, which leaves this screen.
        if (!this.adbConnected) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.information))
                    .setMessage(decode("", ""))
                    .setPositiveButton(R.string.yes, this::openAdbShell)
                    .show();
        }
    }

    /** Returns to {@link MainActivity}. */
    private void onBackNavigate(View view) {
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_SAVED_VALUE, intentExtra));
        // Finishing after starting MainActivity keeps this screen from staying on the back stack
        // underneath it.
        finish();
    }

    /**
     * Shows uninstall options:
     * - If ADB connected → opens confirmation dialog
     * - If not connected → shows information dialog
     */
    public final void onUninstallClick(View view) {
        // While connected, the dialog has three choices: the positive one runs uninstall with
        // pendingCommand, the neutral one runs uninstall with a fixed decoded argument, and cancel
        // only dismisses. While disconnected, only an information dialog is shown.
        if (this.adbConnected) {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(decode("", ""))
                    .setPositiveButton(decode("", ""), this::onUninstallConfirmed)
                    .setNeutralButton(decode("", ""), this::onUninstallAltConfirmed)
                    .setNegativeButton(getString(R.string.cancel), GFXABOActivity::dismissCancel)
                    .show();
            // requireNonNull throws if the shown dialog has no window. The transparent background
            // and the sliding animation are applied after show(), and every dialog on this screen
            // repeats the same styling.
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(decode("", ""))
                    .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissInfo)
                    .show();
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * The order matters: pendingLabel and progressDialog must be set before the runner starts,
     * because the output handlers close the dialog with a result only when both are present. The
     * progress dialog is not cancelable, so it stays up until output with the completion marker
     * arrives.
     */
    public final void onUninstallConfirmed(DialogInterface di, int i) {
        this.pendingLabel = decode("", "");
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(decode("", ""));
        this.progressDialog.setMessage(decode("", ""));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The statePrefs flag picks which output to reset, either the shared line list or the view
        // model's output, so the next completion check sees only this command's text.
        if (statePrefs.getBoolean(decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.uninstall(pendingCommand);
        di.dismiss();
    }

    /**
     * Same sequence as onUninstallConfirmed, but it passes a fixed decoded argument to uninstall
     * instead of pendingCommand.
     */
    public final void onUninstallAltConfirmed(DialogInterface di, int i) {
        this.pendingLabel = decode("", "");
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(decode("", ""));
        this.progressDialog.setMessage(decode("", ""));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        if (statePrefs.getBoolean(decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.uninstall(decode("", ""));
        di.dismiss();
    }

    /**
     * Unlike install and uninstall, check starts right away with no confirmation step when
     * connected.
     */
    public final void onCheckClick(View view) {
        if (adbConnected) {
            this.pendingLabel = decode("", "");
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(decode("", ""));
            this.progressDialog.setMessage(decode("", ""));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            if (statePrefs.getBoolean(decode("", ""), false)) {
                if (outputLines == null) {
                    outputLines = Collections.synchronizedList(new ArrayList<>());
                } else {
                    outputLines.clear();
                }
                outputText.setText("");
            } else {
                viewModel.clearOutput();
            }
            commandRunner.check(pendingCommand);
        } else {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(decode("", ""))
                    .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissCheckInfo)
                    .show();
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * While connected, the yes button leads to onInstallConfirmed; while disconnected, only an
     * information dialog is shown.
     */
    public final void onInstallClick(View view) {
        if (adbConnected) {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation) + decode("", ""))
                    .setMessage(getString(R.string.instal_module_info))
                    .setNegativeButton(getString(R.string.no), GFXABOActivity::dismissNoInstall)
                    .setPositiveButton(getString(R.string.yes), this::onInstallConfirmed)
                    .show();
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(decode("", ""))
                    .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissInstallInfo)
                    .show();
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Same sequence as the uninstall handlers: set the label, show the progress dialog, reset the
     * output, then start install with pendingCommand.
     */
    public final void onInstallConfirmed(DialogInterface di, int i) {
        this.pendingLabel = decode("", "");
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(decode("", ""));
        this.progressDialog.setMessage(decode("", ""));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        if (statePrefs.getBoolean(decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.install(pendingCommand);
        di.dismiss();
    }

    /**
     * Sets the first flag true and the second false and stores the activated status text;
     * onActivateAltConfirmed differs only in setting both flags true. The switch stays checked in
     * both cases.
     */
    public final void onActivateConfirmed(TextView internetStabilizeDesc, DialogInterface di, int i) {
        this.featurePrefs.putBoolean(decode("", ""), true);
        this.featurePrefs.putBoolean(decode("", ""), false);
        this.featurePrefs.putString(decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        di.dismiss();

    }

    // Callback Dialog
    public final void onActivateAltConfirmed(TextView internetStabilizeDesc, DialogInterface di, int i) {
        this.featurePrefs.putBoolean(decode("", ""), true);
        this.featurePrefs.putBoolean(decode("", ""), true);
        this.featurePrefs.putString(decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        di.dismiss();

    }

    // Callback Switch Internet Stabilize
    public final void onInternetStabilizeChanged(TextView internetStabilizeDesc, Switch internetStabilize, CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on only opens a confirmation; nothing is stored until a button is
        // chosen. Choosing no calls uncheckAndDismiss, whose setChecked(false) fires this listener
        // again with isChecked false, so the off branch below then writes the deactivated state
        // and shows its toast.
        if (isChecked) {
            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(decode("", ""))
                    .setPositiveButton(getString(R.string.yes), (di, i) -> onActivateConfirmed(internetStabilizeDesc, di, i))
                    .setNeutralButton(decode("", ""), (di, i) -> onActivateAltConfirmed(internetStabilizeDesc, di, i))
                    .setNegativeButton(getString(R.string.no), (di, i) -> uncheckAndDismiss(internetStabilize, di, i))
                    .show();
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            // Turning the switch off writes both flags false and the deactivated text at once,
            // with no confirmation.
            this.featurePrefs.putBoolean(decode("", ""), false);
            this.featurePrefs.putBoolean(decode("", ""), false);
            this.featurePrefs.putString(decode("", ""), getString(R.string.deactivated));
            internetStabilizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(this, decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because it unchecks a switch that still has onInternetStabilizeChanged as its listener, this
     * also triggers that handler's off branch.
     */
    public static void uncheckAndDismiss(Switch internetStabilize, DialogInterface di, int i) {
        internetStabilize.setChecked(false);
        di.dismiss();
    }

    // Callback Switch Battery Optimize
    public final void onBatteryOptimizeChanged(TextView batteryOptimizeDesc, CompoundButton buttonView, boolean isChecked) {
        // Both directions are stored at once, with no confirmation; the flag and the status text
        // always change together.
        if (isChecked) {
            this.featurePrefs.putBoolean(decode("", ""), true);
            this.featurePrefs.putString(decode("", ""), getString(R.string.activated));
            batteryOptimizeDesc.setText(getString(R.string.activated));
            Toast.makeText(this, decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            this.featurePrefs.putBoolean(decode("", ""), false);
            this.featurePrefs.putString(decode("", ""), getString(R.string.deactivated));
            batteryOptimizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(this, decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands intentExtra on to ADBShellActivity and finishes this screen before dismissing the
     * dialog.
     */
    public final void openAdbShell(DialogInterface di, int i) {
        startActivity(new Intent(this, ADBShellActivity.class).putExtra(EXTRA_SAVED_VALUE, intentExtra));
        finish();
        di.dismiss();
    }

    /**
     * Shows command output from the view model and closes the progress
     * dialog with a result message once the command has finished.
     */
    public final void showOutput(String text) {
        // Each update replaces the whole text view with the view model's latest output rather than
        // appending to it.
        Log.d(decode("", ""), text);
        outputText.setText(text);
        // Scroll to show the latest line of output
        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);

        // The result is shown only once per command: it needs a decoded completion marker in the
        // text, a pending progress dialog and a non-empty label, and nulling progressDialog stops
        // later updates from repeating it. For example, completed output with neither detail
        // marker and pendingLabel set gives a toast of the label plus a decoded suffix, followed
        // by an interstitial request.
        if (text.contains(decode("", "")) && progressDialog != null && !pendingLabel.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            // If either detail marker is present, the first one decides which decoded detail
            // follows the label in the information dialog; the interstitial then waits for
            // onResultOk.
            if (text.contains(decode("", "")) || text.contains(decode("", ""))) {
                String detail = text.contains(decode("", ""))
                        ? decode("", "")
                        : decode("", "");
                Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(pendingLabel + decode("", "") + detail)
                        .setPositiveButton(decode("", ""), this::onResultOk)
                        .show();
                Window window = dialog.getWindow();
                Objects.requireNonNull(window);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(this, pendingLabel + decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            }
        } else if (text.contains(decode("", "")) || text.contains(decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Stores the chosen position and its label and shows the label in fpsDesc. The chain then maps
     * known labels to a second stored value; a label matching none of them leaves that value as it
     * was. Tapping position 2, for example, stores 2 and resolutionList[2].
     */
    public final void onFpsSelected(String[] resolutionList, DialogInterface di, int indexSelected) {
        this.featurePrefs.putInt(decode("", ""), indexSelected);
        this.featurePrefs.putString(decode("", ""), resolutionList[indexSelected]);
        fpsDesc.setText(resolutionList[indexSelected]);
        String selected = resolutionList[indexSelected];
        if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        }
        Toast.makeText(this, decode("", "") + resolutionList[indexSelected], Toast.LENGTH_SHORT).show();
        di.dismiss();
    }

    /**
     * Each label doubles as its own preference key, which is how showForcePerform restores the
     * checks; two equal labels would share one flag. Changes are stored on every tap, with no
     * confirm step.
     */
    public final void onForcePerformToggled(String[] forcePerformList, DialogInterface di, int indexSelected, boolean isChecked) {
        this.featurePrefs.putBoolean(forcePerformList[indexSelected], isChecked);
    }

    /**
     * Turning this option off is refused, and the setChecked(true) call fires this listener again
     * with isChecked true. The on branch then runs, storing the activated state and showing its
     * toast right after the refusal toast.
     */
    public final void onGamingPerformChanged(Switch gamingPerform, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.featurePrefs.putBoolean(decode("", ""), true);
            this.featurePrefs.putString(decode("", ""), getString(R.string.activated));
            gamingPerformDesc.setText(getString(R.string.activated));
            Toast.makeText(this, decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            // Turning this option off is not allowed; the switch is put back on
            gamingPerform.setChecked(true);
            Toast.makeText(this, decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as onFpsSelected, over five rendering labels: store the position and label,
     * update renderingDesc, and map a known label to a second stored value.
     */
    public final void onRenderingSelected(String[] renderingList, DialogInterface di, int indexSelected) {
        this.featurePrefs.putInt(decode("", ""), indexSelected);
        this.featurePrefs.putString(decode("", ""), renderingList[indexSelected]);
        renderingDesc.setText(renderingList[indexSelected]);
        String selected = renderingList[indexSelected];
        if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        }
        Toast.makeText(this, decode("", "") + renderingList[indexSelected], Toast.LENGTH_SHORT).show();
        di.dismiss();
    }

    /**
     * Same pattern over ten resolution labels; the toast is prefixed with the resolution string
     * resource.
     */
    public final void onResolutionSelected(String[] resolutionList, DialogInterface di, int indexSelected) {
        this.featurePrefs.putInt(decode("", ""), indexSelected);
        this.featurePrefs.putString(decode("", ""), resolutionList[indexSelected]);
        resolutionDesc.setText(resolutionList[indexSelected]);
        String selected = resolutionList[indexSelected];
        if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        }
        Toast.makeText(this, getString(R.string.resolution) + decode("", "") + resolutionList[indexSelected], Toast.LENGTH_SHORT).show();
        di.dismiss();
    }

    /**
     * Same pattern over four type-render labels, updating typeRenderDesc.
     */
    public final void onTypeRenderSelected(String[] typeRenderList, DialogInterface di, int indexSelected) {
        this.featurePrefs.putInt(decode("", ""), indexSelected);
        this.featurePrefs.putString(decode("", ""), typeRenderList[indexSelected]);
        typeRenderDesc.setText(typeRenderList[indexSelected]);
        String selected = typeRenderList[indexSelected];
        if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        } else if (selected.equals(decode("", ""))) {
            this.featurePrefs.putString(decode("", ""), decode("", ""));
        }
        Toast.makeText(this, decode("", "") + typeRenderList[indexSelected], Toast.LENGTH_SHORT).show();
        di.dismiss();
    }

    /**
     * Used by showOutput's result dialog; the interstitial is requested only after the dialog is
     * closed.
     */
    public final void onResultOk(DialogInterface di, int i) {
        di.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    /**
     * Observes the ADB connection state and shows a "Connected" or
     * "Disconnected" toast.
     *
     * @param isConnected Whether ADB is currently connected
     */
    public final void onAdbConnectionChanged(Boolean isConnected) {
        // The button text set here is overwritten right away by updateConnectionUi in both
        // branches.
        this.pairButton.setText(decode("", ""));
        Log.d(decode("", ""), String.valueOf(isConnected));
        // Unboxing the Boolean here throws if the LiveData ever emits null. adbConnected is
        // updated before the UI, so handlers triggered later see the new state.
        adbConnected = isConnected;
        if (isConnected) {
            updateConnectionUi(true);
            Toast.makeText(this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            updateConnectionUi(false);
            Toast.makeText(this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counterpart of onResultOk for results reported through showOutputLines on the Shizuku path.
     */
    public final void onRestartDismissed(DialogInterface di, int i) {
        di.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    /**
     * Runs on the main thread with the lines collected through Shizuku;
     * mirrors {@link #showOutput}.
     */
    public final void showOutputLines(List lines, StringBuilder sb) {
        // Rebuilds the text from the whole list on each call, skipping lines equal to a decoded
        // marker. For example, the lines "a", marker, "b" give "a\nb\n". This relies on sb being
        // new for each call, as collectOutputAsync makes it.
        for (int i = 0; i < lines.size(); i++) {
            if (!((String) lines.get(i)).equals(decode("", ""))) {
                sb.append((String) lines.get(i) + "\n");
            }
        }
        String fullOutput = sb.toString();
        outputText.setText(fullOutput);
        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);
        // Same completion rules as showOutput: one result per command, guarded by nulling
        // progressDialog, with onRestartDismissed as the OK action.
        if (fullOutput.contains(decode("", "")) && progressDialog != null && !pendingLabel.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (fullOutput.contains(decode("", "")) || fullOutput.contains(decode("", ""))) {
                String detail = fullOutput.contains(decode("", ""))
                        ? decode("", "")
                        : decode("", "");
                Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(pendingLabel + decode("", "") + detail)
                        .setPositiveButton(decode("", ""), this::onRestartDismissed)
                        .show();
                Window window = dialog.getWindow();
                Objects.requireNonNull(window);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(this, pendingLabel + decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            }
        } else if (fullOutput.contains(decode("", "")) || fullOutput.contains(decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs on a one-shot executor. It posts the repaint to the main looper, because views may only
     * be touched there, then shuts that executor down so each poll tick leaves no idle thread
     * behind.
     */
    public final void collectOutputAsync(List lines, ExecutorService executor) {
        StringBuilder sb = new StringBuilder();
        new Handler(Looper.getMainLooper()).post(() -> showOutputLines(lines, sb));
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Returns to {@link MainActivity}.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, then MainActivity is started with intentExtra and this
        // screen is finished, as in onBackNavigate.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_SAVED_VALUE, intentExtra);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait only below Android O (API 26); newer versions keep
        // whatever the manifest or theme sets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gfx_abo);

        // ── ViewModel ─────────────────────────────────────────────────────────
        this.viewModel = new ViewModelProvider(this).get(AdbViewModel.class);
        if (getIntent().getExtras() != null) {
            intentExtra = getIntent().getExtras().getString(EXTRA_SAVED_VALUE);
        }
        // The stores must exist before anything below reads them; billing, AdManager, setupViews
        // and the Shizuku branch all use statePrefs.
        this.featurePrefs = new GfxApplier(this, decode("", ""));
        this.statePrefs = new GfxApplier(this, "");
        this.extraPrefs = new GfxApplier(this, decode("", ""));
        this.adbConnection = new AppUtils().initBilling(this, statePrefs);
        // Initializes the billing processor only if AppUtils did not already do so.
        if (!this.adbConnection.isInitialized()) {
            this.adbConnection.initialize();
        }
        // The donation check runs when the statePrefs flag (default true) is set and statePrefs
        // reports it is not ready.
        if (statePrefs.getBoolean(decode("", ""), true) && !statePrefs.isReady()) {
            AppUtils.checkDonationStatus(this, this.adbConnection);
        }
        this.adManager = new AdManager(this, statePrefs, featurePrefs, decode("", ""), this.adbConnection);
        // The interstitial is loaded now, so the later showInterstitialAd calls after command
        // results have one to show.
        this.adManager.loadInterstitial(this);
        this.bannerAd = this.adManager.loadBanner("", (RelativeLayout) findViewById(R.id.adViewContainer), true);
        this.outputScroll = (ScrollView) findViewById(R.id.output_scrollview);
        this.outputText = (MaterialTextView) findViewById(R.id.output);
        this.statusText = (TextView) findViewById(R.id.statusPired);
        // setupViews must run before the detection block, because it assigns pairButton, which
        // updateConnectionUi and the non-Shizuku branch write to.
        setupViews();
        // ── ADB / Shizuku detection ───────────────────────────────────────────
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            }
            // The runner shares outputLines, and the listener is registered before any permission
            // request, so a grant reaches handleShizukuResult.
            this.commandRunner = new AdbCommandRunner(this, this.viewModel, decode("", ""), outputLines);
            Shizuku.addRequestPermissionResultListener(this.shizukuListener);
            // With permission already granted, the same state that handleShizukuResult writes is
            // stored here. updateConnectionUi(true) may then start the output poller.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                statePrefs.putString(decode("", ""), decode("", ""));
                statePrefs.putBoolean(decode("", ""), true);
                statusText.setText(decode("", ""));
                this.adbConnected = true;
                AppUtils.setConnectionMode(this, 1);
                updateConnectionUi(true);
                Toast.makeText(this, getString(R.string.connected_to_adb) + decode("", ""), Toast.LENGTH_SHORT).show();
            } else {
                // Shizuku permission not granted
                if (Shizuku.shouldShowRequestPermissionRationale()) {
                    // When Shizuku says a rationale should be shown, only a toast appears.
                    // Otherwise a dialog offers requestShizukuPermission, whose request code 1 is
                    // the one handleShizukuResult accepts.
                    updateConnectionUi(false);
                    this.adbConnected = false;
                    Toast.makeText(this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
                } else {
                    updateConnectionUi(false);
                    this.adbConnected = false;
                    new AlertDialog.Builder(this)
                            .setTitle(decode("", ""))
                            .setMessage(getString(R.string.shizuku_access_denied_message))
                            .setPositiveButton(getString(R.string.request_permission), GFXABOActivity::requestShizukuPermission)
                            .setNegativeButton(getString(R.string.quit), GFXABOActivity::quitDialog)
                            .show();
                }
            }
            Log.d(decode("", ""), statePrefs.getString(decode("", ""), getString(R.string.shizuku_unavailable_message)));



        } else {
            // Shizuku unavailable: connection state and output come from the view model
            this.commandRunner = new AdbCommandRunner(this, this.viewModel, decode("", ""), null);
            // Here the runner gets a null list, so output and connection state come only from the
            // view model once observeViewModel subscribes and starts it.
            statusText.setText(decode("", ""));
            observeViewModel();
            this.pairButton.setText(decode("", ""));
            this.statePrefs.putBoolean(decode("", ""), false);
            statePrefs.putString(decode("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(decode("", ""), statePrefs.getString(decode("", ""), getString(R.string.shizuku_unavailable_message)));
        }
    }

    @Override
    public void onDestroy() {
        // Releases billing, destroys the banner and stops the poller's future runs. The Shizuku
        // listener is removed after super.onDestroy().
        if (this.adbConnection != null) {
            this.adbConnection.release();
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.outputPoller != null) {
            this.outputPoller.shutdown();
        }
        super.onDestroy();
        Shizuku.removeRequestPermissionResultListener(this.shizukuListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check repeats on every resume, not only at creation.
        AppUtils.checkNetworkAvailable(this);
    }

    private void observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so they are dropped automatically
        // on destroy. start() is called after they are attached.
        this.viewModel.getConnectionState().observe(this, this::onAdbConnectionChanged);
        this.viewModel.getOutput().observe(this, this::showOutput);
        this.viewModel.start();
    }

    private void setupViews() {
        // Attaches BottomNavigationBehavior to the bottom navigation bar through its
        // CoordinatorLayout parameters.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationTweak)).getLayoutParams();
        params.setBehavior(new BottomNavigationBehavior());
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(decode("", "") + statePrefs.getString(decode("", ""), ""));
        this.pairButton = (Button) findViewById(R.id.pair);
        this.pairButton.setOnClickListener(this::onPairClick);
        findViewById(R.id.navigationBack).setOnClickListener(this::onBackNavigate);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::onUninstallClick);
        findViewById(R.id.navigationCheck).setOnClickListener(this::onCheckClick);
        findViewById(R.id.navigationInstall).setOnClickListener(this::onInstallClick);
        Switch internetStabilize = (Switch) findViewById(R.id.InternetStabilize);
        TextView internetStabilizeDesc = (TextView) findViewById(R.id.InternetStabilize_desc);
        // The stored status text is shown only while its flag is true; otherwise the deactivated
        // string is shown, whatever text is stored.
        internetStabilizeDesc.setText(featurePrefs.getBoolean(decode("", ""), false) ? featurePrefs.getString(decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // Each switch is checked before its listener is set, so restoring saved state does not run
        // the change handlers, their preference writes or their toasts.
        internetStabilize.setChecked(featurePrefs.getBoolean(decode("", ""), false));
        internetStabilize.setOnCheckedChangeListener((buttonView, isChecked) -> onInternetStabilizeChanged(internetStabilizeDesc, internetStabilize, buttonView, isChecked));
        Switch batteryOptimize = (Switch) findViewById(R.id.BatteryOptimize);
        TextView batteryOptimizeDesc = (TextView) findViewById(R.id.BatteryOptimize_desc);
        batteryOptimizeDesc.setText(featurePrefs.getBoolean(decode("", ""), false) ? featurePrefs.getString(decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        batteryOptimize.setChecked(featurePrefs.getBoolean(decode("", ""), false));
        batteryOptimize.setOnCheckedChangeListener((buttonView, isChecked) -> onBatteryOptimizeChanged(batteryOptimizeDesc, buttonView, isChecked));
    }

    public final void startOutputPolling(List lines) {
        // Each call creates a new single-thread executor, and collectOutputAsync shuts it down
        // after its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> collectOutputAsync(lines, executor));
    }

    private void updateConnectionUi(boolean isConnected) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        if (isConnected) {
            // The poller starts at most once, and only when the statePrefs flag is set. It is
            // never reset to null, and disconnecting does not stop it; only onDestroy shuts it
            // down.
            if (statePrefs.getBoolean(decode("", ""), false) && outputPoller == null) {
                // Refreshes the collected output every 250 ms
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // With 0 initial delay and a 250 ms period, pollOutput runs at once and then about
                // four times per second.
                outputPoller.scheduleAtFixedRate(this::pollOutput, 0, 250, TimeUnit.MILLISECONDS);
            }
            this.pairButton.setText(decode("", ""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            this.pairButton.setText(decode("", ""));
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    public final void pollOutput() {
        // Runs on the poller thread and holds the list's lock while reading it. An empty list, or
        // one whose last line equals a decoded marker, triggers no repaint. For example, the lines
        // "x", "y" start one executor and one main-thread repaint for this tick.
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0
                    && !((String)outputLines.get(outputLines.size() - 1)).equals(decode("", ""))) {
                startOutputPolling(outputLines);
            }
        }
    }

    /**
     * Initialized with the object, so it already exists when onCreate registers it and when
     * onDestroy removes it.
     */
    public final Shizuku.OnRequestPermissionResultListener shizukuListener = this::handleShizukuResult;

    private void handleShizukuResult(int requestCode, int grantResult) {
        // A grant counts only for request code 1, which requestShizukuPermission uses; a grant
        // with any other code is ignored. Any denial marks the screen disconnected, whatever the
        // code.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                this.statePrefs.putString(decode("", ""), decode("", ""));
                this.statePrefs.putBoolean(decode("", ""), true);
                this.adbConnected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(decode("", ""));
                Toast.makeText(this, getString(R.string.connected_to_adb) + decode("", ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            this.adbConnected = false;
            updateConnectionUi(false);
            Toast.makeText(this, decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private static void requestShizukuPermission(DialogInterface dialog, int which) {
        // Request code 1 must match the check in handleShizukuResult, or a grant would be ignored.
        Shizuku.requestPermission(1);
    }

    private static void quitDialog(DialogInterface dialog, int which) {
        // Only closes the dialog; the activity stays open in the disconnected state.
        dialog.dismiss();
    }

    /**
     * Each of these static helpers only dismisses its dialog; they differ only in which dialog
     * uses them.
     */
    public static void dismissCancel(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissInfo(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissCheckInfo(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissNoInstall(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissInstallInfo(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissFpsDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissForcePerformDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissGrafikDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissRenderingDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissResolutionDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public static void dismissTypeRenderDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    public void showBatteryOptimize(View v) {
        // findViewById searches only v and its descendants, so the switch must sit inside the
        // clicked view; the click then runs that switch's normal change handling.
        v.findViewById(R.id.BatteryOptimize).performClick();
    }

    public void showFPS(View v) {
        // Four labels, whose positions are the indices onFpsSelected stores. The stored position
        // (default 0) is preselected, and one tap commits and closes the dialog.
        String[] resolutionList = {decode("", ""), decode("", ""), decode("", ""), decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + decode("", ""))
                .setSingleChoiceItems(resolutionList, featurePrefs.getInt(decode("", ""), 0), (di, resolutionId) -> onFpsSelected(resolutionList, di, resolutionId))
                .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissFpsDialog);
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showForcePerform(View v) {
        String[] forcePerformList = {
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", ""),
                decode("", "")
        };

        // Sized to the label list, so index i holds the stored flag of label i, read with a
        // default of false.
        boolean[] checkedItems = new boolean[forcePerformList.length];
        for (int i = 0; i < forcePerformList.length; i++) {
            checkedItems[i] = featurePrefs.getBoolean(forcePerformList[i], false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        // Toggles are stored immediately by onForcePerformToggled; the close button only dismisses
        // the dialog and undoes nothing.
        builder.setTitle(decode("", ""))
                .setMultiChoiceItems(forcePerformList, checkedItems, (di, which, isChecked) -> onForcePerformToggled(forcePerformList, di, which, isChecked))
                .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissForcePerformDialog);

        AlertDialog d = builder.show();
        Window w = d.getWindow();
        Objects.requireNonNull(w);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

    }

    public void showGamingPerform(View v) {
        // Same rule as showBatteryOptimize: the switch must be a descendant of v.
        v.findViewById(R.id.GamingPerform).performClick();
    }

    public void showGrafikOptimize(View v) {
        // The popup is inflated without a parent view, and the LayoutInflater comes from
        // getSystemService with a decoded name.
        View popupLayout = ((LayoutInflater) getSystemService(decode("", ""))).inflate(R.layout.popup_grafik_optimize, null);
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        popupBuilder.setView(popupLayout);

        // Binds the description fields and the gaming switch to this popup before it is shown, so
        // the choosers opened from it update these new views.
        showLayoutGrafikOptimize(popupLayout);

        popupBuilder.setNegativeButton(getString(R.string.close), GFXABOActivity::dismissGrafikDialog);

        Dialog popup = popupBuilder.create();
        if (popup.getWindow() != null) {
            // Unlike the other dialogs, the animation is set on the window attributes before
            // show(), since the dialog is created but not yet shown.
            popup.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        popup.show();
    }

    public void showInternetStabilize(View v) {
        // Same rule as showBatteryOptimize: the switch must be a descendant of v.
        v.findViewById(R.id.InternetStabilize).performClick();
    }

    public void showLayoutGrafikOptimize(View v) {
        // Each call rebinds the description fields to the newest popup's views. Each falls back to
        // a decoded default when nothing is stored.
        resolutionDesc = v.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(featurePrefs.getString(decode("", ""), decode("", "")));
        fpsDesc = v.findViewById(R.id.FPS_desc);
        fpsDesc.setText(featurePrefs.getString(decode("", ""), decode("", "")));
        renderingDesc = v.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(featurePrefs.getString(decode("", ""), decode("", "")));
        typeRenderDesc = v.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(featurePrefs.getString(decode("", ""), decode("", "")));
        gamingPerformDesc = v.findViewById(R.id.GamingPerform_desc);
        gamingPerformDesc.setText(featurePrefs.getString(decode("", ""), getString(R.string.deactivated)));
        Switch gamingPerform = v.findViewById(R.id.GamingPerform);
        // This overrides the text set two lines above. The flag defaults to true here, so with
        // nothing stored the stored or deactivated text is shown and the switch starts checked.
        gamingPerformDesc.setText(featurePrefs.getBoolean(decode("", ""), true) ? featurePrefs.getString(decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        gamingPerform.setChecked(featurePrefs.getBoolean(decode("", ""), true));
        gamingPerform.setOnCheckedChangeListener((buttonView, isChecked) -> onGamingPerformChanged(gamingPerform, buttonView, isChecked));
    }

    public void showRendering(View v) {
        // Five labels matching onRenderingSelected's chain; the stored position (default 0) is
        // preselected.
        String[] renderinglList = {decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + decode("", ""))
                .setSingleChoiceItems(renderinglList, featurePrefs.getInt(decode("", ""), 0), (di, renderingId) -> onRenderingSelected(renderinglList, di, renderingId))
                .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissRenderingDialog);
        Dialog d = builder.show();
        Window w = d.getWindow();
        Objects.requireNonNull(w);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showResolusi(View v) {
        // Ten labels matching onResolutionSelected's chain; the stored position (default 0) is
        // preselected.
        String[] resolutionList = {decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + getString(R.string.resolution))
                .setSingleChoiceItems(resolutionList, featurePrefs.getInt(decode("", ""), 0), (di, resolutionId) -> onResolutionSelected(resolutionList, di, resolutionId))
                .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissResolutionDialog);
        Dialog d = builder.show();
        Window w = d.getWindow();
        Objects.requireNonNull(w);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showTypeRender(View v) {
        // Four labels matching onTypeRenderSelected's chain; the stored position (default 0) is
        // preselected.
        String[] typeRenderList = {decode("", ""), decode("", ""), decode("", ""), decode("", "")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + decode("", ""))
                .setSingleChoiceItems(typeRenderList, featurePrefs.getInt(decode("", ""), 0), (di, typeRenderId) -> onTypeRenderSelected(typeRenderList, di, typeRenderId))
                .setNegativeButton(getString(R.string.close), GFXABOActivity::dismissTypeRenderDialog);
        Dialog d = builder.show();
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

}
