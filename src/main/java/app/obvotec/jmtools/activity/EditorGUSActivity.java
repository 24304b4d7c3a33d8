/*
 * Edits a text configuration in an EditText, copying every change into a preference store and
 * loading it from, or clearing, a file whose path is built from stored preferences. onCreate opens
 * two GfxApplier stores, sets up storage permissions, billing and an interstitial ad manager, then
 * initViews fills the editor and wires the bottom navigation buttons. File access splits by
 * platform level: from Android 11 it goes through a granted document tree and the content
 * resolver, and below that through java.io behind a runtime permission check. A picked file
 * arrives either through FileChooserBuilder's callback or through onActivityResult, which also
 * receives folder-grant results. The navigation buttons and Back forward savedState to the next
 * screen and finish this one.
 */
package app.obvotec.jmtools.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;
import app.gfx.GfxApplier;
import app.strings.StringDecoder;
import app.base.BaseActivity;

import com.anjlab.android.iab.v3.BillingProcessor;

import dialogs.FileChooserBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditorGUSActivity extends BaseActivity {

	/**
	 * Store that holds the editor text and the parts used to build the file path; the TextWatcher
	 * writes to it through getPrefs.
	 */
	public GfxApplier prefs;
	/**
	 * Second store, opened with an empty name; billing, the ad manager and the chip label read
	 * from it.
	 */
	public GfxApplier configHelper;
	/**
	 * Taken from the launching intent's extras, stays null when there are none, and is forwarded
	 * unchanged by every navigation path.
	 */
	public String savedState;
	public EditText editText;
	public AdManager gusHelper;
	public BillingProcessor sessionManager;

	/**
	 * One key both reads and forwards savedState, so this screen and the screens it opens use the
	 * same extra name.
	 */
	public static final String EXTRA_STATE_KEY = StringDecoder.decode("", "");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check Android version
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// Portrait is forced only below API 26; from API 26 up this activity does not set an
			// orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

		setContentView(R.layout.activity_editor_gus);
		// Both translucent flags let the layout extend behind the status and navigation bars.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		prefs = new GfxApplier(this, StringDecoder.decode("", ""));
		configHelper = new GfxApplier(this, "");

		// Get the state passed by the previous screen
		if (getIntent().getExtras() != null){
			// getExtras is checked first because an intent started without extras returns null
			// here.
			savedState = getIntent().getExtras().getString(EXTRA_STATE_KEY);
		}

		// Runs before initViews, so the storage helper is set up before any button handler can
		// call it.
		StoragePermissions.init(this, StringDecoder.decode("", ""));

		AppUtils functions = new AppUtils();
		// The billing processor is built from configHelper and initialized only if it is not
		// already, so a second initialize call is avoided.
		sessionManager = functions.initBilling(this, configHelper);
		if (!sessionManager.isInitialized()){
			sessionManager.initialize();
		}

		// The ad manager receives the billing processor; the interstitial is loaded now and shown
		// later, after a file's content has been read.
		gusHelper = new AdManager(this,
				configHelper,
				null,
				StringDecoder.decode("", ""),
				sessionManager);
		gusHelper.loadInterstitial(this);

		// Must come after prefs and configHelper are created, because initViews reads both.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The network check runs in both onStart and onResume, so it repeats each time the
		// activity comes back to the foreground.
		AppUtils.checkNetworkAvailable(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.checkNetworkAvailable(this);
	}

	@Override
	public void onDestroy() {
		// The null check covers an onCreate that stopped before sessionManager was assigned;
		// release happens before super.onDestroy.
		if (sessionManager != null) sessionManager.release();
		super.onDestroy();
	}

	@SuppressLint("SetTextI18n")
	public void initViews(){

		// The cast requires the bottom navigation view to sit directly in a CoordinatorLayout; any
		// other parent throws ClassCastException.
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((BottomNavigationView) findViewById(R.id.navigationGFXcst)).getLayoutParams();
		BottomNavigationBehavior navigationBehavior = new BottomNavigationBehavior();
		layoutParams.setBehavior(navigationBehavior);

		editText = findViewById(R.id.textEditor);
		// The saved text is restored before the watcher is added, so restoring does not write the
		// same text back to prefs.
		editText.setText(prefs.getString(StringDecoder.decode("", ""),""));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { getPrefs(EditorGUSActivity.this).putString(StringDecoder.decode("", ""), charSequence.toString()); }
			@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Unused */ }
			@Override public void afterTextChanged(Editable editable) { /* Unused */ }
		});

		Switch autoSave = findViewById(R.id.AutoSave);
		// The switch always starts on, and nothing else in this class reads its state; saving
		// happens only through the TextWatcher.
		autoSave.setChecked(true);
		autoSave.setOnCheckedChangeListener((compoundButton, isChecked) -> onAutoSaveChanged(autoSave, compoundButton, isChecked));

		// Must follow the editText lookup, because applyEditorBackground sets the background on
		// that field.
		applyEditorBackground();

		TextView email = findViewById(R.id.GfxEmail);
		// The device label joins the brand and the device name, both upper-cased, after the device
		// string resource.
		email.setText(getString(R.string.device) + StringDecoder.decode("", "") + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase());

		TextView chip = findViewById(R.id.GfxChip);
		chip.setText(StringDecoder.decode("", "") + configHelper.getString(StringDecoder.decode("", ""), ""));

		findViewById(R.id.navigationBatal).setOnClickListener(this::onCancelClicked);
		findViewById(R.id.guide).setOnClickListener(this::onGuideClicked);
		findViewById(R.id.navigationClear).setOnClickListener(this::onClearClicked);
		findViewById(R.id.navigationClip).setOnClickListener(this::onCopyClicked);
		findViewById(R.id.navigationLoad).setOnClickListener(this::onLoadClicked);
		findViewById(R.id.navigationBrowse).setOnClickListener(this::onBrowseClicked);

	}

	private void onAutoSaveChanged(Switch autoSave, CompoundButton button, boolean isChecked) {
		// Auto save cannot be turned off; explain why and switch it back on
		if (!isChecked){
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorGUSActivity.this);
			builder.setTitle(getString(R.string.auto_save_config_confirm));
			builder.setMessage(getString(R.string.auto_save_config_confirm_desc))
					.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> dismissDialog(dialog, which)).show();
			// Turning the switch back on fires the listener again with isChecked true, which does
			// nothing, so there is no loop.
			autoSave.setChecked(true);
		}
	}

	/**
	 * Static so that it can serve as the dialog button lambda without holding any activity state.
	 */
	public static void dismissDialog(DialogInterface dialog, int which) { dialog.dismiss(); }

	public final void applyEditorBackground() {

		RectF inset = new RectF(8f, 8f, 8f, 8f);
		final float r = 40f;
		// Eight values are x/y radius pairs for the four outer corners, each 40 px.
		float[] radii = {r, r, r, r, r, r, r, r };

		// With a null inset there is no inner rectangle, so the result is a solid rounded
		// rectangle.
		RoundRectShape rr = new RoundRectShape(radii, null, radii);

		ShapeDrawable drawable = new ShapeDrawable(rr);
		// SRC_IN repaints the whole shape in the parsed color; parseColor throws
		// IllegalArgumentException on a string it cannot parse, and nothing here catches it.
		drawable.setColorFilter(Color.parseColor(StringDecoder.decode("", "")), PorterDuff.Mode.SRC_IN);

		editText.setBackground(drawable);

	}

	private void onLoadClicked(View view) {


		try {

			// The path comes from a stored int, a stored string and a fixed name, the same three
			// inputs that onClearClicked uses.
			String file = AppUtils.buildStoragePath(
					this,
					prefs.getInt(StringDecoder.decode("", ""),0),
					prefs.getString(StringDecoder.decode("", ""),StringDecoder.decode("", "")),
					StringDecoder.decode("", "")
			);

			String gusdata;
			if (StoragePermissions.isAndroid11OrLater()) {
				// Folder access must be granted before reading through the document tree
				if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
					StoragePermissions.showPermissionDialog(1);
					return;
				}
				// The document URI is derived from the same path string, so both branches aim at
				// the same file.
				gusdata = AppUtils.readStream(getContentResolver().openInputStream(StoragePermissions.buildDocumentUriFromTree(file)));
			} else {
				if (!StoragePermissions.isAndroid13OrLater()) {
					// Below Android 11 the runtime permission is checked unless the device is
					// Android 13 or later; a rationale or a request with code 1 replaces the read,
					// and onRequestPermissionsResult receives that request.
					if (!AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
						if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) AppUtils.showStorageApplyRationale(this);
						else requestPermissions(AppUtils.storagePermissions, 1);
						return;
					}
				}
				FileInputStream fin = new FileInputStream(file);
				// The buffer is sized from available() and filled with one read call; the bytes
				// are decoded with the platform default charset.
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				gusdata = new String(buffer);
			}

			// Empty content leaves the editor unchanged; otherwise setText also persists the text
			// through the watcher before the ad is shown.
			if (gusdata.isEmpty()) {
				Toast.makeText(EditorGUSActivity.this, getString(R.string.file_gus_empty), Toast.LENGTH_SHORT).show();
			} else {
				editText.setText(gusdata);
				gusHelper.showInterstitialAd(false, true);
			}

		} catch (Exception e) {
			// Any failure, such as a missing file or a refused URI, ends up in this one generic
			// toast.
			Toast.makeText(EditorGUSActivity.this, getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
			Log.d(StringDecoder.decode("", ""), String.valueOf(e.getMessage()));
		}

	}

	private void onCopyClicked(View view) {

		// An empty editor shows a toast and leaves the clipboard unchanged.
		if (editText.getText().toString().length() < 1) {
			Toast.makeText(EditorGUSActivity.this, getString(R.string.Copied_desc), Toast.LENGTH_SHORT).show();
		} else {
			ClipboardManager cm = (ClipboardManager) getSystemService(StringDecoder.decode("", ""));
			ClipData data = ClipData.newPlainText(StringDecoder.decode("", ""), editText.getText().toString());
			cm.setPrimaryClip(data);
			Toast.makeText(EditorGUSActivity.this, getString(R.string.Copied), Toast.LENGTH_SHORT).show();
		}

	}

	private void onClearClicked(View view) {

		// An empty editor skips the file write entirely and shows only the toast.
		if (editText.getText().toString().length() < 1) {
			Toast.makeText(EditorGUSActivity.this, getString(R.string.Cleared_desc), Toast.LENGTH_SHORT).show();
		} else {

			String file = AppUtils.buildStoragePath(
					this,
					prefs.getInt(StringDecoder.decode("", ""),0),
					prefs.getString(StringDecoder.decode("", ""),StringDecoder.decode("", "")),
					StringDecoder.decode("", "")
			);
			if (StoragePermissions.isAndroid11OrLater()){
				if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
					StoragePermissions.showPermissionDialog(1);
					return;
				}
				// Clearing the editor first makes the watcher store empty text in prefs; the write
				// result is only logged, and the Cleared toast shows either way.
				editText.setText("");
				boolean ok = AppUtils.saveTextFileWithParents(this, "", file);
				Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ok);
			} else {
				if (!StoragePermissions.isAndroid13OrLater()) {
					if (!AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
						if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) AppUtils.showStorageApplyRationale(this);
						else requestPermissions(AppUtils.storagePermissions, 1);
						return;
					}
				}
				try {
					editText.setText("");
					// Opening a FileOutputStream truncates the file to zero length, so writing no
					// bytes leaves it empty; an IOException is logged and the toast still follows.
					FileOutputStream fos = new FileOutputStream(file);
					fos.write("".getBytes());
					fos.close();
					Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
				}
			}

			Toast.makeText(EditorGUSActivity.this, getString(R.string.Cleared), Toast.LENGTH_SHORT).show();

		}

	}

	private void onBrowseClicked(View view) {

		// Browsing checks the runtime permission first (below Android 13) and then, from Android
		// 11, the tree grant, before any picker opens.
		if (!StoragePermissions.isAndroid13OrLater()) {
			if (!AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
				if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) AppUtils.showStorageApplyRationale(this);
				else requestPermissions(AppUtils.storagePermissions, 1);
				return;
			}
		}

		if (StoragePermissions.isAndroid11OrLater()) {
			if (StoragePermissions.isPermissionMissing(this, StoragePermissions.getStoragePath(1))) {
				StoragePermissions.showPermissionDialog(1);
			} else {
				AppUtils.openFilePicker(this, StringDecoder.decode("", ""), false);
			}
		} else {
			// Below Android 11 an in-app chooser opens at the external storage root and hands its
			// selection to loadFromFile.
			FileChooserBuilder build = new FileChooserBuilder(EditorGUSActivity.this);
			build.setIcon(R.drawable.ic_launcher)
					.setLabels(StringDecoder.decode("", ""),
							StringDecoder.decode("", ""),
							StringDecoder.decode("", "")
					).setOptions(false, false)
					.setStartPath(Environment.getExternalStorageDirectory().getPath())
					.setOnFileSelectedListener(this::loadFromFile).build().show();
		}

	}

	/**
	 * A null path means nothing was chosen; otherwise the text is accepted only when it contains
	 * the marker string, and the ad is shown whether or not it was accepted.
	 */
	private void loadFromFile(String file, File f) {

		if (file != null) {
			String text = AppUtils.readFileText(f);
			if (text.contains(StringDecoder.decode("", ""))){
				editText.setText(text);
			} else {
				Toast.makeText(EditorGUSActivity.this,
						StringDecoder.decode("", "") + getString(R.string.file_not_found),
						Toast.LENGTH_SHORT).show();
			}
			gusHelper.showInterstitialAd(false, true);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with RESULT_OK carries a picked document; the stream is copied in 8 KB
		// chunks until read returns -1, and any exception becomes a toast carrying its message.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData(); String d;
				try {
					InputStream inputStream = getContentResolver().openInputStream(uri);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = inputStream.read(buffer)) != -1; ) out.write(buffer, 0, n);
					d = out.toString();
					if (d.contains(StringDecoder.decode("", ""))) {
						editText.setText(d);
					} else {
						Toast.makeText(EditorGUSActivity.this,
								StringDecoder.decode("", "") + getString(R.string.file_not_found),
								Toast.LENGTH_SHORT).show();
					}
					gusHelper.showInterstitialAd(false, true);
				} catch (Exception e) {
					Toast.makeText(EditorGUSActivity.this,
							getString(R.string.file_not_found) + StringDecoder.decode("", "") + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (requestCode == 7140) {
			// Codes 7140 and 7141 return folder grants, passed on as slots 1 and 2; a cancelled
			// grant shows a long toast instead.
			if (resultCode == Activity.RESULT_OK) { StoragePermissions.onPermissionResult(data, 1);
			} else { Toast.makeText(EditorGUSActivity.this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show(); }
		}
		else if (requestCode == 7141) {
			if (resultCode == Activity.RESULT_OK) { StoragePermissions.onPermissionResult(data, 2);
			} else { Toast.makeText(EditorGUSActivity.this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show(); }
		}

	}

	private void onGuideClicked(View view) {

		// Guide and Cancel both open another screen with savedState and finish, so this activity
		// does not remain on the back stack.
		Intent intent = new Intent(EditorGUSActivity.this, GuidEditorActivity.class).putExtra(EXTRA_STATE_KEY, savedState);
		startActivity(intent);
		finish();

	}

	private void onCancelClicked(View view) {

		Intent intent = new Intent(EditorGUSActivity.this, GFXMActivity.class).putExtra(EXTRA_STATE_KEY, savedState);
		startActivity(intent);
		finish();

	}

	@Override
	public void onPause() {
		super.onPause();
		/* Unused */
	}

	@Override
	public void onStop() {
		super.onStop();
		/* Unused */
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity; MainActivity is then started with
		// savedState.
		Intent intent = new Intent(EditorGUSActivity.this, MainActivity.class).putExtra(EXTRA_STATE_KEY, savedState);
		startActivity(intent);
		finish();
	}

	/**
	 * Static accessor that the anonymous TextWatcher uses to reach this activity's prefs store.
	 */
	public static GfxApplier getPrefs(EditorGUSActivity context) { return context.prefs; }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 1 with at least two results is handled; the first two entries must
		// both be granted, and any other result is ignored.
		if (requestCode == 1 && grantResults.length > 1) {
			boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
			if (!readGranted || !writeGranted) {
				Toast.makeText(EditorGUSActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			} else {
				Toast.makeText(EditorGUSActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			}
		}
	}

}
