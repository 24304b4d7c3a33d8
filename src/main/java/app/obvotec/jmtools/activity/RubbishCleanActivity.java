/*
 * Scans for junk files through a bound CleanerService, lists them and cleans them on request.
 * onCreate binds the service; once connected, this activity registers as the service listener and
 * either starts an automatic clean (when a config flag is set) or runs the first scan. The scan
 * callbacks drive the progress view, the list adapter and an animated size counter. The clear
 * button goes through storage permission checks before startClean. A successful clean empties the
 * list and, unless the clean was automatic, moves to MainActivity through an interstitial or
 * directly. The flags cleanPending and initialScanDone are shared between the connection callback,
 * the permission path and the clean callback.
 */
package app.obvotec.jmtools.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.RubbishListAdapter;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.services.CleanerService;
import app.obvotec.jmtools.views.textcounter.CounterView;

import app.base.BaseActivity;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.FileSizeFormatter;
import app.db.StoragePermissions;

import formatter.CounterFormatter;

import app.gfx.GfxApplier;
import app.gfx.SizeInfo;

import java.util.ArrayList;
import java.util.List;

import app.strings.StringDecoder;

public class RubbishCleanActivity extends BaseActivity implements CleanerService.CleanerListener {
    public static final String EXTRA_KEY = StringDecoder.decode("", "");

    public static final String TAG = StringDecoder.decode("", "");
    public RubbishListAdapter adapter;

    public LinearLayout bottomLayout;

    public BillingProcessor checkSession;

    public TextView emptyText;

    public Button clearButton;

    public RelativeLayout headerLayout;

    public TextView progressText;

    public TextView sizeSuffixText;

    public AdManager adManager;

    /**
     * The adapter is built on this same list object, so scan results are copied into it in place
     * and then announced with notifyDataSetChanged.
     */
    public List items = new ArrayList();

    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    public CleanerService cleanerService;

    /**
     * Set to true when the connection starts an automatic clean. It is reset only in
     * checkPermissionsAndClean just before startClean. While it is true, onCleanFinished does not
     * navigate away.
     */
    public boolean cleanPending = false;

    public String extraValue ="";

    public GfxApplier config;

    public CounterView counterView;

    public ListView listView;

    public View progressBar;

    /**
     * Set after the first scan completes, so a later reconnection does not start another scan.
     */
    public boolean initialScanDone = false;

    public final void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding plays a fade-out first; showing is immediate.
            this.progressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public final boolean isProgressVisible() {
        return this.progressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScanStarted(Context context) {
        progressText.setText(R.string.scanning);
        setProgressVisible(true);
    }

    @Override
    public void onScanProgress(Context context, int current, int total) {
        progressText.setText(getString(R.string.scanning_m_of_n, current, total));
    }

    @Override
    public void onScanFinished(Context context, List itemsIn) {
        setProgressVisible(false);
        items.clear();
        items.addAll(itemsIn);
        adapter.notifyDataSetChanged();
        // The header is hidden first and shown again only when the scan found at least one item.
        headerLayout.setVisibility(View.GONE);
        if (itemsIn.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Uses 0 bytes if the service has gone, and the formatter splits the size into a
            // numeric value and a unit string for the suffix view.
            SizeInfo size = FileSizeFormatter.formatSize(cleanerService != null ? cleanerService.getTotalSize() : 0L);
            // The counter is set to animate from 0 to the size value with increment 5 and a 50 ms
            // interval; if one increment is applied per interval, a value of 100 takes 20 steps,
            // about one second.
            counterView.setAutoFormat(false);

            counterView.setFormatter(new CounterFormatter());
            counterView.setAutoStart(false);
            counterView.setStartValue(0.0f);
            counterView.setEndValue(size.value);
            counterView.setIncrement(5.0f);
            counterView.setTimeInterval(50L);
            sizeSuffixText.setText(size.unit);
            counterView.start();
        } else {
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }


        if (!initialScanDone) {
            initialScanDone = true;
        }
    }

    @Override
    public void onScanStopped(Context context) {
        // Hide progress if it is showing
        if (isProgressVisible()) {
            setProgressVisible(false);
        }
    }

    @Override
    public void onCleanFinished(Context context, boolean success) {
        // Clean finished
        Toast.makeText(context, success ? R.string.cleaned : R.string.toast_could_not_clean, Toast.LENGTH_LONG).show();
        // Clear listview and hide header if cleaned successfully.
        if (success) {
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // Navigation follows only a successful manual clean. The intent is registered with the ad
        // manager first; if no interstitial is shown (the call returns false), MainActivity is
        // started and this screen is finished right away.
        if (success && !cleanPending) {
            Intent intent = new Intent(
                    this, MainActivity.class).putExtra(EXTRA_KEY, extraValue);
            adManager.setLaunchIntent(intent, true);
            // try to show interstitial
            if (!adManager.showInterstitialAd(false, false)) {
                startActivity(intent);
                finish();
            }
        }
    }

    public final void checkPermissionsAndClean() {
        // Below Android 13, the first legacy storage permission must be granted; request code 1
        // matches the check in onRequestPermissionsResult.
        if (!StoragePermissions.isAndroid13OrLater()
                && !AppUtils.hasPermission(this, AppUtils.storagePermissions[0])) {
            if (shouldShowRequestPermissionRationale(AppUtils.storagePermissions[0])) {
                // Show a dialog with the rationale
                AppUtils.showStorageApplyRationale(this);
            } else {
                // The request code is used for identification in the callback.
                requestPermissions(AppUtils.storagePermissions, 1);
            }

        } else if (StoragePermissions.isAndroid11OrLater()
                && !StoragePermissions.isAndroid13OrLater()
                && StoragePermissions.isPermissionMissing(
                this, StoragePermissions.getStoragePath(3))) {
            // Ask for access to the storage path
            StoragePermissions.showPermissionDialog(3);
        } else {
            // Permissions are in place, clean if there is something to clean
            if (cleanerService != null && !cleanerService.isScanning()
                    && !cleanerService.isRunning()
                    && cleanerService.getTotalSize() > 0) {
                // A clean starts only when the service is bound, neither scanning nor cleaning,
                // and has a total size above zero; otherwise the click does nothing.
                cleanPending = false;
                cleanerService.startClean(RubbishCleanActivity.this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Results with any other request code are left to super; on success the result data is
        // passed to StoragePermissions for the same path index 3 used in checkPermissionsAndClean.
        if (requestCode == 7140) {
            if (resultCode == Activity.RESULT_OK) {
                StoragePermissions.onPermissionResult(resultData, 3);
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle extras = getIntent().getExtras();
        // Unlike the extraValue field, this re-reads the starting intent and tolerates missing
        // extras by forwarding null.
        String extra = extras != null ? extras.getString(EXTRA_KEY) : null;
        startActivity(
                new Intent(
                        RubbishCleanActivity.this, MainActivity.class).putExtra(EXTRA_KEY, extra));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_rublish_clean);

        // Translucent Navigation
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // extraValue keeps its empty default when there are no extras, and is what onCleanFinished
        // forwards to MainActivity.
        if (getIntent().getExtras() != null) extraValue = getIntent().getExtras().getString(EXTRA_KEY);

        config = new GfxApplier(this, "");
        // StoragePermissions is initialised before any click can reach checkPermissionsAndClean.
        StoragePermissions.init(this, "");
        checkSession = new AppUtils().initBilling(this, config);
        if (!checkSession.isInitialized()) checkSession.initialize();
        adManager = new AdManager(this, config, null, StringDecoder.decode("", ""), checkSession);
        adManager.loadInterstitial(this);

        listView = (ListView) findViewById(R.id.listview);
        emptyText = (TextView) findViewById(R.id.empty);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        counterView = findViewById(R.id.textCounter);
        sizeSuffixText = (TextView) findViewById(R.id.sufix);
        progressBar = findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lin);
        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this::onClearClicked);

        listView.setEmptyView(emptyText);
        adapter = new RubbishListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Binding comes last because the connection callback can start a scan whose callbacks
        // update the views and adapter set up above.
        bindService(
                new Intent(this, CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void onClearClicked(View view) {

        checkPermissionsAndClean();
    }
    // Activity lifecycle

    @Override
    public void onDestroy() {
        if (checkSession != null) {
            checkSession.release();
        }
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection); // unbind from service
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is consumed without any action.
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Exactly one result must come back and it must be granted; the clean then starts
            // directly, without the idle and size checks in checkPermissionsAndClean.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Clean immediately.
                cleanerService.startClean(this);
            } else {
                Toast.makeText(
                                this,
                                getString(R.string.permission_denied),
                                Toast.LENGTH_SHORT)
                        .show();
                // A denial shows a short toast and then the rationale for clearing storage.
                AppUtils.showStorageClearRationale(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CleanerBinder to get the service instance, and this activity
            // becomes its listener for scan and clean callbacks.
            cleanerService = ((CleanerService.CleanerBinder) service).getService();
            cleanerService.setListener(RubbishCleanActivity.this);
            // Don't scan while cleaning or scanning
            if (!cleanerService.isRunning() && !cleanerService.isScanning()) {
                // While the service is idle, a true config flag (default false) triggers one
                // automatic clean guarded by cleanPending; otherwise the first scan runs once.
                if (config.getBoolean(StringDecoder.decode("", ""), false) && !cleanPending) {
                    cleanPending = true;
                    checkPermissionsAndClean();

                } else if (!initialScanDone) {
                    cleanerService.startScan(RubbishCleanActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Remove listener
            cleanerService.setListener(null);
            // Drops the reference so checkPermissionsAndClean and onScanFinished treat the service
            // as absent.
            cleanerService = null;
        }
    };
}
