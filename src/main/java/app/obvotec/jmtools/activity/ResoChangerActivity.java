/*
 * Runs a screen that lets the user type or pick a display resolution and DPI and sends it through
 * an AdbCommandRunner. onCreate picks one of two paths. When Shizuku.pingBinder() and
 * StoragePermissions.isAndroid11OrLater() both return true, the runner writes into the
 * synchronized outputLines list, and a 250 ms poller renders that list on the main thread through
 * runOutputTask, collectOutput and appendOutput. Otherwise the AdbViewModel's LiveData drives the
 * connection, pairing and output callbacks. Apply and reset both show a progress dialog that
 * cannot be cancelled and set pendingMessage, and the output callbacks close that dialog when the
 * text holds a completion marker.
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
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.gfx.GfxApplier;

import com.anjlab.android.iab.v3.BillingProcessor;

import rikka.shizuku.Shizuku;

import app.strings.StringUtil;

/**
 * Views and helpers sit in public fields filled by onCreate and setupViews. Most stay null until
 * then, so every callback assumes onCreate has already run.
 */
public class ResoChangerActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate into extraData and put back on the intents that open
     * MainActivity and ADBShellActivity, so the value follows the user between screens.
     */
    public static final String EXTRA_INITIAL_COMMAND = StringUtil.get("", "");
    public TextView displayResoDesc;
    public TextView presenResoDesc;
    public DisplayMetrics displayMetrics;
    public TextView defaultResoText;
    public TextInputEditText resoWidthInput, resoHeightInput, customDpiInput;
    public MaterialTextView outputText;
    public ScrollView outputScrollView;
    public ProgressDialog progressDialog;
    /**
     * Empty until onApplyConfirmed or onResetConfirmed sets it. Both completion checks need it to
     * be non-empty as well as progressDialog to be non-null, so output that arrives outside an
     * apply or reset never closes a dialog or shows a result.
     */
    public String pendingMessage = "";
    public MaxAdView bannerAd;
    /**
     * Set by onCreate, onShizukuPermissionResult and onAdbConnectionChanged. showApplyDialog and
     * showResetDialog offer their action only when it is true and show a close-only notice
     * otherwise.
     */
    public boolean adbConnected = false;
    public Button pairButton;
    public TextView statusText;
    /**
     * Stays null until onCreate's Shizuku path or a confirm handler creates it. It is a
     * Collections.synchronizedList, so the compound check in pollOutput locks it explicitly.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;
    /**
     * Built in both branches of onCreate, with outputLines on the Shizuku path and with null on
     * the other, where output arrives through viewModel instead.
     */
    public AdbCommandRunner resoApplier;
    /**
     * Set by refreshDisplayInfo to 160 times the display density. For example, a density of 2.625
     * gives 420.
     */
    public int defaultDpi;
    public AdbViewModel viewModel;
    /**
     * Kept as one final instance so that onDestroy removes the same listener object that onCreate
     * added.
     */
    public final Shizuku.OnRequestPermissionResultListener shizukuListener = this::onShizukuPermissionResult;
    public BillingProcessor adbSession;
    /**
     * Three separate GfxApplier stores, each opened in onCreate with its own name; adbPrefs is
     * opened with an empty name.
     */
    public GfxApplier resoPrefs, adbPrefs, pairPrefs;
    public AdManager adManager;
    public String extraData;

    /**
     * Observer of viewModel.getConnectionState(), attached only on the non-Shizuku path by
     * observeViewModel. It copies the value into adbConnected, so a null value would fail when it
     * is unboxed; it then updates the UI and shows a toast.
     */
    private void onAdbConnectionChanged(Boolean isConnected) {
        pairButton.setText(StringUtil.get("", ""));
        Log.d(StringUtil.get("", ""), String.valueOf(isConnected));
        adbConnected = isConnected;
        if (isConnected) {
            updateConnectionUi(true);
            Toast.makeText(ResoChangerActivity.this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            updateConnectionUi(false);
            Toast.makeText(ResoChangerActivity.this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Close-button handler for the single-choice dialog in showDisplayResolusi.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Receives the answer to the Shizuku.requestPermission(1) call made from onCreate's dialog. A
     * grant with request code 1 repeats the bookkeeping of onCreate's already-granted branch, and
     * a grant with any other code does nothing. A denial marks the screen disconnected whatever
     * the code.
     */
    private void onShizukuPermissionResult(int requestCode, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                adbPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
                adbPrefs.putBoolean(StringUtil.get("", ""), true);
                adbConnected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(ResoChangerActivity.this, 1);
                statusText.setText(StringUtil.get("", ""));
                Toast.makeText(ResoChangerActivity.this, getString(R.string.connected_to_adb) + StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            adbConnected = false;
            updateConnectionUi(false);
            Toast.makeText(ResoChangerActivity.this, StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the pair button text, the isPired icon and the progress spinner between the
     * connected and disconnected looks.
     */
    private void updateConnectionUi(boolean isConnected) {
        ProgressBar progressBar = findViewById(R.id.progress);

        if (isConnected) {
            // The poller starts only while this adbPrefs boolean is true; onCreate sets an
            // adbPrefs boolean true on a Shizuku grant and false when Shizuku is unavailable. The
            // null check keeps repeated connect events from stacking pollers; only onDestroy shuts
            // the poller down.
            if (adbPrefs.getBoolean(StringUtil.get("", ""), false) && outputPoller == null) {
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // The poller starts at once and fires every 250 ms on its own thread. pollOutput
                // therefore must not touch views, and it hands rendering off to the main looper.
                outputPoller.scheduleAtFixedRate(() -> pollOutput(), 0, 250, TimeUnit.MILLISECONDS);
            }

            pairButton.setText(StringUtil.get("", ""));
            (findViewById(R.id.isPired)).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            pairButton.setText(StringUtil.get("", ""));
            progressBar.setVisibility(View.VISIBLE);
            (findViewById(R.id.isPired)).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    /**
     * Wires the three LiveData streams to their handlers with this activity as lifecycle owner.
     * The observers are attached before viewModel.start(), so that results produced by starting
     * are not missed.
     */
    private void observeViewModel() {
        viewModel.getConnectionState().observe(ResoChangerActivity.this, this::onAdbConnectionChanged);

        viewModel.getPairingResult().observe(ResoChangerActivity.this, this::onPairResult);

        viewModel.getOutput().observe(ResoChangerActivity.this, this::onOutputUpdate);

        viewModel.start();
    }

    /**
     * Each call makes a fresh single-thread executor that runs collectOutput once, and
     * collectOutput shuts that executor down. A poll that finds pending output therefore costs one
     * short-lived thread.
     */
    private void runOutputTask(List outputLines) {
        ExecutorService executor;
        executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> collectOutput(outputLines, executor));
    }

    /**
     * Must run after setContentView and after resoPrefs and adbPrefs exist, because it reads both
     * stores and binds the fields that refreshDisplayInfo and the dialogs write into.
     */
    private void setupViews() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationTweak)).getLayoutParams();
        params.setBehavior(new BottomNavigationBehavior());
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + StringUtil.get("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringUtil.get("", "") + adbPrefs.getString(StringUtil.get("", ""), ""));
        resoWidthInput = findViewById(R.id.reso_width);
        resoHeightInput = findViewById(R.id.reso_height);
        customDpiInput = findViewById(R.id.custom_dpi);
        defaultResoText = findViewById(R.id.default_reso);
        displayResoDesc = findViewById(R.id.DisplayResolusi_desc);
        displayResoDesc.setText(resoPrefs.getString(StringUtil.get("", ""), StringUtil.get("", "")));
        // Called only after the three inputs and defaultResoText are bound, since it fills them.
        // pairButton is bound afterwards, and onCreate uses it after setupViews returns.
        refreshDisplayInfo();
        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(view -> showAdbShellDialog(view));
        Switch presen = (Switch) findViewById(R.id.PresenReolusi);
        presenResoDesc = findViewById(R.id.PresenReolusi_desc);
        presenResoDesc.setText(resoPrefs.getString(StringUtil.get("", ""), StringUtil.get("", "")));
        presen.setChecked(resoPrefs.getBoolean(StringUtil.get("", ""), false));
        // Turning the switch on opens the preset list, and turning it off clears the preset; see
        // onPresenToggled.
        presen.setOnCheckedChangeListener((buttonView, isChecked) -> onPresenToggled(presen, buttonView, isChecked));
        // Bottom bar actions: go back to MainActivity, reset the display, or apply the values
        // entered.
        findViewById(R.id.navigationGfxCstBatal).setOnClickListener(view -> openMainActivity(view));
        findViewById(R.id.navigationGfxCstReset).setOnClickListener(view -> showResetDialog(view));
        findViewById(R.id.navigationGfxCstTerapkan).setOnClickListener(view -> showApplyDialog(view));
    }

    /**
     * Opens ADBShellActivity with extraData and finishes this screen, so Back from the shell does
     * not return here.
     */
    private void openAdbShell(DialogInterface dialog, int which) {
        startActivity(new Intent(ResoChangerActivity.this, ADBShellActivity.class).putExtra(ResoChangerActivity.EXTRA_INITIAL_COMMAND, extraData));
        finish();
        dialog.dismiss();
    }

    /**
     * Pair-button handler. It shows a notice whose only button leads to openAdbShell.
     */
    private void showAdbShellDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResoChangerActivity.this);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(StringUtil.get("", "")).setPositiveButton(R.string.yes, (dialog, which) -> openAdbShell(dialog, which)).show();
    }

    /**
     * Prepares the same way as onApplyConfirmed, then asks the runner for applyResolution(0, 0, 0,
     * 2) with no field parsing. The progress dialog is shown before the command starts, so the
     * completion check can find it non-null however fast the output arrives.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        pendingMessage = StringUtil.get("", "");
        progressDialog = new ProgressDialog(ResoChangerActivity.this);
        progressDialog.setTitle(StringUtil.get("", ""));
        progressDialog.setMessage(StringUtil.get("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The adbPrefs boolean picks where old output lives. When true, the shared list is created
        // or emptied and the text view cleared; when false, the viewModel's output is cleared.
        if (adbPrefs.getBoolean(StringUtil.get("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }

        resoApplier.applyResolution(0, 0, 0, 2);
        dialog.dismiss();
    }

    /**
     * Cancel-button handler of the reset confirmation; it only closes the dialog.
     */
    private static void dismissCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Close-button handler of the reset notice shown while disconnected.
     */
    private static void dismissClose(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * When connected, asks for confirmation and runs onResetConfirmed on yes; otherwise shows a
     * close-only notice. The window is styled after show() because getWindow() can be null before
     * that, and Objects.requireNonNull throws if it still is.
     */
    private void showResetDialog(View view) {
        if (adbConnected) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(StringUtil.get("", ""));
            builder.setPositiveButton(StringUtil.get("", ""), (dialog, which) -> onResetConfirmed(dialog, which));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissCancel(dialog, which));
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.get("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissClose(dialog, which));
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        }
    }

    /**
     * Runs after showApplyDialog's checks pass and the user confirms. The toast at the end appears
     * as soon as the command is handed off; the real result comes later through onOutputUpdate or
     * appendOutput.
     */
    private void onApplyConfirmed(DialogInterface dialog, int which) {
        pendingMessage = StringUtil.get("", "");
        progressDialog = new ProgressDialog(ResoChangerActivity.this);
        progressDialog.setTitle(StringUtil.get("", ""));
        progressDialog.setMessage(StringUtil.get("", ""));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Same output-reset choice as in onResetConfirmed.
        if (adbPrefs.getBoolean(StringUtil.get("", ""), false)) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList());
            } else {
                outputLines.clear();
            }
            outputText.setText("");
        } else {
            viewModel.clearOutput();
        }

        // When this resoPrefs boolean is true, a stored command string is sent with runCommand in
        // mode 1. onPresetSelected writes a true boolean and one command string for the chosen
        // label.
        if (resoPrefs.getBoolean(StringUtil.get("", ""), false)) {
            resoApplier.runCommand(resoPrefs.getString(StringUtil.get("", ""), StringUtil.get("", "")), 1);
        } else {
            // Arguments go in the order height, width, dpi. The fields are parsed again here
            // without a try, so the code expects them to still hold the integers that
            // showApplyDialog accepted.
            resoApplier.applyResolution(Integer.parseInt(String.valueOf(resoHeightInput.getText())), Integer.parseInt(String.valueOf(resoWidthInput.getText())), Integer.parseInt(String.valueOf(customDpiInput.getText())), 1);
        }
        Toast.makeText(ResoChangerActivity.this, StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Cancel-button handler of the apply confirmation.
     */
    private static void dismissCancelApply(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Close-button handler of the apply notice shown while disconnected.
     */
    private static void dismissCloseApply(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Checks the three fields before asking for confirmation, but only when the resoPrefs boolean
     * is false; otherwise the stored command string needs no field. Each failed check shows a
     * toast and returns without a dialog.
     */
    private void showApplyDialog(View view) {
        if (adbConnected) {
            if (!resoPrefs.getBoolean(StringUtil.get("", ""), false)) {
                int height, width, dpi;
                // An empty or non-numeric field throws NumberFormatException and shows the
                // invalid-number toast. getText() returning null throws NullPointerException from
                // requireNonNull, which this catch does not handle.
                try {
                    height = Integer.parseInt(Objects.requireNonNull(resoHeightInput.getText()).toString());
                    width = Integer.parseInt(Objects.requireNonNull(resoWidthInput.getText()).toString());
                    dpi = Integer.parseInt(Objects.requireNonNull(customDpiInput.getText()).toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ResoChangerActivity.this, getString(R.string.reso_invalid_number), Toast.LENGTH_LONG).show();
                    return;
                }

                // The ranges are inclusive: height 1280 to 7680, width 720 to 4320, dpi 120 to
                // 640. For example, 2400 by 1080 at 420 passes all three, while a height of 1080
                // fails here before width is checked.
                if (height < 1280 || height > 7680) {
                    Toast.makeText(ResoChangerActivity.this, StringUtil.get("", ""), Toast.LENGTH_LONG).show();
                    return;
                }

                if (width < 720 || width > 4320) {
                    Toast.makeText(ResoChangerActivity.this, StringUtil.get("", ""), Toast.LENGTH_LONG).show();
                    return;
                }

                if (dpi < 120 || dpi > 640) {
                    Toast.makeText(ResoChangerActivity.this, StringUtil.get("", ""), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation) + StringUtil.get("", "") + getString(R.string.resolution));
            builder.setMessage(StringUtil.get("", "") + getString(R.string.resolution) + StringUtil.get("", ""));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onApplyConfirmed(dialog, which)).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissCancelApply(dialog, which));
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.information));
            builder.setMessage(StringUtil.get("", ""));
            builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissCloseApply(dialog, which));
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private static void dismissQuit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Re-renders the collected output unless the last line marks a pause
    public final void pollOutput() {
        // Runs on the poller thread. The null check comes before the lock because a null list
        // cannot be synchronized on. Holding the list's own monitor keeps the size read and the
        // last-element read consistent while the runner appends. An empty list produces no render
        // task.
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0 && !outputLines.get(outputLines.size() - 1).equals(StringUtil.get("", ""))) {
                runOutputTask(outputLines);
            }
        }
    }

    /**
     * Observer of viewModel.getPairingResult(). It stores the outcome under paired_key in
     * pairPrefs so a later launch can read it, and on failure it also resets the pair button text.
     * Like onAdbConnectionChanged, it needs a non-null value.
     */
    public final void onPairResult(Boolean isPaired) {
        Log.d(StringUtil.get("", ""), String.valueOf(isPaired));
        if (isPaired) {
            pairPrefs.putBoolean(getString(R.string.paired_key), true);
            updateConnectionUi(true);
            Toast.makeText(ResoChangerActivity.this, getString(R.string.pairing_successful), Toast.LENGTH_SHORT).show();
        } else {
            updateConnectionUi(false);
            pairButton.setText(StringUtil.get("", ""));
            pairPrefs.putBoolean(getString(R.string.paired_key), false);
            Toast.makeText(ResoChangerActivity.this, getString(R.string.pairing_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * super.onBackPressed() finishes the activity, and MainActivity is started explicitly with
     * extraData, so Back always lands on the main screen rather than on whatever came before.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ResoChangerActivity.this, MainActivity.class).putExtra(EXTRA_INITIAL_COMMAND, extraData));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 8.0 (API 26) the screen is locked to portrait; newer versions keep the
        // orientation the manifest or theme declares.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_reso_changer);
        // Obtained from ViewModelProvider so the same AdbViewModel survives configuration changes.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);
        if (getIntent().getExtras() != null) {
            extraData = getIntent().getExtras().getString(ResoChangerActivity.EXTRA_INITIAL_COMMAND);
        }

        // The stores must exist before setupViews, updateConnectionUi and the AdManager use them.
        resoPrefs = new GfxApplier(this, StringUtil.get("", ""));
        adbPrefs = new GfxApplier(this, "");
        pairPrefs = new GfxApplier(ResoChangerActivity.this, StringUtil.get("", ""));
        // Billing is set up first because AdManager gets adbSession, and the donation check runs
        // only when an adbPrefs boolean is true (true if unset) and adbPrefs.isReady() is false.
        adbSession = new AppUtils().initBilling(this, adbPrefs);
        if (!adbSession.isInitialized()) adbSession.initialize();
        if (adbPrefs.getBoolean(StringUtil.get("", ""), true) && !adbPrefs.isReady()) {
            AppUtils.checkDonationStatus(this, adbSession);
        }
        adManager = new AdManager(this, adbPrefs, resoPrefs, StringUtil.get("", ""), adbSession);
        adManager.loadInterstitial(ResoChangerActivity.this);
        bannerAd = adManager.loadBanner("", (RelativeLayout) findViewById(R.id.adViewContainer), true);

        // These three views are bound here rather than in setupViews, and before the branch below,
        // which writes to statusText.
        outputScrollView = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);
        statusText = findViewById(R.id.statusPired);
        setupViews();

        // Shizuku path: the runner shares outputLines with this activity, and the connection state
        // comes from Shizuku permission, not from viewModel.
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList<>());
            }

            resoApplier = new AdbCommandRunner(ResoChangerActivity.this, viewModel, StringUtil.get("", ""), outputLines);

            // Registered before any requestPermission call so the answer reaches
            // onShizukuPermissionResult.
            Shizuku.addRequestPermissionResultListener(shizukuListener);

            // Three cases. With permission already granted, the screen is marked connected at
            // once. If Shizuku says to show a rationale, only a toast appears. Otherwise a dialog
            // offers to request permission.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                adbPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
                adbPrefs.putBoolean(StringUtil.get("", ""), true);
                statusText.setText(StringUtil.get("", ""));
                adbConnected = true;
                updateConnectionUi(true);
                AppUtils.setConnectionMode(ResoChangerActivity.this, 1);
                Toast.makeText(ResoChangerActivity.this, getString(R.string.connected_to_adb) + StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
            } else if (Shizuku.shouldShowRequestPermissionRationale()) {
                updateConnectionUi(false);
                adbConnected = false;
                Toast.makeText(ResoChangerActivity.this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
            } else {
                updateConnectionUi(false);
                adbConnected = false;
                final AlertDialog.Builder builder = new AlertDialog.Builder(ResoChangerActivity.this);
                builder.setTitle(StringUtil.get("", ""));
                builder.setMessage(getString(R.string.shizuku_access_denied_message)).setPositiveButton(getString(R.string.request_permission), (dialog, which) -> {
                    // Request code 1 matches the only code that onShizukuPermissionResult acts on
                    // when permission is granted.
                    Shizuku.requestPermission(1);
                }).setNegativeButton(getString(R.string.quit), (dialog, which) -> dismissQuit(dialog, which)).show();
            }
            Log.d(StringUtil.get("", ""), adbPrefs.getString(StringUtil.get("", ""), getString(R.string.shizuku_unavailable_message)));
        } else {
            // Non-Shizuku path: the runner gets no list, so output reaches the screen only through
            // viewModel.getOutput() and onOutputUpdate, and observeViewModel is called only here.
            resoApplier = new AdbCommandRunner(ResoChangerActivity.this, viewModel, StringUtil.get("", ""), null);
            statusText.setText(StringUtil.get("", ""));
            observeViewModel();
            pairButton.setText(StringUtil.get("", ""));
            // Writing false to this adbPrefs boolean keeps updateConnectionUi from starting the
            // poller and sends the confirm handlers to viewModel.clearOutput().
            adbPrefs.putBoolean(StringUtil.get("", ""), false);
            adbPrefs.putString(StringUtil.get("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.get("", ""), adbPrefs.getString(StringUtil.get("", ""), getString(R.string.shizuku_unavailable_message)));
        }
    }

    @Override
    public void onDestroy() {
        // Each resource is checked for null because onCreate may not have reached it. shutdown()
        // stops future polls but lets a running one finish.
        if (adbSession != null) adbSession.release();
        if (bannerAd != null) { bannerAd.destroy(); }
        if (outputPoller != null) { outputPoller.shutdown(); }
        super.onDestroy();
        // The listener is removed on every destroy, including on the non-Shizuku path where it was
        // never added.
        Shizuku.removeRequestPermissionResultListener(shizukuListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check runs on every resume, not only at creation.
        AppUtils.checkNetworkAvailable(this);
    }

    /**
     * Handler for the bottom bar's back action; it carries extraData to MainActivity, like
     * onBackPressed.
     */
    public final void openMainActivity(View view) {
        startActivity(new Intent(ResoChangerActivity.this, MainActivity.class).putExtra(EXTRA_INITIAL_COMMAND, extraData));
        finish();
    }

    /**
     * Lists five resolution labels with the saved index from resoPrefs checked, 0 if unset.
     * Picking one calls onResolutionSelected with the same array, so the index and the label stay
     * in step.
     */
    public void showDisplayResolusi(View view) {
        final String[] displayResos = {StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", "")};
        final AlertDialog.Builder builder = new AlertDialog.Builder(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        builder.setSingleChoiceItems(displayResos, resoPrefs.getInt(StringUtil.get("", ""), 0), (dialog, which) -> onResolutionSelected(displayResos, dialog, which)).setNegativeButton(getString(R.string.close), (dialog, which) -> dismissDialog(dialog, which));
        Dialog dialog = builder.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showPersenResolusi(View view) {
        // performClick toggles the switch, which fires its change listener, so this behaves
        // exactly like tapping the switch.
        findViewById(R.id.PresenReolusi).performClick();
    }

    /**
     * OK handler of the result dialog in onOutputUpdate; it closes the dialog and then shows the
     * interstitial.
     */
    public final void onOutputDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    /**
     * Receives the whole output text from viewModel, not a delta, so the view is replaced and
     * scrolled to the end. A completion needs the marker, a live progressDialog and a non-empty
     * pendingMessage. progressDialog is then set to null, so one operation produces at most one
     * result dialog or toast.
     */
    public final void onOutputUpdate(String text) {
        Log.d(StringUtil.get("", ""), text);
        outputText.setText(text);
        outputScrollView.fullScroll(ScrollView.FOCUS_DOWN);

        if (text.contains(StringUtil.get("", "")) && progressDialog != null && !pendingMessage.isEmpty()) {
            refreshDisplayInfo();
            progressDialog.dismiss();
            progressDialog = null;
            // If either outcome marker is present, a dialog combines pendingMessage with the
            // chosen status; otherwise a toast is shown and the interstitial runs at once.
            if (text.contains(StringUtil.get("", "")) || text.contains(StringUtil.get("", ""))) {
                String status;
                if (text.contains(StringUtil.get("", ""))) {
                    status = StringUtil.get("", "");
                } else {
                    status = StringUtil.get("", "");
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
                builder.setTitle(getString(R.string.information));
                builder.setMessage(pendingMessage + StringUtil.get("", "") + status);
                builder.setPositiveButton(StringUtil.get("", ""), (dialog1, which1) -> onOutputDialogOk(dialog1, which1));
                Dialog dialog1 = builder.show();
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                dialog1.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(ResoChangerActivity.this, pendingMessage + StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            }

        } else if (text.contains(StringUtil.get("", "")) || text.contains(StringUtil.get("", ""))) {
            // Output holding either of these markers without a completion just closes a progress
            // dialog that is still showing, and leaves it set so no result message is given.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * which indexes displayResos, which has five entries, and the same index is saved so the
     * dialog reopens on it. Each label branch fills the three fields and saves the three strings;
     * a label matching no branch changes only the saved index and description.
     */
    public final void onResolutionSelected(String[] displayResos, DialogInterface dialog, int which) {
        resoPrefs.putInt(StringUtil.get("", ""), which);
        resoPrefs.putString(StringUtil.get("", ""), displayResos[which]);
        displayResoDesc.setText(displayResos[which]);
        String selected = displayResos[which];
        if (selected.equals(StringUtil.get("", ""))) {
            // Falls back to the device's own display metrics
            resoHeightInput.setText(String.valueOf(displayMetrics.heightPixels));
            resoWidthInput.setText(String.valueOf(displayMetrics.widthPixels));
            customDpiInput.setText(String.valueOf(defaultDpi));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(displayMetrics.heightPixels));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(displayMetrics.widthPixels));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(defaultDpi));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoHeightInput.setText(StringUtil.get("", ""));
            resoWidthInput.setText(StringUtil.get("", ""));
            customDpiInput.setText(StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoHeightInput.setText(StringUtil.get("", ""));
            resoWidthInput.setText(StringUtil.get("", ""));
            customDpiInput.setText(StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoHeightInput.setText(StringUtil.get("", ""));
            resoWidthInput.setText(StringUtil.get("", ""));
            customDpiInput.setText(StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoHeightInput.setText(StringUtil.get("", ""));
            resoWidthInput.setText(StringUtil.get("", ""));
            customDpiInput.setText(StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        }

        Toast.makeText(ResoChangerActivity.this, StringUtil.get("", "") + displayResos[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * OK handler of the result dialog built in appendOutput; it closes the dialog and then shows
     * the interstitial.
     */
    public final void onPairingDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        adManager.showInterstitialAd(false, true);
    }

    /**
     * Runs on the main thread, posted by collectOutput. Each line except those equal to the skip
     * marker is added with a newline. For example, lines a, marker, b give "a\nb\n". The
     * completion handling then matches onOutputUpdate.
     */
    public final void appendOutput(List outputLines, StringBuilder outputBuilder) {
        for (int i = 0; i < outputLines.size(); i++) {
            if (!outputLines.get(i).equals(StringUtil.get("", "")))
                outputBuilder.append(outputLines.get(i) + "\n");
        }
        String currentOutput = outputBuilder.toString();
        outputText.setText(currentOutput);
        outputScrollView.fullScroll(ScrollView.FOCUS_DOWN);

        if (currentOutput.contains(StringUtil.get("", "")) && progressDialog != null && !pendingMessage.isEmpty()) {
            progressDialog.dismiss();
            progressDialog = null;
            refreshDisplayInfo();

            // The status choice and the dialog or toast follow the same rules as in
            // onOutputUpdate.
            if (currentOutput.contains(StringUtil.get("", "")) || currentOutput.contains(StringUtil.get("", ""))) {
                String status;
                if (currentOutput.contains(StringUtil.get("", ""))) {
                    status = StringUtil.get("", "");
                } else {
                    status = StringUtil.get("", "");
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle));
                builder.setTitle(getString(R.string.information));
                builder.setMessage(pendingMessage + StringUtil.get("", "") + status);
                builder.setPositiveButton(StringUtil.get("", ""), (dialog, which) -> onPairingDialogOk(dialog, which));
                Dialog dialog = builder.show();
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(ResoChangerActivity.this, pendingMessage + StringUtil.get("", ""), Toast.LENGTH_SHORT).show();
                adManager.showInterstitialAd(false, true);
            }

        } else if (currentOutput.contains(StringUtil.get("", "")) || currentOutput.contains(StringUtil.get("", ""))) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Runs on the executor made by runOutputTask. The builder is new on every call, so each render
     * rebuilds the full text from the list. Views may only be touched on the main thread, so the
     * work is posted to the main looper, and the executor then shuts itself down while the posted
     * task runs later.
     */
    public final void collectOutput(List outputLines, ExecutorService executor) {
        StringBuilder outputBuilder = new StringBuilder();
        new Handler(Looper.getMainLooper()).post(() -> appendOutput(outputLines, outputBuilder));

        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Reads the current display metrics and shows height, width, diagonal size and default DPI.
     * The diagonal in inches is sqrt((width/xdpi)^2 + (height/ydpi)^2). For example, 1080 by 2400
     * at 400 dpi on both axes gives sqrt(2.7^2 + 6.0^2) = sqrt(43.29), about 6.58.
     */
    public final void refreshDisplayInfo() {
        DecimalFormat precision = new DecimalFormat(StringUtil.get("", ""));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double screenSize = Math.sqrt(Math.pow((float) displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math.pow((float) displayMetrics.heightPixels / displayMetrics.ydpi, 2));
        defaultDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * displayMetrics.density);

        StringBuilder builder = new StringBuilder()
                .append(StringUtil.get("", "") + displayMetrics.heightPixels + StringUtil.get("", "") + displayMetrics.widthPixels + StringUtil.get("", ""))
                .append(StringUtil.get("", "") + precision.format(screenSize) + StringUtil.get("", ""))
                .append(StringUtil.get("", "") + defaultDpi + StringUtil.get("", ""));
        defaultResoText.setText(builder);
        // The first branch both shows and saves the device values, the second only shows them, and
        // the third restores the saved strings. When no condition holds, the fields keep whatever
        // they already contain.
        if (resoPrefs.getInt(StringUtil.get("", ""), 0) == 0 && resoPrefs.getBoolean(StringUtil.get("", ""), false) || resoPrefs.getInt(StringUtil.get("", ""), 0) == 0) {
            resoHeightInput.setText(String.valueOf(displayMetrics.heightPixels));
            resoWidthInput.setText(String.valueOf(displayMetrics.widthPixels));
            customDpiInput.setText(String.valueOf(defaultDpi));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(displayMetrics.heightPixels));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(displayMetrics.widthPixels));
            resoPrefs.putString(StringUtil.get("", ""), String.valueOf(defaultDpi));
        } else if (resoPrefs.getBoolean(StringUtil.get("", ""), false)) {
            resoHeightInput.setText(String.valueOf(displayMetrics.heightPixels));
            resoWidthInput.setText(String.valueOf(displayMetrics.widthPixels));
            customDpiInput.setText(String.valueOf(defaultDpi));
        } else if (resoPrefs.getInt(StringUtil.get("", ""), 0) != 0) {
            resoHeightInput.setText(resoPrefs.getString(StringUtil.get("", ""), ""));
            resoWidthInput.setText(resoPrefs.getString(StringUtil.get("", ""), ""));
            customDpiInput.setText(resoPrefs.getString(StringUtil.get("", ""), ""));
        }
    }

    /**
     * which indexes presenReso, which has seven entries. The index, the label and a true boolean
     * are saved, then one command string is stored for the chosen label; that string is what
     * onApplyConfirmed sends with runCommand.
     */
    public final void onPresetSelected(String[] presenReso, DialogInterface dialog, int which) {
        resoPrefs.putInt(StringUtil.get("", ""), which);
        resoPrefs.putString(StringUtil.get("", ""), presenReso[which]);
        resoPrefs.putBoolean(StringUtil.get("", ""), true);
        presenResoDesc.setText(presenReso[which]);
        String selected = presenReso[which];
        if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        } else if (selected.equals(StringUtil.get("", ""))) {
            resoPrefs.putString(StringUtil.get("", ""), StringUtil.get("", ""));
        }

        Toast.makeText(ResoChangerActivity.this, StringUtil.get("", "") + getString(R.string.resolution) + StringUtil.get("", "") + presenReso[which], Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Close handler of the preset dialog. setChecked(false) fires the switch listener again with
     * false, which runs the deactivate branch of onPresenToggled as well.
     */
    public final void onPresenCancelled(Switch presen, DialogInterface dialog, int which) {
        resoPrefs.putBoolean(StringUtil.get("", ""), false);
        presen.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Switching on opens the preset list with the saved index checked, or index 3 if none is
     * saved; saving happens only when an item is picked. Switching off writes false, shows the
     * deactivated label and stores that label as the description.
     */
    public final void onPresenToggled(Switch presen, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            final String[] presenReso = {StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", ""), StringUtil.get("", "")};
            final AlertDialog.Builder builder = new AlertDialog.Builder(ResoChangerActivity.this, R.style.AlertDialogMatrialStyle);
            builder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
            builder.setSingleChoiceItems(presenReso, resoPrefs.getInt(StringUtil.get("", ""), 3), (dialog, which) -> onPresetSelected(presenReso, dialog, which)).setNegativeButton(getString(R.string.close), (dialog, which) -> onPresenCancelled(presen, dialog, which));
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            resoPrefs.putBoolean(StringUtil.get("", ""), false);
            presenResoDesc.setText(getString(R.string.deactivated));
            resoPrefs.putString(StringUtil.get("", ""), getString(R.string.deactivated));
            Toast.makeText(ResoChangerActivity.this, StringUtil.get("", "") + getString(R.string.resolution) + " " + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }
}
