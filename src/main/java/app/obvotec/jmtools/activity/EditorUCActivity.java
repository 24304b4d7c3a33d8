/*
 * Hosts a text editor for device config text that is kept in the `settings` store: `onCreate`
 * builds the stores, billing and ads first, then `initViews` restores the saved text and saves
 * every later edit. Text can be loaded from a stored path (`loadFile`), from an in-app file
 * chooser (`loadFromFile`) or from a picker result (`onActivityResult`). Each load path checks for
 * a marker, passes the text to `CryptoUtil.decryptConfig` and puts the result in the editor. The
 * bottom buttons clear, copy or leave for other screens, and each exit forwards `ifEXTRA` and
 * finishes this activity.
 */
package app.obvotec.jmtools.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import dialogs.FileChooserBuilder;
import app.base.BaseActivity;
import app.crypto.CryptoUtil;
import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;
import app.strings.StringDecoder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;

public class EditorUCActivity extends BaseActivity {

    /**
     * Its full text is written to `settings` on every change (see the `TextWatcher`), so loads and
     * clears are saved as well as typing.
     */
    public EditText editor;
    /**
     * Key-value store that holds the editor text and the storage folder index and name read by
     * `loadFile`.
     */
    public GfxApplier settings;
    /**
     * Second store, built with an empty name, that is shared with billing and ads and also
     * supplies the chip label.
     */
    public GfxApplier pref_static;
    /**
     * Created in `onCreate` and released in `onDestroy`.
     */
    public BillingProcessor iap;
    public AdManager adManager;
    /**
     * Read from the launching intent and passed on unchanged by every `startActivity` here; it
     * stays null when the intent has no extras.
     */
    public String ifEXTRA;
    public static final String EXTRA_CONTENT = StringDecoder.decode("", "");

    /**
     * Picks one of three routes. Below Android 13 without the first storage permission, it shows a
     * rationale or requests the permissions with code 1 and opens nothing, so the user must tap
     * again after granting. On Android 11 and later it uses the system picker. On older versions
     * it uses `FileChooserBuilder` rooted at external storage, which hands the selected file to
     * `loadFromFile`.
     */
    private void browseFile(View view) {
        if (!StoragePermissions.isAndroid13OrLater() && !AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
            if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) {
                AppUtils.showStorageApplyRationale(this);
            } else {
                requestPermissions(AppUtils.storagePermissions, 1);
            }
        } else if (StoragePermissions.isAndroid11OrLater()) {
            AppUtils.openFilePicker(this, StringDecoder.decode("", ""), false);
        } else {
            new FileChooserBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setLabels(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .setOptions(false, false)
                    .setStartPath(Environment.getExternalStorageDirectory().getPath())
                    .setOnFileSelectedListener((path, file) -> {
                        loadFromFile(path, file);
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Keeps the switch on: turning it off shows a confirmation dialog and checks it again right
     * away.
     */
    private void onAutoSaveToggled(Switch autoSave, CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.auto_save_config_confirm));
            dialog.setMessage(getString(R.string.auto_save_config_confirm_desc)).setPositiveButton(StringDecoder.decode("", ""), (dialogInterface, j) -> {
                dialogInterface.dismiss();
            }).show();
            // Re-checking fires the listener again with `isChecked` true, which does nothing, so
            // this cannot loop.
            autoSave.setChecked(true);
        }
    }

    /**
     * `finish()` removes the editor from the back stack, so going back from the next screen does
     * not return here.
     */
    private void openGfxm(View view) {
        startActivity(new Intent(this, GFXMActivity.class).putExtra(EXTRA_CONTENT, ifEXTRA));
        finish();
    }

    private void openGuide(View view) {
        startActivity(new Intent(this, GuidEditorActivity.class).putExtra(EXTRA_CONTENT, ifEXTRA));
        finish();
    }

    /**
     * On an empty editor it only shows a toast. Otherwise `setText("")` also triggers the watcher,
     * which overwrites the saved text with an empty string.
     */
    private void clearText(View view) {
        if (editor.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Cleared_desc), Toast.LENGTH_SHORT).show();
        } else {
            editor.setText("");
            Toast.makeText(this, getString(R.string.Cleared), Toast.LENGTH_SHORT).show();
        }
    }

    private void copyText(View view) {
        if (editor.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Copied_desc), Toast.LENGTH_SHORT).show();
        } else {
            ((ClipboardManager) getSystemService(StringDecoder.decode("", ""))).setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), editor.getText().toString()));
            Toast.makeText(this, getString(R.string.Copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the file path from two `settings` values. On Android 11 and later it reads through a
     * document URI after checking the tree permission. Below that it checks the legacy permission
     * and reads with `FileInputStream`. The text must contain a marker before it is decrypted. Any
     * exception, including a missing file, ends in the `error_detect_file` toast.
     */
    private void loadFile(View view) {
        try {
            // Build the full file path
            String fullPath = AppUtils.buildStoragePath(
                    this,
                    settings.getInt(StringDecoder.decode("", ""), 0),
                    settings.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                    StringDecoder.decode("", "")
            );
            String gfxmlList;
            if (StoragePermissions.isAndroid11OrLater()) {
                // Returns after showing the dialog, so the load must be started again once access
                // is granted.
                if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
                    StoragePermissions.showPermissionDialog(1);
                    return;
                }
                Uri fileUri = StoragePermissions.buildDocumentUriFromTree(fullPath);
                InputStream inputStream = getContentResolver().openInputStream(fileUri);
                gfxmlList = AppUtils.readStream(inputStream);
            } else {
                if (!StoragePermissions.isAndroid13OrLater() && !AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
                    if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) {
                        AppUtils.showStorageApplyRationale(this);
                    } else {
                        requestPermissions(AppUtils.storagePermissions, 1);
                    }
                    return;
                }
                // Reads `available()` bytes in one `read` call and decodes them with the platform
                // default charset.
                FileInputStream inputStream1 = new FileInputStream(fullPath);
                byte[] bs = new byte[inputStream1.available()];
                inputStream1.read(bs);
                gfxmlList = new String(bs);
            }
            if (!gfxmlList.contains(StringDecoder.decode("", "")))
                Toast.makeText(this, getString(R.string.device_profile_not_found), Toast.LENGTH_SHORT).show();
            else {
                // `ao[1]` is the piece after the first separator; the checks below look for two
                // different markers in it.
                String[] ao = gfxmlList.split(StringDecoder.decode("", ""));
                String resp = null;
                if (ao[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                    // Decrypts only the span that starts at the first marker and stops just before
                    // the second.
                    resp = CryptoUtil.decryptConfig(gfxmlList.substring(gfxmlList.indexOf(StringDecoder.decode("", "")), gfxmlList.indexOf(StringDecoder.decode("", ""))));
                } else if (ao[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                    // Decrypts from the marker to the end of the text.
                    resp = CryptoUtil.decryptConfig(gfxmlList.substring(gfxmlList.indexOf(StringDecoder.decode("", ""))));
                }
                // `decryptConfig` reports failure by returning the `cant_decrypt` string, compared
                // case-insensitively.
                if (!resp.equalsIgnoreCase(getString(R.string.cant_decrypt))) {
                    editor.setText(resp);
                } else {
                    Toast.makeText(this, getString(R.string.cant_decrypt), Toast.LENGTH_SHORT).show();
                }
                // The interstitial is shown once the marker is found, whether or not decryption
                // succeeded.
                adManager.showInterstitialAd(false, true);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            // `String.valueOf` turns a null message into "null", so `requireNonNull` cannot throw
            // here.
            String message = String.valueOf(e.getMessage());
            Objects.requireNonNull(message);
            Log.d(StringDecoder.decode("", ""), message);
        }
    }

    /**
     * Called by the in-app chooser. A null path does nothing. The whole file text is decrypted
     * only if it contains the marker, and the ad follows either outcome.
     */
    private void loadFromFile(String path, File file) {
        if (path != null) {
            String orig = AppUtils.readFileText(file);
            if (orig.contains(StringDecoder.decode("", ""))) {
                String resp = CryptoUtil.decryptConfig(orig);
                if (!resp.equalsIgnoreCase(getString(R.string.cant_decrypt))) {
                    editor.setText(resp);
                } else {
                    Toast.makeText(this, getString(R.string.cant_decrypt), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, StringDecoder.decode("", "") + getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            }
            adManager.showInterstitialAd(false, true);
        }
    }

    /**
     * Request code 2 carries a picked document URI, while 7140 and 7141 carry folder-access grants
     * that go to `StoragePermissions` as slot 1 or 2. A cancelled grant gets a long toast instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] bs = new byte[8192];
                    // Copies the stream in 8192-byte chunks until `read` returns -1. `toString()`
                    // then decodes with the default charset.
                    for (int n; (n = inputStream.read(bs)) != -1; ) out.write(bs, 0, n);
                    String orig = out.toString();
                    // Same marker check and decryption as `loadFromFile`, applied to the picked
                    // document.
                    if (orig.contains(StringDecoder.decode("", ""))) {
                        String resp = CryptoUtil.decryptConfig(orig);
                        if (!resp.equalsIgnoreCase(getString(R.string.cant_decrypt))) {
                            editor.setText(resp);
                        } else {
                            Toast.makeText(this, getString(R.string.cant_decrypt), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, StringDecoder.decode("", "") + getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    }
                    adManager.showInterstitialAd(false, true);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.file_not_found) + StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 7140) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 1);
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 7141) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 2);
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling it opens `MainActivity` with the forwarded extra and
        // finishes this activity.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_CONTENT, ifEXTRA));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26 (Android O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_editor_uc);

        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Both stores must exist before `initViews`, which reads from them.
        settings = new GfxApplier(this, StringDecoder.decode("", ""));
        pref_static = new GfxApplier(this, "");

        if (getIntent().getExtras() != null) {
            this.ifEXTRA = getIntent().getExtras().getString(EXTRA_CONTENT);
        }

        StoragePermissions.init(this, StringDecoder.decode("", ""));

        // Billing is started only if it is not already initialized, and `AdManager` receives it
        // below.
        iap = new AppUtils().initBilling(this, pref_static);
        if (!iap.isInitialized()) {
            iap.initialize();
        }

        adManager = new AdManager(this, pref_static, null, StringDecoder.decode("", ""), iap);
        // Loads the interstitial early so the load actions can show it.
        adManager.loadInterstitial(this);

        initViews();
    }

    @Override
    public void onDestroy() {
        if (iap != null) {
            iap.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to code 1 with at least two results and needs both granted; a shorter result
        // array is ignored.
        if (requestCode == 1 && grantResults.length > 1) {
            boolean ans1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean ans2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (ans1 && ans2) {
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the network on every resume as well as on start.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must run after `settings` and `pref_static` exist. It sets the bottom bar behaviour,
     * restores and watches the editor, locks the auto-save switch, styles the background, fills
     * the device labels and wires the six bottom buttons.
     */
    public void initViews() {
        CoordinatorLayout.LayoutParams layoutParamsGfx = (CoordinatorLayout.LayoutParams) (((BottomNavigationView) findViewById(R.id.navigationGFXcst)).getLayoutParams());
        layoutParamsGfx.setBehavior(new BottomNavigationBehavior());

        editor = findViewById(R.id.textEditor);
        // The saved text is restored before the watcher is attached, so restoring it does not
        // write it back.
        editor.setText(settings.getString(StringDecoder.decode("", ""), ""));
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the whole text on each change, including text set in code such as a
                // decrypted load.
                settings.putString(StringDecoder.decode("", ""), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Switch autoSave = findViewById(R.id.AutoSave);
        // Checked before the listener is attached, so the initial state never opens the
        // confirmation dialog.
        autoSave.setChecked(true);
        autoSave.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoSaveToggled(autoSave, buttonView, isChecked));

        // Must follow the `findViewById` that assigns `editor`.
        applyEditorBackground();

        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + StringDecoder.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringDecoder.decode("", "") + pref_static.getString(StringDecoder.decode("", ""), ""));

        findViewById(R.id.navigationBatal).setOnClickListener(this::openGfxm);
        findViewById(R.id.guide).setOnClickListener(this::openGuide);
        findViewById(R.id.navigationClear).setOnClickListener(this::clearText);
        findViewById(R.id.navigationClip).setOnClickListener(this::copyText);
        findViewById(R.id.navigationLoad).setOnClickListener(this::loadFile);
        findViewById(R.id.navigationBrowse).setOnClickListener(this::browseFile);
    }

    // Gives the editor a tinted rounded-rectangle background
    public final void applyEditorBackground() {
        new RectF(8.0F, 8.0F, 8.0F, 8.0F);
        int radius = 40;
        // Eight values give the x and y radius of each of the four corners, so 40 on each gives
        // even rounded corners.
        float[] ra = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // With a null inset there is no inner cut-out, so the shape is a solid fill and the inner
        // radii have no effect.
        ShapeDrawable roundRectShapeDrawable = new ShapeDrawable(new RoundRectShape(ra, null, ra));
        // `SRC_IN` recolours the filled area with the decoded colour while keeping the rounded
        // outline.
        roundRectShapeDrawable.setColorFilter(Color.parseColor(StringDecoder.decode("", "")), PorterDuff.Mode.SRC_IN);
        editor.setBackground(roundRectShapeDrawable);
    }
}
