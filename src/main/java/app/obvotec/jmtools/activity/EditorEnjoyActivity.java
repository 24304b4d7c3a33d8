/*
 * Shows a text editor whose content is written into editorPrefs on every change and restored from
 * there when the screen opens. The user can load text from a path built from editorPrefs values,
 * from an in-app file chooser, or from a system picker result; clear the text (also deleting the
 * file at that path); or copy it to the clipboard. onCreate sets up the preference holders, the
 * storage helper, billing and an ad manager, then initViews wires the controls. Storage access
 * branches on Android version, using document URIs on newer releases and runtime permissions with
 * direct file paths on older ones. Leaving the screen forwards filePath to the next activity and
 * finishes this one.
 */
package app.obvotec.jmtools.activity;

import static app.strings.StringDecoder.decodeString;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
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

import dialogs.FileChooserBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.db.AppUtils;
import app.db.AdManager;
import app.db.StoragePermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.gfx.GfxApplier;

public class EditorEnjoyActivity extends BaseActivity {
    public EditText editor;
    public GfxApplier editorPrefs;
    public GfxApplier appPrefs;
    /**
     * Billing processor created in onCreate, handed to AdManager and released in onDestroy.
     */
    public BillingProcessor storageHelper;
    /**
     * Taken from the launching intent and passed on unchanged to every activity opened from here;
     * stays null when the intent carries no extras.
     */
    public String filePath;
    public AdManager adManager;
    /**
     * The same key is used to read the incoming path and to forward it, so each activity launched
     * here gets it under one name.
     */
    public static final String EXTRA_FILE_PATH = decodeString("", "");
    public String[] fileMimeTypes = new String[]{decodeString("", ""), decodeString("", "")};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait; from Android 8.0 on the orientation is
        // not set here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_editor_enjoy);
        // Passing the same value as flag and mask turns each translucent flag on without touching
        // other window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        editorPrefs = new GfxApplier(this, decodeString("", ""));
        appPrefs = new GfxApplier(this, "");
        if (getIntent().getExtras() != null)
            filePath = getIntent().getExtras().getString(EXTRA_FILE_PATH);

        StoragePermissions.init(this, decodeString("", ""));
        // The processor is only initialized when it is not already, so repeated creation does not
        // initialize it twice.
        storageHelper = new AppUtils().initBilling(this, appPrefs);
        if (!storageHelper.isInitialized())
            storageHelper.initialize();

        adManager = new AdManager(this, appPrefs, null, decodeString("", ""), storageHelper);
        // Loading the interstitial this early gives a later showInterstitialAd call a chance to
        // find an ad ready.
        adManager.loadInterstitial(EditorEnjoyActivity.this);

        // Must run after setContentView and after editorPrefs is assigned, because it looks up
        // views and reads stored text.
        initViews();
    }

    public void initViews() {
        // The cast assumes the bottom navigation view sits in a CoordinatorLayout; any other
        // parent throws ClassCastException here.
        CoordinatorLayout.LayoutParams bottomNavigation = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationGFXcst)).getLayoutParams();
        bottomNavigation.setBehavior(new BottomNavigationBehavior());
        editor = findViewById(R.id.textEditorJoy);
        // Stored text is restored before the watcher is attached, so this setText does not write
        // the same text back.
        editor.setText(editorPrefs.getString(decodeString("", ""), ""));
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is stored on each change, including setText calls from loading
                // and clearing, so loaded or cleared content is saved as well.
                editorPrefs.putString(decodeString("", ""), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        Switch autoSave = findViewById(R.id.AutoSave);
        autoSave.setChecked(true);
        // Lambda forwards to onAutoSaveToggled together with the switch itself, so the handler can
        // flip it back.
        autoSave.setOnCheckedChangeListener((compoundButton, b) -> onAutoSaveToggled(autoSave, compoundButton, b));
        applyEditorBackground();
        
        ((TextView) findViewById(R.id.GfxEmail)).setText(getString(R.string.device) + decodeString("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());
        ((TextView) findViewById(R.id.GfxChip)).setText(decodeString("", "") + appPrefs.getString(decodeString("", ""), ""));
        findViewById(R.id.navigationBatal).setOnClickListener(v -> openGfxEditor(v));
        findViewById(R.id.guide).setOnClickListener(v -> openGuideEditor(v));
        findViewById(R.id.navigationClear).setOnClickListener(v -> clearEditor(v));
        findViewById(R.id.navigationClip).setOnClickListener(v -> copyEditorText(v));
        findViewById(R.id.navigationLoad).setOnClickListener(v -> loadFromFile(v));
        findViewById(R.id.navigationBrowse).setOnClickListener(v -> onBrowseClick(v));
    }

    public final void applyEditorBackground() {
        // Eight equal radii give each of the four corners the same x and y radius of 40; with a
        // null inset the inner radii have no effect.
        RectF inset = new RectF(8, 8, 8, 8);
        float cornerRadius = 40.0f;
        float[] radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        ShapeDrawable shape = new ShapeDrawable();
        shape.setShape(new RoundRectShape(radii, null, radii));
        // SRC_IN replaces the shape's paint colour with the parsed colour while keeping the
        // rounded outline.
        shape.setColorFilter(Color.parseColor(decodeString("", "")), PorterDuff.Mode.SRC_IN);

        editor.setBackground(shape);
    }

    private void onBrowseClick(View v) {
        // Below Android 13 the first storage permission must be held; if it is missing the method
        // shows a rationale or requests with code 1 and returns, so the user has to tap again
        // after granting.
        if (!StoragePermissions.isAndroid13OrLater()) {
            if (!AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
                if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) {
                    AppUtils.showStorageApplyRationale(this);
                } else requestPermissions(AppUtils.storagePermissions, 1);
                return;
            }
        }

        // On Android 11 and later the system picker is used; the picked-file branch of
        // onActivityResult expects request code 2.
        if (StoragePermissions.isAndroid11OrLater()) {
            AppUtils.openFilePicker(this, decodeString("", ""), false);
        } else {
            // Older devices get the in-app chooser starting at external storage root, and a
            // selection goes to onFileLoaded.
            new FileChooserBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setLabels(decodeString("", ""), decodeString("", ""), decodeString("", ""))
                    .setOptions(false, false)
                    .setStartPath(Environment.getExternalStorageDirectory().getPath())
                    .setOnFileSelectedListener((dir, pathname) -> onFileLoaded(dir, pathname))
                    .build()
                    .show();
        }
    }
    
  
    private void onAutoSaveToggled(Switch autoSave, CompoundButton compoundButton, boolean b) {
        // Turning the switch off only shows the confirmation dialog and re-checks it; the re-check
        // fires this listener with true, which does nothing, so the switch never stays off.
        if (!b) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(EditorEnjoyActivity.this);
            dialog.setTitle(getString(R.string.auto_save_config_confirm));
            dialog.setMessage(getString(R.string.auto_save_config_confirm_desc))
                    .setPositiveButton(decodeString("", ""), (dialog1, which) -> dismissDialog(dialog1, which)).show();
            autoSave.setChecked(true);
        }
    }

    /**
     * Static so it can serve as the dialog button's lambda target.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openGfxEditor(View v) {
        startActivity(new Intent(this, GFXMActivity.class).putExtra(EXTRA_FILE_PATH, filePath));
        // Finishing keeps this screen off the back stack once the next editor is open.
        finish();
    }

    private void openGuideEditor(View v) {
        startActivity(new Intent(this, GuidEditorActivity.class).putExtra(EXTRA_FILE_PATH, filePath));
        finish();
    }

    private void clearEditor(View v) {
        // An empty editor only produces a toast; no file is deleted.
        if (editor.getText().toString().length() < 1) {
            Toast.makeText(EditorEnjoyActivity.this, getString(R.string.Cleared_desc), Toast.LENGTH_SHORT).show();
        } else {
            // When the permission check fails, neither the file nor the text is touched and no
            // message is shown.
            if (AppUtils.checkStoragePermissions(this)) {
                // Built from the same int and string preferences and fixed segment as in
                // loadFromFile, so clearing removes the file that loading would read.
                File configPath = new File(AppUtils.buildStoragePath(this,
                        editorPrefs.getInt(decodeString("", ""), 0),
                        editorPrefs.getString(decodeString("", ""), decodeString("", "")),
                        decodeString("", "")));
                if (configPath.exists())
                    AppUtils.deleteRecursively(this, configPath);
                // Also fires the watcher, which stores the empty text.
                editor.setText("");
                Toast.makeText(EditorEnjoyActivity.this, getString(R.string.Cleared), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void copyEditorText(View v) {
        if (editor.getText().toString().length() < 1) {
            Toast.makeText(EditorEnjoyActivity.this, getString(R.string.Copied_desc), Toast.LENGTH_SHORT).show();
        } else {
            // The clipboard service is looked up by name string and cast to ClipboardManager.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(decodeString("", ""));
            ClipData clip = ClipData.newPlainText(decodeString("", ""), editor.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(EditorEnjoyActivity.this, getString(R.string.Copied), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFromFile(View v) {
        try {
            String path = AppUtils.buildStoragePath(this,
                    editorPrefs.getInt(decodeString("", ""), 0),
                    editorPrefs.getString(decodeString("", ""), decodeString("", "")),
                    decodeString("", ""));
            String textData;
            // On Android 11 and later the permission for storage path index 1 is checked first; if
            // missing, a dialog is shown and nothing is loaded.
            if (StoragePermissions.isAndroid11OrLater()) {
                if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
                    StoragePermissions.showPermissionDialog(1);
                    return;
                }
                // The path is turned into a document URI under the granted tree and read through
                // the content resolver.
                InputStream stream = getContentResolver().openInputStream(StoragePermissions.buildDocumentUriFromTree(path));
                textData = AppUtils.readStream(stream);
            } else {
                if (!StoragePermissions.isAndroid13OrLater()) {
                    if (!AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
                        if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) {
                            AppUtils.showStorageApplyRationale(this);
                        } else requestPermissions(AppUtils.storagePermissions, 1);
                        return;
                    }
                }
                InputStream stream = new FileInputStream(path);
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the platform default charset.
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                textData = new String(buffer);
            }
            // Empty content gives a toast and no ad; non-empty content replaces the editor text
            // and then shows the interstitial.
            if (textData.isEmpty()) {
                Toast.makeText(EditorEnjoyActivity.this, getString(R.string.file_enjoy_empty), Toast.LENGTH_SHORT).show();
            } else {
                editor.setText(textData);
                adManager.showInterstitialAd(false, true);
            }
        } catch (Exception ignored) {
            Toast.makeText(EditorEnjoyActivity.this, getString(R.string.enjoy_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void onFileLoaded(String dir, File pathname) {
        // Nothing happens when the chooser reports a null dir.
        if (dir != null) {
            String textData = AppUtils.readFileText(pathname);
            // Text is accepted only if it contains the required substring; otherwise a toast is
            // shown, and the ad is shown in either case.
            if (textData.contains(decodeString("", ""))) {
                editor.setText(textData);
            } else {
                Toast.makeText(EditorEnjoyActivity.this, decodeString("", "") + getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            }
            adManager.showInterstitialAd(false, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first, then MainActivity is started with filePath and this
        // activity is finished.
        startActivity(new Intent(EditorEnjoyActivity.this, MainActivity.class).putExtra(EXTRA_FILE_PATH, filePath));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK is the picked-file result; a null intent is ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedFile = data.getData();
                try {
                    InputStream stream = getContentResolver().openInputStream(selectedFile);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies the stream in 8 KB chunks until read returns -1, so files of any size
                    // are read whole; toString decodes with the default charset.
                    for (int size; (size = stream.read(buffer)) != -1; ) out.write(buffer, 0, size);
                    String textData = out.toString();
                    // Applies the same substring check as onFileLoaded.
                    if (textData.contains(decodeString("", ""))) {
                        editor.setText(textData);
                    } else {
                        Toast.makeText(EditorEnjoyActivity.this, decodeString("", "") + getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    }
                    adManager.showInterstitialAd(false, true);
                } catch (Exception e) {
                    // The exception message is appended to the toast to show why reading failed.
                    Toast.makeText(EditorEnjoyActivity.this, getString(R.string.file_not_found) + decodeString("", "") + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 7140) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 1);
            } else {
                Toast.makeText(this, decodeString("", ""), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 7141) {
            if (resultCode == RESULT_OK) {
                StoragePermissions.onPermissionResult(data, 2);
            } else {
                Toast.makeText(this, decodeString("", ""), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code 1 used by the requestPermissions calls; a toast appears only when at
        // least two results come back, and both must be granted to count as success.
        if (requestCode == 1) {
            if (grantResults.length > 1) {
                boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (readPermission && writePermission) {
                    Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                    Log.d(decodeString("", ""), decodeString("", ""));
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    Log.d(decodeString("", ""), decodeString("", ""));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on resume as well as on start, so coming to the foreground performs the network
        // check twice: first in onStart, then here.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
   
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The billing processor is released before the superclass teardown; the null check covers
        // an onCreate that ended before it was assigned.
        if (storageHelper != null)
            storageHelper.release();
        super.onDestroy();
    }
}
