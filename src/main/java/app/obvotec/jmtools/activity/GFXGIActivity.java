/*
 * Hosts a graphics-tweak screen that stores picker and switch choices in the tweakPrefs store, and
 * runs module install, check and uninstall commands through an AdbCommandRunner once an ADB
 * channel is connected. onCreate picks one of two connection paths. With the Shizuku binder alive
 * on Android 11 or later, it checks the Shizuku permission, and the runner appends output to the
 * shared outputLines list, which a 250 ms poller hands to runCommands. Otherwise the
 * AdbViewModel's LiveData reports connection changes and single output lines to
 * onAdbConnectionChanged and onOutputLine. Every action sets currentTask and a progress dialog,
 * and both output handlers close that dialog when a marker line appears.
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

import app.gfx.GfxApplier;
import adb.AdbViewModel;
import adb.AdbCommandRunner;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Every field is public, and the click handlers, dialogs, poller thread and output handlers all
 * read and write this state directly.
 */
public class GFXGIActivity extends BaseActivity {

    /**
     * Names the running action for result messages. Each action starter sets it, and the output
     * handlers only react to a completion marker when it is non-empty. The shown code never resets
     * it to empty afterwards.
     */
    public String currentTask = "";

    /**
     * tweakPrefs holds the graphics picker and switch choices. appPrefs holds connection, billing
     * and device values. configPrefs is created in onCreate.
     */
    public GfxApplier tweakPrefs, appPrefs, configPrefs;

    /**
     * Shared by both connection paths. In the non-Shizuku path its LiveData is the only source of
     * connection state and output.
     */
    public AdbViewModel viewModel;
    /**
     * Executes install, check and uninstall. It is built with outputLines in the Shizuku path and
     * with null otherwise.
     */
    public AdbCommandRunner shellRunner;

    /**
     * Raw list wrapped in Collections.synchronizedList, so the wrapper is its own lock, and
     * pollOutput synchronizes on it. The runner appends to it, and each action clears it first so
     * completion markers from an earlier run are not seen again.
     */
    public List outputLines;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;

    /**
     * Billing processor. It is initialized in onCreate and released in onDestroy.
     */
    public BillingProcessor helper;
    /**
     * Loads the interstitial and banner ads. The output handlers show an interstitial after an
     * action completes.
     */
    public AdManager adManager;

    // ── View references ──────────────────────────────────────────────────────
    public ProgressDialog progressDialog;
    /**
     * Holds the output text. The output handlers scroll it to the bottom after each update.
     */
    public ScrollView outputScroll;
    public MaterialTextView outputText;
    /**
     * Assigned in setupViews. setAdbConnectedUi and onAdbConnectionChanged change its text, so
     * setupViews must run before either of them.
     */
    public Button pairButton;
    /**
     * The five *Desc views live in the graphics popup and are only assigned by
     * showLayoutGrafikOptimize. statusText comes from the activity layout.
     */
    public TextView statusText, resolutionDesc, fpsDesc, renderingDesc, typeRenderDesc, gamingPerformDesc;

    /** Whether ADB is currently connected; the module actions require it. */
    public boolean adbConnected = false;
    /**
     * Banner view returned by the ad manager. It is destroyed in onDestroy.
     */
    public MaxAdView adView;
    /**
     * Extra received from the starting intent. It is passed on unchanged to MainActivity or
     * ADBShellActivity, so the value survives navigation between screens.
     */
    public String extraValue;
    /**
     * Argument passed to shellRunner.install, shellRunner.check and the default uninstall choice.
     */
    public String command = StringUtil.decode("", "");

    /**
     * Kept in a field because Shizuku removes listeners by reference. The same instance registered
     * in onCreate must be the one passed to removeRequestPermissionResultListener in onDestroy.
     */
    public final Shizuku.OnRequestPermissionResultListener binderListener =
            (code, grantResult) -> onShizukuPermissionResult(code, grantResult);

    /**
     * Key used both to read extraValue from the incoming intent and to write it into the outgoing
     * intents.
     */
    public static final String EXTRA_KEY = StringUtil.decode("", "");

    /**
     * Builds the screen, prefs, billing and ads, then decides the connection path. setupViews must
     * come before the Shizuku branch because setAdbConnectedUi writes to pairButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait only below API 26. On newer versions the orientation is left to the
        // manifest or the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_gfx_gi);

        // Scoped to this activity, so the same AdbViewModel instance survives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);

        // Extras may be absent when the activity is launched without them. extraValue then stays
        // null, and null is what gets forwarded later.
        if (getIntent().getExtras() != null) extraValue = getIntent().getExtras().getString(EXTRA_KEY);

        tweakPrefs = new GfxApplier(this, StringUtil.decode("", ""));
        appPrefs = new GfxApplier(this, "");

        configPrefs = new GfxApplier(this, StringUtil.decode("", ""));

        // Starts the billing client only when the helper reports it is not yet initialized, so a
        // second initialize call is avoided.
        helper = new AppUtils().initBilling(this, appPrefs);
        if (!helper.isInitialized()) helper.initialize();


        // The flag defaults to true when unset. The donation check only runs while appPrefs is not
        // ready.
        if (appPrefs.getBoolean(StringUtil.decode("", ""), true)) {
            if (!appPrefs.isReady()) AppUtils.checkDonationStatus(this, helper);
        }


        // The interstitial is loaded here so it is ready by the time an action completes and
        // showInterstitialAd is called.
        adManager = new AdManager(this, appPrefs, tweakPrefs, StringUtil.decode("", ""), helper);
        adManager.loadInterstitial(this);

        // The banner goes into adViewContainer. The returned view is kept so onDestroy can destroy
        // it.
        adView = adManager.loadBanner("", findViewById(R.id.adViewContainer), true);


        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);
        statusText = findViewById(R.id.statusPired);

        // Must run before the connection branch below: it assigns pairButton, which
        // setAdbConnectedUi and the non-Shizuku branch write to.
        setupViews();

        // Both conditions are needed for the Shizuku path. If the binder is dead or the OS is
        // older than Android 11, the ViewModel path is used instead.
        if (Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {

            // The list is only created if it is still null, so an existing list (and any lines in
            // it) is reused.
            if (outputLines == null) {
                outputLines = Collections.synchronizedList(new ArrayList());
            }
            // In this path the runner writes into outputLines. That list, not the ViewModel, feeds
            // pollOutput.
            shellRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), outputLines);
            // Registered before any requestPermission call, so the result of the dialog below
            // reaches onShizukuPermissionResult.
            Shizuku.addRequestPermissionResultListener(binderListener);
            // Permission already granted: stores the connection state in appPrefs, sets connection
            // mode 1 and marks the screen connected. setAdbConnectedUi(true) may also start the
            // output poller.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                appPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                appPrefs.putBoolean(StringUtil.decode("", ""), true);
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
                // Otherwise it asks. Request code 1 here is the only code
                // onShizukuPermissionResult acts on when permission is granted.
                new AlertDialog.Builder(this)
                        .setTitle(StringUtil.decode("", ""))
                        .setMessage(getString(R.string.shizuku_access_denied_message))
                        .setPositiveButton(getString(R.string.request_permission), (d, w) -> {
                            Shizuku.requestPermission(1);
                        })
                        .setNegativeButton(getString(R.string.quit), (d, w) -> d.dismiss())
                        .show();
            }
            // Logs the stored status string, falling back to the unavailable message if none was
            // stored.
            Log.d(StringUtil.decode("", ""), appPrefs.getString
                    (StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        } else {

            // No output list is passed, so output arrives only through the ViewModel's LiveData,
            // which observeViewModel wires up next.
            shellRunner = new AdbCommandRunner(this, viewModel, StringUtil.decode("", ""), null);
            statusText.setText(StringUtil.decode("", ""));
            // Starts the ViewModel connection. From here on, onAdbConnectionChanged sets
            // adbConnected.
            observeViewModel();
            pairButton.setText(StringUtil.decode("", ""));
            // Records in appPrefs that this path is in use, along with the unavailable message
            // that is logged below.
            appPrefs.putBoolean(StringUtil.decode("", ""), false);
            appPrefs.putString(StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("", ""), appPrefs.getString
                    (StringUtil.decode("", ""), getString(R.string.shizuku_unavailable_message)));
        }

    }


    /**
     * Releases billing and the banner, and stops scheduling further polls. A poll already running
     * is allowed to finish, because shutdown does not interrupt it.
     */
    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (outputPoller != null) {
            outputPoller.shutdown();
        }
        super.onDestroy();

        // Removed after super.onDestroy. This only matters if a permission result could still
        // arrive while the activity is being destroyed.
        Shizuku.removeRequestPermissionResultListener(binderListener);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rechecks network availability each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.checkNetworkAvailable(this);
    }

    /**
     * findViewById searches v and its descendants (v itself if it carries the id). performClick
     * toggles the switch, so its onCheckedChange listener runs as if the user had tapped it.
     */
    public void showBatteryOptimize(View v) {
        v.findViewById(R.id.BatteryOptimize).performClick();
    }

    /**
     * Single-choice FPS picker. The checked row comes from a stored index that defaults to 0.
     * Picking a row stores its index and label, updates fpsDesc, then maps the label to a second
     * stored value.
     */
    public void showFPS(View v) {
        String[] items = {

                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        Dialog alert = builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(items, tweakPrefs.getInt(StringUtil.decode("", ""), 0),
                        (dialog, which) -> {
                            tweakPrefs.putInt(StringUtil.decode("", ""), which);
                            tweakPrefs.putString(StringUtil.decode("", ""), items[which]);
                            fpsDesc.setText(items[which]);
                            // The if-chain compares the label against each option in turn, and the
                            // first match wins. A label that matches none leaves the mapped value
                            // as it was.
                            String selected = items[which];
                            if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            }
                            // Shows the chosen label. The dialog is then closed, so one tap both
                            // saves and dismisses.
                            Toast.makeText(
                                    this, StringUtil.decode("", "") + items[which], Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> {

                    dialog.dismiss();

                }).show();
        // getWindow is non-null here because the dialog has already been shown. The transparent
        // background lets the styled layout show through.
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Multi-choice list of 19 options. Each option's label doubles as its boolean key in
     * tweakPrefs, so renaming a label orphans its stored value.
     */
    public void showForcePerform(View v) {
        String[] items = {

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
        // Preloads every checkbox from tweakPrefs, defaulting to unchecked. The array must match
        // items in length, or the dialog would mis-index.
        boolean[] selectedItems = new boolean[items.length];
        for (int x = 0; x < items.length; x++) {
            selectedItems[x] = tweakPrefs.getBoolean(items[x], false);
        }

        // The multi-choice listener saves each tick immediately. There is no confirm step, so
        // Close keeps every change made.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        Dialog alert = builder.setTitle(StringUtil.decode("", ""))

                .setMultiChoiceItems(items, selectedItems,
                        (dialog, whichButton, isChecked) ->
                                tweakPrefs.putBoolean(items[whichButton], isChecked))

                .setNegativeButton(getString(R.string.close),
                        (dialog, id) -> dialog.dismiss()).show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Same tap simulation as showBatteryOptimize, aimed at the GamingPerform switch.
     */
    public void showGamingPerform(View v) {
        v.findViewById(R.id.GamingPerform).performClick();
    }

    /**
     * Inflates the graphics popup and binds it through showLayoutGrafikOptimize before showing it.
     * The description fields that showFPS, showRendering, showResolusi and showTypeRender write to
     * are assigned only there, so those pickers rely on this popup having been opened first.
     */
    public void showGrafikOptimize(View view) {

        // Fetches the inflater by its system service name.
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("", ""));
        View layout = inflater.inflate(R.layout.popup_grafik_optimize, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        alertDialog.setView(layout);
        showLayoutGrafikOptimize(layout);

        alertDialog.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());


        // The dialog is created but not yet shown, so the window attributes set below take effect
        // on the first show.
        AlertDialog alert = alertDialog.create();

        // Before show, getWindow may be null, hence the check. The animation is set through the
        // attributes rather than setWindowAnimations.
        if (alert.getWindow() != null) {
            alert.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }
        alert.show();
    }

    /**
     * Tap simulation on the InternetStabilize switch, toggling it and firing its confirmation
     * logic.
     */
    public void showInternetStabilize(View v) {
        v.
                findViewById(R.id.InternetStabilize).
                performClick();
    }

    /**
     * Fills each description from its stored label, with a default when unset. The references kept
     * in the fields let the pickers update these views while the popup is open.
     */
    public void showLayoutGrafikOptimize(View v) {

        resolutionDesc = v.findViewById(R.id.resolusi_desc);
        resolutionDesc.setText(tweakPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        fpsDesc = v.findViewById(R.id.FPS_desc);
        fpsDesc.setText(tweakPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        renderingDesc = v.findViewById(R.id.Renderig_desc);
        renderingDesc.setText(tweakPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        typeRenderDesc = v.findViewById(R.id.TypeRender_desc);
        typeRenderDesc.setText(tweakPrefs.getString(StringUtil.decode("", ""), StringUtil.decode("", "")));

        gamingPerformDesc = v.findViewById(R.id.GamingPerform_desc);
        // This text is overwritten three statements below, which picks between the stored label
        // and deactivated based on the gaming flag.
        gamingPerformDesc.setText(tweakPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)));

        Switch gamingSwitch = v.findViewById(R.id.GamingPerform);
        // The gaming flag defaults to true, so a fresh install shows the stored label (or
        // deactivated if no label is stored yet).
        gamingPerformDesc.setText(tweakPrefs.getBoolean(StringUtil.decode("", ""), true) ?
                tweakPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) :
                getString
                        (R.string.deactivated));
        // The switch is set before its listener is attached, so restoring the saved state does not
        // run the handler.
        gamingSwitch.setChecked(tweakPrefs.getBoolean(StringUtil.decode("", ""), true));
        // Turning the switch on saves the activated flag and label. Turning it off is undone at
        // once: setChecked(true) re-enters this listener with true, which saves activated again
        // and shows a second toast.
        gamingSwitch.setOnCheckedChangeListener((buttonView, isCheecked) -> {

            if (isCheecked) {

                tweakPrefs.putBoolean(StringUtil.decode("", ""), true);
                tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));

                gamingPerformDesc.setText(getString(R.string.activated));
                Toast.makeText(this, StringUtil.decode("", "")
                                + getString(R.string.activated),
                        Toast.LENGTH_SHORT).show();
            } else {
                gamingSwitch.setChecked(true);
                Toast.makeText(this, StringUtil.decode("", ""),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rendering picker with 5 options, following the same pattern as showFPS: store the index and
     * label, update renderingDesc, map the label to a second value, toast, then dismiss.
     */
    public void showRendering(View view) {

        String[] items = {
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", "")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        Dialog alert = builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(items, tweakPrefs.getInt(StringUtil.decode("", ""), 0),
                        (dialog, which) -> {
                            tweakPrefs.putInt(StringUtil.decode("", ""), which);
                            tweakPrefs.putString(StringUtil.decode("", ""), items[which]);
                            // Concatenating with an empty string leaves the label unchanged.
                            renderingDesc.setText("" + items[which]);
                            String selected = items[which];
                            if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            }
                            Toast.makeText(this, StringUtil.decode("", "")
                                    + items[which], Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> {

                    dialog.dismiss();

                }).show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Resolution picker with 10 options. Its title uses the resolution string resource, and the
     * if-chain maps each label to its stored value, with the first match winning.
     */
    public void showResolusi(View view) {
        String[] items = {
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        Dialog alert = builder.setTitle(getString(R.string.choose) + getString(R.string.resolution))
                .setSingleChoiceItems(items, tweakPrefs.getInt(StringUtil.decode("", ""), 0),
                        (dialog, which) -> {
                            tweakPrefs.putInt(StringUtil.decode("", ""), which);
                            tweakPrefs.putString(StringUtil.decode("", ""), items[which]);
                            resolutionDesc.setText("" + items[which]);
                            String selected = items[which];
                            if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            }
                            Toast.makeText(this, getString(R.string.resolution) + StringUtil.decode("", "") +
                                    items[which], Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }).setNegativeButton(getString(R.string.close), (dialog, which) -> {

            dialog.dismiss();

        }).show();
        // requireNonNull documents that the window exists after show. It throws
        // NullPointerException if it does not.
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Render-type picker with 4 options. The trailing comma in the initializer adds no element.
     */
    public void showTypeRender(View v) {
        String[] items = {
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),
                StringUtil.decode("", ""),

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        Dialog alert = builder.setTitle(getString(R.string.choose) + StringUtil.decode("", ""))
                .setSingleChoiceItems(items, tweakPrefs.getInt(StringUtil.decode("", ""), 0),
                        (dialog, which) -> {
                            tweakPrefs.putInt(StringUtil.decode("", ""), which);
                            tweakPrefs.putString(StringUtil.decode("", ""), items[which]);
                            typeRenderDesc.setText("" + items[which]);
                            String selected = items[which];
                            if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            } else if (selected.equals(StringUtil.decode("", ""))) {
                                tweakPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                            }
                            Toast.makeText(
                                    this, StringUtil.decode("", "") + items[which],
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }).setNegativeButton(getString(R.string.close), (dialog, which) -> {

            dialog.dismiss();

        }).show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * The default back handling finishes this screen. The code then opens MainActivity carrying
     * extraValue, so back returns to the main screen rather than whatever was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }


    /**
     * Bound to the navigation back button. It forwards extraValue to MainActivity and finishes
     * this screen.
     */
    private void navigateToMain(View view) {


        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
    }

    // ─── Internal helper

    private void setupViews() {

        // Wires the bottom navigation, the device labels, the pair and action buttons, and the two
        // optimize switches from the activity layout. It runs once, from onCreate.
        final BottomNavigationView navigationView = findViewById(R.id.navigationTweak);
        // Set the behavior to the BottomNavigationView.
        final CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) navigationView.getLayoutParams();
        // The cast above requires the navigation view's parent to be a CoordinatorLayout.
        // Otherwise it throws ClassCastException before the behavior is attached.
        params.setBehavior(new BottomNavigationBehavior());

        // Shows the uppercased Build.BRAND and Build.DEVICE, for example "SAMSUNG A52".
        TextView GfxEmail = findViewById(R.id.GfxEmail);
        GfxEmail.setText(getString(R.string.device) + StringUtil.decode("", "")
                + Build.BRAND.toUpperCase()
                + " " + Build.DEVICE.toUpperCase());

        // Appends a stored appPrefs string, which is empty when unset.
        TextView GfxChip = findViewById(R.id.GfxChip);
        GfxChip.setText(StringUtil.decode("", "")
                + appPrefs.getString(StringUtil.decode("", ""), ""));

        // Pair button → confirmation, then ADBShellActivity
        pairButton = findViewById(R.id.pair);
        // Pairing is only offered while disconnected. See onPairClicked.
        pairButton.setOnClickListener(v -> onPairClicked(v));

        // Navigation back button → MainActivity
        findViewById(R.id.navigationBack).setOnClickListener(v -> navigateToMain(v));

        // Action buttons – require ADB connected
        findViewById(R.id.navigationUninstall).setOnClickListener(v -> showUninstallDialog(v));

        // Check, install and uninstall each test adbConnected themselves and show an information
        // dialog when it is false.
        findViewById(R.id.navigationCheck).setOnClickListener(v -> runModuleCheck(v));

        findViewById(R.id.navigationInstall).setOnClickListener(v -> showInstallDialog(v));

        // ── Optimize switches ────────────────────────────────────────────────
        Switch InternetStabilize = findViewById(R.id.InternetStabilize);
        TextView InternetStabilize_desc = findViewById(R.id.InternetStabilize_desc);
        // The stored label is shown only when the flag is true. Otherwise the text reads
        // deactivated, whatever label is stored.
        InternetStabilize_desc.setText(tweakPrefs.getBoolean(StringUtil.decode("", ""), false) ?
                tweakPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString
                (R.string.deactivated));
        // The checked state is restored before the listener is attached, so loading the screen
        // does not open the confirmation dialog.
        InternetStabilize.setChecked
                (tweakPrefs.getBoolean(StringUtil.decode("", ""), false));
        InternetStabilize.setOnCheckedChangeListener((buttonView, IsCheecked) -> onInternetStabilizeChanged
                (InternetStabilize_desc, InternetStabilize, buttonView, IsCheecked));


        // Same restore-then-listen order as InternetStabilize, but toggling saves immediately,
        // with no confirmation.
        Switch BatteryOptimize = findViewById(R.id.BatteryOptimize);
        TextView BatteryOptimize_desc = findViewById(R.id.BatteryOptimize_desc);
        BatteryOptimize_desc.setText(tweakPrefs.getBoolean(StringUtil.decode("", ""), false) ?
                tweakPrefs.getString(StringUtil.decode("", ""), getString(R.string.deactivated)) : getString
                (R.string.deactivated));
        BatteryOptimize.setChecked(tweakPrefs.getBoolean(StringUtil.decode("", ""), false));
        BatteryOptimize.setOnCheckedChangeListener((buttonView, isChecked) ->
                onBatteryOptimizeChanged
                        (BatteryOptimize_desc, buttonView, isChecked));
    }

    /**
     * While connected, a tap does nothing. While disconnected, it offers to open the ADB shell
     * screen, which also finishes this one.
     */
    private void onPairClicked(View v) {
        if (!adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.information)).setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(R.string.yes, (dialog, which) -> openAdbShell(dialog, which))
                    .show();
        }
    }

    /**
     * Writes the flag and its matching label together, so the description restored in setupViews
     * matches the switch state.
     */
    private void onBatteryOptimizeChanged(TextView batteryOptimizeDesc, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tweakPrefs.putBoolean(StringUtil.decode("", ""), true);
            tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
            batteryOptimizeDesc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("", "")
                            + getString(R.string.activated),
                    Toast.LENGTH_SHORT).show();
        } else {
            tweakPrefs.putBoolean(StringUtil.decode("", ""), false);
            tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            batteryOptimizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("", "") +
                            getString(R.string.deactivated),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turning the switch on does not save anything yet. A dialog offers Yes, an alternate mode, or
     * No. Turning it off clears two flags and saves the deactivated label at once.
     */
    private void onInternetStabilizeChanged(TextView internetStabilizeDesc, Switch internetStabilize,
                                            CompoundButton buttonView, boolean IsCheecked) {
        if (IsCheecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.confirmation))
                    .setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> onActivateConfirmed
                            (internetStabilizeDesc, dialog, which))
                    .setNeutralButton(StringUtil.decode("", ""), (dialog, which) ->
                            onActivateAltConfirmed(internetStabilizeDesc, dialog, which))
                    .setNegativeButton(getString(R.string.no), (dialog, which) ->
                            revertSwitch(internetStabilize, dialog, which))
                    .show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);

        } else {
            // Both the main flag and the alternate-mode flag are cleared, so the next activation
            // starts from a known state.
            tweakPrefs.putBoolean(StringUtil.decode("", ""), false);
            tweakPrefs.putBoolean(StringUtil.decode("", ""), false);
            tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.deactivated));
            internetStabilizeDesc.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("", "")
                            + getString(R.string.deactivated),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yes path: main flag true, alternate flag false.
     */
    private void onActivateConfirmed(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        tweakPrefs.putBoolean(StringUtil.decode("", ""), true);
        tweakPrefs.putBoolean(StringUtil.decode("", ""), false);
        tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "")
                        + getString(R.string.activated),
                Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Alternate path: both flags true. This is the only difference from onActivateConfirmed.
     */
    private void onActivateAltConfirmed(TextView internetStabilizeDesc, DialogInterface dialog, int which) {
        tweakPrefs.putBoolean(StringUtil.decode("", ""), true);
        tweakPrefs.putBoolean(StringUtil.decode("", ""), true);
        tweakPrefs.putString(StringUtil.decode("", ""), getString(R.string.activated));
        internetStabilizeDesc.setText(getString(R.string.activated));
        Toast.makeText(this, StringUtil.decode("", "")
                        + getString(R.string.activated),
                Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Unchecking the switch re-enters onInternetStabilizeChanged with false, which runs the off
     * branch: it saves the deactivated label and shows a toast.
     */
    private void revertSwitch(Switch internetStabilize, DialogInterface dialog, int which) {
        internetStabilize.setChecked(false);
        dialog.dismiss();
    }

    /**
     * While connected, offers two uninstall variants. The positive button passes command, and the
     * neutral button passes a fixed argument. Both set currentTask, open a non-cancelable progress
     * dialog, reset whichever output store is in use, then start the runner.
     */
    private void showUninstallDialog(View v) {
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.confirmation))
                    .setMessage(StringUtil.decode("", ""))
                    .setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> {
                        currentTask = StringUtil.decode("", "");
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(StringUtil.decode("", ""));
                        progressDialog.setMessage(StringUtil.decode("", ""));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // This appPrefs flag picks which output store to reset. In the list path
                        // it clears outputLines and the text view; in the other path it clears the
                        // ViewModel output. A stale completion marker would otherwise dismiss the
                        // new progress dialog at once.
                        if (appPrefs.getBoolean(StringUtil.decode("", ""), false))
                        {
                            if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList());
                            else outputLines.clear();
                            outputText.setText("");
                        }
                        else viewModel.clearOutput();
                        shellRunner.uninstall(command);
                        dialog.dismiss();
                    })
                    .setNeutralButton(StringUtil.decode("", ""), (dialog, which) -> {
                        currentTask = StringUtil.decode("", "");
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(StringUtil.decode("", ""));
                        progressDialog.setMessage(StringUtil.decode("", ""));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        if (appPrefs.getBoolean(StringUtil.decode("", ""), false))
                        {
                            if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList());
                            else outputLines.clear();
                            outputText.setText("");
                        }
                        else viewModel.clearOutput();
                        shellRunner.uninstall(StringUtil.decode("", ""));
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                            dialog.dismiss())
                    .show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.information)).setMessage(StringUtil.decode("", "")
            ).setNegativeButton(getString(R.string.close), (dialog, which) ->
                    dialog.dismiss()).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Starts the check right away, with no confirmation. The progress dialog cannot be cancelled
     * and stays up until an output handler sees a completion or dismissal marker.
     */
    private void runModuleCheck(View v) {
        if (adbConnected) {
            currentTask = StringUtil.decode("", "");
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(StringUtil.decode("", ""));
            progressDialog.setMessage(StringUtil.decode("", ""));
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (appPrefs.getBoolean(StringUtil.decode("", ""), false))
            {
                if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList());
                else outputLines.clear();
                outputText.setText("");
            }
            else viewModel.clearOutput();
            shellRunner.check(command);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.information)).setMessage(StringUtil.decode("", ""))
                    .setNegativeButton(getString(R.string.close), (dialog, which) ->
                            dialog.dismiss()).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);


        }
    }

    /**
     * Asks for confirmation, then follows the same order as the other actions: currentTask,
     * progress dialog, output reset, runner call.
     */
    private void showInstallDialog(View v) {
        if (adbConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.confirmation) + StringUtil.decode("", ""))
                    .setMessage(getString(R.string.instal_module_info))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {

                        currentTask = StringUtil.decode("", "");

                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(StringUtil.decode("", ""));
                        progressDialog.setMessage(StringUtil.decode("", ""));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (appPrefs.getBoolean(StringUtil.decode("", ""), false))
                        {
                            if (outputLines == null) outputLines = Collections.synchronizedList(new ArrayList());
                            else outputLines.clear();
                            outputText.setText("");
                        }
                        else viewModel.clearOutput();
                        shellRunner.install(command);

                        dialog.dismiss();

                    }).show();
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
            Dialog alert = builder.setTitle(getString(R.string.information)).setMessage(StringUtil.decode("", ""))
                    .setNegativeButton(getString(R.string.close), (dialog, which) ->
                            dialog.dismiss()).show();
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    /**
     * Opens the ADB shell screen with extraValue and finishes this one. The dialog is dismissed
     * afterwards.
     */
    private void openAdbShell(DialogInterface d, int w) {
        startActivity(new Intent(this, ADBShellActivity.class).putExtra(EXTRA_KEY, extraValue));
        finish();
        d.dismiss();
    }

    /**
     * A grant is only acted on for request code 1, the code used in onCreate. A denial for any
     * code marks the screen disconnected.
     */
    private void onShizukuPermissionResult(int requestCode, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {

                // Repeats the granted branch of onCreate: it stores the connection state, marks
                // the screen connected, may start the poller and sets connection mode 1.
                appPrefs.putString(StringUtil.decode("", ""), StringUtil.decode("", ""));
                appPrefs.putBoolean(StringUtil.decode("", ""), true);
                adbConnected = true;
                setAdbConnectedUi(true);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(StringUtil.decode("", ""));
                Toast.makeText(this, getString(R.string.connected_to_adb)
                        + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();
            }


        } else {
            adbConnected = false;
            setAdbConnectedUi(false);
            Toast.makeText(this, StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Toggles the pair label, the status icon and the progress spinner. On connect, it starts the
     * output poller when the appPrefs flag is set.
     */
    private void setAdbConnectedUi(boolean connected) {
        ProgressBar progressBar = findViewById(R.id.progress);
        if (connected) {
            // The null check keeps the poller to a single instance across repeated connects. It
            // keeps running after a disconnect, and only onDestroy shuts it down.
            if (appPrefs.getBoolean(StringUtil.decode("", ""), false) && outputPoller == null)
            {
                // Periodically hands the collected output lines to runCommands
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // Starts with no delay and repeats every 250 ms, which is about four polls per
                // second.
                outputPoller.scheduleAtFixedRate(()->pollOutput(),0,250, TimeUnit.MILLISECONDS);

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
     * Runs on the poller thread. It holds the list's own lock while checking, so the runner cannot
     * append between the size check and get. It calls runCommands only when the list is non-empty
     * and its last line differs from a marker line.
     */
    private void pollOutput() {
        if (outputLines != null) synchronized (outputLines) {
            if (outputLines.size() > 0 &&
                    !outputLines.get(outputLines.size() - 1).equals
                            (StringUtil.decode("", "")))
            {
                // Each qualifying poll starts a new runCommands, so while the last line is not the
                // marker, the whole output is rebuilt every 250 ms.
                runCommands(outputLines);
            }
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop with it. They are
     * attached before start, so the first connection and output emissions reach the handlers.
     */
    private void observeViewModel() {
        viewModel.getConnectionState().observe(this, connected -> onAdbConnectionChanged(connected));
        viewModel.getOutput().observe(this, line -> onOutputLine(line));
        viewModel.start();
    }

    /**
     * Unboxes the LiveData Boolean into adbConnected and refreshes the connection UI to match.
     */
    private void onAdbConnectionChanged(Boolean connected) {
        pairButton.setText(StringUtil.decode("", ""));
        Log.d(StringUtil.decode("", ""), String.valueOf(connected));
        adbConnected = connected;
        if (connected) {
            setAdbConnectedUi(true);
            Toast.makeText(this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            setAdbConnectedUi(false);
            Toast.makeText(this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ViewModel path: each line replaces the text view rather than being appended, and the view is
     * scrolled to the bottom.
     */
    private void onOutputLine(String line) {
        Log.d(StringUtil.decode("", ""), line);
        outputText.setText(line);

        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);

        // The completion marker counts only while a progress dialog exists and a task is named.
        // Setting progressDialog to null makes sure only the first completion line shows a result.
        if (line.contains(StringUtil.decode("", "")) && progressDialog
                != null && (!currentTask.isEmpty())) {
            progressDialog.dismiss();
            progressDialog = null;

            // Two error markers are checked. If both appear, the first one picks the error text.
            // The result dialog then shows currentTask followed by that error text, and an
            // interstitial follows when it is closed.
            if (line.contains(StringUtil.decode("", ""))
                    || line.contains(StringUtil.decode("", ""))) {
                String error;
                if (line.contains(StringUtil.decode("", ""))) {
                    error = StringUtil.decode("", "");
                } else
                    error = StringUtil.decode("", "");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                Dialog alert = builder.setTitle(getString(R.string.information)).setMessage(currentTask + StringUtil.decode(
                                "", "") + error).
                        setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> {

                            dialog.dismiss();
                            adManager.showInterstitialAd
                                    (false, true);
                        }).show();
                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);


            } else {
                // Success: a toast naming currentTask, then an interstitial.
                Toast.makeText(this, currentTask + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

                adManager.showInterstitialAd
                        (false, true);
            }
        } else if (line.contains(StringUtil.decode("", ""))
                || line.contains(StringUtil.decode("", ""))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called from the poller thread. The executor thread only posts the work to the main looper,
     * so all view and dialog updates run on the UI thread.
     */
    private void runCommands(final List commands) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            // Rebuilt from scratch on each call. Lines equal to the marker are dropped and the
            // rest are joined with newlines, so [a, marker, b] becomes "a\nb\n".
            StringBuilder output = new StringBuilder();
            new Handler(Looper.getMainLooper()).post(() -> {

                for (int i = 0; i < commands.size(); i++) {
                    if (!commands.get(i).equals
                            (StringUtil.decode("", ""))) {
                        output.append(commands.get(i)).append("\n");
                    }
                }

                outputText.setText(output.toString());

                outputScroll.fullScroll(ScrollView.FOCUS_DOWN);

                // Same completion, error and dismissal rules as onOutputLine, but applied to the
                // whole joined output instead of a single line.
                if (output.toString().contains(StringUtil.decode("", "")) && progressDialog
                        != null && (!currentTask.isEmpty())) {
                    progressDialog.dismiss();
                    progressDialog = null;

                    if (output.toString().contains(StringUtil.decode("", ""))
                            || output.toString().contains(StringUtil.decode("", ""))) {
                        String error;
                        if (output.toString().contains(StringUtil.decode("", ""))) {
                            error = StringUtil.decode("", "");
                        } else
                            error = StringUtil.decode("", "");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
                        Dialog alert = builder.setTitle(getString(R.string.information)).setMessage(currentTask + StringUtil.decode(
                                        "", "") + error).
                                setPositiveButton(StringUtil.decode("", ""), (dialog, which) -> {

                                    dialog.dismiss();
                                    adManager.showInterstitialAd
                                            (false, true);
                                }).show();
                        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                        alert.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);


                    } else {
                        Toast.makeText(this, currentTask + StringUtil.decode("", ""), Toast.LENGTH_SHORT).show();

                        adManager.showInterstitialAd
                                (false, true);
                    }
                } else if (output.toString().contains(StringUtil.decode("", ""))
                        || output.toString().contains(StringUtil.decode("", ""))) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }


            });

            // Runs right after the post, not after the posted work. Shutting down lets this
            // one-task executor's thread exit, so each call leaves no idle thread behind.
            if (!executor.isShutdown()) executor.shutdown();
        });
    }

}
