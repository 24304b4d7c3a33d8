/*
 * Runs a graphics-tuning screen for one game: it stores chosen display options and runs install,
 * check, reset and uninstall actions through an ADB command runner. onCreate sets up billing, ads
 * and views, then picks one of two output paths. With a Shizuku binder on Android 11 or later, the
 * runner is handed a shared synchronized line list that a 250 ms poller renders. Otherwise the
 * AdbViewModel's LiveData drives both connection state and output. Each action sets dialogTitle,
 * shows a progress dialog and clears old output. The output handlers close that dialog once the
 * text carries a marker, then report success or show a detail dialog.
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

import app.strings.StringUtil;

import app.base.BaseActivity;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.gfx.GfxApplier;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * State falls into two groups. Stores, runner and views are set once in onCreate. dialogTitle and
 * progressDialog are reset by each action. Both output handlers read both groups, so an action has
 * to set dialogTitle and progressDialog before its command's output arrives, or that output is
 * only displayed and never treated as a result.
 */
public class GFXHOKActivity extends BaseActivity {

    /**
     * Assigned in setupViews. The non-Shizuku branch of onCreate calls setText on it, so
     * setupViews has to run before that branch.
     */
    public Button pairButton;
    /**
     * Intent extra key for initialCommand. onCreate reads it from the launching intent, and the
     * back, navigation and shell transitions put it back, so the value follows the user between
     * screens.
     */
    public static final String EXTRA_KEY = StringUtil.decode("", "");

    /**
     * Obtained through ViewModelProvider, so the same instance outlives configuration changes. Its
     * LiveData is observed only when onCreate takes the non-Shizuku branch.
     */
    public AdbViewModel viewModel;
    /**
     * Built in both branches of onCreate. The Shizuku branch passes the shared outputLines list;
     * the other branch passes null.
     */
    public AdbCommandRunner commandRunner;
    /**
     * Main option store: picker indexes, labels, mapped values and switch flags are all written
     * here.
     */
    public GfxApplier settings;
    /**
     * Created with an empty store name. It holds the connection flag and message that onCreate and
     * onShizukuResult write. A flag read from it decides whether actions use the list path or the
     * ViewModel path.
     */
    public GfxApplier pairingPrefs;
    public GfxApplier defaultPrefs;
    /**
     * Starts empty. Both output handlers require it to be non-empty before they treat the output
     * as a finished action, so output that arrives before any action is only displayed.
     */
    public String dialogTitle = "";
    public BillingProcessor connectionManager;
    public AdManager adManager;
    public MaxAdView bannerAd;
    public MaterialTextView outputView;
    public ScrollView outputScrollView;
    public TextView statusView;
    public String initialCommand;
    /**
     * Created per action and not cancelable by the user. It is set to null once a result is
     * handled, so a later output still holding the marker does not handle it again.
     */
    public ProgressDialog progressDialog;
    /**
     * These five description views are bound by showLayoutGrafikOptimize from the popup it
     * receives. The picker callbacks write to whichever popup was bound last.
     */
    public TextView resolutionDesc;
    public TextView fpsDesc;
    public TextView renderingDesc;
    public TextView typeRenderDesc;
    public TextView gamingPerformDesc;

    /**
     * Argument passed to uninstall, check and install. Reset passes its own decoded argument
     * instead.
     */
    public String adbCommand = StringUtil.decode("", "");
    /**
     * Gate for the pair button and the three action buttons. It is written by onCreate,
     * onShizukuResult and onConnectionChanged.
     */
    public boolean adbConnected = false;
    /**
     * Created lazily as a synchronized list because the poller thread and the main thread both
     * touch it. Actions clear it rather than replace it, which keeps the instance that was handed
     * to the runner in onCreate.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;

    /**
     * Kept in a field because each evaluation of a method reference makes a new object. Removing
     * the listener in onDestroy only matches if this same instance is passed back.
     */
    public final Shizuku.OnRequestPermissionResultListener binderListener = this::onShizukuResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is requested only below API 26. On newer versions the orientation is
        // left to the manifest and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_gfx_hok);

        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);

        // When the intent has no extras, initialCommand stays null and later transitions forward
        // null.
        if (getIntent().getExtras() != null) {
            initialCommand = getIntent().getExtras().getString(EXTRA_KEY);
        }

        // All three stores take this activity as context. pairingPrefs is needed right away, by
        // billing and by the ad manager.
        settings = new GfxApplier(this, StringUtil.decode("", ""));
        pairingPrefs = new GfxApplier(this, "");
        defaultPrefs = new GfxApplier(this, StringUtil.decode("", ""));
        // The billing processor is built from pairingPrefs and initialized once if it is not ready
        // yet. onDestroy releases it.
        connectionManager = new AppUtils().initBilling(this, pairingPrefs);
        if (!connectionManager.isInitialized()) {
            connectionManager.initialize();
        }
        // Checks donation status only when a pairingPrefs flag, which defaults to true, is set and
        // the store reports it is not ready.
        if (pairingPrefs.getBoolean(StringUtil.decode("", ""), true) && !pairingPrefs.isReady()) {
            AppUtils.checkDonationStatus(this, connectionManager);
        }
        // The ad manager gets both stores and the billing processor. An interstitial is preloaded
        // here so the success paths can show one later. The banner is kept so onDestroy can
        // destroy it.
        adManager = new AdManager(this, pairingPrefs, settings, StringUtil.decode("", ""), connectionManager);
        adManager.loadInterstitial(this);
        bannerAd = adManager.loadBanner("", (RelativeLayout) findViewById(R.id.adViewContainer), true);
        outputScrollView = (ScrollView) findViewById(R.id.output_scrollview);
        outputView = (MaterialTextView) findViewById(R.id.output);
        statusView = (TextView) findViewById(R.id.statusPired);

        // Must come before the branch below: both branches use pairButton, and the connected path
        // also uses the views that setupViews binds.
        setupViews();

        // The Shizuku path needs both a live binder and Android 11 or later. If either is missing,
        // the ViewModel path is used.
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            // The list may already exist, so it is created only when null. Replacing it would give
            // the runner and the poller different lists.
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            }

            commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), outputLines);
            // The listener is registered before the permission check, so a grant from the dialog
            // below reaches onShizukuResult.
            Shizuku.addRequestPermissionResultListener(binderListener);
            // Three outcomes. If already granted, the activity connects now. If the user declined
            // before and a rationale applies, it shows a toast and stays disconnected. Otherwise a
            // dialog offers to request the permission with code 1, the only code onShizukuResult
            // acts on.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                pairingPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                pairingPrefs.putBoolean(StringUtil.decode("", ""), true);
                statusView.setText(StringUtil.decode("", ""));
                adbConnected = true;
                // Connection mode 1 is recorded the same way here and in onShizukuResult, so both
                // routes to a grant end in the same state.
                AppUtils.setConnectionMode(this, 1);
                // Starts the output poller when the pairing flag is set, and switches the
                // indicator to connected.
                setAdbUiState(true);

                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            } else if (Shizuku.shouldShowRequestPermissionRationale()) {
                setAdbUiState(false);
                adbConnected = false;
                Toast.makeText(this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
            } else {
                setAdbUiState(false);
                adbConnected = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringUtil.decode("", ""));
                builder.setMessage(getString(R.string.shizuku_access_denied_message))
                        .setPositiveButton(getString(R.string.request_permission), GFXHOKActivity::requestShizukuPermission)
                        .setNegativeButton(getString(R.string.quit), GFXHOKActivity::dismissQuit)
                        .show();
            }

            // Logs the stored message, falling back to the unavailable message when nothing was
            // stored.
            Log.d(StringUtil.decode("", ""), pairingPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        } else {
            // Null list: on this path the runner has no shared list, so output has to come through
            // the ViewModel that observeViewModel starts.
            commandRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), null);

            statusView.setText(StringUtil.decode("", ""));

            observeViewModel();

            pairButton.setText(StringUtil.decode("", ""));

            // Stores false and the unavailable message in pairingPrefs, so later reads there
            // reflect that Shizuku was not used.
            pairingPrefs.putBoolean(StringUtil.decode("", ""), false);
            pairingPrefs.putString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message));

            Log.d(StringUtil.decode("", ""), pairingPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started again with initialCommand and
        // this screen finishes. Returning from this screen therefore always lands on a new
        // MainActivity.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, initialCommand));
        finish();
    }

    @Override
    public void onDestroy() {
        // Each resource is checked for null because onCreate may not have reached its creation,
        // and the poller is created only on the connected Shizuku path.
        BillingProcessor session = connectionManager;
        if (session != null) {
            session.release();
        }
        MaxAdView adView = bannerAd;
        if (adView != null) {
            adView.destroy();
        }
        if (outputPoller != null) {
            // shutdown stops further scheduled runs but lets a check that is already running
            // finish.
            outputPoller.shutdown();
        }
        super.onDestroy();
        // Removed after super.onDestroy. binderListener is the same instance that was added in
        // onCreate.
        Shizuku.removeRequestPermissionResultListener(binderListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so network loss is noticed after the app was in
        // the background.
        AppUtils.checkNetworkAvailable(this);
    }

    /**
     * A grant counts only for request code 1, and then repeats the connect steps from onCreate. A
     * grant with any other code is ignored. Any result that is not a grant marks the screen
     * disconnected, whatever the code.
     */
    private void onShizukuResult(int requestCode, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                pairingPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                pairingPrefs.putBoolean(StringUtil.decode("", ""), true);
                adbConnected = true;
                AppUtils.setConnectionMode(this, 1);
                setAdbUiState(true);
                statusView.setText(StringUtil.decode("", ""));
                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            adbConnected = false;
            setAdbUiState(false);
            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private static void requestShizukuPermission(DialogInterface dialog, int id) {
        // Code 1 is the one onShizukuResult accepts.
        Shizuku.requestPermission(1);
    }

    private static void dismissQuit(DialogInterface dialog, int id) {
        // Only closes the dialog. The activity stays open, disconnected.
        dialog.dismiss();
    }

    /**
     * Toggles the indicator icon and the progress bar. On connect it also starts the poller at
     * most once, and only when the pairing flag is set. Disconnecting does not stop the poller; it
     * runs until onDestroy.
     */
    private void setAdbUiState(boolean connected) {
        View progressBar = (ProgressBar) findViewById(R.id.progress);
        if (connected) {
            if (pairingPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null) {
                // Polls the collected output lines every 250 ms
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // Starts with no delay and repeats every 250 ms, about four checks a second. A
                // single-thread scheduler never runs two checks at once.
                outputPoller.scheduleAtFixedRate(() -> checkPendingOutput(), 0L, 250L, TimeUnit.MILLISECONDS);
            }
            pairButton.setText(StringUtil.decode("", ""));
            findViewById(R.id.isPired)
                    .setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            pairButton.setText(StringUtil.decode("", ""));
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired)
                    .setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    private void checkPendingOutput() {
        // Runs on the poller thread. It holds the list's own lock while reading, so it does not
        // interleave with other locked access to the list.
        List lines = outputLines;
        if (lines != null) synchronized (lines) {
            // Renders only when the list has lines and its last line differs from a decoded
            // sentinel. An empty list or a trailing sentinel line skips this tick.
            if (lines.size() > 0 && !((String) outputLines.get(outputLines.size() - 1)).equals(StringUtil.decode("", ""))) {
                updateOutput(outputLines);
            }
        }
    }

    private void updateOutput(List lines) {
        // Each call makes a one-shot executor, which postOutputLines shuts down after it has
        // queued work on the main thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> postOutputLines(lines, service));
    }

    private void postOutputLines(List lines, ExecutorService service) {
        StringBuilder builder = new StringBuilder();
        // Views may only be touched on the main thread, so the joining and display are posted to
        // the main looper. The builder is passed in and filled there.
        new Handler(Looper.getMainLooper()).post(() -> showOutputLines(lines, builder));
        // Shutting down its own executor lets the thread end, so an executor does not pile up on
        // each poll.
        if (!service.isShutdown()) {
            service.shutdown();
        }
    }

    /**
     * Joins every line except those equal to a decoded marker, each followed by a newline, so
     * ["a","b"] becomes "a\nb\n". It then scrolls to the bottom and checks the joined text for
     * result markers.
     */
    private void showOutputLines(List lines, StringBuilder builder) {
        for (int i = 0; i < lines.size(); i++) {
            if (!((String) lines.get(i)).equals(StringUtil.decode("", ""))) {
                builder.append((String) lines.get(i) + "\n");
            }
        }
        String output = builder.toString();
        outputView.setText(output);
        outputScrollView.fullScroll(View.FOCUS_DOWN);
        // Treated as a result only when a first marker is present, a progress dialog exists and
        // dialogTitle is set. The dialog is then closed and cleared so later polls do not handle
        // it again.
        if (output.contains(StringUtil.decode("", "")) && progressDialog != null && !dialogTitle.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            // When neither of two other markers appears, this is the success path: a toast
            // prefixed with dialogTitle, then an interstitial ad.
            if (!output.contains(StringUtil.decode("", ""))
                    && !output.contains(StringUtil.decode("", ""))) {
                Toast.makeText(this, dialogTitle + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            } else {
                String detail;
                // One of two detail texts is chosen by whether the text holds a further marker. It
                // is appended after dialogTitle in the information dialog.
                if (output.contains(StringUtil.decode("", ""))) {
                    detail = StringUtil.decode("", "");
                } else {
                    detail = StringUtil.decode("", "");
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                dialogBuilder.setTitle(getString(R.string.information));
                dialogBuilder.setMessage(dialogTitle + StringUtil.decode("", "") + detail);
                dialogBuilder.setPositiveButton(StringUtil.decode("", ""), (dialog, id) -> onListResultDismissed(dialog, id));
                Dialog dialog = dialogBuilder.show();
                Window window = dialog.getWindow();
                // Fails here with an exception if the shown dialog has no window, before the
                // window is styled.
                Objects.requireNonNull(window);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            }
        } else if (output.contains(StringUtil.decode("", ""))
                || output.contains(StringUtil.decode("", ""))) {
            // When the text holds either fallback marker instead, the progress dialog is closed
            // but the reference is kept. A later output with the first marker can still take the
            // result path.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void onListResultDismissed(DialogInterface dialog, int id) {
        // Closing the detail dialog also shows an interstitial, the same as the success path.
        dialog.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    private void observeViewModel() {
        // Both observers are tied to this activity's lifecycle, so updates stop once it is
        // destroyed. The casts assume the connection LiveData carries Booleans and the output
        // LiveData carries Strings.
        viewModel.getConnectionState().observe(this, connected -> onConnectionChanged((Boolean) connected));
        viewModel.getOutput().observe(this, output -> onOutputChanged((String) output));
        // Started after both observers are registered, so the first connection and output values
        // reach this screen.
        viewModel.start();
    }

    private void onConnectionChanged(Boolean connected) {
        // Resets the pair button label on every change, then mirrors the value into adbConnected
        // before updating the UI.
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(connected));
        adbConnected = connected;
        if (connected) {
            setAdbUiState(true);
            Toast.makeText(this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            setAdbUiState(false);
            Toast.makeText(this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same result logic as showOutputLines, but it gets the whole text from the ViewModel. No
     * lines are filtered, and it already runs on the main thread, so there is no hand-off.
     */
    private void onOutputChanged(String output) {
        Log.d(StringUtil.decode("", ""), output);
        outputView.setText(output);
        outputScrollView.fullScroll(View.FOCUS_DOWN);
        // The first marker counts only while a progress dialog exists and dialogTitle is set. The
        // dialog is then closed and cleared so a repeated value does not trigger twice.
        if (output.contains(StringUtil.decode("", "")) && progressDialog != null && !dialogTitle.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (!output.contains(StringUtil.decode("", ""))
                    && !output.contains(StringUtil.decode("", ""))) {
                Toast.makeText(this, dialogTitle + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            } else {
                String detail;
                if (output.contains(StringUtil.decode("", ""))) {
                    detail = StringUtil.decode("", "");
                } else {
                    detail = StringUtil.decode("", "");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                builder.setTitle(getString(R.string.information));
                builder.setMessage(dialogTitle + StringUtil.decode("", "") + detail);
                builder.setPositiveButton(StringUtil.decode("", ""), (dialog, id) -> onOutputResultDismissed(dialog, id));
                Dialog dialog = builder.show();
                Window window = dialog.getWindow();
                Objects.requireNonNull(window);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            }
        } else if (output.contains(StringUtil.decode("", ""))
                || output.contains(StringUtil.decode("", ""))) {
            // Fallback markers only close a showing dialog and keep the reference for a later
            // result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void onOutputResultDismissed(DialogInterface dialog, int id) {
        // Like onListResultDismissed: closes the dialog and then shows an interstitial.
        dialog.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    private void setupViews() {
        BottomNavigationView navigation = findViewById(R.id.navigationTweak);
        // Assumes the navigation view's parent is a CoordinatorLayout. The cast fails otherwise.
        // The behavior is attached by replacing the one in the layout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationBehavior());

        TextView deviceText = (TextView) findViewById(R.id.GfxEmail);
        // Shows the device brand and device name in upper case, separated by a space, after the
        // label.
        deviceText.setText(getString(R.string.device) + StringUtil.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());

        TextView chipText = (TextView) findViewById(R.id.GfxChip);
        // Shows a stored pairingPrefs string after a decoded prefix, or an empty string when
        // nothing is stored.
        chipText.setText(StringUtil.decode("", "") + pairingPrefs.getString(StringUtil.decode("", ""), ""));

        pairButton = (Button) findViewById(R.id.pair);
        // The pair button is bound here, which is why onCreate must call this method before it
        // touches pairButton.
        pairButton.setOnClickListener(this::onPairClick);

        findViewById(R.id.navigationBack).setOnClickListener(this::onBackNavClick);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::showUninstallDialog);
        findViewById(R.id.navigationCheck).setOnClickListener(this::showCheckDialog);
        findViewById(R.id.navigationInstall).setOnClickListener(this::showInstallDialog);

        Switch switchStabilize = (Switch) findViewById(R.id.InternetStabilize);
        TextView stabilizeDescription = (TextView) findViewById(R.id.InternetStabilize_desc);
        // The description shows the stored label only when the stored flag is on. Otherwise it
        // shows the deactivated text, whatever label was stored.
        stabilizeDescription.setText(settings.getBoolean(StringUtil.decode("", ""), false) ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        switchStabilize.setChecked(settings.getBoolean(StringUtil.decode("", ""), false));
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // the toggle handler or its confirmation dialog.
        switchStabilize.setOnCheckedChangeListener((buttonView, isChecked) -> onInternetStabilizeToggled(stabilizeDescription, switchStabilize, buttonView, isChecked));

        Switch switchBattery = (Switch) findViewById(R.id.BatteryOptimize);
        TextView batteryDescription = (TextView) findViewById(R.id.BatteryOptimize_desc);
        batteryDescription.setText(settings.getBoolean(StringUtil.decode("", ""), false) ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        switchBattery.setChecked(settings.getBoolean(StringUtil.decode("", ""), false));
        // Same restore-then-listen order as the stabilize switch, so restoring the state shows no
        // toast.
        switchBattery.setOnCheckedChangeListener((buttonView, isChecked) -> onBatteryOptimizeToggled(batteryDescription, buttonView, isChecked));
    }

    private void onPairClick(View view) {
        // Does nothing when already connected. Otherwise it offers to switch to the shell screen.
        if (!adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GFXHOKActivity.this);
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(R.string.yes, (dialog, which) -> openAdbShell(dialog, which))
                    .show();
        }
    }

    private void openAdbShell(DialogInterface dialog, int which) {
        // Passes initialCommand on and finishes this screen, so the shell screen replaces it.
        startActivity(new Intent(this, ADBShellActivity.class).putExtra(EXTRA_KEY, initialCommand));
        finish();
        dialog.dismiss();
    }

    private void onBackNavClick(View view) {
        // Same hand-off as onBackPressed, without the default back handling.
        startActivity(new Intent(GFXHOKActivity.this, MainActivity.class).putExtra(EXTRA_KEY, initialCommand));
        finish();
    }

    private void showUninstallDialog(View view) {
        // When connected, offers three choices: uninstall, a reset that calls uninstall with its
        // own argument, and cancel. When disconnected, it shows an information dialog instead.
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setPositiveButton(StringUtil.decode("", ""), (dialog, id) -> onUninstallConfirmed(dialog, id))
                    .setNeutralButton(StringUtil.decode("", ""), (dialog, id) -> onResetConfirmed(dialog, id))
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dismissConfirm(dialog, id));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, id) -> dismissInfo(dialog, id));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private void onUninstallConfirmed(DialogInterface dialog, int id) {
        // Order matters: dialogTitle and the progress dialog are set before the command runs, so
        // output arriving at any point after the call can close them.
        dialogTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXHOKActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The pairing flag picks which output channel to clear: the shared list plus the visible
        // text, or the ViewModel's output.
        if (pairingPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                // Cleared in place so the runner's reference stays valid. A new list would not be
                // seen by the runner.
                outputLines.clear();
            }
            outputView.setText("");
        } else {
            viewModel.clearOutput();
        }

        // Runs with adbCommand. The neutral choice runs onResetConfirmed instead.
        commandRunner.uninstall(adbCommand);
        dialog.dismiss();
    }

    private void onResetConfirmed(DialogInterface dialog, int id) {
        // Same steps as onUninstallConfirmed. Only dialogTitle, the progress texts and the
        // uninstall argument differ.
        dialogTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXHOKActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (pairingPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputView.setText("");
        } else {
            viewModel.clearOutput();
        }

        // Reset passes its own decoded argument rather than adbCommand.
        commandRunner.uninstall(StringUtil.decode("", ""));
        dialog.dismiss();
    }

    private static void dismissConfirm(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void dismissInfo(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog check
    private void showCheckDialog(View view) {
        // Unlike install and uninstall, check starts at once without a confirmation dialog. It
        // prepares the dialog and output the same way before calling the runner.
        if (adbConnected) {
            dialogTitle = StringUtil.decode("", "");
            progressDialog = new ProgressDialog(GFXHOKActivity.this);
            progressDialog.setTitle(StringUtil.decode("", ""));
            progressDialog.setMessage(StringUtil.decode("", ""));
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (pairingPrefs.getBoolean(StringUtil.decode("", ""), false)) {
                if (outputLines == null) {
                    outputLines = Collections.synchronizedList(new ArrayList<>());
                } else {
                    outputLines.clear();
                }
                outputView.setText("");
            } else {
                viewModel.clearOutput();
            }
            // The result appears asynchronously through the poller or the ViewModel observer.
            commandRunner.check(adbCommand);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, id) -> dismissCheck(dialog, id));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissCheck(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog install module
    private void showInstallDialog(View view) {
        // The confirmation title appends a decoded suffix to the confirmation string. Disconnected
        // users get an information dialog instead.
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""));
            builder.setMessage(getString(R.string.instal_module_info));
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> dismissNo(dialog, id));
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> onInstallConfirmed(dialog, id));
            Dialog dialog = builder.show();
            // Fails with an exception if the shown dialog has no window, before it is styled.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.decode("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, id) -> dismissClose(dialog, id));
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissNo(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onInstallConfirmed(DialogInterface dialog, int id) {
        // Same preparation as the other actions, then install with adbCommand.
        dialogTitle = StringUtil.decode("", "");
        progressDialog = new ProgressDialog(GFXHOKActivity.this);
        progressDialog.setTitle(StringUtil.decode("", ""));
        progressDialog.setMessage(StringUtil.decode("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (pairingPrefs.getBoolean(StringUtil.decode("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            } else {
                outputLines.clear();
            }
            outputView.setText("");
        } else {
            viewModel.clearOutput();
        }

        commandRunner.install(adbCommand);
        dialog.dismiss();
    }

    private static void dismissClose(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog battery optimize
    public void showBatteryOptimize(View view) {
        // Looks the switch up inside the given view and clicks it. This toggles the switch and
        // fires onBatteryOptimizeToggled. The view must contain that switch, or the call fails
        // with a null reference.
        view.findViewById(R.id.BatteryOptimize).performClick();
    }

    /**
     * Writes the flag and the activated or deactivated label to settings, mirrors the label into
     * the description and shows a toast. There is no confirmation step.
     */
    private void onBatteryOptimizeToggled(TextView batteryDescription, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.putBoolean(StringUtil.decode("", ""), true);
            settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
            batteryDescription.setText(getString(R.string.activated));

            Toast.makeText(GFXHOKActivity
                            .this,
                    StringUtil.decode("", "") +
                            getString(R.string.activated), Toast.LENGTH_SHORT)
                    .show();

        } else {
            settings.putBoolean(StringUtil.decode("", ""), false);
            settings.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            batteryDescription.setText(getString(R.string.deactivated));

            Toast.makeText(GFXHOKActivity
                            .this,
                    StringUtil.decode("", "") +
                            getString(R.string.deactivated), Toast.LENGTH_SHORT)
                    .show();

        }
    }

    // Method untuk menampilkan dialog internet stabilize
    public void showInternetStabilize(View view) {
        // Same delegation as showBatteryOptimize: the click toggles the switch and fires
        // onInternetStabilizeToggled.
        view.findViewById(R.id.InternetStabilize).performClick();
    }

    private void onInternetStabilizeToggled(TextView stabilizeDescription, Switch switchStabilize, CompoundButton buttonView, boolean isChecked) {
        // Turning it on only opens a confirmation. Nothing is stored until a button is chosen, and
        // the switch stays checked while the dialog is open.
        if (isChecked) {
            // Dialog konfirmasi untuk pengguna
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity
                    .this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.decode("",
                    ""));

            // Yes sets the first flag true and the second false. The neutral button sets both
            // true. No unchecks the switch, which re-enters this method with false and clears both
            // flags.
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> activateFeature(stabilizeDescription, (dialog), id))
                    .setNeutralButton(StringUtil.decode("", ""), (dialog, id) -> activateFeatureAll(stabilizeDescription, (dialog), id))
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> turnOffSwitchAndDismiss(switchStabilize, (dialog), id));

            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            // Clears both flags and stores the deactivated label. This also runs when the No
            // button unchecks the switch.
            settings.putBoolean(StringUtil.decode("", ""), false);
            settings.putBoolean(StringUtil.decode("", ""), false);
            settings.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            stabilizeDescription.setText(getString(R.string.deactivated));

            Toast.makeText(GFXHOKActivity
                            .this,
                    StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT)
                    .show();

        }
    }

    private void activateFeature(TextView stabilizeDescription, DialogInterface dialog, int id) {
        // Differs from activateFeatureAll only in the second flag, false here.
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putBoolean(StringUtil.decode("", ""), false);
        settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
        stabilizeDescription.setText(getString(R.string.activated));

        Toast.makeText(GFXHOKActivity
                        .this,
                StringUtil.decode("", "") +
                        getString(R.string.activated), Toast.LENGTH_SHORT)
                .show();

        dialog.dismiss();
    }

    private void activateFeatureAll(TextView stabilizeDescription, DialogInterface dialog, int id) {
        // Both flags true. Otherwise the same as activateFeature.
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putBoolean(StringUtil.decode("", ""), true);
        settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
        stabilizeDescription.setText(getString(R.string.activated));

        Toast.makeText(GFXHOKActivity
                        .this,
                StringUtil.decode("", "")
                        + getString(R.string.activated), Toast.LENGTH_SHORT)
                .show();

        dialog.dismiss();
    }

    private static void turnOffSwitchAndDismiss(Switch switchStabilize, DialogInterface dialog, int id) {
        // setChecked(false) fires the switch listener, so the deactivation branch stores the
        // cleared state and shows its toast before the dialog closes.
        switchStabilize.setChecked(false);
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog resolusi
    public void showResolusi(View view) {
        // Ten labels. The chosen index is stored as an int and used as the preselection, so
        // reordering the array changes what saved indexes mean.
        String[] resolusi = {StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};

        // Unlike the action dialogs, the style is passed to the builder directly, not through a
        // ContextThemeWrapper.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        // The stored index preselects an item, defaulting to 0. A tap saves at once and closes the
        // dialog through onResolutionSelected.
        builder.setSingleChoiceItems(resolusi, settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onResolutionSelected(resolusi, dialog, which))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dismissResolution(dialog, id));

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissResolution(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onResolutionSelected(String[] resolusi, DialogInterface dialog, int which) {
        // Stores the index and the label first. The equality chain then stores a mapped value, and
        // a label that matches no branch writes no mapped value.
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), resolusi[which]);
        // Assumes the popup from showGrafikOptimize has bound resolutionDesc.
        resolutionDesc.setText(resolusi[which]);

        // Each branch compares the selected label with a decoded string and writes a decoded
        // value. The first match wins.
        String selected = resolusi[which];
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
        } else if (selected.equals(StringUtil.decode("", ""))) {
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

        // The toast ends with the selected label.
        Toast.makeText(GFXHOKActivity
                        .this,
                getString(R.string.resolution) + StringUtil.decode("", "")
                        + resolusi[which], Toast.LENGTH_SHORT)
                .show();

        dialog.dismiss();
    }

    // Method untuk menampilkan dialog show layout Grafik Optimize (GO)
    public void showLayoutGrafikOptimize(View view) {
        // Binds the description fields to the given popup's views and fills each with a stored
        // string, or a decoded default.
        resolutionDesc = (TextView) view.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(settings.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        fpsDesc = (TextView) view.findViewById(R.id.FPS_desc);
        fpsDesc.setText(settings.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        renderingDesc = (TextView) view.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(settings.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        typeRenderDesc = (TextView) view.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(settings.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        gamingPerformDesc = (TextView) view.findViewById(R.id.GamingPerform_desc);
        // This text is overwritten a few lines below once the switch state is known.
        gamingPerformDesc.setText(settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));

        Switch gamingPerformSwitch = (Switch) view.findViewById(R.id.GamingPerform);
        // The flag defaults to true here, so a fresh store shows the stored label, or deactivated
        // if none is stored, and the switch starts checked.
        gamingPerformDesc.setText(settings.getBoolean(StringUtil.decode("", ""), true) ? settings.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        gamingPerformSwitch.setChecked(settings.getBoolean(StringUtil.decode("", ""), true));
        // The listener is attached after setChecked, so restoring the state does not toast.
        gamingPerformSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGamingPerformToggled(gamingPerformSwitch, buttonView, isChecked));
    }

    private void onGamingPerformToggled(Switch gamingPerformSwitch, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.putBoolean(StringUtil.decode("",""), true);
            settings.putString(StringUtil.decode("", ""), getString(R.string.activated));
            gamingPerformDesc.setText(getString(R.string.activated));

            Toast.makeText(GFXHOKActivity
                            .this,
                    StringUtil.decode("","")
                            + getString(R.string.activated), Toast.LENGTH_SHORT)
                    .show();

        } else {
            // This option cannot be turned off; keep the switch on
            gamingPerformSwitch.setChecked(true);

            Toast.makeText(GFXHOKActivity
                            .this,
                    StringUtil.decode("","")
                    , Toast.LENGTH_SHORT)
                    .show();

        }
    }

    public void showGamingPerform(View view) {
        // Clicking toggles the switch and runs onGamingPerformToggled. An uncheck is immediately
        // reverted there.
        view.findViewById(R.id.GamingPerform).performClick();
    }

    public void showGrafikOptimize(View view) {
        // Looks up a system service by a decoded name and casts it to LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        // Inflated with no parent. The AlertDialog supplies the container through setView.
        View popupView = inflater.inflate(R.layout.popup_grafik_optimize, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setView(popupView);

        // Runs before the dialog is created, so the description fields point at this popup before
        // any picker writes to them.
        showLayoutGrafikOptimize(popupView);

        builder.setNegativeButton(getString(R.string.close), (dialog, id) -> dismissGrafikOptimize(dialog, id));

        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // The animation is set through the window attributes before show. The other dialogs
            // set it after show with setWindowAnimations.
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
    }

    private static void dismissGrafikOptimize(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog FPS (Frame Rate)
    public void showFPS(View view) {
        // Four labels. Their indexes are persisted, so the order has to stay stable.
        final String[] fps = {StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};

        AlertDialog.Builder builder = new AlertDialog.Builder(GFXHOKActivity
                .this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        // The stored index preselects, defaulting to 0. A tap saves at once and closes the dialog.
        builder.setSingleChoiceItems(fps, settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onFpsSelected(fps, dialog, which))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dismissChoice(dialog, id));

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissChoice(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onFpsSelected(String[] fps, DialogInterface dialog, int which) {
        // Same pattern as resolution: index, label, then a mapped value from the first matching
        // label. No match writes no mapped value.
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), fps[which]);
        // Needs fpsDesc to have been bound by showLayoutGrafikOptimize.
        fpsDesc.setText(fps[which]);

        String selected = fps[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(GFXHOKActivity.this, StringUtil.decode("", "") + fps[which], Toast.LENGTH_SHORT)
                .show();
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog Rendering
    public void showRendering(View view) {
        // Five labels, persisted by index like the other pickers.
        final String[] renderings = {StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};

        AlertDialog.Builder builder = new AlertDialog.Builder(GFXHOKActivity
                .this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        // Preselects the stored index, defaulting to 0.
        builder.setSingleChoiceItems(renderings, settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onRenderingSelected(renderings, dialog, which))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dismissRendering(dialog, id));

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissRendering(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onRenderingSelected(String[] renderings, DialogInterface dialog, int which) {
        // Index, label, then a mapped value from the equality chain. The first match wins.
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), renderings[which]);
        renderingDesc.setText(renderings[which]);

        String selected = renderings[which];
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

        Toast.makeText(GFXHOKActivity.this, StringUtil.decode("", "") + renderings[which], Toast.LENGTH_SHORT)
                .show();
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog Type Render
    public void showTypeRender(View view) {
        // Four labels, persisted by index.
        final String[] typeRenders = {StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")};

        AlertDialog.Builder builder = new AlertDialog.Builder(GFXHOKActivity
                .this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""));
        // Preselects the stored index, defaulting to 0. A tap saves and closes.
        builder.setSingleChoiceItems(typeRenders, settings.getInt(StringUtil.decode("", ""), 0), (dialog, which) -> onTypeRenderSelected(typeRenders, dialog, which))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dismissTypeRender(dialog, id));

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissTypeRender(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onTypeRenderSelected(String[] typeRenders, DialogInterface dialog, int which) {
        // Same store-then-map sequence as the other pickers, using its own decoded keys.
        settings.putInt(StringUtil.decode("", ""), which);
        settings.putString(StringUtil.decode("", ""), typeRenders[which]);
        typeRenderDesc.setText(typeRenders[which]);

        String selected = typeRenders[which];
        if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        } else if (selected.equals(StringUtil.decode("", ""))) {
            settings.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
        }

        Toast.makeText(GFXHOKActivity.this, StringUtil.decode("", "") + typeRenders[which], Toast.LENGTH_SHORT)
                .show();
        dialog.dismiss();
    }

    // Method untuk menampilkan dialog force perform
    public void showForcePerform(View view) {
        // Nineteen labels. Each label is also used as its own boolean key in settings, so renaming
        // an entry loses its saved state.
        final String[] forcePerformList = {StringUtil.decode("", ""),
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

        // The loop runs to checkedItems.length and indexes forcePerformList, so the list needs at
        // least 19 entries. Otherwise the lookup fails with an index error.
        boolean[] checkedItems = new boolean[19];
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = settings.getBoolean(forcePerformList[i], false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXHOKActivity.this, R.style.AlertDialogMatrialStyle));
        builder.setTitle(StringUtil.decode("", ""));

        // A multi-choice dialog stays open while items are toggled. Each tap is saved right away,
        // and Close only dismisses.
        builder.setMultiChoiceItems(forcePerformList, checkedItems, (dialog, which, isChecked) -> onForcePerformToggled(forcePerformList, dialog, which, isChecked))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dismissForcePerform(dialog, id));

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private static void dismissForcePerform(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onForcePerformToggled(String[] items, DialogInterface dialog, int which, boolean isChecked) {
        // The item's label is the key, so two identical labels would share one flag.
        settings.putBoolean(items[which], isChecked);
    }

}
