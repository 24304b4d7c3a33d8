/*
 * Runs a foreground Android service that polls every second and starts a "boost" when a package
 * that InstalledApps.isBlocked reports comes to the foreground. Each timer tick starts a worker
 * thread that reads the foreground package and compares it with the package stored through
 * AppUtils. A boost kills other apps' background processes on a BoostThread while a second thread
 * waits for it, then toasts the free-memory percentage. The boost also applies a BoostProfile from
 * GameDatabase and posts an ongoing notification. Values stored through AppUtils carry state
 * between ticks, and onCreate must fill prefs, appPrefs and database before the timer starts.
 */
package app.obvotec.jmtools.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.activity.GamingModeActivity;
import app.obvotec.jmtools.activity.MainActivity;
import app.obvotec.jmtools.models.GameDatabase;

import app.strings.StringDecoder;

import task.ActionReceiver;

import app.db.InstalledApps;
import app.db.AppUtils;

import com.applovin.sdk.AppLovinSdkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.gfx.GfxApplier;
import app.gfx.BoostProfile;

/**
 * Started service only; onBind returns null, so clients cannot bind to it. The fields are public
 * and are assigned in onCreate, runCheck and boostApp rather than in the constructor.
 */
public class AutoBoostService extends Service {
    /**
     * Rebuilt by scheduleTask before each startTimer, because one TimerTask instance cannot be
     * scheduled twice.
     */
    public TimerTask timerTask;
    /**
     * Null when stopped; a cancelled Timer cannot take new tasks, so startTimer always creates a
     * new one.
     */
    public Timer timer;
    public GfxApplier prefs;
    public GfxApplier appPrefs;
    /**
     * Replaced on every boostApp call; only the latest boost thread is kept here.
     */
    public BoostThread boostThread;
    public GameDatabase database;
    /**
     * Set by runCheck on every tick; applyProfile reads it, so it must be set before any boost
     * runs.
     */
    public Context context;
    public ActionReceiver actionReceiver;

    /**
     * Kills other packages' background processes once; finished tells waitForBoost when the pass
     * is over.
     */
    public static class BoostThread extends Thread {
        public Context context;
        /**
         * Volatile because the watcher thread polls it while this thread writes it.
         */
        public volatile boolean finished = false;
        /**
         * Number of usage-stats entries seen on API 26 and up; never written on older releases.
         */
        public int appCount;
        public BoostThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            // This ActivityManager is null-checked per package below, so a missing service skips
            // the kills but still marks the pass finished.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.a("", ""));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.a("", ""));
                // Asks for daily usage buckets from time 0 up to now, so any package with recorded
                // usage is a candidate, not only running ones.
                List<UsageStats> runningTask = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
                appCount = runningTask.size();
                if (runningTask.size() > 0) {
                    for (UsageStats usageStat : runningTask) {
                        // Packages that InstalledApps.allEntriesEqual accepts are left alone.
                        if (!InstalledApps.allEntriesEqual(usageStat.getPackageName())) {
                            if (activityManager != null) {
                                // A failure on one package is swallowed so the loop goes on with
                                // the rest.
                                try {
                                    // The app's own package is never passed to
                                    // killBackgroundProcesses.
                                    if (!usageStat.getPackageName().equals(context.getPackageName())) {
                                        activityManager.killBackgroundProcesses(usageStat.getPackageName());
                                        Log.d(StringDecoder.a("", ""), StringDecoder.a("", "") + usageStat.getPackageName());
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                }
                // Set only after the whole loop has run, so the watcher cannot report before all
                // kills have been requested.
                finished = true;
            } else {
                // Older releases use the running-process list instead of usage stats, and every
                // process except this app's own is targeted.
                if (!finished) {
                    ActivityManager am = (ActivityManager) context.getSystemService(StringDecoder.a("", ""));
                    List< ActivityManager.RunningAppProcessInfo > procInfos = am.getRunningAppProcesses();
                    for (int i = 0; i < procInfos.size(); i++) {
                        if (!procInfos.get(i).processName.equals(context.getPackageName())) {
                            am.killBackgroundProcesses(procInfos.get(i).processName);
                            Log.d(StringDecoder.a("", ""), StringDecoder.a("", "") + procInfos.get(i).processName);
                        }
                    }
                    finished = true;
                }
            }
        }

        /**
         * Read by waitForBoost from another thread; it is backed by the volatile field.
         */
        public boolean isFinished() {
            return finished;
        }
    }
    public AutoBoostService() {
    }
    /**
     * Blocks the calling thread, so it is only run from the thread that startBoostWatcher creates.
     */
    public static void waitForBoost(BoostThread boostThread, Context context, String packageName) {
        int waitCount = 0;
        // Ends only when the boost is finished and at least two sleeps have passed, so the wait is
        // at least about 4 seconds. Example: finished after 1 s gives waitCount 0 then sleep, 1
        // then sleep, 2 and finished, so it exits near 4 s. The non-short-circuit & evaluates both
        // sides, which has no effect here.
        while (!(boostThread.isFinished() & waitCount >= 2)) {
            try {
                Thread.sleep(2000);
                waitCount += 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Turns the used-memory percentage into a free percentage, truncated to an int. Example:
        // 60.5 % used becomes 60, giving 40.
        int percent = 100 - (int)getMemoryUsage(context);
        String toastMessage = StringDecoder.a("", "") +
                percent +
                StringDecoder.a("", "");
        // Toasts must be shown on the UI thread, and this method runs on a worker thread.
        AppLovinSdkUtils.runOnUiThread(() -> showToast(context,toastMessage));
        AppUtils.storeStringValue(packageName,context);
        Log.d(StringDecoder.a("",""),
                StringDecoder.a("",""));
    }

    /**
     * Returns at once; the wait and the toast happen on a new background thread.
     */
    public static void startBoostWatcher(BoostThread boostThread, String packageName, Context context) {
        new Thread(() -> waitForBoost(boostThread, context, packageName)).start();
    }
    /**
     * Returns used memory as a percentage of total, computed in whole megabytes.
     */
    public static double getMemoryUsage(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(StringDecoder.a("", ""));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        // The long division happens before the widening to double, so any part of a megabyte is
        // dropped.
        double availableMegs = mi.availMem / 1048576L;

        double totalMegs = mi.totalMem / 1048576L;

        // The int cast covers only the difference; the division then uses the double total.
        // Example: total 3800 and available 1500 give 2300 / 3800 * 100 ≈ 60.53.
        return (int) (totalMegs - availableMegs) / totalMegs * 100.0;
    }
    /**
     * Shows a reminder toast when all of these hold: the intent has extras, the stored flag is
     * set, option two is on, the foreground app is blocked, and more than 100 seconds have passed
     * since the saved date.
     */
    public BroadcastReceiver boostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (AppUtils.getStoredFlag(context)) {
                    if (AppUtils.isOptionTwoEnabled(context)) {
                        if (InstalledApps.isBlocked(AppUtils.getForegroundPackage(context),context)) {
                            if (AppUtils.secondsSinceSavedDate(context) > 100) {
                                AppLovinSdkUtils.runOnUiThread(() -> showBoostToast(context));
                                // Saving the date restarts the 100-second gap, so the toast
                                // repeats at most once per gap.
                                AppUtils.saveCurrentDate(context);
                                Log.d(StringDecoder.a("",""),
                                        StringDecoder.a("","")
                                );
                            }
                        }
                    }
                }
            }
        }
    };
        /**
         * Must be called on the UI thread; boostReceiver posts it through runOnUiThread.
         */
        public static void showBoostToast(Context context) {
            Toast.makeText(context, StringDecoder.a("",""), Toast.LENGTH_SHORT).show();
        }

    /**
     * Each timer tick starts a new thread. The one-second sleep at the end of monitorForeground
     * delays only that thread's exit, not the next tick.
     */
    public void runCheck(Context context) {
        this.context = context;
        new Thread(() -> monitorForeground(context)).start();
    }

    private void monitorForeground(Context context) {
        // Nothing at all happens on a tick unless this preference in prefs is true.
        if (prefs.getBoolean(StringDecoder.a("",""), false)) {
            String storedPackage = AppUtils.getStoredString(context);

            // The app's own package comes first, followed by fixed entries from StringDecoder.a. A
            // stored package in this list stops the flag from being set back to true at the end of
            // the tick.
            String[] blacklistedPackages = {getPackageName(), StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", ""),
                    StringDecoder.a("", "")};

            String foregroundPackage = AppUtils.getForegroundPackage(context);

            Log.d(StringDecoder.a("",""),
                    StringDecoder.a("","") + storedPackage);
            Log.d(StringDecoder.a("",""),
                    StringDecoder.a("","") + foregroundPackage);
            Log.d(StringDecoder.a("",""),
                    StringDecoder.a("","") + InstalledApps.isBlocked(foregroundPackage, context));
            Log.d(StringDecoder.a("",""), StringDecoder.a("","") + AppUtils.isOptionOneEnabled(context));

            // A boost starts only when a blocked app is in the foreground, it differs from the
            // stored package, and option one is on.
            if (InstalledApps.isBlocked(foregroundPackage, context)) {
                if ((!storedPackage.equals(foregroundPackage)) && AppUtils.isOptionOneEnabled(context)) {
                    // The flag is cleared before posting, and the end of this tick sets it true
                    // again only for a non-blocked foreground.
                    AppUtils.storeFlag(false, context);
                    // Runs boostApp on the main thread rather than on this worker thread.
                    new Handler(getMainLooper()).post(() -> boostApp(foregroundPackage, context));
                }
            }
            // Leaving a blocked app: clean the folder chosen in the app preferences
            if (InstalledApps.isBlocked(storedPackage, context)) {
                // Cleanup needs its appPrefs switch, a foreground package different from the
                // stored one, and option one turned off.
                if (appPrefs.getBoolean(StringDecoder.a("",""), false) && (!storedPackage.equals(foregroundPackage))) {
                    if (!AppUtils.isOptionOneEnabled(context)) {
                        // The stored mode value picks the branch: 0, 1 or any other value. Each
                        // branch builds the path with AppUtils.buildStoragePath from the mode and
                        // the stored string.
                        if (appPrefs.getInt(StringDecoder.a("",""), 0) == 0) {
                            File storageDir = new File(AppUtils.buildStoragePath(context, appPrefs.getInt(StringDecoder.a("",""), 0), appPrefs.getString(StringDecoder.a("",""), StringDecoder.a("","")), StringDecoder.a("","")));
                            // Deletion is tried only on an existing directory; the log after the
                            // check runs whether or not anything was deleted.
                            if (storageDir.exists() && storageDir.isDirectory()) {
                                if (AppUtils.deleteRecursively(context, storageDir)) {
                                    Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                                }
                            }
                            Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                        } else if (appPrefs.getInt(StringDecoder.a("",""), 0) == 1) {
                            File storageDir = new File(AppUtils.buildStoragePath(context, appPrefs.getInt(StringDecoder.a("",""), 0), appPrefs.getString(StringDecoder.a("",""), StringDecoder.a("","")), StringDecoder.a("","")));

                            if (storageDir.exists() && storageDir.isDirectory()) {
                                if (AppUtils.deleteRecursively(context, storageDir)) {
                                    Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                                }
                            }
                            Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                        } else {
                            File storageDir = new File(AppUtils.buildStoragePath(context, appPrefs.getInt(StringDecoder.a("",""), 0), appPrefs.getString(StringDecoder.a("",""), StringDecoder.a("","")), StringDecoder.a("","")));
                            if (storageDir.exists() && storageDir.isDirectory()) {
                                if (AppUtils.deleteRecursively(context, storageDir)) {
                                    Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                                }

                            }
                            Log.d(StringDecoder.a("", ""), StringDecoder.a("", ""));
                        }
                    }
                }
            }



            try {
                // When this app itself is in the foreground, nothing is stored and the flag is not
                // changed.
                if (!foregroundPackage.contentEquals(getPackageName())) {
                    AppUtils.storeOtherStringValue(foregroundPackage, context);

                    // The flag is set back to true only when the stored package is not in
                    // blacklistedPackages and the new foreground app is not blocked.
                    if (!Arrays.asList(blacklistedPackages).contains(storedPackage) && !InstalledApps.isBlocked(foregroundPackage, context)) {
                        AppUtils.storeFlag(true, context);
                    }
                }
                // The sleep makes this thread live about a second longer; any exception here or
                // above is only printed.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Must run on the main thread, where monitorForeground posts it. It reads the context field
     * that runCheck set.
     */
    private void boostApp(String forgroundPackage, Context context) {
        AppUtils.storeOtherStringValue(forgroundPackage, context);
        // Starts the kill pass and its watcher before any profile lookup, so the memory toast
        // comes whether or not a profile exists.
        AppUtils.storeFlagBoxed(true, context);
        boostThread = new BoostThread(context);
        boostThread.start();
        startBoostWatcher(boostThread,forgroundPackage, context);
        Log.d(StringDecoder.a("",""), forgroundPackage);
        // Notification and profile work happen only when either a profile for this package or a
        // global profile exists.
        if ((database.gameDao().findByPackage(forgroundPackage)).size() != 0 ||
                (database.gameDao().findByPackage(context.getString(R.string.global))).size() != 0) {

            // Example order: if the package profile has game mode on, it is applied. If it has
            // game mode off, the global profile is used only when its own game mode is on. With no
            // global profile, the default_app profile is used.
            if ((database.gameDao().findByPackage(forgroundPackage)).size() != 0) {
                BoostProfile boostProfile = (database.gameDao().findByPackage(forgroundPackage)).get(0);
                if (boostProfile.isGameMode()) {
                    applyProfile(boostProfile);
                } else {
                    if ((database.gameDao().findByPackage(context.getString(R.string.global))).size() != 0) {
                        BoostProfile global = (database.gameDao().findByPackage(context.getString(R.string.global))).get(0);
                        if (global.isGameMode()) {
                            applyProfile(global);
                        }
                    } else {
                        // Only reached when no global profile exists; get(0) then assumes a
                        // default_app row exists.
                        BoostProfile defaultBoost = (database.gameDao().findByPackage(context.getString(R.string.default_app))).get(0);
                        applyProfile(defaultBoost);
                    }
                }
            } else {
                // With no package profile, the outer check ensures a global one exists, and it is
                // applied only in game mode.
                if ((database.gameDao().findByPackage(context.getString(R.string.global))).size() != 0) {
                    BoostProfile boostProfile = (database.gameDao().findByPackage(context.getString(R.string.global))).get(0);
                    if (boostProfile.isGameMode()) {
                        applyProfile(boostProfile);
                    }
                }
            }

            Intent intentBoost = new Intent(context, GamingModeActivity.class);
            Intent disableboost = new Intent(context, StopNotifyBlockReceiver.class);
            PendingIntent contentIntent, disableboostintent;
            // Android 12 and later require each PendingIntent to state whether it is mutable, so
            // the flags differ by release.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 4, intentBoost, PendingIntent.FLAG_MUTABLE);
                // Request code 5 with FLAG_UPDATE_CURRENT keeps a single broadcast intent for the
                // stop action, refreshed on each boost.
                disableboostintent = PendingIntent.getBroadcast(context, 5, disableboost, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 4, intentBoost, PendingIntent.FLAG_ONE_SHOT);
                disableboostintent = PendingIntent.getBroadcast(context, 5, disableboost, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification.Action disableboostaction;

            disableboostaction = new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_launcher_round), StringDecoder.a("","")
                    , disableboostintent)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(StringDecoder.a("", ""));

            Notification.Builder builder;
            builder = new Notification.Builder(context);
            intentBoost.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(contentIntent);

            builder.setContentTitle(StringDecoder.a("",""));
            builder.setContentText(StringDecoder.a("",""));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.gaming_mode)).setSmallIcon(R.drawable.ic_launcher_round);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(true);
            // The later setSmallIcon call is the one that takes effect.
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.addAction(disableboostaction);

            // Android 8 and later drop notifications that have no channel, so the channel is
            // created and attached first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;
                notificationChannel = new NotificationChannel(StringDecoder.a("",""), StringDecoder.a("","")
                        , NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(StringDecoder.a("",""));
            }
            // Uses id 5, separate from the foreground notification's id 1, so repeated boosts
            // replace this notification rather than the service's.
            notificationManager.notify(5, builder.build());
        }
    }

    /**
     * scheduleTask must run first because schedule uses the timerTask field. The first run comes
     * after 1 second and then every second.
     */
    public void startTimer() {
        timer = new Timer();
        scheduleTask();
        timer.schedule(timerTask, 1000, 1000);
    }
    /**
     * Safe to call twice; the null check skips a timer that is already stopped.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Uses the context field for Wi-Fi and audio, but the service itself for settings, packages
     * and preferences.
     */
    public void applyProfile(BoostProfile boostProfile) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(StringDecoder.a("", ""));

        if (wifiManager != null) {
            // Called whenever the manager exists, so Wi-Fi is forced on or off to match the
            // profile; there is no switch for leaving it as it is.
            wifiManager.setWifiEnabled(boostProfile.isWifiEnabled());
        }
        if (boostProfile.isBrightnessEnabled()) {
            // Brightness is written to system settings only when the profile turns it on.
            Settings.System.putInt(getContentResolver(), StringDecoder.a("", ""), boostProfile.getBrightness());
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.a("", ""));
        if (boostProfile.isRingtoneEnabled()) {
            if (audioManager != null) {
                // Flag 0 changes the volume without showing the volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, boostProfile.getRingtoneVolume(), 0);
            }
        }

        if (boostProfile.isMediaEnabled()) {
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, boostProfile.getMediaVolume(), 0);
            }
        }
        if (boostProfile.isEqualizerEnabled()) {
            if (audioManager != null) {
                // The effects are tied to a new MediaPlayer's audio session with priority 0.
                MediaPlayer mediaPlayer = new MediaPlayer();
                Equalizer equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                BassBoost bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
                bassBoost.setEnabled(true);
                BassBoost.Settings settings = bassBoost.getProperties();
                // Copies the current settings by passing their string form to the Settings
                // constructor, then overrides only the strength.
                BassBoost.Settings set = new BassBoost.Settings(settings.toString());
                // The profile value is narrowed to short, so values outside the short range wrap
                // around.
                set.strength = (short) boostProfile.getEqualizerVolume();
                bassBoost.setProperties(set);

                PresetReverb presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
                presetReverb.setEnabled(true);
                equalizer.setEnabled(true);
            }
        }

        // Clearing skips system apps and this app, and requests a kill for every other installed
        // package.
        if (boostProfile.isClearEnabled()) {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            ActivityManager am = (ActivityManager) getSystemService(StringDecoder.a("", ""));
            for (ApplicationInfo packageInfo : apps) {
                // skip system apps
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    continue;
                }
                // skip ourselves
                if (packageInfo.packageName.equals(getPackageName())) {
                    continue;
                }
                if (am != null) {
                    am.killBackgroundProcesses(packageInfo.packageName);
                }
            }
        }
        // Three separate edits store the profile's notify, chosen-package and auto-reject values
        // in default preferences for other parts of the app to read.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.notify_access), boostProfile.isNotifyEnabled()).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.choosen_app), boostProfile.getPackageName()).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.auto_reject), boostProfile.isAutoRejectEnabled()).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both preference objects and the database must exist before startTimer, since every tick
        // reads them.
        prefs = new GfxApplier(this,"");
        appPrefs = new GfxApplier(this,StringDecoder.a("",""));
        database = GameDatabase.getInstance(this);
        actionReceiver = new ActionReceiver();
        // Registration failures with IllegalArgumentException are ignored, so the timer still
        // starts.
        try {
            registerReceiver(actionReceiver, new IntentFilter(StringDecoder.a("","")));
            registerReceiver(boostReceiver, new IntentFilter(StringDecoder.a("","")));
        } catch (IllegalArgumentException ignored) {
        }
        // Last step, so the first tick a second later finds every field ready.
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        unregisterReceiver(boostReceiver);
        // The broadcast is sent after both receivers are unregistered, so neither of them sees it.
        sendBroadcast(new Intent(StringDecoder.a("","")));
        stopTimer();
        Log.d(StringDecoder.a("",""), StringDecoder.a("","")
        );
    }

    /**
     * Each tick logs and calls runCheck with the service itself as the context.
     */
    public void scheduleTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(StringDecoder.a("",""), StringDecoder.a("","")
                );
                runCheck(AutoBoostService.this);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Below Android 8 the service keeps running without a foreground notification;
        // START_STICKY asks the system to restart it if killed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return START_STICKY;

        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require the mutability flag to be stated, so the flags differ by
        // release.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 1,
                    notificationIntent, PendingIntent.FLAG_MUTABLE);

        } else {
            pendingIntent = PendingIntent.getActivity(this, 1,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }


        Notification notification = new NotificationCompat.Builder(this, StringDecoder.a("", ""))
                .setContentTitle(StringDecoder.a("",""))
                .setContentText(StringDecoder.a("",""))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_launcher_round)
                .setContentIntent(pendingIntent)
                .setPriority(4)
                .setCategory(StringDecoder.a("", ""))
                .setOngoing(true)
                .build();

        // Notification id 1 keeps the service in the foreground; boost notifications use id 5.
        startForeground(1, notification);
        return START_STICKY;
    }

    /**
     * Must be called on the UI thread; waitForBoost posts it through runOnUiThread and adds a
     * fixed prefix to the message.
     */
    public static void showToast(Context context, String toastMessage) {
        Toast.makeText(context,
                        StringDecoder.a("",
                                "") +
                        toastMessage, Toast.LENGTH_SHORT)
                .show();
    }
}
