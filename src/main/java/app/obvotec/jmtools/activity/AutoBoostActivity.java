/*
 * Screen that offers to boost a chosen app, then kills other apps' background processes. The
 * target package and a result value come from the launching intent. startBoosting stores a flag,
 * swaps to the boosting view and starts two threads: BoostThread does the killing, while a waiter
 * thread polls it and then shows the result view on the UI thread. On API 26 and later the
 * candidates come from daily usage stats, and below that from running processes. A back press sets
 * the boost thread's done flag and returns RESULT_OK with the result value.
 */
package app.obvotec.jmtools.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.base.BaseActivity;
import app.db.AppUtils;
import app.db.InstalledApps;
import app.obvotec.jmtools.R;
import app.strings.StringDecoder;

import java.util.List;

public class AutoBoostActivity extends BaseActivity {

    /**
     * Read from intent extras in onCreate; both stay null when the intent has no extras.
     */
    public String packageName,resultValue;
    public Context appContext;
    public RelativeLayout messageLayout, boostingLayout;
    public LinearLayout boostedLayout;
    public TextView clearedCountText, freeRamText, appNameText;
    public Switch mSwitch;

    /**
     * done is volatile because the waiter thread reads it from another thread.
     */
    public class BoostThread extends Thread {

        public volatile boolean done = false;
        public Context context;

        public BoostThread(Context context){
            this.context = context;
        }
        @Override
        public void run() {
            super.run();
            // Taken from the activity, not from the context passed to the constructor.
            ActivityManager am = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.decode("", ""));
                // Queries daily buckets from the epoch to now; boostedCount is set to the number
                // of stat entries, not to the number of processes killed.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
                boostedCount = stats.size();
                if (stats.size() > 0) {
                    for (UsageStats info : stats) {
                        // Packages for which InstalledApps.allEntriesEqual returns true are
                        // skipped, and so is this app's own package.
                        if (!InstalledApps.allEntriesEqual(info.getPackageName())) {
                            try {
                                if (am != null && !info.getPackageName().equals(getPackageName())) {
                                    am.killBackgroundProcesses(info.getPackageName());
                                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + info.getPackageName());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                done = true;
            }
            else {
                // A cancel that lands before this point sets done and skips the kill loop.
                if (!done) {
                    ActivityManager actManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
                    List<ActivityManager.RunningAppProcessInfo> procList = actManager.getRunningAppProcesses();
                    // boostedCount is not changed in this branch, so refreshUi shows counts only
                    // if it is already above zero.
                    for (int i = 0; i < procList.size(); i++) {
                        if (!procList.get(i).processName.equals(getPackageName())) {
                            actManager.killBackgroundProcesses(procList.get(i).processName);
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + procList.get(i).processName);
                        }
                    }
                    done = true;
                }
            }
        }

        public boolean isFinished() {
            return done;
        }
        public void cancel() {
            done = true;
        }
    }

    public BoostThread boostThread;
    public int boostedCount;

    @Override
    public void onBackPressed() {
        // cancel only sets done; the API 26+ loop does not check it and runs to its end.
        if (boostThread != null && boostThread.isAlive()){
            boostThread.cancel();
        }
        // resultValue may be null when the launching intent had no extras.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        resultIntent.putExtra(StringDecoder.decode("", ""), resultValue);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Runs on the thread started by startBoostThread and blocks for at least two two-second polls.
     * If the boost finishes after 1 s, the loop exits at 4 s; if it finishes after 5 s, it exits
     * at 6 s.
     */
    private void waitForBoost() {
        int secondsPassed = 0;
        // Poll every two seconds until the boost thread is done and at least two polls have passed
        while( !boostThread.isFinished() | secondsPassed < 2){
            try {
                Thread.sleep(2000);
                secondsPassed++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // The view changes have to run on the UI thread.
        runOnUiThread(this::refreshUi);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenLayout(this);
        setContentView(R.layout.auto_boost);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (getIntent().getExtras() != null) {
            packageName = getIntent().getStringExtra(StringDecoder.decode("", ""));
            resultValue = getIntent().getStringExtra(StringDecoder.decode("", ""));
        }
        // Stored even when packageName is null.
        AppUtils.storeOtherStringValue(packageName,this);
        messageLayout = findViewById(R.id.messageBoostView);
        boostingLayout = findViewById(R.id.boostingView);
        boostedLayout = findViewById(R.id.boostedView);
        mSwitch = findViewById(R.id.mSwitch);
        clearedCountText = findViewById(R.id.nbrAppsCleared);
        freeRamText = findViewById(R.id.freeRamPercent);
        appNameText = findViewById(R.id.appName);
        // InstalledApps is constructed before its static getters are used below.
        new InstalledApps(this);
        ImageView gameIcon = findViewById(R.id.gameIcon);
        gameIcon.setImageDrawable(InstalledApps.getAppIcon(packageName, this));
        ImageView gameIcon2 = findViewById(R.id.boostedGameIcon);
        gameIcon2.setImageDrawable(InstalledApps.getAppIcon(packageName, this));
        appNameText.setText(InstalledApps.getAppLabel(packageName, this));
        appContext = this;
        mSwitch.setChecked(AppUtils.isOptionTwoEnabled(this));
        // Each toggle is persisted at once through onSwitchChanged.
        mSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.storeFlagBoxedAgain(isChecked,appContext);
    }

    /**
     * Sets only the stable-layout flag; system bars stay visible.
     */
    public final void setFullscreenLayout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void cancelBoosting(View view) {
        // Stores false, then leaves through onBackPressed, so the caller still gets the result.
        AppUtils.storeFlagBoxed(Boolean.FALSE,appContext);
        onBackPressed();
    }

    /**
     * boostThread must be assigned before startBoostThread, because waitForBoost calls its
     * isFinished method.
     */
    public void startBoosting(View view) {
        AppUtils.storeFlagBoxed(Boolean.TRUE,appContext);
        messageLayout.setVisibility(View.GONE);
        boostingLayout.setVisibility(View.VISIBLE);
        boostThread = new BoostThread(this);
        boostThread.start();
        startBoostThread();
    }

    public void startPlaying(View view) {
        onBackPressed();
    }

    public final void startBoostThread(){
        Runnable runnable = this::waitForBoost;
        new Thread(runnable).start();
    }

    /**
     * Counts and free RAM are written only when boostedCount is above zero; otherwise the text
     * views keep their layout values.
     */
    private void refreshUi(){
        boostedLayout.setVisibility(View.VISIBLE);
        boostingLayout.setVisibility(View.GONE);
        if (boostedCount > 0){
            clearedCountText.setText(StringDecoder.decode("", "") + boostedCount + StringDecoder.decode("", ""));
            // The cast truncates: 29.6 percent used gives 100 - 29 = 71 shown as free.
            freeRamText.setText(StringDecoder.decode("", "") + (100 - (int)getUsedMemoryPercent()) + StringDecoder.decode("", ""));
        }
        AppUtils.storeStringValue(packageName,appContext);
    }

    /**
     * Double division gives a fractional share: 1.5 GB available of 4 GB total is 37.5 percent
     * free, so this returns 62.5.
     */
    public double getUsedMemoryPercent(){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
        activityManager.getMemoryInfo(mi);
        double availableBytes = mi.availMem;
        double pctFree = availableBytes/mi.totalMem;
        return 100- (pctFree * 100);
    }

}
