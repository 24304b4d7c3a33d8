/*
 * Runs a text editor screen whose contents live in a GfxApplier store: setupViews fills the editor
 * from a stored value and writes each change back under a key, so the text survives leaving the
 * screen. onCreate must build both stores and the billing session before the AdManager and
 * setupViews use them. The bottom navigation buttons clear, copy, encrypt or decrypt the editor
 * text through CryptoUtil, and an interstitial is shown after a successful encrypt or decrypt.
 * Back and cancel reopen GFXMActivity, passing on the extra text received in the launch intent.
 */
package app.obvotec.jmtools.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.base.BaseActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.crypto.CryptoUtil;

import app.gfx.GfxApplier;

import app.strings.StringDecoder;

import app.db.AdManager;
import app.db.AppUtils;

public class GFXEDTActivity extends BaseActivity {
    /**
     * Intent extra name used both to read the incoming text in onCreate and to forward it to
     * GFXMActivity and GuidEditorActivity, so the same value travels between screens.
     */
    public static final String EXTRA_TEXT_KEY = StringDecoder.decode("", "");
    public EditText editor;
    public BillingProcessor session;
    /**
     * Stays null when the launch intent has no extras, and is then forwarded as null.
     */
    public String extraText;
    public AdManager adManager;
    /**
     * Passed to billing and ad setup, and read for the chip label in setupViews.
     */
    public GfxApplier chipStore;
    /**
     * Holds the editor contents between visits to this screen.
     */
    public GfxApplier textStore;

    /**
     * Reacts only when the switch is turned off: it shows a confirmation dialog and sets the
     * switch back on. Setting it back fires this listener again with checked true, which does
     * nothing, so the switch cannot stay off.
     */
    private void onAutoSaveToggled(Switch toggle, CompoundButton button, boolean checked) {
        if (!checked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.auto_save_config_confirm));
            builder.setMessage(getString(R.string.auto_save_config_confirm_desc))
                    .setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> dismissDialog(dialog, which)).show();
            toggle.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the parent screen with the same extra text, then finishes this one so it leaves
        // the back stack.
        startActivity(new Intent(this, GFXMActivity.class).putExtra(EXTRA_TEXT_KEY, this.extraText));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 8.0 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_editor);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Both stores must exist before billing, ads and setupViews read from them.
        this.textStore = new GfxApplier(this, StringDecoder.decode("", ""));
        this.chipStore = new GfxApplier(this, "");
        if (getIntent().getExtras() != null) {
            this.extraText = getIntent().getExtras().getString(EXTRA_TEXT_KEY);
        }
        // The returned processor is initialized only if it reports it is not yet initialized,
        // avoiding a second initialize call.
        BillingProcessor initBilling = new AppUtils().initBilling(this, this.chipStore);
        this.session = initBilling;
        if (!initBilling.isInitialized()) {
            this.session.initialize();
        }
        this.adManager = new AdManager(this, this.chipStore, null, StringDecoder.decode("", ""), this.session);
        // Loaded here so that onEncryptClicked and onDecryptClicked can show it later.
        this.adManager.loadInterstitial(this);
        setupViews();
    }

    public void setupViews() {
        final GFXEDTActivity activity = this;
        ((CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationGFXcst)).getLayoutParams()).setBehavior(new BottomNavigationBehavior());
        this.editor = (EditText) findViewById(R.id.textEditor);
        // Restores the last saved text. The second argument is the fallback, so on a first launch
        // the editor shows an empty string. The watcher is added afterwards, so this restore does
        // not write back to the store.
        this.editor.setText(this.textStore.getString(StringDecoder.decode("", ""), ""));
        this.editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves on every change, not on exit, so the store always matches the editor. It
                // also runs for the setText calls in clear, encrypt and decrypt.
                textStore.putString(StringDecoder.decode("", ""), s.toString());
            }
        });
        final Switch autoSaveSwitch = (Switch) findViewById(R.id.AutoSave);
        // Checked before the listener is attached, so this initial state does not call
        // onAutoSaveToggled.
        autoSaveSwitch.setChecked(true);
        autoSaveSwitch.setOnCheckedChangeListener((button, checked) -> activity.onAutoSaveToggled(autoSaveSwitch, button, checked));
        // Must follow the assignment of editor, because it sets the editor's background.
        applyEditorBackground();
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + StringDecoder.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringDecoder.decode("", "") + this.chipStore.getString(StringDecoder.decode("", ""), ""));
        findViewById(R.id.navigationBatal).setOnClickListener(view -> activity.onCancelClicked(view));
        findViewById(R.id.guide).setOnClickListener(view -> activity.onGuideClicked(view));
        findViewById(R.id.navigationClear).setOnClickListener(view -> activity.onClearClicked(view));
        findViewById(R.id.navigationClip).setOnClickListener(view -> activity.onCopyClicked(view));
        findViewById(R.id.navigationEncrypt).setOnClickListener(view -> activity.onEncryptClicked(view));
        findViewById(R.id.navigationDecrypt).setOnClickListener(view -> activity.onDecryptClicked(view));
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate assigned the session.
        BillingProcessor adController = this.session;
        if (adController != null) {
            adController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, not just at creation.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onCancelClicked(View view) {
        // Unlike onBackPressed, this does not finish, so this activity stays on the back stack
        // under GFXMActivity.
        startActivity(new Intent(this, GFXMActivity.class).putExtra(EXTRA_TEXT_KEY, this.extraText));
    }

    private void onGuideClicked(View view) {
        startActivity(new Intent(this, GuidEditorActivity.class).putExtra(EXTRA_TEXT_KEY, this.extraText));
    }

    private void onClearClicked(View view) {
        // An empty editor only shows a hint toast. Otherwise the text is cleared, and the watcher
        // then stores an empty string.
        if (this.editor.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Cleared_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        this.editor.setText("");
        Toast.makeText(this, getString(R.string.Cleared), Toast.LENGTH_SHORT).show();
    }

    private void onCopyClicked(View view) {
        if (this.editor.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Copied_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        // The service name is decoded at runtime, and the result is cast to ClipboardManager.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(StringDecoder.decode("", ""));
        clipboardManager.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), this.editor.getText().toString()));
        Toast.makeText(this, getString(R.string.Copied), Toast.LENGTH_SHORT).show();
    }

    private void onEncryptClicked(View view) {
        String content = this.editor.getText().toString();
        if (content.isEmpty()) {
            Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The result is compared with the cant_encrypt string, ignoring case. When they match,
            // the editor, ad and toast are all skipped without any message. Only a thrown
            // exception shows the cant_encrypt toast.
            String result = CryptoUtil.encryptConfig(content);
            if (!result.equalsIgnoreCase(getString(R.string.cant_encrypt))) {
                this.editor.setText(result);
                this.adManager.showInterstitialAd(false, true);
                Toast.makeText(this, getString(R.string.Encrypt), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.cant_encrypt), Toast.LENGTH_SHORT).show();
        }
    }

    private void onDecryptClicked(View view) {
        String content = this.editor.getText().toString();
        if (content.isEmpty()) {
            Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Same flow as encryption: a result equal to cant_decrypt, ignoring case, changes
            // nothing and shows nothing, while an exception shows the cant_decrypt toast.
            String result = CryptoUtil.decryptConfig(content);
            if (!result.equalsIgnoreCase(getString(R.string.cant_decrypt))) {
                this.editor.setText(result);
                // Replacing the text also triggers the watcher, so the decrypted text is saved in
                // textStore.
                this.adManager.showInterstitialAd(false, true);
                Toast.makeText(this, getString(R.string.Decrypt), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.cant_decrypt), Toast.LENGTH_SHORT).show();
        }
    }

    public final void applyEditorBackground() {
        new RectF(8.0f, 8.0f, 8.0f, 8.0f);
        // Eight values give x and y radii for the four corners, each 40 pixels.
        float[] radii = new float[]{40, 40, 40, 40, 40, 40, 40, 40};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, radii));
        // SRC_IN paints the decoded color only where the shape is drawn, so the rounded corners
        // stay transparent.
        shapeDrawable.setColorFilter(Color.parseColor(StringDecoder.decode("", "")), PorterDuff.Mode.SRC_IN);
        this.editor.setBackground(shapeDrawable);
    }
}
