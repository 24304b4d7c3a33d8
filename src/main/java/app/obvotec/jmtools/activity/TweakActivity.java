/*
 * Shows five selectable options and runs an install or uninstall action for the chosen one. A
 * click reads one or two asset texts, decrypts them and hands the result to a RefreshTask thread,
 * which runs it through AppUtils.execute. A second thread polls that task, then closes the
 * progress dialog on the UI thread and, after success, shows an interstitial. The task and the
 * polling thread share the refreshTask field, the radio buttons and the preferences store. The
 * preferences store holds the applied option index and a flag, which refreshOptions reads back
 * when the screen is built.
 */
package app.obvotec.jmtools.activity;

import app.db.AdManager;
import app.db.AppUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.anjlab.android.iab.v3.BillingProcessor;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import app.strings.StringUtil;

import app.base.BaseActivity;

import app.crypto.CryptoUtil;

import app.gfx.GfxApplier;

public class TweakActivity extends BaseActivity {

    /**
     * Latest task, replaced on each install or uninstall click; pollTaskStatus reads this field on
     * every pass rather than keeping its own reference.
     */
    public RefreshTask refreshTask;
    public GfxApplier preferences;
    public BillingProcessor adHelper;
    public BottomNavigationView navigationView;
    public TextView descriptionView;
    public MaxAdView adView;
    /**
     * Filled in onCreate in a fixed order, so array index 0 is the default option and 1 to 4 match
     * the rateIndex values used by buildRateLabel and RefreshTask.
     */
    public RadioButton[] radioButtons;
    public AdManager bannerHelper;
    /**
     * Passed back to MainActivity under EXTRA_SELECTED; taken from the launch intent or, without
     * extras, from the preferences store.
     */
    public String selectedOption;
    public static final String EXTRA_TAG = StringUtil.decode("", "");
    public static final String EXTRA_SELECTED = StringUtil.decode("", "");

    /**
     * Must be called only after refreshTask is assigned, because pollTaskStatus dereferences it on
     * its first pass.
     */
    private void startPolling() {
        new Thread(this::pollTaskStatus).start();
    }


    private void onBackNavClick(View view) {
        this.startActivity(new Intent(TweakActivity.this, MainActivity.class)
                .putExtra(TweakActivity.EXTRA_SELECTED, selectedOption)
        );
        finish();
    }


    private void onUninstallClick(View view) {
        ProgressDialog progressDia = new ProgressDialog(TweakActivity.this);
        String newRate;
        int newRateIndex = 0;
        // Keeps the highest checked index from 1 to 4 and skips 0, so if only the default button
        // is checked newRateIndex stays 0 and the else branch runs; for example, with the third
        // button checked it becomes 3.
        for (int i = 1; i < 5; i++) {
            if (radioButtons[i].isChecked()) {
                newRateIndex = i;
            }
        }
        progressDia.setTitle(StringUtil.decode("", ""));
        progressDia.setMessage(StringUtil.decode("", "") + radioButtons[newRateIndex].getText() + StringUtil.decode("", ""));
        progressDia.setCancelable(false);
        // The dialog is shown before the index is checked, so the else branch has to dismiss it
        // again.
        progressDia.show();
        if (newRateIndex >= 1) {
            // Uninstall reads the same asset whatever option is chosen; the index is passed on
            // only so applyResult can update the buttons.
            newRate = AppUtils.readAssetFile(TweakActivity.this, StringUtil.decode("", ""));
            try {
                // If decryption throws, newRate keeps the raw asset text and is still handed to
                // the task.
                newRate = CryptoUtil.decryptString(StringUtil.decode("", ""), newRate);

            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
             // applyResult compares this label with a fixed string to choose between resetting the
             // options and recording the chosen index.
             refreshTask = new RefreshTask(TweakActivity.this,
                    progressDia, newRate, StringUtil.decode("", ""),
                    newRateIndex);
            refreshTask.start();
            startPolling();
        } else {
            progressDia.dismiss();
            Toast.makeText(TweakActivity.this, StringUtil.decode("", ""), Toast.LENGTH_LONG).show();
        }

    }

    private void onInstallClick(View view) {
        ProgressDialog progressDia = new ProgressDialog(TweakActivity.this);
        String newRate;
        String newDesc;
        int newRateIndex = 0;
        for (int i = 1; i < 5; i++) {
            if (radioButtons[i].isChecked()) {
                newRateIndex = i;
            }
        }
        progressDia.setTitle(StringUtil.decode("", ""));
        progressDia.setMessage(StringUtil.decode("", "") + radioButtons[newRateIndex].getText() + StringUtil.decode("", ""));
        progressDia.setCancelable(false);
        progressDia.show();
        if (newRateIndex >= 1) {
            newDesc = AppUtils.readAssetFile(TweakActivity.this, StringUtil.decode("", ""));
            // The asset name is built from buildRateLabel, so each index from 1 to 4 reads its own
            // asset; changing those labels changes which file is loaded.
            newRate = AppUtils.readAssetFile(TweakActivity.this, buildRateLabel(newRateIndex) + StringUtil.decode("", ""));

            try {
                // Both decryptions share one try block, so if the first one fails, neither text is
                // decrypted and both go on as raw asset text.
                newDesc = CryptoUtil.decryptDefault(newDesc);
                newRate = CryptoUtil.decryptString(StringUtil.decode("", ""), newRate);


            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // The common text comes first and the option-specific text is appended to it.
            refreshTask = new RefreshTask(TweakActivity.this,
                    progressDia, newDesc.concat(newRate), StringUtil.decode("", ""),
                    newRateIndex);
            refreshTask.start();
            startPolling();
        } else {
            progressDia.dismiss();
            Toast.makeText(TweakActivity.this, StringUtil.decode("", ""), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds button 0 and the txtDefault label from the display's reported refresh rate, then
     * checks the stored option. The stored index must lie between 0 and 4, or the array access
     * throws.
     */
    public void refreshOptions() {
        WindowManager windowManager = (WindowManager) getSystemService(StringUtil.decode("", ""));
        float defaultRefreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        DecimalFormat df = new DecimalFormat(StringUtil.decode("", ""));
        int currentRateIndex = preferences.getInt(StringUtil.decode("", ""), 0);
        boolean isBoost = preferences.getBoolean(StringUtil.decode("", ""), false);
        radioButtons[0].setText(StringUtil.decode("", "") + df.format(defaultRefreshRate) + StringUtil.decode("", ""));
        ((TextView) findViewById(R.id.txtDefault)).setText(StringUtil.decode("", "") + df.format(defaultRefreshRate) + StringUtil.decode("", ""));
        radioButtons[currentRateIndex].setChecked(true);

        // Only a stored non-default option is relabelled; the extra suffix is added when the
        // stored flag is true.
        if (currentRateIndex > 0) {
            radioButtons[currentRateIndex].setText(StringUtil.decode("", "") + buildRateLabel(currentRateIndex) + StringUtil.decode("", "")
                    + (isBoost ? StringUtil.decode("", "") : ""));
        }

    }

    /**
     * Indices 1 to 4 return fixed strings; any other value, including 0, falls back to the
     * formatted display rate.
     */
    public final String buildRateLabel(int rateIndex) {
        WindowManager windowManager = (WindowManager) getSystemService(StringUtil.decode("", ""));
        float defaultRefreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        String currentRate = null;
        DecimalFormat df = new DecimalFormat(StringUtil.decode("", ""));
        if (rateIndex == 1) {
            currentRate = StringUtil.decode("", "");
        } else if (rateIndex == 2) {
            currentRate = StringUtil.decode("", "");
        } else if (rateIndex == 3) {
            currentRate = StringUtil.decode("", "");
        } else if (rateIndex == 4) {
            currentRate = StringUtil.decode("", "");
        } else {
            currentRate = df.format(defaultRefreshRate);
        }
        return currentRate;

    }

    /**
     * Runs on the UI thread and dismisses the dialog in both cases; the interstitial is shown only
     * after a successful run.
     */
    public final void onTaskFinished() {
        if (refreshTask.isSuccess()) {
            refreshTask.getDialog().dismiss();
            bannerHelper.showInterstitialAd(false, true);
        } else {
            refreshTask.getDialog().dismiss();
        }
    }

    // Waits until the task has finished and at least three polls have passed before closing the dialog.
    public final void pollTaskStatus() {

        // Counts completed sleeps. For example, if the task finishes after one second, the checks
        // happen at 0, 2, 4 and 6 seconds, and only the last one, with a count of 3, ends the
        // loop, so the dialog stays up for about six seconds at least.
        int retryCount = 0;

        while (true) {
            if (refreshTask.isFinished())
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", ""));
            if (refreshTask.isFinished() && retryCount >= 3) {
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", ""));
                // Dismissing the dialog and showing the ad are UI work, so they are posted to the
                // main thread before this thread returns.
                runOnUiThread(this::onTaskFinished);
                return;
            }
            try {
                Log.d(StringUtil.decode("", ""), StringUtil.decode("", "") + retryCount);
                // If the sleep is interrupted, the count is not increased and the loop carries on,
                // so an interrupt does not stop the polling.
                Thread.sleep(2000);
                retryCount++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; MainActivity is started afterwards so
        // the selected option goes back with it.
        super.onBackPressed();
        this.startActivity(new Intent(TweakActivity.this, MainActivity.class)
                .putExtra(TweakActivity.EXTRA_SELECTED, selectedOption)
        );
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock applies only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_tweak);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Key-value store used throughout for the applied option index, the flag and the donation
        // settings.
        preferences = new GfxApplier(this, "");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedOption = extras.getString(EXTRA_SELECTED);
        } else {
            selectedOption = preferences.getString(StringUtil.decode("", ""), "");
        }


        adHelper = new AppUtils().initBilling(this, preferences);
        // The billing processor is initialized only if AppUtils returned one that is not ready
        // yet.
        if (!adHelper.isInitialized()) {
            adHelper.initialize();
        }

        // The donation check runs only when the stored setting is true (true by default) and the
        // store reports that it is not ready.
        if (preferences.getBoolean(StringUtil.decode("", ""), true) && !preferences.isReady()) {
            AppUtils.checkDonationStatus(this, adHelper);
        }

        bannerHelper = new AdManager(this, preferences, null, StringUtil.decode("", ""), adHelper);

        bannerHelper.loadInterstitial(this);
        // The returned view is kept so that onDestroy can destroy it.
        adView = bannerHelper.loadBanner("", findViewById(R.id.adViewContainer), false);

        descriptionView = findViewById(R.id.textTweak_desc);
        navigationView = findViewById(R.id.navigationTweak);
        // The cast requires the navigation view to sit inside a CoordinatorLayout; otherwise it
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) navigationView.getLayoutParams();
        coordinatorParams.setBehavior(new BottomNavigationBehavior());
        findViewById(R.id.navigationBack).setOnClickListener(this::onBackNavClick);
        findViewById(R.id.navigationUninstall).setOnClickListener(this::onUninstallClick);
        findViewById(R.id.navigationInstall).setOnClickListener(this::onInstallClick);
        // The order here fixes the index-to-option mapping that every other method relies on.
        radioButtons = new RadioButton[5];
        radioButtons[0] = findViewById(R.id.radioButtonDefault);
        radioButtons[1] = findViewById(R.id.radioButton60);
        radioButtons[2] = findViewById(R.id.radioButton90);
        radioButtons[3] = findViewById(R.id.radioButton120);
        radioButtons[4] = findViewById(R.id.radioButton144);


        // Must run after the array is filled, because refreshOptions indexes into it.
        refreshOptions();

    }


    @Override
    public void onDestroy() {
        // Billing and the banner are released before super.onDestroy, and each is null-checked in
        // case onCreate did not reach it.
        if (adHelper != null) {
            adHelper.release();
        }

        if (adView != null) {
            adView.destroy();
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
        // The network check is repeated on every resume, not just at creation.
        AppUtils.checkNetworkAvailable(this);
    }

    /**
     * A non-static inner thread, so applyResult can update the activity's views and preferences.
     * The finished and success fields are volatile because the polling thread reads them.
     */
    public class RefreshTask extends Thread {
        public volatile boolean finished = false;
        public volatile boolean success = false;
        public ProgressDialog dialog;
        public Context context;
        public String result;
        public String label;
        public int rateIndex;
        public String source;


        public RefreshTask(Context context, ProgressDialog progressDialog, String source, String label, int rateIndex) {
            dialog = progressDialog;
            this.context = context;
            this.rateIndex = rateIndex;
            this.label = label;
            this.source = source;

        }

        public ProgressDialog getDialog() {
            return dialog;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isFinished() {
            return finished;
        }

        public final void applyResult() {
            // Runs on the UI thread. The reset branch stores index 0 with a false flag and checks
            // the default button. The other branch edits the output text for indices 2 to 4,
            // stores the index with a true flag and relabels the chosen button.
            if (success) {
                if (label.equals(StringUtil.decode("", ""))) {
                    descriptionView.setText(result);
                    preferences.putInt(StringUtil.decode("", ""), 0);
                    preferences.putBoolean(StringUtil.decode("", ""), false);
                    radioButtons[0].setChecked(true);
                    radioButtons[1].setText(StringUtil.decode("", ""));
                    radioButtons[2].setText(StringUtil.decode("", ""));
                    radioButtons[3].setText(StringUtil.decode("", ""));
                    radioButtons[4].setText(StringUtil.decode("", ""));

                } else {
                    if (rateIndex == 2) {
                        result = result.replace(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (rateIndex == 3) {
                        result = result.replace(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    } else if (rateIndex == 4) {
                        result = result.replace(StringUtil.decode("", ""), StringUtil.decode("", ""));
                    }
                    descriptionView.setText(result);
                    preferences.putInt(StringUtil.decode("", ""), rateIndex);
                    preferences.putBoolean(StringUtil.decode("", ""), true);
                    radioButtons[1].setText(StringUtil.decode("", ""));
                    radioButtons[2].setText(StringUtil.decode("", ""));
                    radioButtons[3].setText(StringUtil.decode("", ""));
                    radioButtons[4].setText(StringUtil.decode("", ""));
                    radioButtons[rateIndex].setText(StringUtil.decode("", "") + buildRateLabel(rateIndex) + StringUtil.decode("", ""));
                }
                // Reads the chosen button's text after it has been relabelled, so the toast shows
                // the new label.
                Toast.makeText(context, label + StringUtil.decode("", "") + radioButtons[rateIndex].getText() + StringUtil.decode("", ""), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, label + StringUtil.decode("", ""), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so Thread.run does nothing here.
            super.run();
            result = AppUtils.execute(source);
            try {
                TimeUnit.MILLISECONDS.sleep(250);
            } catch (InterruptedException ignored) {
            }
            // Any output other than one fixed string counts as success.
            if (!result.contentEquals(StringUtil.decode("", ""))) {
                success = true;
            } else {
                success = false;
            }
            // applyResult is posted before finished is set, so the UI update may run after the
            // poller already sees the task as finished; the poller's three-pass minimum still
            // applies.
            runOnUiThread(this::applyResult);

            finished = true;
            try {
                // This pause comes after finished is set, so it does not delay the poller.
                Thread.sleep(300);
            } catch (Exception ignored) {

            }

        }

    }


}
