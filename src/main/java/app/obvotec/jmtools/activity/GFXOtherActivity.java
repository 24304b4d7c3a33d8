/*
 * Runs a game-tuning screen: the user picks a game, sets graphics and system options, and runs
 * install, check or uninstall commands through an AdbCommandRunner. Choices are written to the
 * GfxApplier stores opened in onCreate. onCreate picks one of two output paths. If the Shizuku
 * binder answers on Android 11 or later, the runner writes into the synchronized outputLines list;
 * outputPoller reads it every 250 ms and showOutputResult renders it on the main thread. Otherwise
 * the runner gets no list, and lines arrive through AdbViewModel LiveData into onOutputLine. Both
 * paths close the command's progress dialog once a completion marker appears, and isPaired decides
 * whether the command buttons run anything.
 */
package app.obvotec.jmtools.activity;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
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

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import w3.GameInfo;
import app.gfx.GfxApplier;

public class GFXOtherActivity extends BaseActivity{

    /**
     * Billing session created and initialized in onCreate, handed to AdManager and the donation
     * check, and released in onDestroy.
     */
    public BillingProcessor adSession;
    /**
     * Ad helper built in onCreate; the completion handlers call it to show an interstitial after a
     * command finishes.
     */
    public AdManager adHelper;
    /**
     * Banner view returned by the ad helper; it may be null, so onDestroy checks it before
     * destroying it.
     */
    public MaxAdView bannerAd;
    public ScrollView outputScroll;
    public MaterialTextView outputText;
    /**
     * Runner that executes every install, check and uninstall request. Both branches of onCreate
     * create it, so it exists before any button handler can use it.
     */
    public AdbCommandRunner commandRunner;
    /**
     * The five graphics description views (resolusi_desc, FPS_desc, Renderig_desc,
     * TypeRender_desc, gamingPerform_desc) are assigned only in showLayoutGrafikOptimize. The
     * picker dialogs that write to them depend on that popup having been built first.
     */
    public TextView statusText, game_name_desc, resolusi_desc, FPS_desc, Renderig_desc, TypeRender_desc, gamingPerform_desc;
    /**
     * currentAction stays empty until a command is started. The output handlers treat the
     * completion marker as the end of a command only when it is non-empty, so output seen before
     * any command never closes a dialog or shows the result message.
     */
    public String packageName, currentAction = "";
    /**
     * Progress dialog of the command in flight. The completion branches set it back to null, so
     * the 250 ms poller cannot handle the same finished command twice.
     */
    public ProgressDialog dialog;
    public Button pairButton;
    /**
     * isPaired is true once a connection or Shizuku permission is confirmed, and it gates the
     * command buttons. fromResume comes from the launching intent and selects the preference
     * store, default values and back-navigation target.
     */
    public boolean isPaired = false, fromResume = false;
    /**
     * Output buffer shared between the runner and the poller. It is created lazily as a
     * synchronized list so both threads can touch it, and it stays null on the view-model path.
     */
    public List<String> outputLines = null;
    /** The output poller; one at a time, shut down in onDestroy */
    public ScheduledExecutorService outputPoller;

    /**
     * Intent extra key under which packageName is read here and passed on to every activity this
     * screen starts.
     */
    public static final String EXTRA_PACKAGE = StringUtil.decode("","");
    /**
     * gamePrefs holds the per-game choices and is opened under a name chosen by fromResume.
     * batteryPrefs holds connection status and the billing-related flags read in this class.
     */
    public GfxApplier gamePrefs, batteryPrefs, jmPrefs;
    /**
     * Read from the intent extras. Back navigation matches substrings in it to choose which
     * activity to return to.
     */
    public String game_type;
    public AdbViewModel viewModel;

    /**
     * Kept in a final field so the same listener instance registered in onCreate can be removed in
     * onDestroy.
     */
    public final Shizuku.OnRequestPermissionResultListener binderListener = this::onAdbResult;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O; newer versions keep whatever orientation the
        // manifest and theme give.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gfx_other);
        // ViewModelProvider scopes the AdbViewModel to this activity, so the same instance
        // survives configuration changes.
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);
        // Without extras, packageName and game_type stay null and fromResume stays false.
        if(getIntent().getExtras()!=null){
            packageName = getIntent().getExtras().getString(EXTRA_PACKAGE);
            fromResume = getIntent().getExtras().getBoolean(StringUtil.decode("",""));
            game_type = getIntent().getExtras().getString(StringUtil.decode("",""));
        }
        // The store name depends on fromResume, so a resumed session and a fresh one keep separate
        // per-game settings.
        gamePrefs = new GfxApplier(this, fromResume ? StringUtil.decode("","") : StringUtil.decode("",""));
        batteryPrefs = new GfxApplier(this, "");
        jmPrefs = new GfxApplier(this, StringUtil.decode("",""));

        // The billing processor needs the batteryPrefs store and is initialized only if it is not
        // already.
        adSession = new AppUtils().initBilling(this, batteryPrefs);
        if(!adSession.isInitialized()) adSession.initialize();

        // The donation check runs when the flag is true (true when unset) and batteryPrefs does
        // not report itself ready.
        if (batteryPrefs.getBoolean(StringUtil.decode("",""), true) && !batteryPrefs.isReady()) {
            AppUtils.checkDonationStatus(this, adSession);
        }

        // The ad manager gets both preference stores and the billing session. The interstitial is
        // loaded now so it is ready when a command completes.
        adHelper = new AdManager(this, batteryPrefs, gamePrefs, StringUtil.decode("",""), adSession);
        adHelper.loadInterstitial(this);
        // Loads the banner into the container view; the handle is kept so onDestroy can free it.
        bannerAd = adHelper.loadBanner("", findViewById(R.id.adViewContainer), true);

        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);
        statusText = findViewById(R.id.statusPired);

        // initViews must run before the branch below, because updatePairingState and the fallback
        // branch both use pairButton, which initViews assigns.
        initViews();

        // The Shizuku path needs both a live binder and Android 11 or later; otherwise the
        // activity falls back to the view-model connection.
        if(Shizuku.pingBinder() && StoragePermissions.isAndroid11OrLater()) {
            // An existing list is reused so output already gathered is not dropped.
            if(outputLines==null) outputLines = Collections.synchronizedList(new ArrayList<>());
            // The runner is given the shared list, so its output is read by the poller rather than
            // through LiveData.
            commandRunner = new AdbCommandRunner(this, viewModel, fromResume ? StringUtil.decode("","") : StringUtil.decode("",""), outputLines);

            // Registered before any permission request, so the result of
            // Shizuku.requestPermission(1) reaches onAdbResult.
            Shizuku.addRequestPermissionResultListener(binderListener);

            // With permission already granted, the connection status is stored, the activity is
            // marked paired and connection mode 1 is set without asking the user.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                batteryPrefs.putString(StringUtil.decode("",""), StringUtil.decode("",""));
                batteryPrefs.putBoolean(StringUtil.decode("",""), true);
                statusText.setText(StringUtil.decode("",""));
                isPaired = true;

                // updatePairingState(true) also starts outputPoller when the batteryPrefs flag
                // allows it.
                AppUtils.setConnectionMode(this, 1);
                updatePairingState(true);

                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("",""), Toast.LENGTH_SHORT).show();
            } else if (Shizuku.shouldShowRequestPermissionRationale()) {
                updatePairingState(false);
                isPaired = false;
                Toast.makeText(this, getString(R.string.shizuku_access_denied_message), Toast.LENGTH_SHORT).show();
            } else {
                updatePairingState(false);
                isPaired = false;
                // Offers a request with code 1, which onAdbResult checks before treating a grant
                // as a pairing.
                new AlertDialog.Builder(this)
                        .setTitle(StringUtil.decode("",""))
                        .setMessage(getString(R.string.shizuku_access_denied_message))
                        .setPositiveButton(getString(R.string.request_permission), (d, w) -> Shizuku.requestPermission(1))
                        .setNegativeButton(getString(R.string.quit), (d, w) -> d.dismiss())
                        .show();
            }

            // Logs the stored connection status, falling back to the unavailable message if none
            // is stored.
            Log.d(StringUtil.decode("",""), batteryPrefs.getString(StringUtil.decode("",""),getString(R.string.shizuku_unavailable_message)));

        }else{
            // Fallback path: with no list, the runner's output is expected through the view model,
            // so observeViewModel wires the LiveData observers and starts the connection.
            commandRunner = new AdbCommandRunner(this, viewModel, fromResume ? StringUtil.decode("","") : StringUtil.decode("",""), null);
            statusText.setText(StringUtil.decode("",""));
            observeViewModel();
            pairButton.setText(StringUtil.decode("",""));
            // Records that the Shizuku route is not in use, so the command handlers clear the
            // view-model output instead of outputLines.
            batteryPrefs.putBoolean(StringUtil.decode("",""), false);
            batteryPrefs.putString(StringUtil.decode("",""), getString(R.string.shizuku_unavailable_message));
            Log.d(StringUtil.decode("",""), batteryPrefs.getString(StringUtil.decode("",""),getString(R.string.shizuku_unavailable_message)));

        }
    }

    private void initViews() {
        BottomNavigationView navigation = findViewById(R.id.navigationTweak);
        // The cast requires the navigation bar's parent to be a CoordinatorLayout;
        // BottomNavigationBehavior is attached through its layout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        params.setBehavior(new BottomNavigationBehavior());

        TextView device_name = findViewById(R.id.GfxEmail);
        // Shows the device brand and device name in upper case after the localized label.
        device_name.setText(getString(R.string.device)+StringUtil.decode("","")+ Build.BRAND.toUpperCase()+" "+ Build.DEVICE.toUpperCase());

        TextView mobile_chip = findViewById(R.id.GfxChip);
        mobile_chip.setText(StringUtil.decode("","")+ batteryPrefs.getString(StringUtil.decode("",""), ""));

        game_name_desc = findViewById(R.id.game_name_desc);
        // A resumed session changes the title and uses a different default for the game name.
        if(fromResume){
            TextView TitleOtherGFX = findViewById(R.id.TitleOtherGFX);
            TitleOtherGFX.setText(StringUtil.decode("",""));

            game_name_desc.setText(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("","")));
        }else{
            game_name_desc.setText(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("","")));
        }
        // pairButton is assigned here and used by onCreate and updatePairingState after this
        // method returns.
        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(this::onPairClick);

        findViewById(R.id.navigationBack).setOnClickListener(this::onBackNavigation);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::onUninstallClick);
        findViewById(R.id.navigationCheck).setOnClickListener(this::onCheckClick);
        findViewById(R.id.navigationInstall).setOnClickListener(this::onInstallClick);

        Switch internet_stabilize = findViewById(R.id.InternetStabilize);
        TextView internet_stabilize_desc = findViewById(R.id.InternetStabilize_desc);

        // The stored description is shown only when the flag is true; otherwise the text reads
        // deactivated whatever text is stored.
        internet_stabilize_desc.setText(gamePrefs.getBoolean(StringUtil.decode("",""), false) ?
                gamePrefs.getString(StringUtil.decode("",""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The checked state is restored before the listener is attached, so restoring it does not
        // open the confirmation dialog in onInternetStabilizeChanged.
        internet_stabilize.setChecked(gamePrefs.getBoolean(StringUtil.decode("",""), false));
        internet_stabilize.setOnCheckedChangeListener((compoundButton, b) -> onInternetStabilizeChanged(internet_stabilize_desc, internet_stabilize, compoundButton, b));

        Switch batteryOptimize = findViewById(R.id.BatteryOptimize);
        TextView BatteryOptimize_desc = findViewById(R.id.BatteryOptimize_desc);
        
        // Same rule as the switch above: stored text only when the flag is true.
        BatteryOptimize_desc.setText(gamePrefs.getBoolean(StringUtil.decode("",""), false) ?
                gamePrefs.getString(StringUtil.decode("",""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // Restored before the listener is set, so setup writes nothing to gamePrefs and shows no
        // toast.
        batteryOptimize.setChecked(gamePrefs.getBoolean(StringUtil.decode("",""), false));
        batteryOptimize.setOnCheckedChangeListener((compoundButton, b) -> onBatteryOptimizeChanged(BatteryOptimize_desc, compoundButton, b));
    }

    private void onPairClick(View view) {
        // Tapping the button when already paired does nothing. Otherwise, confirming opens
        // ADBShellActivity with the current package and closes this screen.
        if (!isPaired) {
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.information))
            .setMessage(StringUtil.decode("",""))            
            .setPositiveButton(R.string.yes, (d, w) -> {
                startActivity(new Intent(this, ADBShellActivity.class).putExtra(EXTRA_PACKAGE, packageName));
                finish();
                d.dismiss();
            }).show();
        }
    }

    private void onBackNavigation(View view) {
        // A resumed session returns to the activity matching the first substring that game_type
        // contains, tested in order, or to MainActivity when none matches; two boolean extras are
        // set true for that activity.
        if (fromResume) {
            Intent intent = game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXCSActivity.class)
                    : game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXBActivity.class)
                    : game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXMActivity.class)
                    : new Intent(this, MainActivity.class);

            intent.putExtra(EXTRA_PACKAGE, packageName);
            intent.putExtra(StringUtil.decode("",""), true);
            intent.putExtra(StringUtil.decode("",""), true);
            startActivity(intent);
            // fromResume is cleared before finishing, so this instance no longer reports itself as
            // resumed.
            fromResume = false;
            finish();
        } else {
            // A fresh session always goes back to MainActivity with the package name.
            startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_PACKAGE, packageName));
            finish();
        }
    }

    private void onUninstallClick(View view) {
        // When paired, the confirmation offers two uninstall variants; when not paired, only an
        // information dialog is shown.
        if (isPaired) {
            Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(StringUtil.decode("",""))
                    .setPositiveButton(StringUtil.decode("",""),
                    (d, w) -> {
                // Both variants follow the same order: set currentAction, show a non-cancelable
                // progress dialog, clear old output, then start the runner. Clearing first keeps a
                // completion marker from the previous run from closing the new dialog at once.
                currentAction = StringUtil.decode("","");
                dialog = new ProgressDialog(this);
                dialog.setTitle(StringUtil.decode("",""));
                dialog.setMessage(StringUtil.decode("",""));
                dialog.setCancelable(false);
                dialog.show();
                // The flag picks which output buffer to reset: the shared list the poller reads,
                // or the view model's output.
                if(batteryPrefs.getBoolean(StringUtil.decode("",""), false)){
                    if(outputLines==null) outputLines = Collections.synchronizedList(new ArrayList<>());
                    else outputLines.clear();
                    outputText.setText("");
                }else viewModel.clearOutput();

                // The positive variant uninstalls with the code stored in gamePrefs; its default
                // differs between resumed and fresh sessions.
                String fullCode = gamePrefs.getString(StringUtil.decode("",""), fromResume ? StringUtil.decode("","") : StringUtil.decode("",""));
                commandRunner.uninstall(fullCode);
                d.dismiss();
            })
                    .setNeutralButton(StringUtil.decode("",""), (d, w) -> {
                currentAction = StringUtil.decode("","");
                dialog = new ProgressDialog(this);
                dialog.setTitle(StringUtil.decode("",""));
                dialog.setMessage(StringUtil.decode("",""));
                dialog.setCancelable(false);
                dialog.show();
                if(batteryPrefs.getBoolean(StringUtil.decode("",""), false)){
                    if(outputLines==null) outputLines = Collections.synchronizedList(new ArrayList<>());
                    else outputLines.clear();
                    outputText.setText("");
                }else viewModel.clearOutput();
                // The neutral variant passes a fixed argument instead of the stored code.
                commandRunner.uninstall(StringUtil.decode("",""));
                d.dismiss();
            })
                    .setNegativeButton(getString(R.string.cancel), (d, w) -> d.dismiss())
                    .show();
            // getWindow is read after show(), when the dialog has a window. The transparent
            // background lets the themed layout show its own shape, and the slide animation is
            // applied.
            confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            confirmDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            Dialog infoDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("",""))
                    .setNegativeButton(getString(R.string.close), (d, w) -> d.dismiss())
                    .show();
            infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            infoDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    private void onCheckClick(View view) {
        // Check runs at once without a confirmation step, but it follows the same set-action,
        // progress, clear, run order as uninstall.
        if (isPaired) {
            currentAction = StringUtil.decode("","");
            dialog = new ProgressDialog(this);
            dialog.setTitle(StringUtil.decode("",""));
            dialog.setMessage(StringUtil.decode("",""));
            dialog.setCancelable(false);
            dialog.show();
            if(batteryPrefs.getBoolean(StringUtil.decode("",""), false)){
                if(outputLines==null) outputLines = Collections.synchronizedList(new ArrayList<>());
                else outputLines.clear();
                outputText.setText("");
            }else viewModel.clearOutput();

            // Uses the same stored code and fromResume-dependent default as install and uninstall.
            String fullCode = gamePrefs.getString(StringUtil.decode("",""), fromResume ? StringUtil.decode("","") : StringUtil.decode("",""));
            commandRunner.check(fullCode);
        } else {
            Dialog infoDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("",""))
                    .setNegativeButton(getString(R.string.close), (d, w) -> d.dismiss())
                    .show();
            Window infoWindow = infoDialog.getWindow();
            // requireNonNull makes a missing window fail here with a NullPointerException rather
            // than inside the setter.
            Objects.requireNonNull(infoWindow).setBackgroundDrawableResource(android.R.color.transparent);
            infoDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    public final void onInstallClick(View view){
        // Install asks for a yes or no first; only yes starts the command.
        if (isPaired) {
            Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation)+StringUtil.decode("",""))
                    .setMessage(getString(R.string.instal_module_info))
                    .setNegativeButton(getString(R.string.no), (d, w) -> {
                        d.dismiss();
                    })
                    .setPositiveButton(getString(R.string.yes), (d, w) ->{
                        // Same sequence as the other commands, so the completion handlers can
                        // match the output to this action through currentAction.
                        currentAction = StringUtil.decode("","");
                        dialog = new ProgressDialog(this);
                        dialog.setTitle(StringUtil.decode("",""));
                        dialog.setMessage(StringUtil.decode("",""));
                        dialog.setCancelable(false);
                        dialog.show();
                        if(batteryPrefs.getBoolean(StringUtil.decode("",""), false)){
                            if(outputLines==null) outputLines = Collections.synchronizedList(new ArrayList<>());
                            else outputLines.clear();
                            outputText.setText("");
                        }else viewModel.clearOutput();

                        String fullCode = gamePrefs.getString(StringUtil.decode("",""), fromResume ? StringUtil.decode("","") : StringUtil.decode("",""));
                        commandRunner.install(fullCode);
                        d.dismiss();
                    }).show();
            Window confirmWindow = confirmDialog.getWindow();
            Objects.requireNonNull(confirmWindow).setBackgroundDrawableResource(android.R.color.transparent);
            confirmDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        } else {
            Dialog infoDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.information))
                    .setMessage(StringUtil.decode("",""))
                    .setNegativeButton(getString(R.string.close), (d, w) -> {
                        d.dismiss();
                    })
                    .show();
            infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            infoDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }
    }

    public final void onInternetStabilizeChanged(TextView descView, Switch smartSwitch, CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on asks which mode to use. Yes writes the first flag true and the
        // second false; the neutral button writes both true. Both store the activated text.
        if (isChecked) {
            Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                    .setTitle(getString(R.string.confirmation)).setMessage(StringUtil.decode("",""))
                    .setPositiveButton(getString(R.string.yes),
                    (d, w) -> {
                gamePrefs.putBoolean(StringUtil.decode("",""), true);
                gamePrefs.putBoolean(StringUtil.decode("",""), false);
                gamePrefs.putString(StringUtil.decode("",""), getString(R.string.activated));
                descView.setText(getString(R.string.activated));
                Toast.makeText(this, StringUtil.decode("","")+getString(R.string.activated), Toast.LENGTH_SHORT).show();
                d.dismiss();
            })
                    .setNeutralButton(StringUtil.decode("",""), (d, w) -> {
                gamePrefs.putBoolean(StringUtil.decode("",""), true);
                gamePrefs.putBoolean(StringUtil.decode("",""), true);
                gamePrefs.putString(StringUtil.decode("",""), getString(R.string.activated));
                descView.setText(getString(R.string.activated));
                Toast.makeText(this, StringUtil.decode("","")+getString(R.string.activated), Toast.LENGTH_SHORT).show();
                d.dismiss();
            })
                    .setNegativeButton(getString(R.string.no), (d, w) -> {
                // Unchecking the switch re-enters this method with isChecked false, so the else
                // branch writes both flags false and shows the deactivated toast.
                smartSwitch.setChecked(false);
                d.dismiss();
            })
                    .show();
            confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            confirmDialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
        }else{
            // Turning the switch off needs no confirmation: both flags are cleared and the text is
            // set to deactivated.
            gamePrefs.putBoolean(StringUtil.decode("",""), false);
            gamePrefs.putBoolean(StringUtil.decode("",""), false);
            gamePrefs.putString(StringUtil.decode("",""), getString(R.string.deactivated));
            descView.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("","")+getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    public final void onBatteryOptimizeChanged(TextView descView, CompoundButton buttonView, boolean isChecked) {
        // No confirmation here: each toggle writes the flag and description straight to gamePrefs
        // and updates the label.
        if (isChecked) {
            gamePrefs.putBoolean(StringUtil.decode("",""), true);
            gamePrefs.putString(StringUtil.decode("",""), getString(R.string.activated));
            descView.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("","")+getString(R.string.activated), Toast.LENGTH_SHORT).show();
        }else{
            gamePrefs.putBoolean(StringUtil.decode("",""), false);
            gamePrefs.putString(StringUtil.decode("",""), getString(R.string.deactivated));
            descView.setText(getString(R.string.deactivated));
            Toast.makeText(this, StringUtil.decode("","")+getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePairingState(boolean paired) {
        ProgressBar progressBar = findViewById(R.id.progress);
        if (paired) {
            // The poller starts only when the batteryPrefs flag is set and none is running, so
            // repeated pairing calls never stack several pollers.
            if(batteryPrefs.getBoolean(StringUtil.decode("",""), false) && outputPoller == null) {
                // Refresh the output view from the collected lines every 250 ms
                outputPoller = Executors.newSingleThreadScheduledExecutor();
                // Runs pollOutput on the poller's own thread, first at once and then every 250 ms
                // until onDestroy shuts it down.
                outputPoller.scheduleAtFixedRate(this::pollOutput, 0, 250, TimeUnit.MILLISECONDS);
            }
            pairButton.setText(StringUtil.decode("",""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // When unpaired, the progress indicator is shown and the status icon is switched to
            // the not-connected drawable.
            pairButton.setText(StringUtil.decode("",""));
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    public final void addGame(TextInputEditText gameName, TextInputEditText packageName, DialogInterface dialog, int which) {
        GameInfo pkg = new GameInfo(this);
        // The game is saved only when both fields have text objects; the dialog is dismissed
        // either way.
        if (gameName.getText() != null && packageName.getText() != null) {
            pkg.addGame(this, gameName.getText().toString(), packageName.getText().toString());
        }

        dialog.dismiss();
    }

    public void showResolusi(View view) {
        // The ten labels are shown as the choices. Their positions matter, because the stored
        // index restores the selection the next time the dialog opens.
        final String[] items = {
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("","")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + getString(R.string.resolution));
        // Keys are a fixed prefix joined to a name read from gamePrefs, so every game keeps its
        // own selection; the index defaults to 0.
        int selectedIndex = gamePrefs.getInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), 0);
        builder.setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
            // A pick stores the index, the label and the translated value below under per-game
            // keys.
            gamePrefs.putInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), which);
            gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), items[which]);
            // resolusi_desc must already be set by showLayoutGrafikOptimize.
            resolusi_desc.setText(items[which]);
            String selected = items[which];
            // The chain maps the chosen label to the value stored under another per-game key. A
            // label that matches no branch leaves that key as it was.
            if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            }
            Toast.makeText(this, getString(R.string.resolution)+StringUtil.decode("","")+items[which], Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        // Close only dismisses; choices are already saved when an item is tapped.
        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeResolusiDialog);

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeResolusiDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showFPS(View view) {
        // Four choices, handled like the resolution picker: index, label and mapped value are
        // stored per game.
        final String[] items = {
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("","")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("",""));
        int selectedIndex = gamePrefs.getInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), 0);
        // FPS_desc must already have been assigned by showLayoutGrafikOptimize before this
        // callback runs.
        builder.setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
            gamePrefs.putInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), which);
            gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), items[which]);
            FPS_desc.setText(items[which]);
            String selected = items[which];
            if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            }
            Toast.makeText(this, StringUtil.decode("","")+items[which], Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeFpsDialog);

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeFpsDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showRendering(View view) {
        // Five rendering choices, stored per game the same way as the other pickers.
        final String[] items = {
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("","")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("",""));
        int selectedIndex = gamePrefs.getInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), 0);
        builder.setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
            gamePrefs.putInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), which);
            gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), items[which]);
            Renderig_desc.setText(items[which]);
            String selected = items[which];
            if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            }
            Toast.makeText(this, StringUtil.decode("","")+items[which], Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeRenderingDialog);

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeRenderingDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showTypeRender(View view) {
        // Four render-type choices; the chain below writes the mapped value only when a label
        // matches.
        final String[] items = {
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("","")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setTitle(getString(R.string.choose) + StringUtil.decode("",""));
        int selectedIndex = gamePrefs.getInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), 0);
        builder.setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
            gamePrefs.putInt(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), which);
            gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), items[which]);
            TypeRender_desc.setText(items[which]);
            String selected = items[which];
            if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            } else if (selected.equals(StringUtil.decode("",""))) {
                gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("",""));
            }
            Toast.makeText(this, StringUtil.decode("","")+items[which], Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeTypeRenderDialog);

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeTypeRenderDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showBatteryOptimize(View view) {
        // view.findViewById searches only the clicked view and its children, so the switch must
        // sit inside the view this handler is attached to. performClick toggles it and fires its
        // listener.
        view.findViewById(R.id.BatteryOptimize).performClick();
    }

    public void showInternetStabilize(View view) {
        view.findViewById(R.id.InternetStabilize).performClick();
    }

    public void showForcePerform(View view) {
        // Each of the 19 labels is also its own boolean key in gamePrefs, so the label strings and
        // the stored settings are tied together.
        final String[] items = {
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("",""),
            StringUtil.decode("","")
        };
        // Builds the initial checked state from gamePrefs; a label with no stored value starts
        // unchecked.
        final boolean[] settingsSaver = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            settingsSaver[i] = gamePrefs.getBoolean(items[i], false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        builder.setTitle(StringUtil.decode("",""));
        // Each tick is written immediately, so there is no separate save step and Close only
        // dismisses.
        builder.setMultiChoiceItems(items, settingsSaver, (dialog, which, isChecked) -> {
            gamePrefs.putBoolean(items[which], isChecked);
        });

        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeForcePerformDialog);

        Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeForcePerformDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showGameName(View view) {
        GameInfo pkgHelper = new GameInfo(this);
        // The games come from GameInfo, and the list depends on fromResume. A copy is taken so the
        // indexes match the names array built below.
        List<GameInfo> packages = new ArrayList<>(pkgHelper.getGames(fromResume));

        String[] gameNames = new String[packages.size()];
        for (int i = 0; i < packages.size(); i++) {
            gameNames[i] = packages.get(i).getName();
        }

        AlertDialog.Builder gameDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle));
        gameDialog.setTitle(getString(R.string.choose) + StringUtil.decode("","") + packages.size() + StringUtil.decode("",""));
        // The stored index is not per game; it reselects the same list position the next time the
        // dialog opens.
        int selectedIndex = gamePrefs.getInt(StringUtil.decode("",""), 0);
        gameDialog.setSingleChoiceItems(gameNames, selectedIndex, (dialog, which) -> {
            // A pick stores the index plus the game's key, name and value, and updates the label.
            gamePrefs.putInt(StringUtil.decode("",""), which);
            gamePrefs.putString(StringUtil.decode("",""), packages.get(which).getKey());
            gamePrefs.putString(StringUtil.decode("",""), packages.get(which).getName());
            gamePrefs.putString(StringUtil.decode("",""), packages.get(which).getValue());
            game_name_desc.setText(packages.get(which).getName());
            dialog.dismiss();
        });

        // Adding a game is offered only in a fresh session; a resumed one can only pick from the
        // list.
        if(!fromResume){
            gameDialog.setNegativeButton(StringUtil.decode("",""), (dialog, which) -> {
                showAddGameDialog();
                dialog.dismiss();
            });
        }

        gameDialog.setPositiveButton(getString(R.string.close), GFXOtherActivity::closeGameNameDialog);

        Dialog dialog = gameDialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    public static void closeGameNameDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showAddGameDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("",""));
        // Inflated with a null root because AlertDialog supplies the parent when the view is
        // attached.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_add_game, null);

        TextInputEditText gameNameInput = dialogView.findViewById(R.id.game_name);
        TextInputEditText packageNameInput = dialogView.findViewById(R.id.package_name);

        // Made non-cancelable so the dialog closes only through Save or Cancel; Save goes through
        // addGame.
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringUtil.decode("",""))
                .setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(StringUtil.decode("",""), (dialog, which) -> addGame(gameNameInput, packageNameInput, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public void showGamingPerform(View v) {
        // Like the other show handlers, it finds the switch inside the clicked view and clicks it
        // to run onGamingPerformChanged.
        v.findViewById(R.id.GamingPerform).performClick();
    }

    public void showGrafikOptimize(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringUtil.decode("",""));
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_grafik_optimize, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMatrialStyle);
        builder.setView(popupView);
        // The popup's views are filled before the dialog exists, so the graphics descriptions and
        // switch state are correct when it appears.
        showLayoutGrafikOptimize(popupView);

        builder.setNegativeButton(getString(R.string.close), GFXOtherActivity::closeGrafikDialog);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // The animation is set through the window attributes before show(), because this
            // dialog is only created here, not yet shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public static void closeGrafikDialog(DialogInterface d, int which){
        d.dismiss();
    }

    public void showLayoutGrafikOptimize(View view) {
        // Assigns the description fields the picker dialogs update later; each reads the game's
        // stored label or a fixed default.
        resolusi_desc = view.findViewById(R.id.resolusi_desc);
        resolusi_desc.setText(gamePrefs.getString(StringUtil.decode("","")
            .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("","")));

        FPS_desc = view.findViewById(R.id.FPS_desc);
        FPS_desc.setText(gamePrefs.getString(StringUtil.decode("","")
            .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("","")));

        Renderig_desc = view.findViewById(R.id.Renderig_desc);
        Renderig_desc.setText(gamePrefs.getString(StringUtil.decode("","")
            .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("","")));

        TypeRender_desc = view.findViewById(R.id.TypeRender_desc);
        TypeRender_desc.setText(gamePrefs.getString(StringUtil.decode("","")
            .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), StringUtil.decode("","")));

        gamingPerform_desc = view.findViewById(R.id.GamingPerform_desc);
        gamingPerform_desc.setText(gamePrefs.getString(StringUtil.decode("","")
                .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), getString(R.string.deactivated)));

        Switch gamingPerform = view.findViewById(R.id.GamingPerform);
        // Replaces the text set just above: the stored description is shown only when the per-game
        // flag is true, and the flag counts as true when unset.
        gamingPerform_desc.setText(gamePrefs.getBoolean(StringUtil.decode("","")
                .concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), true) ?
                gamePrefs.getString(StringUtil.decode("",""), getString(R.string.deactivated)) : getString(R.string.deactivated));
        // The checked state is restored before the listener is attached, so opening the popup
        // writes nothing.
        gamingPerform.setChecked(gamePrefs.getBoolean(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), true));
        gamingPerform.setOnCheckedChangeListener((compoundButton, b) -> onGamingPerformChanged(gamingPerform, compoundButton, b));

    }

    public final void onGamingPerformChanged(Switch gamingPerform, CompoundButton buttonView, boolean isChecked) {

        // Turning the option on stores the flag and activated text for the current game.
        if (isChecked) {
            gamePrefs.putBoolean(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), true);
            gamePrefs.putString(StringUtil.decode("","").concat(gamePrefs.getString(StringUtil.decode("",""), StringUtil.decode("",""))), getString(R.string.activated));
            gamingPerform_desc.setText(getString(R.string.activated));
            Toast.makeText(this, StringUtil.decode("","")+getString(R.string.activated), Toast.LENGTH_SHORT).show();

        }else{
            // Turning the option off is refused: setChecked(true) re-enters this method through
            // the listener, which writes the activated state again. The user then sees the
            // activated toast followed by this one.
            gamingPerform.setChecked(true);
            Toast.makeText(this, StringUtil.decode("",""), Toast.LENGTH_SHORT).show();

        }
    }

    private void pollOutput() {
        // Runs on the poller thread and locks the list while reading its size and last element. An
        // empty list, or a last line equal to the sentinel, skips this refresh.
        if(outputLines!=null) synchronized (outputLines) {
            if(outputLines.size() >0 && !outputLines.get(outputLines.size()-1).equals(StringUtil.decode("",""))){
                processOutputAsync(outputLines);
            }
        }
    }

    private void observeViewModel(){
        // A resumed session shows a spinner and starts the connection only after 1000 ms through
        // dismissAfterDelay; a fresh session starts at once.
        ProgressDialog dialog = new ProgressDialog(this);
        if(fromResume){
            dialog.setTitle(StringUtil.decode("",""));
            dialog.setMessage(StringUtil.decode("",""));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        // Both observers use this activity as lifecycle owner, so updates arrive on the main
        // thread only while it is active.
        viewModel.getConnectionState().observe(this, this::onAdbConnectionChanged);
        viewModel.getOutput().observe(this, this::onOutputLine);
        if(fromResume){
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here.
            new Handler().postDelayed(() -> dismissAfterDelay(dialog), 1000);
        }else {
            viewModel.start();
        }
    }

    public final void dismissAfterDelay(ProgressDialog dialog) {
        // Starts the view-model connection, then removes the spinner shown in observeViewModel.
        viewModel.start();
        dialog.dismiss();
    }

    private void onAdbConnectionChanged(Boolean connected) {
        pairButton.setText(StringUtil.decode("",""));
        Log.d(StringUtil.decode("",""), String.valueOf(connected));
        // connected is unboxed here, so the view model must never post null.
        isPaired = connected;
        if (connected) {
            updatePairingState(true);
            Toast.makeText(this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();
        } else {
            updatePairingState(false);
            Toast.makeText(this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    private void onOutputLine(String line) {
        Log.d(StringUtil.decode("",""),line);
        // Each line replaces the whole text, so the view shows only the latest line on this path.
        outputText.setText(line);
        outputScroll.fullScroll(View.FOCUS_DOWN);
        // A command is complete only when the marker appears, a progress dialog is open and
        // currentAction is set. dialog is then nulled so later lines cannot repeat this.
        if (line.contains(StringUtil.decode("","")) && dialog != null && !currentAction.isEmpty() ) {
            dialog.dismiss();
            dialog = null;

            // Certain outputs need a follow-up step, so the user gets a dialog naming the action
            // and type instead of a toast. The interstitial waits until that dialog is
            // acknowledged.
            if (line.contains(StringUtil.decode("","")) || line.contains(StringUtil.decode("",""))) {
                String type = line.contains(StringUtil.decode("","")) ? StringUtil.decode("",""):StringUtil.decode("",""); 
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(currentAction + StringUtil.decode("","")+type)
                        .setPositiveButton(StringUtil.decode("",""),
                                (d, w) -> acknowledgeRestart(d, w));
                Dialog dia_build = builder.show();
                Window dialogWindow = dia_build.getWindow();
                Objects.requireNonNull(dialogWindow).setBackgroundDrawableResource(android.R.color.transparent);
                dia_build.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(this, currentAction + StringUtil.decode("",""), Toast.LENGTH_SHORT).show();
                adHelper.showInterstitialAd(false, true);
            }
        } else if (line.contains(StringUtil.decode("","")) || line.contains(StringUtil.decode("",""))) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void acknowledgeRestart(DialogInterface d, int which){
        d.dismiss();
        adHelper.showInterstitialAd(false, true);
    }

    private void processOutputAsync(List<String> outputLines){
        // A new single-thread executor is made for each poll; the executor shuts itself down after
        // its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> collectOutputAsync(outputLines, executor));
    }

    private void collectOutputAsync(List<String> outputLines, ExecutorService executor) {
        StringBuilder Builder = new StringBuilder();
        // No text is built off the main thread. The empty builder and the list are posted to the
        // main looper, where showOutputResult does the joining.
        new Handler(Looper.getMainLooper()).post(() -> showOutputResult(outputLines, Builder));
        // shutdown lets the executor's thread end once this task returns, so the per-poll
        // executors do not pile up.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void showOutputResult(List<String> output, StringBuilder resultBuilder){
        // Rebuilds the full text from every line except the sentinel, each ending in a newline, so
        // this path shows the whole output rather than only the last line.
        for(int i=0; i<output.size(); i++){
            if(!output.get(i).equals(StringUtil.decode("",""))){
                resultBuilder.append(output.get(i)+"\n");
            }
        }

        String result = resultBuilder.toString();
        outputText.setText(result);
        outputScroll.fullScroll(View.FOCUS_DOWN);
        // Same completion rule as onOutputLine but tested on the joined text. Nulling dialog is
        // what stops the completion dialog from reappearing on every 250 ms poll while the marker
        // stays in the list.
        if (result.contains(StringUtil.decode("","")) && dialog != null && !currentAction.isEmpty()) {
            dialog.dismiss();
            dialog = null;

            if (result.contains(StringUtil.decode("","")) || result.contains(StringUtil.decode("",""))) {
                String type = result.contains(StringUtil.decode("","")) ? StringUtil.decode("",""):StringUtil.decode("",""); 
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GFXOtherActivity.this, R.style.AlertDialogMatrialStyle))
                        .setTitle(getString(R.string.information))
                        .setMessage(currentAction + StringUtil.decode("","")+type)
                        .setPositiveButton(StringUtil.decode("",""),
                                (d, w) -> acknowledgeRestartOutput(d, w));
                Dialog dia_build = builder.show();
                Window dialogWindow = dia_build.getWindow();
                Objects.requireNonNull(dialogWindow).setBackgroundDrawableResource(android.R.color.transparent);
                dia_build.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                Toast.makeText(this, currentAction + StringUtil.decode("",""), Toast.LENGTH_SHORT).show();
                adHelper.showInterstitialAd(false, true);
            }
        } else if (result.contains(StringUtil.decode("","")) || result.contains(StringUtil.decode("",""))) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    private void acknowledgeRestartOutput(DialogInterface d, int which){
        d.dismiss();
        adHelper.showInterstitialAd(false, true);
    }

    private void onAdbResult(int requestCode, int grantResult) {
        // A grant counts as pairing only for request code 1, the code used in onCreate; a grant
        // with any other code changes nothing.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                batteryPrefs.putString(StringUtil.decode("",""), StringUtil.decode("",""));
                batteryPrefs.putBoolean(StringUtil.decode("",""), true);
                isPaired = true;
                updatePairingState(true);
                AppUtils.setConnectionMode(this, 1);
                statusText.setText(StringUtil.decode("",""));
                Toast.makeText(this, getString(R.string.connected_to_adb) + StringUtil.decode("",""), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A denial marks the activity unpaired and shows the not-connected state.
            isPaired = false;
            updatePairingState(false);
            Toast.makeText(this, StringUtil.decode("",""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the same routing as onBackNavigation starts the
        // target activity. Unlike onBackNavigation, fromResume is not cleared here.
        super.onBackPressed();
        if (fromResume) {
            Intent intent = game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXCSActivity.class)
                    : game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXBActivity.class)
                    : game_type.contains(StringUtil.decode("",""))
                    ? new Intent(this, GFXMActivity.class)
                    : new Intent(this, MainActivity.class);

            intent.putExtra(EXTRA_PACKAGE, packageName);
            intent.putExtra(StringUtil.decode("",""), true);
            intent.putExtra(StringUtil.decode("",""), true);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_PACKAGE, packageName));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Billing and the banner are released first. The poller is shut down so no further polls
        // are scheduled; a poll already running is allowed to finish.
        if(adSession!=null) adSession.release();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if(outputPoller!=null) outputPoller.shutdown();
        super.onDestroy();
        // Removes the listener registered in onCreate's Shizuku branch, so no permission result is
        // delivered to this destroyed activity.
        Shizuku.removeRequestPermissionResultListener(binderListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network availability is checked on every return to the foreground, not only at creation.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
