/*
 * Screen for choosing game graphics options and for running install, check and uninstall commands
 * over ADB through AdbCommandRunner, with banner, interstitial and billing handled by AdManager
 * and BillingProcessor. onCreate builds the GfxApplier stores, the ads and the views, then picks a
 * connection path. When the Shizuku binder answers on Android 11 or later, the connection comes
 * from the Shizuku permission and command output lands in the shared synchronized outputLines
 * list, which a 250 ms poller copies to the screen on the main thread; otherwise connection state
 * and output come from AdbViewModel LiveData. Both output paths search the text for decoded
 * markers to close the progress dialog that each command opens and to report the result under
 * pendingName. The graphics dialogs write each selection to the settings store at once, and
 * several of their handlers update description views that exist only after the graphics optimize
 * dialog has been shown.
 */
package app.obvotec.jmtools.activity;

import app.db.AdManager;
import app.db.AppUtils;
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
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.anjlab.android.iab.v3.BillingProcessor;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textview.MaterialTextView;

import rikka.shizuku.Shizuku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.view.ContextThemeWrapper;

import app.strings.StringUtil;

import app.base.BaseActivity;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.gfx.GfxApplier;

/**
 * Activity whose state is split across three GfxApplier stores, a command runner, an optional
 * shared output list and a progress dialog; the connected flag, set from either the Shizuku
 * permission or the view model, decides whether the install, check and uninstall buttons run
 * commands or only show an information dialog.
 */
public class GFXCODActivity extends BaseActivity {

    /**
     * Intent extra key used in both directions between this screen, MainActivity and
     * ADBShellActivity, so the value read into extraValue is handed on whenever this screen
     * navigates away.
     */
    public static final String EXTRA_KEY = StringUtil.decode("", "");
    /**
     * The FPS, resolution, rendering and render type description views and gamingDesc are assigned
     * only in showLayoutGrafikOptimize; the selection handlers write to them, so those handlers
     * rely on the graphics optimize dialog having been built first.
     */
    public TextView statusText, fpsDesc, resolutionDesc, renderDesc, typeRenderDesc, gamingDesc;
    /**
     * settings holds the graphics choices and the switch flags, adbPrefs holds connection status,
     * the output-path flag and billing-related values, and cachePrefs is built with its own
     * decoded name.
     */
    public GfxApplier settings, adbPrefs, cachePrefs;
    /**
     * Built in onCreate on both connection paths; on the Shizuku path it receives outputLines to
     * write into, on the other path it receives null.
     */
    public AdbCommandRunner commandRunner;
    public MaterialTextView outputText;
    /**
     * pendingName labels the command in progress; the output handlers report a result only while
     * it is non-empty and a progress dialog exists, and the report message starts with it.
     */
    public String extraValue, pendingName = "";
    public ScrollView outputScroll;
    public MaxAdView adView;
    public Button pairButton;
    public AdbViewModel viewModel;
    /**
     * Opened, not cancelable, by each command handler and closed by appendOutput or showOutputLine
     * when a decoded marker appears in the output; set back to null after a reported result so the
     * report happens once.
     */
    public ProgressDialog progressDialog;
    /**
     * Argument passed to install, check and the first uninstall variant; the second uninstall
     * variant passes a separate decoded value instead.
     */
    public String commandTag = StringUtil.decode("", "");
    /**
     * Gate for the pair, install, check and uninstall buttons; written by the Shizuku permission
     * checks, by onPermissionResult and by onConnectionChanged.
     */
    public boolean connected = false;
    /**
     * Created lazily as a synchronized list on the Shizuku path and recreated or cleared before
     * each command; stays null on the view-model path, which pollOutput treats as nothing to show.
     */
    public List<String> outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;
    /**
     * Kept in a field so the exact instance added in onCreate can be removed again in onDestroy; a
     * fresh method reference there would not match.
     */
    public final Shizuku.OnRequestPermissionResultListener permissionListener = this::onPermissionResult;
    /**
     * Billing session from AppUtils.initBilling, initialized in onCreate if needed and released in
     * onDestroy.
     */
    public BillingProcessor adSession;
    public AdManager adManager;

    /**
     * Back always leads to MainActivity with extraValue attached and then finishes this screen, so
     * the two screens replace each other rather than stacking.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 8.0 (API 26) the screen is locked to portrait; on newer versions the
        // orientation is left to the manifest and system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_gfx_cod);

        // Activity-scoped view model, so the same AdbViewModel instance is returned across
        // configuration changes of this activity.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);

        // Without extras extraValue stays null and null is what later navigation forwards.
        if (getIntent().getExtras() != null) {
            extraValue = getIntent().getExtras().getString(EXTRA_KEY);
        }
        // All three stores must exist before AdManager, setupViews and the connection branch
        // below, which all read adbPrefs or settings.
        settings = new GfxApplier(this, StringUtil.decode("", ""));
        adbPrefs = new GfxApplier(this,"");
        cachePrefs = new GfxApplier(this, StringUtil.decode("", ""));

        // Billing is initialized before the donation check on the next step can use it.
        adSession = new AppUtils().initBilling(this, adbPrefs);
        if (!adSession.isInitialized()) {
            adSession.initialize();
        }

        // The donation check runs only when a decoded adbPrefs flag, true by default, is set and
        // adbPrefs reports it is not ready.
        if (adbPrefs.getBoolean(StringUtil.decode("", ""), true) && !adbPrefs.isReady()) {
            AppUtils.checkDonationStatus(this, adSession);
        }

        // The interstitial is loaded here so that showInterstitialAd after a finished command has
        // an ad to show; the banner view is kept so onDestroy can destroy it.
        adManager = new AdManager(this, adbPrefs, settings, StringUtil.decode("", ""), adSession);
        adManager.loadInterstitial(this);
        adView = adManager.loadBanner("", findViewById(R.id.adViewContainer), true);

        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);
        statusText = findViewById(R.id.statusPired);

        // Must run before the connection branch, because updateConnectionUi and the view-model
        // path both write to pairButton, which setupViews assigns.
        setupViews();

        // The Shizuku path needs both a live Shizuku binder and Android 11 or later; if either is
        // missing the view-model path is used and no Shizuku listener is registered.
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            }

            // Passing the shared list makes the runner's output reach the screen through
            // pollOutput rather than through the view model.
            commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), outputLines);

            // Registered before any permission request so a later grant or denial, including one
            // from the dialog below, reaches onPermissionResult.
            Shizuku.addRequestPermissionResultListener(permissionListener);
            // Three outcomes: already granted marks the session connected, stores decoded status
            // values and may start the output poller; a required rationale only shows the denial
            // toast; otherwise a dialog offers to request permission or quit.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                adbPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                adbPrefs.putBoolean(StringUtil.decode("", ""), true);
                statusText.setText(StringUtil.decode("", ""));
                connected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(this, 1);

                Toast.makeText(this,
                        getString(R.string.connected_to_adb) + StringUtil.decode("", ""),
                        Toast.LENGTH_SHORT).show();
            } else if (Shizuku.shouldShowRequestPermissionRationale()) {
                updateConnectionUi(false);
                connected = false;
                Toast.makeText(this,
                        getString(R.string.shizuku_access_denied_message),
                        Toast.LENGTH_SHORT).show();
            } else {
                updateConnectionUi(false);
                connected = false;
                // The positive button calls Shizuku.requestPermission with code 1, the only code
                // onPermissionResult acts on when permission is granted.
                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(this);
                dialogBuilder.setTitle(StringUtil.decode("", ""));
                dialogBuilder.setMessage(getString(R.string.shizuku_access_denied_message))
                        .setPositiveButton(getString(R.string.request_permission), GFXCODActivity::requestShizukuPermission)
                        .setNegativeButton(getString(R.string.quit), GFXCODActivity::dismissQuit)
                        .show();
            }
            // Logs the stored status string, falling back to the unavailable message when nothing
            // is stored under that key.
            Log.d(StringUtil.decode("", ""), adbPrefs.getString(StringUtil.decode("", ""),
                    getString(R.string.shizuku_unavailable_message)));
        } else {
            // With a null list the runner's output is expected through the view model, which
            // observeViewModel wires to showOutputLine.
            commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), null);
            statusText.setText(StringUtil.decode("", ""));
            // Observers are attached before viewModel.start so the first connection state and
            // output emitted after starting are delivered.
            observeViewModel();
            pairButton.setText(StringUtil.decode("", ""));

            // Writes false and the unavailable message under decoded adbPrefs keys; the log line
            // below reads the status back.
            adbPrefs.putBoolean(StringUtil.decode("", ""), false);
            adbPrefs.putString(StringUtil.decode("", ""),
                    getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("", ""), adbPrefs.getString(StringUtil.decode("", ""),
                    getString(R.string.shizuku_unavailable_message)));
        }
    }

    /**
     * Stops the poller with shutdown, which lets a run already in progress end but schedules no
     * more, then removes the Shizuku listener so it no longer refers to this activity.
     */
    @Override
    public void onDestroy() {
        if (adSession != null) adSession.release();
        if (adView != null) adView.destroy();
        if (outputPoller != null) outputPoller.shutdown();
        super.onDestroy();
        Shizuku.removeRequestPermissionResultListener(permissionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // AppUtils.checkNetworkAvailable runs on every return to the foreground, not only on first
        // start.
        super.onResume();
        AppUtils.checkNetworkAvailable(this);
    }

    /**
     * Gives the bottom navigation a custom CoordinatorLayout behavior, fills the device and chip
     * labels, wires the pair and navigation buttons, and restores the two main-screen switches
     * from settings.
     */
    private void setupViews() {
        CoordinatorLayout.LayoutParams bottomNavigationViewParams =
                (CoordinatorLayout.LayoutParams) ((BottomNavigationView)
                        findViewById(R.id.navigationTweak)).getLayoutParams();
        bottomNavigationViewParams.setBehavior
                (new BottomNavigationBehavior());

        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device)
                + StringUtil.decode("", "") + Build.BRAND.toUpperCase()
                + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringUtil.decode("", "")
                + adbPrefs.getString(StringUtil.decode("", ""), ""));
        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(this::onPairClick);
        findViewById(R.id.navigationBack).setOnClickListener(this::onNavigateBack);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::onUninstallClick);
        findViewById(R.id.navigationCheck).setOnClickListener(this::onCheckClick);
        findViewById(R.id.navigationInstall).setOnClickListener(this::onInstallClick);

        Switch internetStabilizeSwitch = findViewById(R.id.InternetStabilize);
        TextView internetStabilizeDesc = findViewById(R.id.InternetStabilize_desc);
        // The description shows the stored text only while the matching flag is true; otherwise,
        // or when no text is stored, it shows the deactivated string.
        internetStabilizeDesc.setText(settings.getBoolean(StringUtil.decode("", ""), false)
                ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        internetStabilizeSwitch.setChecked(settings.getBoolean(StringUtil.decode("", ""), false));
        // The listener is attached after setChecked, so restoring the saved state does not open
        // the confirmation dialog.
        internetStabilizeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onInternetStabilizeChanged(internetStabilizeDesc, internetStabilizeSwitch, buttonView, isChecked));

        // Unlike internet stabilize, the battery switch writes its new state straight away with no
        // confirmation dialog.
        Switch batteryOptimizeSwitch = findViewById(R.id.BatteryOptimize);
        TextView batteryOptimizeDesc = findViewById(R.id.BatteryOptimize_desc);
        batteryOptimizeDesc.setText(settings.getBoolean(StringUtil.decode("", ""), false)
                ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        batteryOptimizeSwitch.setChecked(settings.getBoolean(StringUtil.decode("", ""), false));
        batteryOptimizeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBatteryOptimizeChanged(batteryOptimizeDesc, buttonView, isChecked));
    }

    /**
     * Both observers are tied to this activity's lifecycle, so connection changes and output lines
     * stop arriving once it is destroyed.
     */
    private void observeViewModel() {
        viewModel.getConnectionState().observe(this, this::onConnectionChanged);

        viewModel.getOutput().observe(this, this::showOutputLine);
        viewModel.start();
    }

    /**
     * Only a grant with request code 1, the code used by requestShizukuPermission, marks the
     * session connected; a denial with any code marks it disconnected and shows a toast.
     */
    private void onPermissionResult(int requestCode, int grantResult) {
        boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (requestCode == 1) {
                adbPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                adbPrefs.putBoolean(StringUtil.decode("", ""), true);
                connected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(StringUtil.decode("", ""));
                Toast.makeText(this,
                        getString(R.string.connected_to_adb)
                                + StringUtil.decode("", ""),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            connected = false;
            updateConnectionUi(false);
            Toast.makeText(this,
                    StringUtil.decode("", ""),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Boolean from LiveData is unboxed into the primitive field, so the view model must not
     * emit null here.
     */
    private void onConnectionChanged(Boolean isConnected) {
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(isConnected));
        connected = isConnected;
        if (connected) {
            updateConnectionUi(true);
            Toast.makeText(this,
                    getString(R.string.connected_to_adb),
                    Toast.LENGTH_SHORT).show();
        } else {
            updateConnectionUi(false);
            Toast.makeText(this,
                    getString(R.string.disconnected_from_adb),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On connect, starts the output poller only when a decoded adbPrefs flag is true and no poller
     * exists yet, so repeated connects never start a second one; the UI switches to the check icon
     * and hides the progress bar, and disconnect does the reverse.
     */
    private void updateConnectionUi(boolean isConnected) {
        ProgressBar progressBar = findViewById(R.id.progress);
        if (isConnected) {
            if (adbPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null) {
                // Refresh the shown output every 250 ms while commands run through the local list
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // With a start delay of 0 and a period of 250 ms, pollOutput first runs at once
                // and then about four times a second until onDestroy shuts it down.
                outputPoller.scheduleAtFixedRate(this::pollOutput, 0, 250, TimeUnit.MILLISECONDS);             }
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
     * Runs on the poller thread and locks the list so reading its size and last element cannot
     * interleave with the runner's writes; it renders only when the list is non-empty and its last
     * line differs from a decoded marker, for example lines a and b render while a list ending in
     * the marker is skipped.
     */
    private void pollOutput() {
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0) {
                String last = outputLines.get(outputLines.size() - 1);
                if (!last.equals(StringUtil.decode("", ""))) {
                    runOutputTask(outputLines);
                }
            }
        }
    }

    /**
     * Each poll that finds new output gets its own single-thread executor, which the task itself
     * shuts down after posting to the main thread.
     */
    private void runOutputTask(List<String> outputCommand) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> buildOutputAsync(outputCommand, executor));
    }

    /**
     * Views may be changed only on the main thread, so the actual rendering is posted to the main
     * looper; this task only creates the builder and shuts its executor down.
     */
    private void buildOutputAsync(List<String> outputCommand, ExecutorService executor) {
        StringBuilder builder = new StringBuilder();
        new Handler(Looper.getMainLooper()).post(() -> appendOutput(outputCommand, builder));
        if (!executor.isShutdown()) executor.shutdown();
    }

    /**
     * Rebuilds the whole output on each call: every line not equal to a decoded marker is added
     * followed by a newline, so lines x and y become x, newline, y, newline, and the text view is
     * replaced rather than appended to before scrolling to the bottom.
     */
    private void appendOutput(List<String> outputCommand, StringBuilder builder) {
        for (int i = 0; i < outputCommand.size(); i++) {
            if (!outputCommand.get(i).equals(StringUtil.decode("", ""))) {
                builder.append(outputCommand.get(i) + "\n");
            }
        }
        String result = builder.toString();
        outputText.setText(result);
        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);

        // A result is reported only when a decoded completion marker is present, a progress dialog
        // is open and pendingName is set; nulling progressDialog below keeps the poller, which
        // re-renders the same text every 250 ms, from reporting it again.
        if (result.contains(StringUtil.decode("", "")) && progressDialog != null
                && !pendingName.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            // If neither of two further decoded markers appears, the run counts as plain success
            // with a toast and an interstitial; otherwise a dialog shows a status chosen by which
            // marker was found.
            if (!result.contains(StringUtil.decode("", ""))
                    && !result.contains(StringUtil.decode("", ""))) {
                Toast.makeText(this, pendingName
                        + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            } else {
                String status = result.contains(StringUtil.decode("", ""))
                        ? StringUtil.decode("", "")
                        : StringUtil.decode("", "");
                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                dialogBuilder.setTitle(getString(R.string.information));
                dialogBuilder.setMessage(pendingName + StringUtil.decode("", "") + status);
                dialogBuilder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> onUpdateNoticeOk(dialog, which));
                Dialog alertDialog = dialogBuilder.show();
                // requireNonNull fails fast if the shown dialog has no window; the transparent
                // background and sliding animation match every other dialog on this screen.
                Objects.requireNonNull(alertDialog.getWindow())
                        .setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            }
        } else if (result.contains(StringUtil.decode("", ""))
                || result.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The interstitial is shown only after the user closes the result dialog, not while it is on
     * screen.
     */
    private void onUpdateNoticeOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    /**
     * View-model counterpart of appendOutput: each emission is the full text to show, so it
     * replaces the view's contents, then the same marker rules decide whether to close the
     * progress dialog and report the result.
     */
    private void showOutputLine(String outputCommand) {
        Log.d(StringUtil.decode("", ""), outputCommand);
        outputText.setText(outputCommand);
        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);

        // Same three conditions as in appendOutput; nulling progressDialog stops a later emission
        // that still carries the marker from reporting the result twice.
        if (outputCommand.contains(StringUtil.decode("", "")) && progressDialog != null
                && !pendingName.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (!outputCommand.contains(StringUtil.decode("", ""))
                    && !outputCommand.contains(StringUtil.decode("", ""))) {
                Toast.makeText(this, pendingName + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            } else {
                String status = outputCommand.contains(StringUtil.decode("", ""))
                        ? StringUtil.decode("", "")
                        : StringUtil.decode("", "");

                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                dialogBuilder.setTitle(getString(R.string.information));
                dialogBuilder.setMessage(pendingName + StringUtil.decode("", "") + status);
                dialogBuilder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> onUpdateNoticeOk(dialog, which));

                Dialog alertDialog = dialogBuilder.show();
                Objects.requireNonNull(alertDialog.getWindow())
                        .setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            }
        } else if (outputCommand.contains(StringUtil.decode("", ""))
                || outputCommand.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Switches to the ADB shell screen with extraValue attached and finishes this one before
     * closing the dialog.
     */
    private void openAdbShell(DialogInterface dialog, int which) {
        startActivity(new Intent(this, ADBShellActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
        dialog.dismiss();
    }

    /**
     * Static because it only calls Shizuku; request code 1 must stay equal to the code checked in
     * onPermissionResult.
     */
    private static void requestShizukuPermission(DialogInterface dialog, int which) {
        Shizuku.requestPermission(1);
    }

    /**
     * Like the other small static helpers further on, it only closes the dialog and is passed to a
     * button as a method reference.
     */
    private static void dismissQuit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Single-choice dialog over four decoded options, preselecting the index stored in settings, 0
     * when none is stored.
     */
    public void showFPS(View view) {
        String[] fpsOptions = { StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", "")};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialogBuilder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialogBuilder.setSingleChoiceItems(fpsOptions,
                settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onFpsSelected(fpsOptions,
                        dialog, which)).setNegativeButton(getString(R.string.close), GFXCODActivity::dismissFpsDialog);
        Dialog alertDialog = dialogBuilder.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Stores the chosen index, so the next dialog preselects it, and the chosen label, then maps
     * the label to a second stored value through an equals chain; a label matching no branch
     * leaves that value unchanged. Choosing index 2 stores 2 and fpsOptions[2].
     */
    public final void onFpsSelected(String[] fpsOptions, DialogInterface dialog, int which) {
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), fpsOptions[which]);
        fpsDesc.setText(fpsOptions[which]);
        String selected = fpsOptions[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, StringUtil.decode("", "") + fpsOptions[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    public static void dismissFpsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same pattern as showFPS with five decoded options and its own stored index.
     */
    public void showRendering(View view) {
        String[] renderOptions = { StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", "")};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialogBuilder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialogBuilder.setSingleChoiceItems(renderOptions,
                settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onRenderingSelected(renderOptions, dialog, which))
                .setNegativeButton(getString(R.string.close), GFXCODActivity::dismissRenderDialog);
        Dialog alertDialog = dialogBuilder.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Index, label and mapped value are written in that order; the toast and dismissal follow
     * whether or not a branch matched.
     */
    public final void onRenderingSelected(String[] renderOptions, DialogInterface dialog, int which) {
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), renderOptions[which]);
        renderDesc.setText(renderOptions[which]);
        String selected = renderOptions[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, StringUtil.decode("", "") + renderOptions[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    public static void dismissRenderDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clicks the switch found inside the given view, so its checked-change listener decides what
     * happens; the view passed in must contain that switch.
     */
    public void showGamingPerform(View view) {
        view.findViewById(R.id.GamingPerform).performClick();
    }

    /**
     * Same pattern as showFPS with four render type options.
     */
    public void showTypeRender(View view) {
        String[] typeRenderOptions = {StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", "")};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialogBuilder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        dialogBuilder.setSingleChoiceItems(typeRenderOptions,
                        settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onTypeRenderSelected(typeRenderOptions, dialog, which))
                .setNegativeButton(getString(R.string.close), GFXCODActivity::dismissTypeRenderDialog);
        Dialog alertDialog = dialogBuilder.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Same flow as onFpsSelected: index and label first, then a four-way equals chain picks the
     * mapped value.
     */
    public final void onTypeRenderSelected(String[] typeRenderOptions, DialogInterface dialog, int which) {
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), typeRenderOptions[which]);
        typeRenderDesc.setText(typeRenderOptions[which]);
        String selected = typeRenderOptions[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }
        Toast.makeText(this, StringUtil.decode("", "") + typeRenderOptions[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    public static void dismissTypeRenderDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Ten decoded resolution options; the stored index, 0 by default, preselects the row.
     */
    public void showResolusi(View view) {
        String[] resolutionOptions = {StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                StringUtil.decode("", ""), StringUtil.decode("", "")};
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        dialogBuilder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        dialogBuilder.setSingleChoiceItems(resolutionOptions,
                settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onResolutionSelected(resolutionOptions, dialog,
                        which)).setNegativeButton(getString(R.string.close), GFXCODActivity::dismissResolutionDialog);
        Dialog alertDialog = dialogBuilder.show();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * The equals chain has one branch per option, so every entry of the ten-option list maps to a
     * stored value; a new option needs its own branch here or its mapped value is left as it was.
     */
    public final void onResolutionSelected(String[] resolutionOptions, DialogInterface dialog, int which) {
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), resolutionOptions[which]);
        resolutionDesc.setText(resolutionOptions[which]);
        String selected = resolutionOptions[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""),
                    StringUtil.decode("", ""));
        }
        Toast.makeText(this, getString(R.string.resolution) + StringUtil.decode("", "") + resolutionOptions[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    public static void dismissResolutionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The nineteen labels double as the boolean keys in settings, so renaming a label loses its
     * saved state; the flag array size 19 must match the number of labels, or the loop and the
     * dialog fall out of step.
     */
    public void showForcePerform(View view) {
        final String[] forceOptions = { StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", ""), StringUtil.decode("", ""), StringUtil.decode("", ""),
                    StringUtil.decode("", "")};
        // Reading the current flags lets the dialog open with the saved boxes already checked.
        final boolean[] currentFlags = new boolean[19];
        for (int i = 0; i < 19; i++) {
            currentFlags[i] = settings.getBoolean(forceOptions[i], false);
        }

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        dialogBuilder.setTitle(StringUtil.decode("", ""));
        dialogBuilder.setMultiChoiceItems(forceOptions, currentFlags,
                        (dialog, which, isChecked) -> setPerformFlag(forceOptions, dialog, which, isChecked))
                .setNegativeButton(getString(R.string.close), GFXCODActivity::dismissPerformDialog);
        Dialog alertDialog = dialogBuilder.show();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Each tick or untick is written at once under the label's key; closing the dialog only
     * dismisses it.
     */
    public final void setPerformFlag(String[] forceOptions, DialogInterface dialog, int which, boolean isChecked) {
        settings.putBoolean(forceOptions[which], isChecked);
    }

    public static void dismissPerformDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Inflates the popup with no parent and fills it before the dialog is created, so the
     * description fields are set by the time the user can pick an option.
     */
    public void showGrafikOptimize(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        final View dialogView = inflater.inflate(R.layout.popup_grafik_optimize, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                this, R.style.AlertDialogMatrialStyle);
        dialogBuilder.setView(dialogView);
        showLayoutGrafikOptimize(dialogView);
        dialogBuilder.setNegativeButton(getString(R.string.close), GFXCODActivity::dismissGrafikDialog);

        Dialog dialog = dialogBuilder.create();
        if (dialog.getWindow() != null) {
            // The animation is set through the window attributes before show, since the dialog has
            // been created but not yet shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    /**
     * Assigns the description fields used by the selection handlers and fills each from settings
     * with a decoded default, so opening this dialog again rebinds them to the new views.
     */
    public void showLayoutGrafikOptimize(View view) {
        resolutionDesc = view.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(settings.getString(
                StringUtil.decode("", ""), StringUtil.decode("", "")));
        fpsDesc = view.findViewById(R.id.FPS_desc);
        fpsDesc.setText(settings.getString(
                StringUtil.decode("", ""), StringUtil.decode("", "")));
        renderDesc = view.findViewById(R.id.Renderig_desc);
        renderDesc.setText(settings.getString(
                StringUtil.decode("", ""), StringUtil.decode("", "")));
        typeRenderDesc = view.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(settings.getString(
                StringUtil.decode("", ""), StringUtil.decode("", "")));

        gamingDesc = view.findViewById(R.id.GamingPerform_desc);
        gamingDesc.setText(settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));
        Switch gamingSwitch = view.findViewById(R.id.GamingPerform);
        // Shows the stored text only while the flag is true, which is also the default when
        // nothing has been saved.
        gamingDesc.setText(settings.getBoolean(StringUtil.decode("", ""), true)
                ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        gamingSwitch.setChecked(settings.getBoolean(StringUtil.decode("", ""), true));
        // Attached after setChecked so restoring the saved state does not run
        // onGamingPerformChanged.
        gamingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGamingPerformChanged(gamingSwitch, buttonView, isChecked));
    }

    public static void dismissGrafikDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Turning the switch on stores the flag and the activated text; turning it off is refused by
     * checking it again, and that setChecked call runs this method once more with true, writing
     * the activated state and showing its toast too.
     */
    public final void onGamingPerformChanged(Switch gamingSwitch, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.putBoolean(StringUtil.decode("", ""), true);
            settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
            gamingDesc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            gamingSwitch.setChecked(true);
            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicks the internet stabilize switch inside the given view, letting
     * onInternetStabilizeChanged open its confirmation dialog.
     */
    public void showInternetStabilize(View view) {
        view.findViewById(R.id.InternetStabilize).performClick();
    }

    /**
     * Checking asks for confirmation with three answers: yes and the neutral choice both activate
     * but differ in a second flag, and no unchecks the switch; unchecking fires this listener
     * again with false, which opens the deactivation dialog.
     */
    public final void onInternetStabilizeChanged(TextView internetStabilizeDesc, Switch internetStabilizeSwitch, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.confirmation));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onActivateConfirmed(internetStabilizeDesc, dialog, which))
                    .setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> onActivateAlwaysConfirmed(internetStabilizeDesc, dialog, which))
                    .setNegativeButton(getString(R.string.no),
                            (dialog, which) -> uncheckSwitch(internetStabilizeSwitch, dialog, which));
            Dialog alertDialog = dialogBuilder.show();
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.confirmation));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            // Only yes writes the deactivated state; no just closes the dialog and stores nothing.
            dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onDeactivateConfirmed(internetStabilizeDesc, dialog, which))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> dismissNo(dialog, which));
            Dialog alertDialog = dialogBuilder.show();
            Objects.requireNonNull(alertDialog.getWindow())
                    .setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Sets the main flag true and a second decoded flag false; onActivateAlwaysConfirmed differs
     * only in setting that second flag true.
     */
    private void onActivateConfirmed(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putBoolean(StringUtil.decode("", ""), false);
        settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void uncheckSwitch(Switch internetStabilizeSwitch, DialogInterface dialog, int which) {
        internetStabilizeSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onActivateAlwaysConfirmed(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Clears both flags written by the activate handlers and stores the deactivated text shown by
     * setupViews on the next start.
     */
    public final void onDeactivateConfirmed(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        settings.putBoolean(StringUtil.decode("", ""), false);
        settings.putBoolean(StringUtil.decode("", ""), false);
        settings.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
        internetStabilizeDesc.setText(getString(R.string.deactivated));
        Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    private static void dismissNo(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clicks the battery switch inside the given view so onBatteryOptimizeChanged stores the new
     * state.
     */
    public void showBatteryOptimize(View view) {
        view.findViewById(R.id.BatteryOptimize).performClick();
    }

    /**
     * Mirrors the switch state directly into the flag and the stored text, which setupViews reads
     * to fill the description on the next start.
     */
    public final void onBatteryOptimizeChanged(TextView batteryOptimizeDesc, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.putBoolean(StringUtil.decode("", ""), true);
            settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
            batteryOptimizeDesc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            settings.putBoolean(StringUtil.decode("", ""), false);
            settings.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            batteryOptimizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while disconnected, offering to open the ADB shell screen; while connected the
     * button does nothing.
     */
    private void onPairClick(View view) {
        if (!connected) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.information));
            dialogBuilder.setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(R.string.yes, (dialog, which) -> openAdbShell(dialog, which)).show();
        }
    }

    /**
     * Same navigation as the back button: to MainActivity with extraValue, then finish.
     */
    private void onNavigateBack(View view) {
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }

    /**
     * While connected, offers two uninstall variants that differ only in the argument passed to
     * the runner; while disconnected, only an information dialog is shown.
     */
    private void onUninstallClick(View view) {
        if (connected) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.confirmation));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            dialogBuilder.setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> onUninstallConfirmed(dialog, which));
            dialogBuilder.setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> onUninstallAltConfirmed(dialog, which));
            dialogBuilder.setNegativeButton(getString(R.string.cancel), GFXCODActivity::dismissQuietly);
            Dialog alertDialog = dialogBuilder.show();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.information));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            dialogBuilder.setNegativeButton(getString(R.string.close), GFXCODActivity::dismissSilently);
            Dialog alertDialog = dialogBuilder.show();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * pendingName and the progress dialog are set before the command starts, since the output
     * handlers report nothing without both; clearing the old output first keeps a completion
     * marker from the previous run from ending this one at once.
     */
    private void onUninstallConfirmed(DialogInterface dialog, int which) {
        pendingName = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The same decoded adbPrefs flag that starts the poller decides which output source is
        // cleared: the shared list and the text view, or the view model's output.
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
        commandRunner.uninstall(commandTag);
        dialog.dismiss();
    }

    /**
     * Same steps as onUninstallConfirmed; only the argument passed to uninstall differs.
     */
    private void onUninstallAltConfirmed(DialogInterface dialog, int which) {
        pendingName = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(this);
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
        commandRunner.uninstall(StringUtil.decode("", ""));
        dialog.dismiss();
    }

    private static void dismissSilently(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissQuietly(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Unlike install and uninstall, check starts right away with no confirmation, following the
     * same setup order: name, progress dialog, cleared output, then the command.
     */
    private void onCheckClick(View view) {
        if (connected) {
            pendingName = StringUtil.decode("", "");
            progressDialog = new ProgressDialog(this);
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
            commandRunner.check(commandTag);
        } else {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.information));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            dialogBuilder.setNegativeButton(getString(R.string.close), GFXCODActivity::dismissWhenClosed);
            Dialog alertDialog = dialogBuilder.show();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissWhenClosed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * While connected, asks for confirmation before installing; while disconnected, only shows an
     * information dialog.
     */
    private void onInstallClick(View view) {
        if (connected) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""));
            dialogBuilder.setMessage(getString(R.string.instal_module_info));
            dialogBuilder.setNegativeButton(getString(R.string.no), GFXCODActivity::dismissCancel);
            dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onInstallConfirmed(dialog, which));
            Dialog alertDialog = dialogBuilder.show();
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            dialogBuilder.setTitle(getString(R.string.information));
            dialogBuilder.setMessage(StringUtil.decode("", ""));
            dialogBuilder.setNegativeButton(getString(R.string.close), GFXCODActivity::dismissClose);
            Dialog alertDialog = dialogBuilder.show();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Same setup order as the other commands before install runs with commandTag; the confirmation
     * dialog is closed last.
     */
    private void onInstallConfirmed(DialogInterface dialog, int which) {
        pendingName = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(this);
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
        commandRunner.install(commandTag);
        dialog.dismiss();
    }

    private static void dismissClose(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
