/*
 * Drives a terminal screen for running shell commands over wireless ADB. onCreate builds the
 * billing and ad helpers, binds the views, wires the command box and calls connectToAdb.
 * connectToAdb subscribes to the AdbViewModel's connection, pairing and output LiveData and starts
 * the view model, either at once or after a one-second progress dialog when a stored paired flag
 * is set. Connection and pairing callbacks write that flag in pairingPrefs and switch the input,
 * hint, spinner and status icon through setConnectedState. The pairing dialog passes a
 * six-character code and a numeric port to the view model.
 */
package app.obvotec.jmtools.activity;

import app.db.AppUtils;
import app.db.AdManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.Objects;

import app.obvotec.jmtools.R;
import app.base.BaseActivity;
import adb.AdbViewModel;
import app.gfx.GfxApplier;
import com.anjlab.android.iab.v3.BillingProcessor;
import app.strings.StringDecoder;

/**
 * Activity to run ADB commands via a simple terminal.
 */

public class ADBShellActivity extends BaseActivity {
    /**
     * Read from the launching intent in onCreate and written back when returning to MainActivity
     * on back, so the initial command survives the round trip.
     */
    public static final String EXTRA_INITIAL_COMMAND = StringDecoder.decode("", "");
    /**
     * Holds the last connection state pushed by the view model; the key and editor handlers,
     * requestCommandFocus and onResume all check it before acting.
     */
    public boolean connected = false;
    public String initialCommand;
    /**
     * settings supplies app-wide flags and the chip text, and pairingPrefs holds the paired flag
     * under the paired_key string; both are created in onCreate before any method that reads them.
     */
    public GfxApplier settings, pairingPrefs;
    public AdbViewModel viewModel;

    // ---- Views ----
    public TextInputEditText commandInput;
    public TextInputLayout commandLayout;
    public MaterialTextView outputText;
    public ScrollView outputScroll;
    public Button pairButton;
    /**
     * Kept so onResume can dismiss the most recently shown pairing dialog; each showPairDialog
     * call overwrites it.
     */
    public AlertDialog pairDialog;

    // ---- Ads ----
    public MaxAdView bannerAd;

    // ---- AdHelper ----
    public BillingProcessor adHelper;
    public AdManager adManager;

    /**
     * Initializes the activity layout and UI bindings.
     */
    private void initViews() {
        // Must run after settings is created in onCreate, because the chip text below reads from
        // it.
        TextView text = findViewById(R.id.GfxEmail);
        text.setText(getString(R.string.device) + StringDecoder.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());

        TextView chip = findViewById(R.id.GfxChip);
        chip.setText(StringDecoder.decode("", "") + settings.getString(StringDecoder.decode("", ""), ""));

        pairButton = findViewById(R.id.pair);
        pairButton.setOnClickListener(this::onPairClicked);
    }

    /**
     * Helper to set the port text in the input field.
     */
    public static void setPortText(TextInputEditText portInput, Integer port) {
        // -1 means no discovered port and clears the field instead of showing a number; a null
        // port would throw on unboxing.
        if (port != -1) {
            portInput.setText(String.valueOf(port));
        } else {
            portInput.setText(null);
        }
    }

    /**
     * Called when the pair button is clicked.
     * Ensures pairing is available and supported.
     */
    public final void onPairClicked(View v) {
        // Pairing requires API 26 or later and a passing canPair check; otherwise the else branch
        // disconnects, clears the paired flag and shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && viewModel.canPair(this)) {
            // When already paired and connected, both stored flags are reset first so the new
            // pairing starts from an unpaired state.
            if (pairingPrefs.getBoolean(getString(R.string.paired_key), false) && connected) {
                pairingPrefs.putBoolean(getString(R.string.paired_key), false);
                settings.putBoolean(StringDecoder.decode("", ""), false);
            }

            viewModel.startPairing(this, viewModel);
            showPairDialog();
        } else {
            viewModel.disconnect();
            pairingPrefs.putBoolean(getString(R.string.paired_key), false);
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    public final void onPairDialogDismissed(DialogInterface dialog) {
        // Removes every observer this activity has on the port LiveData, so a port found later is
        // not written into a closed dialog; each showPairDialog call adds a new one.
        viewModel.getPortData().removeObservers(this);
    }

    public final void onPairConfirmed(TextInputEditText codeInput, TextInputEditText portInput, DialogInterface dialog, int which) {
        CharSequence code = codeInput.getText();
        CharSequence portText = portInput.getText();

        // Input is ignored unless the code has exactly six characters and the port text is digits
        // only; for example code 123456 with port 37215 is sent, while 12345 or 37a15 sends
        // nothing and the dialog still closes.
        if (code == null || code.length() != 6) return;
        if (portText == null || !TextUtils.isDigitsOnly(portText)) return;

        final int port = Integer.parseInt(portText.toString());
        final String pairingCode = code.toString();

        viewModel.pair(port, pairingCode);
    }

    public final void openDeveloperHelp(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(StringDecoder.decode("", ""));
        Intent intent = new Intent(StringDecoder.decode("", ""), uri);
        startActivity(intent);
    }

    public final void openDeveloperOptions(DialogInterface dialog, int which) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        // NEW_TASK lets the target activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Called when ViewModel reports ADB connect/disconnect state. */
    public final void onAdbConnectionChanged(Boolean isConnected) {
        // This text is overwritten by setConnectedState in both branches, and set once more in the
        // disconnected branch.
        pairButton.setText(StringDecoder.decode("", ""));
        Log.d(StringDecoder.decode("", ""), String.valueOf(isConnected));
        // Must be updated before requestCommandFocus, which returns early while connected is
        // false.
        connected = isConnected;
        if (isConnected) {
            setConnectedState(true);
            Toast.makeText(ADBShellActivity.this, getString(R.string.connected_to_adb), Toast.LENGTH_SHORT).show();

            // ADB is connected, require input focus in command box
            requestCommandFocus();
        } else {
            setConnectedState(false);
            pairButton.setText(StringDecoder.decode("", ""));
            Toast.makeText(ADBShellActivity.this, getString(R.string.disconnected_from_adb), Toast.LENGTH_SHORT).show();
        }
    }

    /** Called when ViewModel reports pairing result (success/fail). */
    public final void onPairingResult(Boolean result) {
        Log.d(StringDecoder.decode("", ""), String.valueOf(result));
        // Storing the paired flag makes the next connectToAdb take the progress-dialog path and
        // stops onCreate from opening the pairing dialog automatically.
        if (result) {
            pairingPrefs.putBoolean(getString(R.string.paired_key), true);
            setConnectedState(true);
            Toast.makeText(this, getString(R.string.pairing_successful), Toast.LENGTH_SHORT).show();
        } else {
            // On failure the dialog reopens for another attempt, and the cleared flag makes a
            // relaunch prompt for pairing again.
            showPairDialog();
            setConnectedState(false);
            pairButton.setText(StringDecoder.decode("", ""));
            pairingPrefs.putBoolean(getString(R.string.paired_key), false);
            Toast.makeText(this, getString(R.string.pairing_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows output in the UI and scrolls to the bottom */
    public final void appendOutput(String output) {
        Log.d(StringDecoder.decode("", ""), output);
        // Replaces the text rather than appending to it, so the view shows only the latest value
        // the LiveData delivered.
        outputText.setText(output);
        outputScroll.fullScroll(View.FOCUS_DOWN);
        // If the output contains any of three decoded markers, an interstitial ad and a toast are
        // shown.
        if (output.contains(StringDecoder.decode("", "")) || output.contains(StringDecoder.decode("", "")) || output.contains(StringDecoder.decode("", ""))) {
            adManager.showInterstitialAd(false, true);
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the delayed handler in connectToAdb; the view model starts before the progress
     * dialog is dismissed.
     */
    public final void finishConnecting(ProgressDialog progressDialog) {
        viewModel.start();
        progressDialog.dismiss();
    }

    /** Keyboard listener to send command when ENTER pressed */
    public final boolean onCommandKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the ENTER key-down while connected; key-up and every other key return
        // false so the EditText still handles them.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && connected) {
            String command = Objects.requireNonNull(commandInput.getText()).toString();
            // Goes to sendSpecialCommand when one decoded marker appears in the first three
            // characters and another appears anywhere in the command; the length check protects
            // substring(0, 3), so commands under three characters always use sendCommand.
            if (command.length() >= 3 && command.substring(0, 3).contains(StringDecoder.decode("", "")) && command.contains(StringDecoder.decode("", ""))) {
                viewModel.sendSpecialCommand(command);
            } else {
                viewModel.sendCommand(command);
            }
            commandInput.setText("");
            // Reaffirm command box focus in case something stole it
            commandInput.requestFocus();
            return true;
        }
        return false;
    }

    /** Editor action listener for soft keyboards */
    public final boolean onCommandEditorAction(TextView v, int actionId, KeyEvent event) {
        // Same routing and clearing as onCommandKey, but triggered by the soft keyboard's send
        // action instead of a hardware ENTER.
        if (actionId == EditorInfo.IME_ACTION_SEND && connected) {
            String command = Objects.requireNonNull(commandInput.getText()).toString();
            if (command.length() >= 3 && command.substring(0,3).contains(StringDecoder.decode("", "")) && command.contains(StringDecoder.decode("", ""))){
                viewModel.sendSpecialCommand(command);
            } else {
                viewModel.sendCommand(command);
            }
            commandInput.setText("");
            // Reaffirm command box focus in case something stole it
            commandInput.requestFocus();
            return true;
        }
        return false;
    }

    /** Requests focus to the command input when appropriate. */
    public final void requestCommandFocus() {
        // Does nothing when disconnected, before the output view is bound, or when the box already
        // has focus, which also avoids showing the keyboard again.
        if (!connected) return;
        if (outputText == null) return;
        if (commandInput.isFocused()) return;

        commandInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        imm.showSoftInput(commandInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the pairing dialog. */
    public final void showPairDialog() {
        View pairView = getLayoutInflater().inflate(R.layout.dialog_pair, null);
        TextInputEditText codeInput = pairView.findViewById(R.id.code);
        TextInputEditText portInput = pairView.findViewById(R.id.port);
        // Observing before discoverPort lets a discovered port fill this dialog's port field;
        // onPairDialogDismissed removes the observer again.
        viewModel.getPortData().observe(this, port -> setPortText(portInput, port));
        viewModel.discoverPort();
        // Stored so onResume can dismiss the dialog once the connection is up.
        pairDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.pair_title)
                .setView(pairView)
                .setPositiveButton(R.string.pair_adb, (dialog, which) -> onPairConfirmed(codeInput, portInput, dialog, which))
                .setNeutralButton(StringDecoder.decode("", ""), this::openDeveloperHelp)
                .setNegativeButton(StringDecoder.decode("", ""), this::openDeveloperOptions)
                .setOnDismissListener(this::onPairDialogDismissed)
                .show();
    }

    /** Updates UI controls depending on connection state. */
    public final void setConnectedState(boolean connectedState) {
        // Looked up on every call rather than cached in a field.
        ProgressBar progressAdb = findViewById(R.id.progress);
        // Connected enables the command box with its normal hint, hides the spinner and shows the
        // green check; disconnected reverses each of these.
        if (connectedState) {
            pairButton.setText(StringDecoder.decode("", ""));
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_check_circle_green_24dp));
            commandInput.setEnabled(true);
            commandLayout.setHint(getString(R.string.command_hint));
            progressAdb.setVisibility(View.INVISIBLE);
        } else {
            pairButton.setText(StringDecoder.decode("", ""));
            commandInput.setEnabled(false);
            commandLayout.setHint(getString(R.string.command_hint_waiting));
            progressAdb.setVisibility(View.VISIBLE);
            findViewById(R.id.isPired).setBackground(getDrawable(R.drawable.ic_not_interested_24));
        }
    }

    /** Connect to ADB - will display progress dialog and observe ViewModel results. */
    public final void connectToAdb() {
        // Progress dialog while connecting
        final ProgressDialog pd = new ProgressDialog(this);

        // The progress dialog is shown only when a previous pairing is recorded; otherwise it is
        // created but never shown.
        if (pairingPrefs.getBoolean(getString(R.string.paired_key), false)) {
            pd.setTitle(StringDecoder.decode("", ""));
            pd.setMessage(StringDecoder.decode("", ""));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        // Observe LiveData for connection changes
        viewModel.getConnectionState().observe(ADBShellActivity.this, this::onAdbConnectionChanged);
        // pairing result (live)
        viewModel.getPairingResult().observe(ADBShellActivity.this, this::onPairingResult);
        // Observe output stream
        viewModel.getOutput().observe(ADBShellActivity.this, this::appendOutput);

        // Automatically close the progress dialog after a certain duration
        if (pairingPrefs.getBoolean(getString(R.string.paired_key), false)) {
            // With a stored pairing, start() is delayed by 1000 ms and the dialog is then
            // dismissed; without one, start() runs at once. The observers above are registered
            // first, so the callbacks receive what start() produces.
            new Handler().postDelayed(() -> finishConnecting(pd), 1000);
        } else {
            viewModel.start();
        }
    }

    /**
     * Two listeners are needed: onCommandKey handles hardware ENTER and onCommandEditorAction
     * handles the soft keyboard's send action.
     */
    public final void setupCommandInput() {
        // Key listeners
        commandInput.setOnKeyListener(this::onCommandKey);
        commandInput.setOnEditorActionListener(this::onCommandEditorAction);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back relaunches MainActivity with the initial command and then finishes this activity.
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_INITIAL_COMMAND, initialCommand));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 26 the orientation is locked to portrait; at those levels neither
        // onPairClicked nor the end of onCreate ever starts pairing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_adb_shell);

        // ViewModel
        viewModel = new ViewModelProvider(this).get(AdbViewModel.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialCommand = extras.getString(EXTRA_INITIAL_COMMAND);
        }

        // Both stores must exist before initViews and connectToAdb, which read them.
        settings = new GfxApplier(this, "");
        pairingPrefs = new GfxApplier(this, StringDecoder.decode("", ""));

        // The billing helper is initialized only if needed; the donation check runs only when the
        // decoded flag is true (its default) and settings is not ready.
        adHelper = new AppUtils().initBilling(this, settings);
        if (!adHelper.isInitialized()) {
            adHelper.initialize();
        }

        if (settings.getBoolean(StringDecoder.decode("", ""), true) && !settings.isReady()) {
            AppUtils.checkDonationStatus(this, adHelper);
        }
        // The billing helper is passed to AdManager, and the interstitial is preloaded so
        // appendOutput can show it later.
        adManager = new AdManager(this, settings, null, StringDecoder.decode("", ""), adHelper);
        adManager.loadInterstitial(this);
        // Setup Banner ad
        bannerAd = adManager.loadBanner("", findViewById(R.id.adViewContainer), true);

        // Bound before initViews, setupCommandInput and connectToAdb, all of which use these
        // views.
        commandInput = findViewById(R.id.command);
        commandLayout = findViewById(R.id.command_container);
        outputScroll = findViewById(R.id.output_scrollview);
        outputText = findViewById(R.id.output);

        initViews();

        setupCommandInput();

        connectToAdb();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With no stored pairing, the pairing flow and its dialog open automatically on
                // launch.
                if (viewModel.canPair(this) && !pairingPrefs.getBoolean(getString(R.string.paired_key), false)) {
                    viewModel.startPairing(this, viewModel);
                    showPairDialog();
                }

        }
    }

    /**
     * Releases the billing helper and destroys the banner before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        // Destroy AdManager
        if (adHelper != null) adHelper.release();
        // Destroy the Banner ad
        if (bannerAd != null) bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a pairing dialog left open once connection and pairing have both succeeded, for
        // example when returning from the developer screens.
        if (connected && pairingPrefs.getBoolean(getString(R.string.paired_key), false) && pairDialog != null && pairDialog.isShowing()) {
            pairDialog.dismiss();
        }

        // The network availability check runs on every resume.
        AppUtils.checkNetworkAvailable(this);
    }
}
