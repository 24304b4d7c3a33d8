/*
 * Drives a screen that runs install, check and uninstall commands through an AdbCommandRunner,
 * shows their output, and saves graphics and performance choices into GfxApplier stores. onCreate
 * builds the stores, billing and ads, then picks a route: with a reachable Shizuku binder the
 * runner writes into the shared outputLines list, otherwise it reports through the AdbViewModel's
 * LiveData. A flag in mainPrefs picks which feed the run methods reset, and with it set a 250 ms
 * poller republishes the list on the main thread. Each command run opens a non-cancelable progress
 * dialog that the output handlers close when the output contains a marker string.
 */
package app.obvotec.jmtools.activity;

import app.db.AppUtils;
import app.db.AdManager;
import app.db.StoragePermissions;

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
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;

import app.gfx.GfxApplier;
import adb.AdbViewModel;
import adb.AdbCommandRunner;

import app.strings.StringUtil;
import com.anjlab.android.iab.v3.BillingProcessor;
import rikka.shizuku.Shizuku;
import androidx.appcompat.view.ContextThemeWrapper;

public class GFXAOVActivity extends BaseActivity {
    /**
     * Intent extra key under which extraValue is read in onCreate and forwarded to
     * ADBShellActivity and MainActivity, so the value is carried across every navigation out of
     * this screen.
     */
    public static final String extraKey = StringUtil.decode("", "");

    /**
     * Argument handed to the runner's install and check calls and to the first uninstall variant.
     */
    public String adbCommand = StringUtil.decode("", "");
    public MaterialTextView outputText;
    public ScrollView outputScroll;
    public ProgressDialog progressDialog;
    public TextView statusText;
    public AdbCommandRunner commandRunner;
    /**
     * Gates the command dialogs: while false, the install, check and uninstall items only show an
     * information dialog. It is set by the startup permission check, the Shizuku permission result
     * and the view model's connection state.
     */
    public boolean adbConnected = false;
    public Button pairButton;
    public String extraValue;
    /**
     * Billing processor returned by AppUtils.initBilling; initialized in onCreate if it isn't
     * already, passed to the ad helper, and released in onDestroy.
     */
    public BillingProcessor adManager;
    public MaxAdView bannerAd;
    public AdManager adHelper;
    /**
     * Store for the graphics and performance choices edited here; each choice dialog writes both
     * an index, used to preselect the dialog, and a label, used by the summary views.
     */
    public GfxApplier prefs;
    /**
     * Store for connection state and for the flag that selects the list-plus-poller output route
     * over the view-model route.
     */
    public GfxApplier mainPrefs;
    public GfxApplier tempPrefs;
    /**
     * Summary views inside the graphics popup. They are bound only by showLayoutGrafikOptimize, so
     * the choice handlers that write to them need that popup to have been opened first.
     */
    public TextView resolutionDesc;
    public TextView fpsDesc;
    public TextView renderingDesc;
    public TextView typeRenderDesc;
    public TextView gamingPerformDesc;
    /**
     * Output buffer shared with the runner on the Shizuku route. It is a synchronized list because
     * the runner, the poller thread and the main thread all reach it. When it already exists it is
     * cleared rather than replaced, so the runner given it in onCreate keeps writing into the same
     * instance.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;
    /**
     * Kept in a field so the exact instance registered in onCreate can be removed in onDestroy;
     * results go to onShizukuResult.
     */
    public final Shizuku.OnRequestPermissionResultListener shizukuListener = (requestCode, grantResult) -> onShizukuResult(requestCode, grantResult);
    public AdbViewModel viewModel;
    /**
     * Name of the running action, prefixed to the completion message. The output handlers treat a
     * completion marker as finished only while this is non-empty and a progress dialog is still
     * open.
     */
    public String pendingLabel = "";

    /**
     * Positive button of the uninstall dialog. It shows a blocking progress dialog and empties
     * whichever output feed is active, so output from an earlier run cannot satisfy the completion
     * check. Only then is adbCommand passed to the runner's uninstall call.
     */
    private void runClearedCommand(DialogInterface dialog, int which) {
        pendingLabel = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Same flag that updateConnectionUi checks. When it is set, output arrives through
        // outputLines and the poller, so that list and the text view are reset; otherwise the view
        // model's buffer is cleared instead.
        if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList<>());
            else outputLines.clear();
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.uninstall(adbCommand);
        // The confirmation dialog closes only after the runner has the command; the progress
        // dialog stays up until output handling dismisses it.
        dialog.dismiss();
    }

    /**
     * Neutral button of the uninstall dialog. It follows runClearedCommand step for step, except
     * the runner's uninstall call gets a separate StringUtil.decode string instead of adbCommand.
     */
    private void runClearedSecondary(DialogInterface dialog, int which) {
        pendingLabel = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList<>());
            else outputLines.clear();
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.uninstall(StringUtil.decode("", ""));
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handler for the uninstall navigation item. When connected it offers the two uninstall
     * variants plus cancel. When not connected it shows an information dialog with only a close
     * button, so no command can start.
     */
    private void showUninstallDialog(View v) {
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
            );
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> runClearedCommand(dialog, which));
            builder.setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> runClearedSecondary(dialog, which));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
            Dialog dialog = builder.show();
            // requireNonNull throws right away if the shown dialog has no window, before the
            // animation call on the next line uses it.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
            );
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissInfoDialog(dialog, which));

            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissInfoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Unlike install and uninstall, the check starts as soon as the item is tapped while
     * connected; there is no confirmation step. It prepares the output feed exactly as the run
     * methods do.
     */
    private void showCheckDialog(View v) {
        if (adbConnected) {
            pendingLabel = StringUtil.decode("", "");

            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(StringUtil.decode("", ""));
            progressDialog.setMessage(StringUtil.decode("", ""));
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
                if (outputLines == null) {
                    outputLines = Collections.synchronizedList(new ArrayList<>());
                } else {
                    outputLines.clear();
                }
                outputText.setText("");
            } else {
                viewModel.clearOutput();
            }
            commandRunner.check(adbCommand);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
            );
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissCheckDialog(dialog, which));

            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissCheckDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Install asks for confirmation first; the yes button leads to runInstallCommand and no just
     * closes the dialog.
     */
    private void showInstallDialog(View v) {
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
            );
            builder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""));
            builder.setMessage(getString(R.string.instal_module_info));

            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dismissInstallNoDialog(dialog, which));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> runInstallCommand(dialog, which));

            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
            );
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissInstallDialog(dialog, which));

            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Performs the same preparation as the uninstall paths: pending label, progress dialog, feed
     * reset. It then hands adbCommand to the runner's install call.
     */
    private void runInstallCommand(DialogInterface dialog, int which) {
        pendingLabel = StringUtil.decode("", "");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (mainPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }
        commandRunner.install(adbCommand);
        dialog.dismiss();
    }


    private static void dismissInstallDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissInstallNoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Called on a one-shot executor thread, but all its UI work is posted to the main looper.
     * There it joins every line except the skip marker, shows the text scrolled to the bottom, and
     * reacts to completion markers the same way onOutputLine does.
     */
    private void publishOutputAsync(List outputs, ExecutorService exec) {
        // The builder is created on the executor thread but filled only inside the posted
        // runnable, on the main thread.
        StringBuilder b = new StringBuilder();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Walks the list passed in from the poller. A line equal to the skip marker is left
            // out, and every other line is followed by a newline.
            for (int i = 0; i < outputs.size(); i++) {
                if (!outputs.get(i).equals(StringUtil.decode("", ""))) b.append(outputs.get(i) + "\n");
            }
            final String outStr = b.toString();
            outputText.setText(outStr);
            outputScroll.fullScroll(ScrollView.FOCUS_DOWN);
            // Completion branch: it needs the completion marker, an open progress dialog and a
            // pending label. progressDialog is nulled after dismissal, so later poller ticks that
            // still see the same marker skip this branch and the result is not shown twice.
            if (outStr.contains(StringUtil.decode("", "")) && progressDialog != null && !pendingLabel.isEmpty()) {

                progressDialog.dismiss();
                progressDialog = null;

                // If either of two result markers is present, a dialog is shown whose text depends
                // on whether the first one is. Output with neither gets a short toast instead.
                // Both routes end by asking the ad helper for an interstitial.
                if (outStr.contains(StringUtil.decode("", ""))
                        || outStr.contains(StringUtil.decode("", "")))
                {

                    String text = outStr.contains(StringUtil.decode("", ""))
                            ? StringUtil.decode("", "")
                            : StringUtil.decode("", "");

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                    builder.setTitle(getString(R.string.information));
                    builder.setMessage(pendingLabel + StringUtil.decode("", "") + text);
                    builder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) ->{
                        dialog.dismiss();
                        adHelper.showInterstitialAd(false, true);
                    });

                    Dialog dialog = builder.show();
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

                } else {
                    Toast.makeText(this, pendingLabel + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                    adHelper.showInterstitialAd(false, true);
                }

            } else if (outStr.contains(StringUtil.decode("", "")) || outStr.contains(StringUtil.decode("", ""))) {
                // If the output instead carries either of two other markers, the progress dialog
                // is closed without a result message. progressDialog itself is not nulled on this
                // path.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
        // Shuts down the executor that is running this method. The current task still completes,
        // and because the UI work was posted elsewhere, the executor's thread can then end.
        if(exec.isShutdown() == false) {
            exec.shutdown();
        }
    }

    /**
     * On a grant, only request code 1 is handled, the code requestShizukuPermission uses; a grant
     * under any other code changes nothing. A denial under any code marks the screen disconnected.
     */
    private void onShizukuResult(int requestCode, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                // Stores the Shizuku connection in mainPrefs before updateConnectionUi runs; with
                // the output flag set, that call may start the poller.
                mainPrefs.putString(StringUtil.decode("", ""),
                        StringUtil.decode("", ""));
                mainPrefs.putBoolean(StringUtil.decode("", ""), true);
                adbConnected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(StringUtil.decode("", ""));
                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            adbConnected = false;
            updateConnectionUi(false);

            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used only on the fallback route. Connection changes go to onAdbConnectionChanged and each
     * output value to onOutputLine. Both observers are tied to this activity's lifecycle and
     * receive values on the main thread.
     */
    private void observeViewModel() {
        viewModel.getConnectionState().observe(this, connected -> onAdbConnectionChanged((Boolean) connected));

        viewModel.getOutput().observe(this, line -> onOutputLine((String) line));

        viewModel.start();
    }

    /**
     * Creates a new single-thread executor on every call and passes it along, so
     * publishOutputAsync can shut it down after posting. It is called from the poller thread on
     * each tick where the list's last line isn't the skip marker.
     */
    private void runOutputTask(List outputs) {

        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(() -> publishOutputAsync(outputs, exec));
    }

    /**
     * Needs prefs and mainPrefs already built, because it reads them for the chip text and the two
     * switches. It also assigns pairButton, which onCreate uses on the fallback route right after
     * this call.
     */
    private void setupViews() {

        // Get the bottom navigation layout parameters
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) findViewById(R.id.navigationTweak).getLayoutParams();

        // Attach the custom BottomNavigationBehavior
        layoutParams.setBehavior(new BottomNavigationBehavior());

        TextView deviceText = findViewById(R.id.GfxEmail);
        // Brand and device code are upper-cased and joined with a space; for example, brand "abc"
        // and device "x1" end the label with "ABC X1".
        deviceText.setText(getString(R.string.device) + StringUtil.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());

        TextView chipText = findViewById(R.id.GfxChip);
        chipText.setText(StringUtil.decode("", "") + mainPrefs.getString(StringUtil.decode("", ""), ""));

        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(v -> onPairClicked(v));

        findViewById(R.id.navigationBack).setOnClickListener(v -> {
            onBackNavigate(v);
        });

        findViewById(R.id.navigationUninstall)
                .setOnClickListener((View v) -> {
                    showUninstallDialog(v);
                });

        findViewById(R.id.navigationCheck)
                .setOnClickListener((View v) -> {
                    showCheckDialog(v);
                });

        findViewById(R.id.navigationInstall)
                .setOnClickListener((View v) -> {
                    showInstallDialog(v);
                });

        Switch InternetStabilize = findViewById(R.id.InternetStabilize);
        TextView InternetStabilize_desc = findViewById(R.id.InternetStabilize_desc);
        // The summary shows the stored label only while the stored flag is on; otherwise it shows
        // the deactivated string, so a switched-off feature never displays an old label.
        InternetStabilize_desc.setText(prefs.getBoolean(StringUtil.decode("", ""), false) ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The saved state is restored before the listener is attached, so startup does not trigger
        // onInternetStabilizeToggled or its confirmation dialog.
        InternetStabilize.setChecked(prefs.getBoolean(StringUtil.decode("", ""), false));
        InternetStabilize.setOnCheckedChangeListener((buttonView, isChecked) -> onInternetStabilizeToggled(InternetStabilize_desc, InternetStabilize, buttonView, isChecked));

        Switch BatteryOptimize = findViewById(R.id.BatteryOptimize);
        TextView BatteryOptimize_desc = findViewById(R.id.BatteryOptimize_desc);
        BatteryOptimize_desc.setText(prefs.getBoolean(StringUtil.decode("", ""), false) ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // Same order as above: the state is restored first, so no toast fires when the screen
        // opens.
        BatteryOptimize.setChecked(prefs.getBoolean(StringUtil.decode("", ""), false));
        BatteryOptimize.setOnCheckedChangeListener((buttonView, isChecked) -> onBatteryOptimizeToggled(BatteryOptimize_desc, buttonView, isChecked));
    }


    /**
     * Writes the flag and its summary label together so that setupViews can restore both next
     * time; the toast reports the new state.
     */
    private void onBatteryOptimizeToggled(TextView BatteryOptimize_desc, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            prefs.putBoolean(StringUtil.decode("", ""), true);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            BatteryOptimize_desc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            BatteryOptimize_desc.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Turning the switch on is not saved until the dialog answers. Yes writes true and false to
     * the two flag keys, the neutral button writes true to both, and no unchecks the switch again.
     * Turning it off writes false to both keys immediately.
     */
    private void onInternetStabilizeToggled(TextView InternetStabilize_desc, Switch InternetStabilize, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                activateInternetStabilize(InternetStabilize_desc, dialog, which);
            });

            builder.setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> {
                activateInternetStabilizeBoth(InternetStabilize_desc, dialog, which);
            });

            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                revertSwitchOnCancel(InternetStabilize, dialog, which);
            });

            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            InternetStabilize_desc.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unchecking fires the switch's listener again with isChecked false. The off branch of
     * onInternetStabilizeToggled then writes false to both flags, stores the deactivated label and
     * shows its toast.
     */
    private static void revertSwitchOnCancel(Switch InternetStabilize, DialogInterface dialog, int which) {
        InternetStabilize.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Neutral-button choice: true goes to both flag keys, and the summary and label become
     * activated.
     */
    private void activateInternetStabilizeBoth(TextView InternetStabilize_desc, DialogInterface dialog, int which) {
        prefs.putBoolean(StringUtil.decode("", ""), true);
        prefs.putBoolean(StringUtil.decode("", ""), true);
        prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        InternetStabilize_desc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Yes-button choice: the first flag key gets true and the second gets false, so only one part
     * is enabled.
     */
    private void activateInternetStabilize(TextView InternetStabilize_desc, DialogInterface dialog, int which) {
        prefs.putBoolean(StringUtil.decode("", ""), true);
        prefs.putBoolean(StringUtil.decode("", ""), false);
        prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        InternetStabilize_desc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }


    /**
     * Acts only while disconnected. The dialog's single yes button leaves this screen for the
     * shell activity; when already connected, a tap does nothing.
     */
    private void onPairClicked(View v) {

        if (!adbConnected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        openAdbShell(dialog, which);
                    })
                    .show();
        }
    }

    /**
     * Forwards extraValue under extraKey, and finish() takes this screen off the back stack before
     * the dialog is dismissed.
     */
    private void openAdbShell(DialogInterface dialog, int which) {
        startActivity(new Intent(this, ADBShellActivity.class).putExtra(extraKey, extraValue));
        finish();
        dialog.dismiss();
    }

    /**
     * Back item in the navigation bar. Like onBackPressed, it starts MainActivity with the same
     * extra and finishes this screen.
     */
    private void onBackNavigate(View v) {
        startActivity(new Intent(this, MainActivity.class).putExtra(extraKey, extraValue));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; MainActivity is then started explicitly, with the
        // extra forwarded.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class).putExtra(extraKey, extraValue));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock is requested only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gfx_aov);

        // ViewModelProvider returns the same AdbViewModel instance across configuration changes of
        // this activity.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);


        // extraValue stays null when the activity was started without extras, and it is forwarded
        // as is on every navigation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extraValue = extras.getString(extraKey);
        }

        // The stores are built before anything reads them; billing, ads and setupViews all depend
        // on mainPrefs or prefs.
        prefs = new GfxApplier(this, StringUtil.decode("", ""));

        mainPrefs = new GfxApplier(this, "");

        tempPrefs = new GfxApplier(this, StringUtil.decode("", ""));

        AppUtils adbHelper = new AppUtils();

        adManager = adbHelper.initBilling(this, mainPrefs);
        if(!adManager.isInitialized()) {
            adManager.initialize();
        }

        // The donation check runs only when this flag is true (an unset flag counts as true) and
        // mainPrefs.isReady() is false.
        if(mainPrefs.getBoolean(StringUtil.decode("", ""), true) == true && !mainPrefs.isReady()) {
            AppUtils.checkDonationStatus(this, adManager);
        }

        // The ad helper gets both stores and the billing processor. An interstitial is preloaded
        // here because the completion handlers later ask for one.
        adHelper = new AdManager(this, mainPrefs, prefs, StringUtil.decode("", ""), adManager);
        adHelper.loadInterstitial(this);

        RelativeLayout container = findViewById(R.id.adViewContainer);
        // The banner view is kept in a field so that onDestroy can destroy it.
        bannerAd = adHelper.loadBanner("", container, true);

        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);

        statusText = findViewById(R.id.statusPired);

        setupViews();

        // Fallback route, taken when the Shizuku binder doesn't answer or
        // StoragePermissions.isAndroid11OrLater() is false. The runner gets no list and reports
        // through the view model, so observeViewModel is attached here. The early return skips
        // registering the Shizuku listener and the permission check.
        if (!Shizuku.pingBinder() || !StoragePermissions.isAndroid11OrLater()) {

            commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), null);

            statusText.setText(StringUtil.decode("", ""));
            observeViewModel();

            pairButton.setText(StringUtil.decode("", ""));
            // Marks the Shizuku route unavailable in mainPrefs and stores the unavailable message,
            // which the next line logs.
            mainPrefs.putBoolean(StringUtil.decode("", ""), false);
            mainPrefs.putString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("", ""), mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));

            return;
        }

        // The list is created once and handed to the runner; later runs clear it rather than
        // replace it.
        if (outputLines == null) {
            outputLines = Collections.synchronizedList(new ArrayList<String>());
        }

        commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), outputLines);

        // Registered before any permission request can be made, so the result reaches
        // onShizukuResult.
        Shizuku.addRequestPermissionResultListener(shizukuListener);

        // Check Shizuku existing permission
        if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {

            // Permission already granted: the same bookkeeping as a granted request in
            // onShizukuResult, followed by a connected toast.
            mainPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
            mainPrefs.putBoolean(StringUtil.decode("", ""), true);
            statusText.setText(StringUtil.decode("", ""));
            adbConnected = true;
            updateConnectionUi(true);
            AppUtils.setConnectionMode(this, 1);
            Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

        } else if (Shizuku.shouldShowRequestPermissionRationale()) {

            // When Shizuku reports that a rationale should be shown, no request is made; the
            // screen stays disconnected and only a toast explains why.
            updateConnectionUi(false);

            adbConnected = false;

            Toast.makeText(this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();

        } else {

            updateConnectionUi(false);

            adbConnected = false;

            // Remaining case: the request button asks Shizuku with request code 1, the code
            // onShizukuResult accepts. Quit only closes the dialog and leaves the activity open
            // and disconnected.
            new AlertDialog.Builder(this)
                    .setTitle(StringUtil.decode("", ""))
                    .setMessage(getString(R.string.shizuku_access_denied_message))
                    .setPositiveButton(getString(R.string.request_permission), (dialog, which) -> requestShizukuPermission(dialog, which))
                    .setNegativeButton(getString(R.string.quit), (dialog, which) -> quitOnShizukuDenied(dialog, which))
                    .show();
        }

        Log.d(StringUtil.decode("", ""), mainPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
    }

    /**
     * LiveData callback on the fallback route. It relabels the pair button first, then copies the
     * state into adbConnected and the status views. A null value would throw when it is unboxed
     * into the boolean field.
     */
    private void onAdbConnectionChanged(Boolean connected) {
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(connected));

        adbConnected = connected;
        if (connected) {
            updateConnectionUi(true);
            Toast.makeText(this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            updateConnectionUi(false);
            Toast.makeText(this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each LiveData value replaces the text view's content rather than being appended. The marker
     * handling matches publishOutputAsync: on completion the progress dialog is dismissed and
     * nulled, so a repeated value does not show the result twice.
     */
    private void onOutputLine(String line) {
        Log.d(StringUtil.decode("", ""), line);

        outputText.setText(line);
        outputScroll.fullScroll(View.FOCUS_DOWN);

        if (line.contains(StringUtil.decode("", "")) && progressDialog != null && !pendingLabel.isEmpty()) {

            progressDialog.dismiss();
            progressDialog = null;

            if (line.contains(StringUtil.decode("", ""))
                    || line.contains(StringUtil.decode("", "")))
            {

                String text = line.contains(StringUtil.decode("", ""))
                        ? StringUtil.decode("", "")
                        : StringUtil.decode("", "");

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                builder.setTitle(getString(R.string.information));
                builder.setMessage(pendingLabel + StringUtil.decode("", "") + text);
                builder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) ->{
                    dialog.dismiss();
                    adHelper.showInterstitialAd(false, true);
                });

                Dialog dialog = builder.show();
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

            } else {
                Toast.makeText(this, pendingLabel + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adHelper.showInterstitialAd(false, true);
            }

        } else if (line.contains(StringUtil.decode("", "")) || line.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Starts the poller at most once: only on a connected update, only when the output flag is
     * set, and only while outputPoller is null. A disconnected update leaves a running poller
     * running.
     */
    private void updateConnectionUi(boolean connected) {
        ProgressBar mProgress = findViewById(R.id.progress);
        if (connected) {
            if (mainPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null) {
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // The first tick runs immediately, and later ticks follow every 250 ms on the
                // poller's own thread.
                outputPoller.scheduleAtFixedRate(
                        () -> pollOutputFinished(),
                        0L,
                        250L,
                        TimeUnit.MILLISECONDS
                );
            }
            pairButton.setText(StringUtil.decode("", ""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            // The progress spinner is hidden while connected and shown again while disconnected.
            mProgress.setVisibility(ProgressBar.INVISIBLE);
        } else {
            pairButton.setText(StringUtil.decode("", ""));

            mProgress.setVisibility(ProgressBar.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    /**
     * Runs on the poller thread. Holding the list's lock keeps the size check and the last-element
     * read consistent while other threads change the list. An empty list is skipped. While the
     * last line differs from the skip marker, a publish starts on every tick.
     */
    private void pollOutputFinished() {
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0 && !outputLines.get(outputLines.size() - 1).equals(StringUtil.decode("", ""))) {
                runOutputTask(outputLines);
            }
        }
    }

    private static void requestShizukuPermission(DialogInterface dialog, int which) {

        // Request code 1 is the only code onShizukuResult acts on when the permission is granted.
        Shizuku.requestPermission(1);
    }

    private static void quitOnShizukuDenied(DialogInterface dialog, int which) {

        dialog.dismiss();
    }

    @Override
    public void onDestroy() {

        if (adManager != null) {
            adManager.release();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (outputPoller != null) {
            outputPoller.shutdown();
        }

        super.onDestroy();

        Shizuku.removeRequestPermissionResultListener(shizukuListener);
    }


    @Override
    public void onResume() {
        // The network check repeats each time the screen comes back to the foreground.
        super.onResume();
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwards a tap to the switch by clicking it. findViewById searches only v and its children,
     * so the switch must sit inside v, or performClick is called on null and throws.
     */
    public void showBatteryOptimize(View v) {
        v.findViewById(R.id.BatteryOptimize).performClick();
    }


    /**
     * Single-choice dialog that preselects the stored index, or 0 when nothing is stored. The
     * handler indexes listItems with the choice, so a stored index must stay within the ten
     * entries.
     */
    public void showResolusi(View v) {
        final String[] listItems = new String[]{
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialog.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        dialog.setSingleChoiceItems(listItems, prefs.getInt(StringUtil.decode("", ""), 0), (dialogInterface, which) -> onResolutionChosen(listItems, dialogInterface, which));
        dialog.setNegativeButton(getString(R.string.close), (dialogInterface, i) -> dismissResolutionDialog(dialogInterface, i));

        Dialog dialog2 = dialog.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissResolutionDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Stores the chosen index and label, updates the popup summary, then maps the label to a
     * second stored value through the if chain; a label matching no branch leaves that value as it
     * was. For example, picking the third entry stores 2 and that entry's text. resolutionDesc
     * must already be bound by showLayoutGrafikOptimize.
     */
    private void onResolutionChosen(String[] listItems, DialogInterface dialogInterface, int which) {
        prefs.putInt(StringUtil.decode("", ""), which);
        prefs.putString(StringUtil.decode("", ""), listItems[which]);
        resolutionDesc.setText(listItems[which]);
        if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(this, getString(R.string.resolution) + StringUtil.decode("", "") + listItems[which], Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
    }

    /**
     * Same pattern as the resolution picker, with four entries; the stored index must stay between
     * 0 and 3.
     */
    public void showFPS(View v) {
        final String[] listItems = new String[]{
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialog.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialog.setSingleChoiceItems(listItems, prefs.getInt(StringUtil.decode("", ""), 0), (dialogInterface, which) -> onFpsChosen(listItems, dialogInterface, which));
        dialog.setNegativeButton(getString(R.string.close), (dialogInterface, i) -> dismissFpsDialog(dialogInterface, i));

        Dialog dialog2 = dialog.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissFpsDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Stores the index and label, updates fpsDesc, and maps the label to a second stored value; it
     * needs the graphics popup to have bound fpsDesc.
     */
    private void onFpsChosen(String[] listItems, DialogInterface dialogInterface, int which) {
        prefs.putInt(StringUtil.decode("", ""), which);
        prefs.putString(StringUtil.decode("", ""), listItems[which]);
        fpsDesc.setText(listItems[which]);
        if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(this, StringUtil.decode("", "") + listItems[which], Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
    }

    /**
     * Same pattern with five entries; the stored index must stay between 0 and 4.
     */
    public void showRendering(View v) {
        final String[] listItems = new String[]{
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialog.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialog.setSingleChoiceItems(listItems, prefs.getInt(StringUtil.decode("", ""), 0), (dialogInterface, which) -> onRenderingChosen(listItems, dialogInterface, which));
        dialog.setNegativeButton(getString(R.string.close), (dialogInterface, i) -> dismissRenderingDialog(dialogInterface, i));

        Dialog dialog2 = dialog.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissRenderingDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Stores the index and label, updates renderingDesc, and maps the label through its own
     * five-branch chain.
     */
    private void onRenderingChosen(String[] listItems, DialogInterface dialogInterface, int which) {
        prefs.putInt(StringUtil.decode("", ""), which);
        prefs.putString(StringUtil.decode("", ""), listItems[which]);
        renderingDesc.setText(listItems[which]);
        if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(this, StringUtil.decode("", "") + listItems[which], Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
    }

    /**
     * Same pattern with four entries, preselecting the stored index.
     */
    public void showTypeRender(View v) {
        final String[] listItems = new String[]{
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialog.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialog.setSingleChoiceItems(listItems, prefs.getInt(StringUtil.decode("", ""), 0), (dialogInterface, which) -> onTypeRenderChosen(listItems, dialogInterface, which));
        dialog.setNegativeButton(getString(R.string.close), (dialogInterface, i) -> dismissTypeRenderDialog(dialogInterface, i));

        Dialog dialog2 = dialog.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissTypeRenderDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Stores the index and label, updates typeRenderDesc, and maps the label through its own
     * four-branch chain.
     */
    private void onTypeRenderChosen(String[] listItems, DialogInterface dialogInterface, int which) {
        prefs.putInt(StringUtil.decode("", ""), which);
        prefs.putString(StringUtil.decode("", ""), listItems[which]);
        typeRenderDesc.setText(listItems[which]);
        if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (listItems[which].equals(StringUtil.decode("", ""))) {
            prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(this, StringUtil.decode("", "") + listItems[which], Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
    }

    /**
     * Multi-choice dialog in which each entry's text is its own pref key, so changing an entry's
     * text loses that entry's saved state.
     */
    public void showForcePerform(View v) {
        final String[] listItems = new String[]{
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        // The array of checked states is filled by index from listItems, so both arrays must have
        // the same 19 entries; adding an entry means changing this size too.
        boolean[] getCheckedStates = new boolean[19];
        for (int i = 0; i < getCheckedStates.length; i++) {
            getCheckedStates[i] = prefs.getBoolean(listItems[i], false);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle)
        );
        dialog.setTitle(StringUtil.decode("", ""));
        dialog.setMultiChoiceItems(listItems, getCheckedStates, (dialogInterface, which, isChecked) -> onForcePerformToggled(listItems, dialogInterface, which, isChecked));
        dialog.setNegativeButton(getString(R.string.close), (dialogInterface, i) -> dismissForcePerformDialog(dialogInterface, i));

        Dialog dialog2 = dialog.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissForcePerformDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Each tick is saved at once under the entry's text. There is no confirm step, so closing the
     * dialog keeps everything that was toggled.
     */
    private void onForcePerformToggled(String[] listItems, DialogInterface dialogInterface, int which, boolean isChecked) {
        prefs.putBoolean(listItems[which], isChecked);
    }

    /**
     * Forwards a tap to the switch inside v, in the same way as showBatteryOptimize.
     */
    public void showGamingPerform(View v) {
        v.findViewById(R.id.GamingPerform).performClick();
    }

    /**
     * The switch cannot stay off. Unchecking calls setChecked(true), which fires this listener
     * again with isChecked true, so the on branch rewrites the flag and label and queues the
     * activated toast before the refusal toast.
     */
    private void onGamingPerformToggled(Switch GamingPerform, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            prefs.putBoolean(StringUtil.decode("", ""), true);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            gamingPerformDesc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            GamingPerform.setChecked(true);
            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clicking the switch toggles it, which starts onInternetStabilizeToggled and, when turning it
     * on, its confirmation dialog.
     */
    public void showInternetStabilize(View v) {
        v.findViewById(R.id.InternetStabilize).performClick();
    }


    /**
     * Inflates the popup using a system service looked up by name. Its summaries and switch are
     * bound before the dialog is created, so the choice handlers find their TextViews. The window
     * animation and background are set before show().
     */
    public void showGrafikOptimize(View v) {

        View dailogView = ((LayoutInflater) getSystemService(StringUtil.decode("", ""))).inflate(R.layout.popup_grafik_optimize, null);
        AlertDialog.Builder dailogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dailogBuilder.setView(dailogView);

        showLayoutGrafikOptimize(dailogView);

        dailogBuilder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissGrafikDialog(dialog, which));

        final AlertDialog alertDialog = dailogBuilder.create();

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alertDialog.show();
    }

    private static void dismissGrafikDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Rebinds the five summary fields to this popup's views each time it opens, replacing
     * references to any earlier popup.
     */
    public void showLayoutGrafikOptimize(View v) {

        resolutionDesc = v.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        fpsDesc = v.findViewById(R.id.FPS_desc);
        fpsDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        renderingDesc = v.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        typeRenderDesc = v.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));
        gamingPerformDesc = v.findViewById(R.id.GamingPerform_desc);
        gamingPerformDesc.setText(prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));

        Switch GamingPerform = v.findViewById(R.id.GamingPerform);
        // This second assignment overwrites the one two lines up. Here the flag is read with a
        // default of true, so an unset flag counts as on, unlike the other switches on this
        // screen.
        gamingPerformDesc.setText(prefs.getBoolean(StringUtil.decode("", ""), true) ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The checked state is restored before the listener is attached, so opening the popup
        // fires no toast.
        GamingPerform.setChecked(prefs.getBoolean(StringUtil.decode("", ""), true));
        GamingPerform.setOnCheckedChangeListener((buttonView, isChecked) -> onGamingPerformToggled(GamingPerform, buttonView, isChecked));
    }


}
