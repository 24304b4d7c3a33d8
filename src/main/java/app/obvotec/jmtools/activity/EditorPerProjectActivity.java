/*
 * An Android screen for editing one project's text. It restores the text from a per-project
 * settings store, saves each change back to that store, and lets the user clear, copy, reload from
 * storage or pick a file whose contents replace the editor text. onCreate builds the two settings
 * stores, reads the project name extra, starts billing and loads an interstitial, then calls
 * setupViews to wire the bottom navigation buttons to the private handlers. Storage handlers take
 * one of three routes, chosen by the StoragePermissions and AppUtils platform and permission
 * checks: a document-tree URI, plain file streams, or a permission request. Leaving the screen
 * passes the project name to the next activity and finishes this one.
 */
package app.obvotec.jmtools.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import app.base.BaseActivity;
import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;
import dialogs.FileChooserBuilder;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;
import app.strings.StringDecoder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class EditorPerProjectActivity extends BaseActivity {
    /**
     * Intent extra key for the project name; onCreate reads it, and every navigation method writes
     * it when starting the next activity.
     */
    public static final String EXTRA_PROJECT_NAME = StringDecoder.decode("", "");
    /**
     * Store opened with an empty name in onCreate; it feeds billing setup, the ad manager and the
     * chip label.
     */
    public GfxApplier appSettings;
    public String Name;
    /**
     * Billing processor created in onCreate and released in onDestroy.
     */
    public BillingProcessor sessionHandle;
    public AdManager editorController;
    public EditText editorText;
    /**
     * Per-project store holding the editor text plus the integer and string values used to build
     * the storage path.
     */
    public GfxApplier projectSettings;

    /**
     * Needs setContentView to have run and both stores to exist, since it looks up views and reads
     * both stores; onCreate calls it last for that reason.
     */
    public void setupViews() {
        // The cast works only while the navigation view's parent in the layout is a
        // CoordinatorLayout.
        CoordinatorLayout.LayoutParams bottomNavigationViewCoordinatorLayout = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationGFXcst)).getLayoutParams();
        bottomNavigationViewCoordinatorLayout.setBehavior(new BottomNavigationBehavior());
        this.editorText = findViewById(R.id.textEditorProject);
        // The saved text is set before the watcher is attached, so restoring it does not write the
        // same value straight back.
        this.editorText.setText(projectSettings.getString(StringDecoder.decode("", ""), ""));
        this.editorText.addTextChangedListener(new TextWatcher() {
            @Override 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for programmatic setText calls too, so clearing, loading or picking a file
                // also overwrites the stored text right away.
                projectSettings.putString(StringDecoder.decode("", ""), s.toString());
            }

            @Override 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override 
            public void afterTextChanged(Editable s) {}
        });
        Switch autoSaveSwitch = findViewById(R.id.AutoSave);
        // The switch always starts on, and onAutoSaveToggled turns it back on whenever it is
        // switched off.
        autoSaveSwitch.setChecked(true);
        autoSaveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoSaveToggled(autoSaveSwitch, buttonView, isChecked));
        // Must follow the editorText assignment above, because it sets that view's background.
        applyEditorBackground();
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + StringDecoder.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(StringDecoder.decode("", "") + appSettings.getString(StringDecoder.decode("", ""), ""));
        findViewById(R.id.navigationBatal).setOnClickListener(this::openGfxmEditor);
        findViewById(R.id.guide).setOnClickListener(this::openGuideEditor);
        findViewById(R.id.navigationClear).setOnClickListener(this::clearEditorText);
        findViewById(R.id.navigationClip).setOnClickListener(this::copyEditorText);
        findViewById(R.id.navigationLoad).setOnClickListener(this::loadEditorFile);
        findViewById(R.id.navigationBrowse).setOnClickListener(this::onBrowseClicked);
    }

    /**
     * Builds a filled rounded rectangle with a 40 px radius on every corner; the array holds an x
     * and a y radius for each of the four corners. A null inset gives a solid shape, and SRC_IN
     * paints the parsed colour wherever the shape is opaque.
     */
    public final void applyEditorBackground() {
        RectF inset = new RectF(8.0f, 8.0f, 8.0f, 8.0f);
        float radius = 40.0f;
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, radii));
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor(StringDecoder.decode("", "")), PorterDuff.Mode.SRC_IN);
        shapeDrawable.setColorFilter(colorFilter);
        this.editorText.setBackground(shapeDrawable);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Below API 26 the screen is locked to portrait; from 26 on the orientation is left to the
        // manifest and system.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_editor_project);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        this.projectSettings = new GfxApplier(this, StringDecoder.decode("", ""));
        this.appSettings = new GfxApplier(this, "");
        // Without extras Name stays null, and that null is then passed on as the extra by every
        // navigation method.
        if (getIntent().getExtras() != null) {
            this.Name = getIntent().getExtras().getString(EXTRA_PROJECT_NAME);
        }
        StoragePermissions.init(this, StringDecoder.decode("", ""));
        AppUtils appUtils = new AppUtils();
        this.sessionHandle = appUtils.initBilling(this, this.appSettings);
        // Calls initialize only when the processor reports it is not yet initialized.
        if (!this.sessionHandle.isInitialized()) {
            this.sessionHandle.initialize();
        }
        // Created after billing because it takes sessionHandle; the interstitial is loaded now and
        // shown later after a file is loaded.
        this.editorController = new AdManager(this, this.appSettings, null, StringDecoder.decode("", ""), this.sessionHandle);
        this.editorController.loadInterstitial(this);
        setupViews();
    }

    @Override 
    public void onPause() { 
        super.onPause(); }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Release happens before super.onDestroy and is skipped if onCreate never assigned the
        // processor.
        if (this.sessionHandle != null) { 
            this.sessionHandle.release(); 
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back returns to MainActivity with the project name rather than to whatever screen was
        // below, then finishes this one.
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_PROJECT_NAME, Name));
        finish();
    }

    /**
     * Switching off only shows a confirmation dialog and sets the switch back on. That
     * setChecked(true) calls this handler again with isChecked true, which does nothing, so there
     * is no loop.
     */
    private void onAutoSaveToggled(Switch autoSaveSwitch, CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.auto_save_config_confirm));
            builder.setMessage(getString(R.string.auto_save_config_confirm_desc)).setPositiveButton(StringDecoder.decode("", ""), EditorPerProjectActivity::dismissDialog).show();
            autoSaveSwitch.setChecked(true);
        }
    }
    
    private void openGfxmEditor(View view) {
        startActivity(new Intent(this, GFXMActivity.class).putExtra(EXTRA_PROJECT_NAME, Name));
        finish();
    }
    
    private void openGuideEditor(View view) {
        Intent intent = new Intent(this, GuidEditorActivity.class);
        intent.putExtra(EXTRA_PROJECT_NAME, Name);
        startActivity(intent);
        finish();
    }

    /**
     * With empty text it only shows a toast. Otherwise it builds the project file path and takes
     * one of three routes: a helper write on the Android 11 route, a direct file write when the
     * checks allow it, or a permission request.
     */
    private void clearEditorText(View view) {
        if (this.editorText.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Cleared_desc), 0).show();
            return;
        }
        String folder = AppUtils.buildStoragePath(this, projectSettings.getInt(StringDecoder.decode("", ""), 0), projectSettings.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")), StringDecoder.decode("", ""));
        if (StoragePermissions.isAndroid11OrLater()) {
            if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
                StoragePermissions.showPermissionDialog(1);
                return;
            }
            // Clearing the view also empties the stored text through the watcher, before the file
            // itself is emptied.
            this.editorText.setText("");
            boolean created = AppUtils.saveTextFileWithParents(this, "", folder);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + created);
        } else if (StoragePermissions.isAndroid13OrLater() || AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
            try {
                this.editorText.setText("");
                // The default FileOutputStream mode truncates an existing file to zero length or
                // creates it, so writing zero bytes leaves an empty file.
                FileOutputStream outputStream = new FileOutputStream(folder);
                outputStream.write("".getBytes());
                outputStream.close();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
            }
        } else {
            if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) { AppUtils.showStorageApplyRationale(this); } else { requestPermissions(AppUtils.storagePermissions, 1); }
            // Returns so the Cleared toast is not shown while permission is still pending.
            return;
        }
        // Reached after either write route, including after a caught IOException, because the
        // catch block does not return.
        Toast.makeText(this, getString(R.string.Cleared), 0).show();
    }
    
    private void copyEditorText(View view) {
        if (this.editorText.getText().toString().length() < 1) {
            Toast.makeText(this, getString(R.string.Copied_desc), 0).show();
            return;
        }
        ((ClipboardManager) getSystemService(StringDecoder.decode("", ""))).setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), this.editorText.getText().toString()));
        Toast.makeText(this, getString(R.string.Copied), 0).show();
    }

    /**
     * Reads the project file by the same three routes as clearEditorText. Any exception, including
     * a missing file, is caught below and shown as an error toast.
     */
    private void loadEditorFile(View view) {
        try {
            String folder = AppUtils.buildStoragePath(this, projectSettings.getInt(StringDecoder.decode("", ""), 0), projectSettings.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")), StringDecoder.decode("", ""));
            String data = "";
            if (StoragePermissions.isAndroid11OrLater()) {
                if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
                    StoragePermissions.showPermissionDialog(1);
                    return;
                } else {
                    data = AppUtils.readStream(getContentResolver().openInputStream(StoragePermissions.buildDocumentUriFromTree(folder)));
                }
            } else if (StoragePermissions.isAndroid13OrLater() || AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
                FileInputStream inputStream = new FileInputStream(folder);
                // The buffer is sized by available() and filled with a single read call.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                data = new String(buffer);
            } else {
                if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) { AppUtils.showStorageApplyRationale(this); } else { requestPermissions(AppUtils.storagePermissions, 1); }
                return;
            }
            // An empty file leaves the editor unchanged and skips the ad.
            if (data.isEmpty()) {
                Toast.makeText(this, getString(R.string.file_editor_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            this.editorText.setText(data);
            // The interstitial is shown only after text was actually loaded into the editor.
            this.editorController.showInterstitialAd(false, true);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null message into "null", so the requireNonNull below does
            // not throw.
            String errorMessage = String.valueOf(e.getMessage());
            Objects.requireNonNull(errorMessage);
            Log.d(StringDecoder.decode("", ""), errorMessage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The network check runs on both start and resume, so it repeats each time the screen
        // returns to the foreground.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.checkNetworkAvailable(this);
    }

    private void onBrowseClicked(View view) {
        // The permission gate comes first. Without permission it shows the rationale or requests
        // it under code 1, which onRequestPermissionsResult handles.
        if (!StoragePermissions.isAndroid13OrLater() && !AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
            if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) { AppUtils.showStorageApplyRationale(this); } else { requestPermissions(AppUtils.storagePermissions, 1); }
            return;
        }
        if (StoragePermissions.isAndroid11OrLater()) {
            // On the Android 11 route the AppUtils picker is used; otherwise the dialog below
            // starts at the external storage root and reports to onFilePicked.
            AppUtils.openFilePicker(this, StringDecoder.decode("", ""), false);
        } else {
            new FileChooserBuilder(this).setIcon(R.drawable.ic_launcher).setLabels(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")).setOptions(false, false).setStartPath(Environment.getExternalStorageDirectory().getPath()).setOnFileSelectedListener(this::onFilePicked).build().show();
        }
    }

    private void onFilePicked(String requestedPath, File selectedFile) {
        // A null path is ignored, leaving the editor as it was.
        if (requestedPath != null) {
            String text = AppUtils.readFileText(selectedFile);
            this.editorText.setText(text);
            this.editorController.showInterstitialAd(false, true);
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request code 2 with RESULT_OK (-1) reads the returned URI. A null intent is ignored, and
        // any read failure shows a toast with the exception message.
        if (i == 2 && i2 == -1) {
            if (intent != null) {
                Uri data = intent.getData();
                try {
                    InputStream openInputStream = getContentResolver().openInputStream(data);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] bArr = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1; a 20000-byte file arrives
                    // as 8192, 8192 and 3616 bytes. toString then decodes the bytes with the
                    // platform default charset.
                    for (int n; (n = openInputStream.read(bArr)) != -1; ) out.write(bArr, 0, n);
                    this.editorText.setText(out.toString());
                    this.editorController.showInterstitialAd(false, true);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.file_not_found) + StringDecoder.decode("", "") + e.getMessage(), 0).show();
                }
            }
        } else if (i == 7140) {
            // Codes 7140 and 7141 pass a successful result to StoragePermissions as slot 1 or 2;
            // any other result code shows a long toast.
            if (i2 == -1) { StoragePermissions.onPermissionResult(intent, 1); }
            else { Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show(); }
        } else if (i == 7141) {
            if (i2 == -1) { StoragePermissions.onPermissionResult(intent, 2); }
            else { Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show(); }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Handles request code 1, used by every requestPermissions call here. It needs at least
        // two results and reports granted only when the first two are both 0 (PERMISSION_GRANTED);
        // with fewer results nothing happens.
        if (i == 1 && iArr.length > 1) {
            boolean storageGranted = iArr[0] == 0;
            boolean writeStorageGranted = iArr[1] == 0;
            if (storageGranted && writeStorageGranted) {
                Toast.makeText(this, getString(R.string.permission_granted), 0).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), 0).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Used as the confirmation dialog's positive-button listener; it ignores which button was
     * pressed and only dismisses the dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int action) {
        dialog.dismiss();
    }
}
