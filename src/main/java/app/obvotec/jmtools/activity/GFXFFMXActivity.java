/*
 * Lets the user choose graphics options, which are saved in GfxApplier stores, and then install,
 * check or uninstall through an AdbCommandRunner over one of two output channels. onCreate picks
 * the channel. If the Shizuku binder answers and StoragePermissions.isAndroid11OrLater() returns
 * true, the runner writes into the synchronized list outputLines, and a 250 ms poller re-renders
 * that list on the main thread. Otherwise the runner gets no list, and output arrives through
 * AdbViewModel LiveData handled by onOutputLine. Both render paths look for marker strings to
 * close the progress dialog opened by an action button and to report a result labelled with
 * messagePrefix. The connected flag gates the install, check, uninstall and pair actions.
 */
package app.obvotec.jmtools.activity;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class GFXFFMXActivity extends BaseActivity {
    /**
     * Main store for the chosen graphics options. setupViews, the option dialogs and the optimize
     * popup read and write it.
     */
    public GfxApplier prefs;
    public AdbViewModel viewModel;
    /**
     * Billing processor built by AppUtils.initBilling in onCreate and released in onDestroy.
     */
    public BillingProcessor adHelper;
    public AdManager adLoader;
    public MaxAdView bannerAd;
    /**
     * Created by each action button just before a command runs. The render paths dismiss it when
     * output shows a marker. Null means no command is waiting for its result dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Raw list shared by reference with commandRunner, the poller and the collector tasks. It
     * stays null on the ViewModel path, so checkOutputComplete does nothing there. The action
     * buttons clear it in place, so the runner keeps writing into the same instance it was given.
     */
    public List outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;
    /**
     * Label put in front of the result message. Each action sets it, and the completion branch in
     * both render paths runs only when it is not empty.
     */
    public String messagePrefix = "";
    /**
     * Argument passed to install, check and the positive uninstall button. No method here
     * reassigns it.
     */
    public String commandText = StringUtil.decode("", ""); // default
    public MaterialTextView outputText;
    public ScrollView outputScroll;
    public GfxApplier tempPrefs;
    /**
     * Holds connection status and flags, and is also handed to the billing and ad setup in
     * onCreate.
     */
    public GfxApplier shizukuPrefs;
    /**
     * Set true only after a Shizuku grant or a true connection state from the ViewModel. Install,
     * check, uninstall and pair branch on it.
     */
    public boolean connected = false;
    /**
     * Intent extra key. Its value is read in onCreate and forwarded to MainActivity or
     * ADBShellActivity, so it survives navigation away from this screen.
     */
    public static final String EXTRA_KEY = StringUtil.decode("", "");
    public String extraValue;
    /**
     * Left null until showLayoutGrafikOptimize binds these from the popup view. The option dialogs
     * write into them, so they need that popup to have been inflated at least once.
     */
    public TextView resolutionDesc;
    public TextView fpsDesc;
    public TextView renderingDesc;
    public TextView typeRenderDesc;
    public TextView gamingPerformDesc;
    public TextView statusText;
    public Button pairButton;
    /**
     * Built on either branch of onCreate: with outputLines on the Shizuku path, or with null on
     * the ViewModel path.
     */
    public AdbCommandRunner commandRunner;
    /**
     * Held in a final field so that one object reference is passed to both
     * addRequestPermissionResultListener and removeRequestPermissionResultListener.
     */
    public final Shizuku.OnRequestPermissionResultListener permissionListener = this::onShizukuPermissionResult;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters here: layout, stores, billing, ads, views, then the channel choice,
        // because later steps read fields set by earlier ones.
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait. Newer versions keep the manifest or
        // system default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gfx_ffmx);
        // ViewModelProvider scopes AdbViewModel to this activity, so the same instance comes back
        // after a configuration change.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is kept only to be passed back out when this screen navigates away.
            extraValue = getIntent().getExtras().getString(EXTRA_KEY);
        }
        prefs = new GfxApplier(this, StringUtil.decode("", ""));
        shizukuPrefs = new GfxApplier(this, "");
        tempPrefs = new  GfxApplier(this, StringUtil.decode("", ""));
        // initialize runs only when the processor reports it is not yet initialized, so a ready
        // processor is not initialized twice.
        adHelper = new AppUtils().initBilling(this, shizukuPrefs);
        if (!adHelper.isInitialized()) {
            adHelper.initialize();
        }
        // The stored flag defaults to true when missing. The donation check runs only when the
        // flag is set and the store reports it is not ready.
        if(shizukuPrefs.getBoolean(StringUtil.decode("", ""), true)){
            if (!shizukuPrefs.isReady()) {
                AppUtils.checkDonationStatus(this, adHelper);
            }
        }

        // The interstitial is preloaded here so result dialogs can call showInterstitialAd later.
        // The banner view is kept for destroy in onDestroy.
        adLoader = new AdManager(this, shizukuPrefs, prefs, StringUtil.decode("", ""), adHelper);
        adLoader.loadInterstitial(this);
        bannerAd = adLoader.loadBanner("", findViewById(R.id.adViewContainer), true);
        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);
        statusText = findViewById(R.id.statusPired);

        // Must run before the channel choice below, because that code calls pairButton.setText and
        // setConnectedUi, which use views bound here.
        setupViews();

        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            // The list must exist before the runner is constructed, because the runner receives
            // this reference.
            if(outputLines == null){
                outputLines = Collections.synchronizedList(new ArrayList());
            }
            commandRunner = new AdbCommandRunner(GFXFFMXActivity.this, viewModel, StringUtil.decode("", ""), outputLines);
            // Registered before any requestPermission call, so the grant or denial reaches
            // onShizukuPermissionResult.
            Shizuku.addRequestPermissionResultListener(permissionListener);
            // Already granted: the status is stored, the screen is marked connected, and
            // setConnectedUi may start the output poller.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                shizukuPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                shizukuPrefs.putBoolean(StringUtil.decode("", ""), true);
                statusText.setText(StringUtil.decode("", ""));
                connected = true;
                setConnectedUi(connected);
                // Mode 1 is also what onShizukuPermissionResult sets on a later grant, so both
                // grant paths leave the same state.
                AppUtils.setConnectionMode(this, 1);
                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            } else {
                // In the rationale case Shizuku reports, only a toast is shown and no request is
                // made. Otherwise a dialog offers requestPermission with request code 1, the only
                // code the result handler acts on.
                if (Shizuku.shouldShowRequestPermissionRationale()) {
                    setConnectedUi(false);
                    connected = false;
                    Toast.makeText(GFXFFMXActivity.this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
                } else {
                    setConnectedUi(false);
                    connected = false;
                    new AlertDialog.Builder(this)
                            .setTitle(StringUtil.decode("", ""))
                            .setMessage(getString(R.string.shizuku_access_denied_message))
                            .setPositiveButton(getString(R.string.request_permission), (dialog, which) -> {
                                Shizuku.requestPermission(1);
                            }).setNegativeButton(getString(R.string.quit), (dialog, which) -> dialog.dismiss())
                            .show();
                }
            }
            // Logs the status string just stored. The unavailable message is the fallback when the
            // key is missing.
            Log.d(StringUtil.decode("", ""), shizukuPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        } else {
            // Fallback channel. With a null list the poller never renders anything, so output
            // reaches the screen only through the ViewModel observers started next.
            commandRunner = new AdbCommandRunner(GFXFFMXActivity.this, viewModel, StringUtil.decode("", ""), null);
            statusText.setText(StringUtil.decode("", ""));
            // The observers are attached before the status is written to the store, so connection
            // changes are handled from this point on.
            observeViewModel();
            pairButton.setText(StringUtil.decode("", ""));
            shizukuPrefs.putBoolean(StringUtil.decode("", ""), false);
            shizukuPrefs.putString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("", ""), shizukuPrefs.getString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        }
    }

    private void setupViews() {
        // The bottom navigation view must sit in a CoordinatorLayout for this cast, and the
        // behavior attached here controls how it reacts to scrolling.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.navigationTweak).getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationBehavior());
        TextView text = findViewById(R.id.GfxEmail);
        text.setText(getString(R.string.device) + StringUtil.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        TextView text_chip = findViewById(R.id.GfxChip);
        // The chip text comes from a shizukuPrefs string and is empty when the key is missing.
        text_chip.setText(StringUtil.decode("", "") + shizukuPrefs.getString(StringUtil.decode("", ""), ""));
        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(this::onPairClicked);
        findViewById(R.id.navigationBack).setOnClickListener(this::onBackNavClicked);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::showUninstallDialog);
        findViewById(R.id.navigationCheck).setOnClickListener(this::onCheckClicked);
        findViewById(R.id.navigationInstall).setOnClickListener(this::showInstallDialog);
        Switch internetSwitch = findViewById(R.id.InternetStabilize);
        TextView toastDisplay = findViewById(R.id.InternetStabilize_desc);
        // The stored description is shown only when the feature flag is true. Otherwise the text
        // is the deactivated string, whatever description is stored.
        toastDisplay.setText(prefs.getBoolean(StringUtil.decode("", ""), false) ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        internetSwitch.setChecked(prefs.getBoolean(StringUtil.decode("", ""), false));
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // the confirmation dialog.
        internetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onInternetStabilizeToggled(toastDisplay, internetSwitch, buttonView, isChecked));
        Switch batterySwitch = findViewById(R.id.BatteryOptimize);
        TextView batteryToastDisplay = findViewById(R.id.BatteryOptimize_desc);
        batteryToastDisplay.setText(prefs.getBoolean(StringUtil.decode("", ""), false) ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        batterySwitch.setChecked(prefs.getBoolean(StringUtil.decode("", ""), false));
        // Same order as above: restoring the saved battery state must not fire the handler and its
        // toast.
        batterySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBatteryOptimizeToggled(batteryToastDisplay, buttonView, isChecked));
    }

    private void observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so they stop delivering once it
        // is destroyed.
        viewModel.getConnectionState().observe(this, isConnected -> onConnectionChanged(isConnected));

        viewModel.getOutput().observe(this, outputLine -> onOutputLine(outputLine));

        // Started after both observers are attached, so the first connection and output values
        // reach their handlers.
        viewModel.start();
    }

    private void setConnectedUi(boolean isConnected) {
        ProgressBar progres = findViewById(R.id.progress);
        if (isConnected) {
            // The null check keeps repeated connect events from starting a second poller. The
            // stored flag decides whether output is polled at all.
            if (shizukuPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null) {
                // Poll the collected output every 250 ms
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // The first check runs immediately (delay 0), then every 250 ms until onDestroy
                // shuts the executor down.
                outputPoller.scheduleAtFixedRate(() -> {
                        checkOutputComplete();
                    }, 0, 250, TimeUnit.MILLISECONDS);
            }
            // Both branches reset the pair button label, so the button text follows the current
            // connection state.
            pairButton.setText(StringUtil.decode("", ""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progres.setVisibility(View.INVISIBLE);
        } else {
            pairButton.setText(StringUtil.decode("", ""));
            progres.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    private void onShizukuPermissionResult(int requestCode,int grantResult){
        // On a grant, only request code 1, the code used in onCreate's dialog, changes state. A
        // denial marks the screen disconnected whatever the code.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                shizukuPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                shizukuPrefs.putBoolean(StringUtil.decode("", ""), true);
                connected = true;
                // Updated before the status text and toast. On the first grant it may start the
                // poller.
                setConnectedUi(connected);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(StringUtil.decode("", ""));
                Toast.makeText(GFXFFMXActivity.this, getString(R.string.connected_to_adb) + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            connected = false;
            setConnectedUi(connected);
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void startOutputCollector(List<String> lines) {
        // Each call makes its own single-thread executor, which runs one task and then shuts
        // itself down in collectOutputAsync. With the 250 ms poller, that is up to four
        // short-lived executors per second while output is still in progress.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> collectOutputAsync(lines, executor));
    }

    private void checkOutputComplete(){
        // Runs on the poller thread. Locking the list keeps the size check and the read of the
        // last element consistent while the runner may be appending.
        if(outputLines != null) synchronized (outputLines) {
            // Rendering continues only while the list is not empty and its last line is not the
            // end marker. For example, lines a and b render again on each tick, but once the
            // marker is appended last, the ticks stop re-rendering.
            if(outputLines.size() > 0 && !((String)outputLines.get(outputLines.size()-1)).equals(StringUtil.decode("", ""))){
                startOutputCollector(outputLines);
            }
        }
    }

    private void collectOutputAsync(List<String> outputLines, ExecutorService executor) {
        // A fresh builder per pass, so the text is rebuilt from the whole list each time rather
        // than appended to.
        StringBuilder stringBuilder = new StringBuilder();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Views may only be touched on the main thread, so the actual rendering is posted to the
        // main looper.
        mainHandler.post(() -> renderOutputLines(outputLines, stringBuilder));
        // The only task has been submitted, so shutting down lets it finish and then frees the
        // thread.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void renderOutputLines(List<String> outputLines, StringBuilder stringBuilder) {
        for (int i = 0; i < outputLines.size(); i++) {
            // Lines equal to the marker string are left out of the displayed text.
            if (!outputLines.get(i).equals(StringUtil.decode("", ""))) {
                stringBuilder.append(outputLines.get(i) + "\n");
            }
        }

        String data = stringBuilder.toString();
        outputText.setText(data);
        // Keeps the newest output visible after each rebuild.
        outputScroll.fullScroll(View.FOCUS_DOWN);

        // The completion branch runs only while a progress dialog is pending and an action has set
        // messagePrefix.
        if (data.contains(StringUtil.decode("", "")) && progressDialog != null && !messagePrefix.isEmpty()) {
            progressDialog.dismiss();
            // Cleared to null so the next poll, which renders the same text again, does not show
            // the result a second time.
            progressDialog = null;
            // Two marker checks choose between a result dialog and a toast, and the first marker
            // picks the message postfix. Either way the interstitial is shown afterwards.
            if (data.contains(StringUtil.decode("", "")) || 
                data.contains(StringUtil.decode("", ""))) {
                
                String messagePostfix = data.contains(StringUtil.decode("", "")) 
                        ? StringUtil.decode("", "") 
                        : StringUtil.decode("", "");
                
                Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(messagePrefix + StringUtil.decode("", "") + messagePostfix)
                        .setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> {
                            dialog.dismiss();
                            adLoader.showInterstitialAd(false, true);
                        }).show();
                // requireNonNull fails fast if the shown dialog has no window. The transparent
                // background lets the custom style's shape show.
                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(GFXFFMXActivity.this, messagePrefix + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adLoader.showInterstitialAd(false, true);
            }
        } else if (data.contains(StringUtil.decode("", "")) || 
                   data.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles ViewModel connection changes. It keeps connected in sync and updates the pair
     * button, progress indicator and status icon through setConnectedUi.
     */
    private void onConnectionChanged(Boolean isConnected) {
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(isConnected));
        // Auto-unboxes the Boolean, so a null value from the LiveData would throw here.
        connected = isConnected;
        if (isConnected) {
            setConnectedUi(true);
            Toast.makeText(GFXFFMXActivity.this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            setConnectedUi(false);
            Toast.makeText(GFXFFMXActivity.this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used on the ViewModel path. It shows the emitted value as the whole output text rather than
     * appending to earlier values.
     */
    private void onOutputLine(String outputLine) {
        Log.d(StringUtil.decode("", ""), outputLine);
        outputText.setText(outputLine);
        outputScroll.fullScroll(View.FOCUS_DOWN);

        // Same marker logic as renderOutputLines, applied to the single emitted value. A change to
        // one path should be made to the other as well.
        if (outputLine.contains(StringUtil.decode("", "")) && progressDialog != null && !messagePrefix.isEmpty()) {
            progressDialog.dismiss();
            // Nulled so a repeated emission carrying the same marker does not report the result
            // twice.
            progressDialog = null;
            if (outputLine.contains(StringUtil.decode("", "")) || 
                outputLine.contains(StringUtil.decode("", ""))) {
                
                String messagePostfix = outputLine.contains(StringUtil.decode("", "")) 
                        ? StringUtil.decode("", "") 
                        : StringUtil.decode("", "");
                
                Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(messagePrefix + StringUtil.decode("", "") + messagePostfix)
                        .setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> {
                            dialog.dismiss();
                            adLoader.showInterstitialAd(false, true);
                        }).show();
                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(GFXFFMXActivity.this, messagePrefix + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
                adLoader.showInterstitialAd(false, true);
            }
        } else if (outputLine.contains(StringUtil.decode("", "")) || 
                   outputLine.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network availability is checked again each time the screen returns to the foreground.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onDestroy() {
        // Billing, banner and poller are released before super.onDestroy. Shutting the poller down
        // stops further checkOutputComplete ticks.
        if (adHelper != null) {
           adHelper.release();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (outputPoller != null) {
            outputPoller.shutdown();
        }
        super.onDestroy();
        // Removes the same listener object registered in onCreate. This runs on both channels,
        // although registration happened only on the Shizuku path.
        Shizuku.removeRequestPermissionResultListener(permissionListener);
    }

    private void onBackNavClicked(View view) {
        // Returns to MainActivity with the incoming extra and finishes this screen, so it does not
        // stay on the back stack.
        startActivity(new Intent(this,MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then MainActivity is started with the extra, and
        // this screen is finished explicitly.
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }

    private void onPairClicked(View view) {
        // Does nothing while connected. Otherwise it offers to open ADBShellActivity, passing the
        // extra along and finishing this screen.
        if (!connected) {
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.information))
            .setMessage(StringUtil.decode("", ""))
            .setPositiveButton(R.string.yes, (dialog, which) -> {
                startActivity(new Intent(GFXFFMXActivity.this, ADBShellActivity.class).putExtra(EXTRA_KEY, extraValue));
                finish();
                dialog.dismiss();
            }).show();
        }
    }

    private void onInternetStabilizeToggled(TextView toastDisplay, Switch internetSwitch, CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on asks for confirmation first. The three buttons lead to three
        // different stored states.
        if (isChecked) {
            Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                .setTitle(getString(R.string.confirmation))
                .setMessage(StringUtil.decode("", ""))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    // Positive button: the feature flag is true and the second flag false. The
                    // neutral button below sets both to true.
                    prefs.putBoolean(StringUtil.decode("", ""), true);
                    prefs.putBoolean(StringUtil.decode("", ""), false);
                    prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
                    toastDisplay.setText(getString(R.string.activated));
                    Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> {
                    prefs.putBoolean(StringUtil.decode("", ""), true);
                    prefs.putBoolean(StringUtil.decode("", ""), true);
                    prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
                    toastDisplay.setText(getString(R.string.activated));
                    Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    // Unchecking here calls this handler again with isChecked false, which runs
                    // the off branch and stores the deactivated state and text.
                    internetSwitch.setChecked(false);
                    dialog.dismiss();
                })
                .show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            // Off clears both flags set by the positive and neutral choices, so no enabled variant
            // survives.
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            toastDisplay.setText(getString(R.string.deactivated));
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    public void showInternetStabilize(View view) {
        // Finds the switch inside the given view and clicks it, so the toggle goes through the
        // same handler as a direct tap.
        view.findViewById(R.id.InternetStabilize).performClick();
    }

    private void onBatteryOptimizeToggled(TextView toastDisplay, CompoundButton buttonView, boolean isChecked) {
        // No confirmation here, unlike the internet switch. The flag and description are written
        // at once.
        if (isChecked) {
            prefs.putBoolean(StringUtil.decode("", ""), true);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            toastDisplay.setText(getString(R.string.activated));
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            prefs.putBoolean(StringUtil.decode("", ""), false);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            toastDisplay.setText(getString(R.string.deactivated));
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    public void showBatteryOptimize(View view) {
        view.findViewById(R.id.BatteryOptimize).performClick();
    }

    public void showGamingPerform(View view) {
        // Like the other show helpers, this clicks the switch so that switch's own listener
        // handles the change.
        view.findViewById(R.id.GamingPerform).performClick();
    }

    public void showFPS(View view) {
        // The selected label is stored twice: its index for reopening the dialog, and the label
        // text for the description. It is then mapped to a further stored value by an equals
        // chain.
        final String[] fpsOptions = {
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", "")
        };
        Dialog alert = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle)
                .setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(fpsOptions, prefs.getInt(StringUtil.decode("", ""), 0), (dialog, selectedIndex) -> {
                    prefs.putInt(StringUtil.decode("", ""), selectedIndex);
                    prefs.putString(StringUtil.decode("", ""), fpsOptions[selectedIndex]);
                    fpsDesc.setText(fpsOptions[selectedIndex]);
                    
                    String selected = fpsOptions[selectedIndex];
                    // Each branch compares the label to one option and stores a matching value. A
                    // label that matches none leaves that value unchanged.
                    if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    }
                    
                    Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + fpsOptions[selectedIndex], Toast.LENGTH_SHORT).show();
                    // The dialog closes on the first tap, so one pick is the whole interaction.
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showResolusi(View view) {
        // Ten options, handled with the same index, label and mapped-value pattern as showFPS.
        final String[] resolutionOptions = {
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", "")
        };
        Dialog alert = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle)
                .setTitle(getString(R.string.choose) + getString(R.string.resolution))
                .setSingleChoiceItems(resolutionOptions, prefs.getInt(StringUtil.decode("", ""), 0), (dialog, selectedIndex) -> {
                    prefs.putInt(StringUtil.decode("", ""), selectedIndex);
                    prefs.putString(StringUtil.decode("", ""), resolutionOptions[selectedIndex]);
                    resolutionDesc.setText(resolutionOptions[selectedIndex]);
                    
                    String selected = resolutionOptions[selectedIndex];
                    // The equals chain maps each of the ten labels to its own stored value.
                    // Reordering the array keeps the mapping, but changes which saved index points
                    // to which label.
                    if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    }
                    
                    Toast.makeText(GFXFFMXActivity.this, getString(R.string.resolution) + StringUtil.decode("", "") + resolutionOptions[selectedIndex], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showRendering(View view) {
        // Five options, handled with the same pattern as showFPS.
        final String[] renderingOptions = {
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", "")
        };
        Dialog alert = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle)
                .setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(renderingOptions, prefs.getInt(StringUtil.decode("", ""), 0), (dialog, selectedIndex) -> {
                    prefs.putInt(StringUtil.decode("", ""), selectedIndex);
                    prefs.putString(StringUtil.decode("", ""), renderingOptions[selectedIndex]);
                    renderingDesc.setText(renderingOptions[selectedIndex]);
                    
                    String selected = renderingOptions[selectedIndex];
                    if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    }
                    
                    Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + renderingOptions[selectedIndex], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showTypeRender(View view) {
        // Four options, handled with the same pattern as showFPS.
        final String[] typeRenderOptions = {
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", ""),
            StringUtil.decode("", "")
        };
        Dialog alert = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle)
                .setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(typeRenderOptions, prefs.getInt(StringUtil.decode("", ""), 0), (dialog, selectedIndex) -> {
                    prefs.putInt(StringUtil.decode("", ""), selectedIndex);
                    prefs.putString(StringUtil.decode("", ""), typeRenderOptions[selectedIndex]);
                    typeRenderDesc.setText(typeRenderOptions[selectedIndex]);
                    
                    String selected = typeRenderOptions[selectedIndex];
                    if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (selected.equals(StringUtil.decode("", ""))) {
                        prefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    }
                    
                    Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + typeRenderOptions[selectedIndex], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public void showForcePerform(View view) {
        // Nineteen options. Each label string is also its own boolean preference key.
        final String[] forceOptions = {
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
            StringUtil.decode("", "")
        };
        // The checked states are read from the store before the dialog opens, with each option
        // defaulting to unchecked.
        boolean[] checkedOptions = new boolean[forceOptions.length];
        for (int i = 0; i < forceOptions.length; i++) {
            checkedOptions[i] = prefs.getBoolean(forceOptions[i], false);
        }
        Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                .setTitle(StringUtil.decode("", ""))
                .setMultiChoiceItems(forceOptions, checkedOptions, (dialog, which, isChecked) -> prefs.putBoolean(forceOptions[which], isChecked))
                .setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss())
                .show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    private void onGamingPerformToggled(Switch gamingSwitch, CompoundButton buttonView, boolean isChecked) {
        // The switch can only be turned on. The on branch stores the flag and the activated
        // description.
        if (isChecked) {
            prefs.putBoolean(StringUtil.decode("", ""), true);
            prefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            gamingPerformDesc.setText(getString(R.string.activated));
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", "") + getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } else {
            // Re-checking calls this handler again with isChecked true, so the flag and activated
            // text are written again before the toast from this branch.
            gamingSwitch.setChecked(true);
            Toast.makeText(GFXFFMXActivity.this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    public void showLayoutGrafikOptimize(View view) {
        // Binds the description fields that the option dialogs update, taking them from the popup
        // view.
        resolutionDesc = view.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        fpsDesc = view.findViewById(R.id.FPS_desc);
        fpsDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        renderingDesc = view.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        typeRenderDesc = view.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(prefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        gamingPerformDesc = view.findViewById(R.id.GamingPerform_desc);
        // Overwritten two lines later. The text that stays is decided by the stored flag, which
        // defaults to true.
        gamingPerformDesc.setText(prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));
        Switch gamingSwitch = view.findViewById(R.id.GamingPerform);
        gamingPerformDesc.setText(prefs.getBoolean(StringUtil.decode("", ""), true) 
                ? prefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) 
                : getString(R.string.deactivated));
        // The switch defaults to checked when no value is stored. The listener is attached
        // afterwards, so restoring the state does not call the handler.
        gamingSwitch.setChecked(prefs.getBoolean(StringUtil.decode("", ""), true));
        gamingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGamingPerformToggled(gamingSwitch, buttonView, isChecked));
    }

    public void showGrafikOptimize(View view) {
        // The inflater comes from getSystemService with a stored service name. The layout is
        // inflated without a parent because the dialog owns the view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        View dialogView = inflater.inflate(R.layout.popup_grafik_optimize, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setView(dialogView);
        // Views are bound and filled before the dialog is created, so it opens with current
        // values.
        showLayoutGrafikOptimize(dialogView);
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());
        Dialog dialog = builder.create();
        // The animation and background are set on the window before show, and only when the
        // created dialog has a window.
        if(dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    private void showInstallDialog(View view) {
        // Without a connection, only an information dialog is shown and no command runs.
        if (connected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""))
                    .setMessage(getString(R.string.instal_module_info))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                        messagePrefix = StringUtil.decode("", "");
                        // The progress dialog cannot be cancelled, so it stays until a marker in
                        // the output dismisses it.
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(StringUtil.decode("", ""));
                        progressDialog.setMessage(StringUtil.decode("", ""));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Old output is cleared on whichever channel is active, so a marker from
                        // an earlier run cannot close this run's dialog at once.
                        if(shizukuPrefs.getBoolean(StringUtil.decode("",""), false)) {
                            if (outputLines == null) {
                                outputLines = Collections.synchronizedList(new ArrayList());
                            } else {
                                outputLines.clear();
                            }
                            outputText.setText("");
                        } else {
                            viewModel.clearOutput();
                        }
                        // Runs after the reset above, so its output lands in an empty buffer.
                        commandRunner.install(commandText);
                        dialogInterface.dismiss();
                    });
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("", ""))
                    .setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private void onCheckClicked(View view){
        // Runs the check without confirmation. Apart from that, the steps are the same as install.
        if (connected) {
            messagePrefix = StringUtil.decode("", "");
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(StringUtil.decode("", ""));
            progressDialog.setMessage(StringUtil.decode("", ""));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Resets the active channel before the command, like the install button.
            if(shizukuPrefs.getBoolean(StringUtil.decode("",""), false)) {
                if (outputLines == null) {
                    outputLines = Collections.synchronizedList(new ArrayList());
                } else {
                    outputLines.clear();
                }
                outputText.setText("");
            } else {
                viewModel.clearOutput();
            }
            // Called while the progress dialog is showing. The render paths close it when a marker
            // appears.
            commandRunner.check(commandText);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("", ""))
                    .setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private void showUninstallDialog(View view) {
        // Two uninstall variants: the positive button passes commandText, and the neutral button
        // passes a fixed argument. Both reset output first.
        if (connected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            builder.setTitle(getString(R.string.confirmation)).setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(StringUtil.decode("", ""), (dialogInterface, i) -> {
                        messagePrefix = StringUtil.decode("", "");
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(StringUtil.decode("", ""));
                        progressDialog.setMessage(StringUtil.decode("", ""));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // As with install, clearing output first keeps an earlier run's markers
                        // from ending this run.
                        if(shizukuPrefs.getBoolean(StringUtil.decode("",""), false)) {
                            if (outputLines == null) {
                                outputLines = Collections.synchronizedList(new ArrayList());
                            } else {
                            outputLines.clear();
                            }
                            outputText.setText("");
                        } else {
                            viewModel.clearOutput();
                        }
                        commandRunner.uninstall(commandText);
                        dialogInterface.dismiss();
                    }).setNeutralButton(StringUtil.decode("", ""), (dialogInterface, i) -> {
                            messagePrefix = StringUtil.decode("", "");
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setTitle(StringUtil.decode("", ""));
                            progressDialog.setMessage(StringUtil.decode("", ""));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            if(shizukuPrefs.getBoolean(StringUtil.decode("",""), false)) {
                                if (outputLines == null) {
                                    outputLines = Collections.synchronizedList(new ArrayList());
                                } else {
                                outputLines.clear();
                                }
                                outputText.setText("");
                            } else {
                                viewModel.clearOutput();
                            }
                            // Uses its own argument instead of commandText, and sets its own
                            // messagePrefix above.
                            commandRunner.uninstall(StringUtil.decode("", ""));
                            dialogInterface.dismiss();
                    }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
            Dialog dialog = builder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            // Without a connection, only an information dialog is shown, as with install and
            // check.
            Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("", ""))
                    .setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }
}
