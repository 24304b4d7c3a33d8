/*
 * Runs a "boost" screen that kills background processes of other apps while animating
 * installed-app icons, then shows a result and may launch a chosen app. onCreate wires the views,
 * ads and billing, reads the package to show, and starts three threads in order: IconAnimator
 * posts app icons to the fourteen floating views, monitorBoost polls, and ProcessKiller kills
 * processes and restarts IconAnimator whenever it has finished. monitorBoost waits until both
 * workers report done and at least four two-second polls have passed, then hands off to
 * showBoostResult on the UI thread. onPause cancels both workers, which lets the monitor end.
 */
package app.obvotec.jmtools.activity;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import anim.BounceAnimation;
import anim.FadeAnimation;
import anim.ZoomAnimation;
import app.obvotec.jmtools.R;
import app.base.BaseActivity;
import app.db.AdManager;
import app.db.AppUtils;
import app.db.InstalledApps;
import app.gfx.AppInfo;
import app.gfx.GfxApplier;
import app.strings.StringDecoder;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.ads.MaxAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the boost flow; the inner worker threads read and replace this activity's fields, so the
 * icon views and the iconAnimator reference are shared between the UI thread and background
 * threads.
 */
public class BoostActivity extends BaseActivity {

    public InstalledApps appInfo;
    /**
     * Replaced by ProcessKiller with a fresh instance each time the current one reports done, so
     * monitorBoost and onPause always act on whichever instance is current when they read the
     * field.
     */
    public IconAnimator iconAnimator;
    public ProcessKiller processKiller;
    public ImageView iconView1;
    public ImageView iconView2;
    public ImageView iconView3;
    public ImageView iconView4;
    public ImageView iconView5;
    public ImageView iconView6;
    public ImageView iconView7;
    public ImageView iconView8;
    public ImageView iconView9;
    public ImageView iconView10;
    public ImageView iconView11;
    public ImageView iconView12;
    public ImageView iconView13;
    public ImageView iconView14;
    public CircleImageView appIcon;
    public RelativeLayout animatedIconsContainer;
    public RelativeLayout boostedContainer;
    public TextView boostStatusText;
    public ImageView boostedIcon;
    public Button normalStartButton;
    public Button pubgStartButton;
    /**
     * Set by the first back press and cleared two seconds later by resetBackPressed; only a second
     * press inside that window leaves the screen.
     */
    public boolean backPressedOnce = false;

    public LottieAnimationView rocketAnimation;
    public LottieAnimationView waveAnimation;
    public TextView appNameText;
    public Animation moveUpAnimation;
    public Animation shakeErrorAnimation;

    /**
     * Package read from launchPrefs in onCreate; used as the icon source and as the fallback
     * launch target in showBoostResult.
     */
    public String selectedPackage = null;
    /**
     * Package passed in the launching intent; it decides whether the app header is shown and
     * whether the result screen auto-launches an app, and it is forwarded to every screen opened
     * from here.
     */
    public String targetPackage;
    public String appName;

    /**
     * Intent extra keys shared with MainActivity and GamingModeActivity, which receive the package
     * under EXTRA_PACKAGE.
     */
    public static final String EXTRA_PACKAGE = StringDecoder.decode("", "");
    public static final String EXTRA_FLAG = StringDecoder.decode("", "");

    public BillingProcessor adConsent;
    public AdManager adManager;
    public MaxAdView adView;
    /**
     * Holds the subscription flags read by openGamingMode and is handed to billing and the ad
     * manager, so all three see the same state.
     */
    public GfxApplier subscriptionState;
    public GfxApplier launchPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only on releases before O; on O and later the orientation comes from
        // elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_boost);

        // Both translucent flags let the layout draw behind the status and navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        subscriptionState = new GfxApplier(this, "");
        launchPrefs = new GfxApplier(this, StringDecoder.decode("", ""));
        // Billing is set up before the AdManager because the processor is passed into it, and
        // initialize runs only if the processor is not already initialized.
        adConsent = new AppUtils().initBilling(this, subscriptionState);
        if (!adConsent.isInitialized()) {
            adConsent.initialize();
        }
        adManager = new AdManager(this, subscriptionState, null, StringDecoder.decode("", ""), adConsent);
        // The interstitial is loaded now so it is ready when showBoostResult calls
        // showInterstitialAd after the boost ends.
        adManager.loadInterstitial(this);
        adView = adManager.loadMrec(findViewById(R.id.adViewContainer));

        appInfo = new InstalledApps(this);
        iconAnimator = new IconAnimator(this);
        processKiller = new ProcessKiller(this);
        iconView1 = findViewById(R.id.imageView1);
        iconView2 = findViewById(R.id.imageView2);
        iconView3 = findViewById(R.id.imageView3);
        iconView4 = findViewById(R.id.imageView4);
        iconView5 = findViewById(R.id.imageView5);
        iconView6 = findViewById(R.id.imageView6);
        iconView7 = findViewById(R.id.imageView7);
        iconView8 = findViewById(R.id.imageView8);
        iconView9 = findViewById(R.id.imageView9);
        iconView10 = findViewById(R.id.imageView10);
        iconView11 = findViewById(R.id.imageView11);
        iconView12 = findViewById(R.id.imageView12);
        iconView13 = findViewById(R.id.imageView13);
        iconView14 = findViewById(R.id.imageView14);
        appIcon = findViewById(R.id.imgApplicationIcon);
        rocketAnimation = findViewById(R.id.animation_view_rocket);
        waveAnimation = findViewById(R.id.animation_view_wave);
        appNameText = findViewById(R.id.txtApplicationName);
        animatedIconsContainer = findViewById(R.id.animatedIconsContainer);
        boostedContainer = findViewById(R.id.boostedContainerView);
        boostStatusText = findViewById(R.id.txtBoostStatus);
        boostedIcon = findViewById(R.id.boostedIcon);
        normalStartButton = findViewById(R.id.btnStartNormal);
        pubgStartButton = findViewById(R.id.btnStartwithPubg);

        AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeErrorAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_error);
        moveUpAnimation = AnimationUtils.loadAnimation(this, R.anim.move_up);

        // Each floating icon gets a bounce, fade or zoom in rotation, with the second argument
        // rising from 250 to 450 across the views.
        Animation appIconBounce = new BounceAnimation(appIcon, 250);
        Animation iconView1Bounce = new BounceAnimation(iconView1, 250);
        Animation iconView2Fade = new FadeAnimation(iconView2, 250);
        Animation iconView3Zoom = new ZoomAnimation(iconView3, 350);
        Animation iconView4Bounce = new BounceAnimation(iconView4, 300);
        Animation iconView5Fade = new FadeAnimation(iconView5, 300);
        Animation iconView6Zoom = new ZoomAnimation(iconView6, 300);
        Animation iconView7Bounce = new BounceAnimation(iconView7, 350);
        Animation iconView8Fade = new FadeAnimation(iconView8, 350);
        Animation iconView9Zoom = new ZoomAnimation(iconView9, 350);
        Animation iconView10Bounce = new BounceAnimation(iconView10, 400);
        Animation iconView11Fade = new FadeAnimation(iconView11, 400);
        Animation iconView12Zoom = new ZoomAnimation(iconView12, 400);
        Animation iconView13Bounce = new BounceAnimation(iconView13, 450);
        Animation iconView14Fade = new FadeAnimation(iconView14, 450);

        // Durations grow by one second per view (500 ms for the app icon, then 1000 to 14000 ms),
        // so the icons move out of step with each other.
        appIconBounce.setDuration(500);
        iconView1Bounce.setDuration(1000);
        iconView2Fade.setDuration(2000);
        iconView3Zoom.setDuration(3000);
        iconView4Bounce.setDuration(4000);
        iconView5Fade.setDuration(5000);
        iconView6Zoom.setDuration(6000);
        iconView7Bounce.setDuration(7000);
        iconView8Fade.setDuration(8000);
        iconView9Zoom.setDuration(9000);
        iconView10Bounce.setDuration(10000);
        iconView11Fade.setDuration(11000);
        iconView12Zoom.setDuration(12000);
        iconView13Bounce.setDuration(13000);
        iconView14Fade.setDuration(14000);

        // Every animation repeats forever and is stopped only by clearAnimation in
        // showBoostResult.
        appIconBounce.setRepeatCount(Animation.INFINITE);
        iconView1Bounce.setRepeatCount(Animation.INFINITE);
        iconView2Fade.setRepeatCount(Animation.INFINITE);
        iconView3Zoom.setRepeatCount(Animation.INFINITE);
        iconView4Bounce.setRepeatCount(Animation.INFINITE);
        iconView5Fade.setRepeatCount(Animation.INFINITE);
        iconView6Zoom.setRepeatCount(Animation.INFINITE);
        iconView7Bounce.setRepeatCount(Animation.INFINITE);
        iconView8Fade.setRepeatCount(Animation.INFINITE);
        iconView9Zoom.setRepeatCount(Animation.INFINITE);
        iconView10Bounce.setRepeatCount(Animation.INFINITE);
        iconView11Fade.setRepeatCount(Animation.INFINITE);
        iconView12Zoom.setRepeatCount(Animation.INFINITE);
        iconView13Bounce.setRepeatCount(Animation.INFINITE);
        iconView14Fade.setRepeatCount(Animation.INFINITE);

        // appIconBounce is configured but never started here, so only the fourteen floating views
        // animate.
        iconView1.startAnimation(iconView1Bounce);
        iconView2.startAnimation(iconView2Fade);
        iconView3.startAnimation(iconView3Zoom);
        iconView4.startAnimation(iconView4Bounce);
        iconView5.startAnimation(iconView5Fade);
        iconView6.startAnimation(iconView6Zoom);
        iconView7.startAnimation(iconView7Bounce);
        iconView8.startAnimation(iconView8Fade);
        iconView9.startAnimation(iconView9Zoom);
        iconView10.startAnimation(iconView10Bounce);
        iconView11.startAnimation(iconView11Fade);
        iconView12.startAnimation(iconView12Zoom);
        iconView13.startAnimation(iconView13Bounce);
        iconView14.startAnimation(iconView14Fade);

        // The stored int picks one of three preference keys for the selected package: 0, 1, or any
        // other value; a missing int counts as 0.
        if (launchPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
            selectedPackage = launchPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (launchPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
            selectedPackage = launchPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else {
            selectedPackage = launchPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }

        // Expects the launching intent to carry extras with EXTRA_PACKAGE; if the extras are
        // absent this line throws, and if the key is absent the contains check below throws.
        targetPackage = getIntent().getExtras().getString(EXTRA_PACKAGE);

        // The header icon, boosted icon and app name are filled in only when the target package
        // contains the marker, and they come from selectedPackage, not from targetPackage.
        if (targetPackage.contains(StringDecoder.decode("", ""))) {
            Drawable appInfoIcon = InstalledApps.getAppIcon(selectedPackage, this);
            appName = InstalledApps.getAppLabel(selectedPackage, this);
            appIcon.setImageDrawable(appInfoIcon);
            boostedIcon.setImageDrawable(appInfoIcon);
            appNameText.setText(appName);
            appNameText.setVisibility(View.VISIBLE);
        }

        pubgStartButton.setOnClickListener((view) -> openGamingMode(view));
        normalStartButton.setOnClickListener((view) -> openMainActivity(view));

        // The animator starts before the monitor and the killer so that its done flag is
        // meaningful when they first read it.
        iconAnimator.start();
        startMonitor();
        processKiller.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rocket and wave animations play only when a network is available; otherwise they
        // stay on their first frame.
        if (AppUtils.checkNetworkAvailable(this)) {
            rocketAnimation.playAnimation();
            waveAnimation.playAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the animator and marking the killer finished lets monitorBoost's loop end, so
        // leaving the screen can still trigger showBoostResult once four polls have passed.
        rocketAnimation.pauseAnimation();
        waveAnimation.pauseAnimation();
        iconAnimator.cancel();
        processKiller.markFinished();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Billing and the ad view are released before super.onDestroy so their resources are freed
        // while the activity still exists.
        if (adConsent != null) {
            adConsent.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the second press the default back handling runs, MainActivity is opened with the same
        // target package, and this screen finishes.
        if (backPressedOnce) {
            super.onBackPressed();
            startActivity(
                    new Intent(BoostActivity.this, MainActivity.class)
                            .putExtra(EXTRA_PACKAGE, targetPackage)
            );
            finish();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so two presses more than two seconds apart each count
            // as a first press.
            new Handler().postDelayed(() -> resetBackPressed(), 2000);
        }
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Returns a value from min to max inclusive: with min 1 and max 14, Math.random() * 14 spans
     * [0, 14), the cast gives 0..13, and adding 1 gives 1..14.
     */
    public static int randomBetween(int min, int max) {
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    // Cycles installed app icons through the floating icon views.
    public class IconAnimator extends Thread {

        public Context context;
        /**
         * Volatile so that cancel from the UI thread and the flag set in applyIcon are seen at
         * once by the loop and by monitorBoost and ProcessKiller.
         */
        public volatile boolean done;

        public IconAnimator(Context context) {
            this.done = false;
            this.context = context;
        }

        public boolean isDone() {
            return this.done;
        }

        public void cancel() {
            this.done = true;
        }

        @Override
        public void run() {
            super.run();

            // The app list is loaded on this worker thread, so the UI thread is not blocked while
            // the list and its icons are gathered.
            final ArrayList<AppInfo> applicationList = new InstalledApps(context).getAppList();

            for (int i = 0; i < applicationList.size(); ++i) {

                // Checked before each app, so cancel stops the loop within one 30 ms step.
                if (done) {
                    break;
                }

                // For i from 0 to 14 the view index is i itself, so the first apps fill the views
                // in order; later apps go to a random view from 1 to 14. Index 0 matches no case
                // in applyIcon, so the first app's icon is not shown.
                int iconViewIndex = randomBetween(1, 14);
                if (i <= 14) {
                    iconViewIndex = i;
                }

                // Copies into final locals because the lambda posted to the UI thread can only
                // capture effectively final values.
                final int iconViewIndexStored = iconViewIndex;
                final int appInfoIndex = i;

                runOnUiThread(() -> applyIcon(iconViewIndexStored, applicationList, appInfoIndex));

                try {
                    // The 30 ms pause spaces out the icon changes; an interrupt only skips the
                    // rest of the pause.
                    Thread.sleep(30);
                } catch (Exception e) {
                }

            }

        }

        /**
         * Runs on the UI thread, since only that thread may change the views; it puts the app's
         * icon into the view for the given index.
         */
        private void applyIcon(int iconViewIndexStored, ArrayList<AppInfo> applicationList, int appInfoIndex) {
            switch (iconViewIndexStored) {
                case 1:
                    iconView1.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 2:
                    iconView2.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 3:
                    iconView3.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 4:
                    iconView4.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 5:
                    iconView5.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 6:
                    iconView6.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 7:
                    iconView7.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 8:
                    iconView8.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 9:
                    iconView9.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 10:
                    iconView10.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 11:
                    iconView11.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 12:
                    iconView12.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 13:
                    iconView13.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
                case 14:
                    iconView14.setImageDrawable(applicationList.get(appInfoIndex).getIcon());
                    break;
            }

            // The done flag is set on the UI thread once the last app's icon has been applied, not
            // when the loop posts it, so isDone can turn true a little after the loop ends. With
            // an empty app list nothing is posted and done changes only through cancel.
            if (appInfoIndex == applicationList.size() - 1) {
                done = true;
            }

        }

    }

    // Kills background processes of other apps, restarting the icon animation while it runs.
    public class ProcessKiller extends Thread {

        public Context context;
        /**
         * Volatile because markFinished is called from the UI thread while run checks the flag on
         * this worker.
         */
        public volatile boolean finished;

        public ProcessKiller(Context context) {
            this.finished = false;
            this.context = context;
        }

        public boolean isFinished() {
            return this.finished;
        }

        public void markFinished() {
            this.finished = true;
        }

        @Override
        public void run() {
            super.run();

            // This manager comes from the activity itself and serves the service-based branch
            // below O; the O branches fetch another manager through context.
            ActivityManager mActivityManager = (ActivityManager) getSystemService(StringDecoder.decode("", ""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.decode("", ""));
                if (usageStatsManager != null) {
                    // Asks for daily usage buckets from time 0 up to now, so every package with
                    // any recorded usage can show up, some more than once.
                    List<UsageStats> recentStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
                    if (recentStatsList != null && recentStatsList.size() > 0) {
                        for (UsageStats usageStats : recentStatsList) {
                            // Once finished is set, the remaining entries are skipped but the loop
                            // still iterates to the end.
                            if (!isFinished()) {
                                // While killing, a finished icon pass is replaced by a new one, so
                                // the icons keep cycling for as long as this loop runs.
                                if (iconAnimator.isDone()) {
                                    iconAnimator = new IconAnimator(this.context);
                                    iconAnimator.start();
                                }
                                try {
                                    // Skips this app's own package so the booster does not kill
                                    // itself; any exception for one package is swallowed and the
                                    // loop moves on to the next.
                                    if (mActivityManager != null && !usageStats.getPackageName().contentEquals(getPackageName())) {
                                        mActivityManager.killBackgroundProcesses(usageStats.getPackageName());
                                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + usageStats.getPackageName());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Set even when the stats list is null or empty, so monitorBoost never waits
                    // on this branch forever.
                    this.finished = true;
                } else {
                    // Used when no usage-stats service is available: every running process except
                    // this app's own is passed to killBackgroundProcesses by process name.
                    if (!finished) {
                        ActivityManager mActivityManager2 = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
                        List<ActivityManager.RunningAppProcessInfo> mRunningProcesses = mActivityManager2.getRunningAppProcesses();
                        for (int v = 0; v < mRunningProcesses.size(); v++) {
                            if (!mRunningProcesses.get(v).processName.contentEquals(getPackageName())) {
                                mActivityManager2.killBackgroundProcesses(mRunningProcesses.get(v).processName);
                                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + mRunningProcesses.get(v).processName);
                            }
                        }
                        this.finished = true;
                    }
                }

            } else {

                // Below O the running services are listed with no limit, and each one's owning
                // package is the kill target.
                List<ActivityManager.RunningServiceInfo> procInfos = mActivityManager.getRunningServices(Integer.MAX_VALUE);

                if (procInfos != null && procInfos.size() > 0) {
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : procInfos) {
                        if (!isFinished()) {
                            // The same animator restart as in the O branch, so the icons keep
                            // cycling while services are processed.
                            if (iconAnimator.isDone()) {
                                iconAnimator = new IconAnimator(this.context);
                                iconAnimator.start();
                            }
                            try {
                                if (!runningServiceInfo.service.getPackageName().contentEquals(getPackageName())) {
                                    mActivityManager.killBackgroundProcesses(runningServiceInfo.service.getPackageName());
                                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + runningServiceInfo.service.getPackageName());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The pass counts as finished once the service list is walked; with no
                    // services it falls back to the running-process list below.
                    this.finished = true;
                } else {
                    if (!finished) {
                        ActivityManager mActivityManager2 = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
                        List<ActivityManager.RunningAppProcessInfo> mRunningProcesses = mActivityManager2.getRunningAppProcesses();
                        for (int v = 0; v < mRunningProcesses.size(); v++) {
                            if (!mRunningProcesses.get(v).processName.contentEquals(getPackageName())) {
                                mActivityManager2.killBackgroundProcesses(mRunningProcesses.get(v).processName);
                                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + mRunningProcesses.get(v).processName);
                            }
                        }
                        this.finished = true;
                    }
                }
            }

        }
    }

    /**
     * Polling runs on its own thread because it sleeps in two-second steps, which would freeze the
     * UI thread.
     */
    public final void startMonitor() {
        new Thread(this::monitorBoost).start();
    }

    // Polls every two seconds until both workers are done, then shows the result.
    private void monitorBoost() {
        boolean iconAnimationFinished;
        boolean processKillingFinished;
        int i = 0;
        // i counts completed two-second sleeps, so the loop runs at least about eight seconds even
        // if both workers finish earlier: with both done at once, the break first passes when i
        // reaches 4, after four sleeps.
        while (true) {
            iconAnimationFinished = iconAnimator.isDone();
            if (iconAnimationFinished) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            processKillingFinished = processKiller.isFinished();
            if (processKillingFinished) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }

            // Both flags are read again just before the exit test, so that test uses the latest
            // state and the current iconAnimator instance.
            iconAnimationFinished = iconAnimator.isDone();
            processKillingFinished = processKiller.isFinished();
            if (iconAnimationFinished && (processKillingFinished && i >= 4)) {
                break;
            }

            try {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + i);
                Thread.sleep(2000);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        // The result changes views, so it is posted to the UI thread rather than run on this
        // polling thread.
        runOnUiThread(this::showBoostResult);
    }

    private void showBoostResult() {
        boostStatusText.setText(StringDecoder.decode("", ""));
        // If the target package contains either marker, the action buttons are hidden and an app
        // is launched; otherwise the buttons stay and an interstitial is shown.
        if (targetPackage.contains(StringDecoder.decode("", ""))
                || targetPackage.contains(StringDecoder.decode("", ""))) {
            findViewById(R.id.actionBtns).setVisibility(View.GONE);
            // The target package itself is launched only when it contains the first marker and not
            // the second; in every other case selectedPackage is launched.
            String launchPackage = targetPackage.contains(StringDecoder.decode("", ""))
                    && !targetPackage.contains(StringDecoder.decode("", "")) ? targetPackage : selectedPackage;
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(launchPackage);
            // If the package has no launch intent nothing is launched, and the screen stays with
            // its action buttons hidden.
            if (launchIntent != null) {
                // The 700 ms delay lets the result animation start before the launch ends this
                // process.
                new Handler().postDelayed(() -> launchAndExit(launchIntent), 700);
            }
        } else {
            adManager.showInterstitialAd(false, false);
        }

        boostStatusText.startAnimation(moveUpAnimation);
        boostedContainer.setVisibility(View.VISIBLE);
        boostedContainer.startAnimation(moveUpAnimation);
        // Hides the boosting visuals and clears every icon animation, since the infinite repeats
        // set in onCreate would otherwise keep running on the hidden views.
        animatedIconsContainer.setVisibility(View.GONE);
        rocketAnimation.setVisibility(View.GONE);
        waveAnimation.setVisibility(View.GONE);
        appIcon.setVisibility(View.GONE);
        appIcon.clearAnimation();

        iconView1.clearAnimation();
        iconView2.clearAnimation();
        iconView3.clearAnimation();
        iconView4.clearAnimation();
        iconView5.clearAnimation();
        iconView6.clearAnimation();
        iconView7.clearAnimation();
        iconView8.clearAnimation();
        iconView9.clearAnimation();
        iconView10.clearAnimation();
        iconView11.clearAnimation();
        iconView12.clearAnimation();
        iconView13.clearAnimation();
        iconView14.clearAnimation();

        rocketAnimation.pauseAnimation();
        waveAnimation.pauseAnimation();
    }

    /**
     * Opens a view built from a decoded action and URI, limited to one decoded package; if no
     * activity in that package handles it, startActivity throws ActivityNotFoundException and
     * finish is not reached.
     */
    public void instaFollow(View view) {
        Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(StringDecoder.decode("", "")));
        intent.setPackage(StringDecoder.decode("", ""));
        startActivity(intent);
        finish();
    }

    private void launchAndExit(Intent intent) {
        startActivity(intent);
        finish();
        // System.exit ends the whole process right after the launch request, so no later lifecycle
        // callbacks of this activity are run.
        System.exit(0);
    }

    private void openGamingMode(View view) {
        // Gaming mode opens if either the stored subscription flag is true or subscriptionState
        // reports ready; otherwise only a toast is shown and the screen stays.
        if (!subscriptionState.getBoolean(StringDecoder.decode("", ""), false) && !subscriptionState.isReady()) {
            Toast.makeText(BoostActivity.this, getString(R.string.enter_subscribe), Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(BoostActivity.this, GamingModeActivity.class).putExtra(EXTRA_PACKAGE, targetPackage));
            finish();
        }
    }

    /**
     * Forwards the same target package to MainActivity and closes this screen, so back does not
     * return here.
     */
    private void openMainActivity(View view) {
        startActivity(new Intent(BoostActivity.this, MainActivity.class).putExtra(EXTRA_PACKAGE, targetPackage));
        finish();
    }
}
