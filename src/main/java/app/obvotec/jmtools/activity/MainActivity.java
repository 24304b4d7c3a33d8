/*
 * Drives the app's home screen. onCreate creates the two preference stores, registers the battery
 * receivers and builds the promo banner, then calls initSettings, which sets Firebase Remote
 * Config defaults and wires the drawers, bottom navigation, cards and feature switches. Many
 * entries share one gate: they go ahead when a remote-config flag is true or a fresh GfxApplier
 * reports isReady(), and otherwise show a toast. The tune-up items run timed chains of
 * ProgressDialogs in which each Handler callback dismisses one dialog and opens the next, ending
 * in showSuccessDialog and, for freemium users, an interstitial ad. Module cards download, launch
 * or uninstall companion packages, and uninstall results return through onActivityResult keyed by
 * request code.
 */
package app.obvotec.jmtools.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import app.obvotec.jmtools.services.AutoBoostService;
import app.obvotec.jmtools.services.FpsService;
import app.obvotec.jmtools.views.BottomNavigationBehavior;
import app.obvotec.jmtools.views.circleprogress.ArcProgress;
import com.skyfishjy.library.RippleBackground;
import app.obvotec.jmtools.views.waveview.WaveLoadingView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import app.base.BaseActivity;
import core.app.shared.ads.InterstitialCallback;
import core.app.shared.banner.BannerSpacing;
import core.app.shared.helper.ModuleInstaller;
import app.crypto.NetworkChecker;
import app.gfx.GfxApplier;
import core.app.shared.holder.BannerViewHolder;
import core.app.shared.overlay.FpsOverlay;
import core.app.shared.receiver.BatteryReceiver;
import app.db.DeviceInfo;
import app.db.InstalledApps;
import app.db.AppUtils;
import app.db.GlInfoView;

import com.airbnb.lottie.LottieAnimationView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;
import com.codemybrainsout.ratingdialog.RatingDialog;

import com.flaviofaria.kenburnsview.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is registered as a Ken Burns transition listener on all five background cards, and
 * that listener drives the ViewFlipper. The sensor callbacks have empty bodies, so the gyroscope
 * is only looked up to report whether it exists.
 */
public class MainActivity extends BaseActivity implements SensorEventListener, ComponentCallbacks2, KenBurnsView.TransitionListener {

    /**
     * Both stores are created in onCreate before initSettings runs. Keys are split between them:
     * AntiResetGFX, CheckedAntiReset, VarianPUBGM, maxperforma and srcversion go to pubgmPrefs,
     * while switch states such as fps_counter, AutoBoostGame and other_gfx, the freemium flag and
     * the cached device info go to prefs. Reading a key from the other store returns its default.
     */
    public GfxApplier prefs, pubgmPrefs;   // preferensi utama & khusus PUBGM mobile
    /**
     * Assigned in initSettings. Every handler that reads it is wired later in that method or runs
     * after onCreate, so none can see it null.
     */
    public FirebaseRemoteConfig remoteConfig;  // Firebase remote configuration
    /**
     * userEmail is passed as the "userEmailId" extra to the feature activities this screen starts
     * and as the first argument to ModuleInstaller.launch. gyroStatus is set once in initSettings
     * and read by valueReceiver through getGyroStatus.
     */
    public String userEmail, gyroStatus; // email user & info sensor gyroscope

    // Views utama
    public ArcProgress cpuProgress;
    /**
     * batteryProgress shows the battery temperature, not the charge level. The level goes to the
     * separate progresBattrey view that valueReceiver looks up on each broadcast.
     */
    public WaveLoadingView diskProgress, batteryProgress; // indikator disk & baterai
    /**
     * Each switch is restored from its stored flag before its listener is attached. Calling
     * setChecked inside a handler fires the same listener again whenever the state changes.
     */
    public Switch fpsSwitch, antiResetSwitch, autoBoostSwitch, advancedSwitch; // toggle fitur
    public BottomNavigationView bottomNavigation; // navigasi bawah
    /**
     * Shared by both banners: setupTopUpBanner overwrites it. After that, onPause, onResume and
     * onBannerPageSelected act on whichever pager was set last.
     */
    public BannerViewPager<Integer, BannerViewHolder> bannerPager; // banner promosi
    public ViewFlipper viewFlipper; // flipper untuk background card
    public KenBurnsView bgCard1,bgCard2,bgCard3,bgCard4, bgCard5; // background animasi card
    /**
     * Counts transition ends since the last flip and is reset to 0 when it reaches 2, so between
     * flips it holds 0 or 1.
     */
    public int flipCount = 0; // kontrol flipper

    // Firebase & Ads
    public FirebaseAuth auth;
    /**
     * Stays null until a load succeeds and is set back to null when a load fails. Every show site
     * checks it for null first and logs instead of showing.
     */
    public InterstitialAd interstitialAd;


    // Receiver & listener lainnya
    public BatteryReceiver batteryReceiver = new BatteryReceiver();
    /**
     * Handles "batteryValue" broadcasts that carry temp_value, level_value and health_value as
     * string extras. Each broadcast rewrites the device, gyro and health labels, recolours the
     * level and temperature waves, and refreshes the memory and storage gauges. It is registered
     * in onCreate before initSettings assigns the gauge fields, but delivery happens on the main
     * thread after onCreate returns, so those fields are already set.
     */
    public BroadcastReceiver valueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras leaves every view unchanged.
            Bundle bundexOb = intent.getExtras();
            if (bundexOb != null) {
                String temp = bundexOb.getString("temp_value");
                String level = bundexOb.getString("level_value");
                int l;
                int tempValue;
                // Both numbers are parsed before any view is touched. A missing extra
                // (parseInt(null) also throws NumberFormatException) or a non-numeric one returns
                // early and leaves the screen as it was.
                try {
                    l = Integer.parseInt(level);
                    tempValue = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    return;
                }

                // Example: brand "acme" and device "x1" become "ACME X1". The label is rebuilt on
                // every broadcast even though these values never change.
                String deviceId = Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase();
                String deviceName = getString(app.obvotec.jmtools.R.string.device) + " : " + deviceId;
                ((TextView) MainActivity.this.findViewById(app.obvotec.jmtools.R.id.txtDevice))
                        .setText(deviceName);
                // A missing health extra gives null, which is shown as "Health : null".
                String healthVal = bundexOb.getString("health_value");
                // Reads the gyroStatus field through the static accessor. Its value, "Available"
                // or "Not Available", was fixed when initSettings looked up the default gyroscope.
                String gyroVal = "Sensor Gyro : " + getGyroStatus(MainActivity.this);
                ((TextView) MainActivity.this.findViewById(app.obvotec.jmtools.R.id.txtBattery))
                        .setText(gyroVal);
                ((TextView) MainActivity.this.findViewById(app.obvotec.jmtools.R.id.txtbatteryHealth))
                        .setText("Health : " + healthVal);
                // level dipakai di bawah
                WaveLoadingView prog2 = (WaveLoadingView) MainActivity.this.findViewById(
                        app.obvotec.jmtools.R.id.progresBattrey
                );

                // Pilih warna berdasarkan level
                if (l <= 20) {
                    // Level bands: 0 to 20 use this colour, 21 to 50 the next one, and anything
                    // higher the last. A level of 35 falls in the middle band. The same colour is
                    // applied to both border and wave.
                    prog2.setBorderColor(Color.parseColor("#FF1313"));
                    prog2.setWaveColor(Color.parseColor("#FF1313"));
                } else if (l <= 50) {
                    prog2.setBorderColor(Color.parseColor("#FFB436"));
                    prog2.setWaveColor(Color.parseColor("#FFB436"));
                } else {
                    prog2.setBorderColor(Color.parseColor("#1FDC28"));
                    prog2.setWaveColor(Color.parseColor("#1FDC28"));
                }
                // Tampilkan nilai level
                prog2.setCenterTitle(level + "%");
                prog2.setProgressValue(l);    // hanya untuk mengatur progres persen

                // Suhu/temperature
                MainActivity.getBatteryProgress(MainActivity.this).setProgressValue(
                        tempValue
                );
                // The raw temp string is reused for the title, so an extra of "38" shows as "38°C"
                // and the wave progress is set to 38.
                MainActivity.getBatteryProgress(MainActivity.this).setCenterTitle(temp + "\u00b0C");
                // The temperature bands run the other way from the level bands. Up to 30 gets the
                // colour that a high level gets, 31 to 40 the middle colour, and above 40 the
                // colour of a low level. For example, 42 takes the last branch.
                if (tempValue <= 30) {
                    MainActivity.getBatteryProgress(MainActivity.this).setBorderColor(
                            Color.parseColor("#1FDC28")
                    );
                    MainActivity.getBatteryProgress(MainActivity.this).setWaveColor(
                            Color.parseColor("#1FDC28")
                    );
                } else if (tempValue <= 40) {
                    MainActivity.getBatteryProgress(MainActivity.this).setBorderColor(
                            Color.parseColor("#FFB436")
                    );
                    MainActivity.getBatteryProgress(MainActivity.this).setWaveColor(
                            Color.parseColor("#FFB436")
                    );
                } else {
                    MainActivity.getBatteryProgress(MainActivity.this).setBorderColor(
                            Color.parseColor("#FF1313")
                    );
                    MainActivity.getBatteryProgress(MainActivity.this).setWaveColor(
                            Color.parseColor("#FF1313")
                    );
                }

                // The memory and storage gauges are refreshed only here, so they update exactly as
                // often as battery broadcasts arrive.
                AppUtils.updateMemoryProgress(context, MainActivity.getCpuProgress(MainActivity.this));
                AppUtils.updateStorageWave(MainActivity.getDiskProgress(MainActivity.this));
            }
        }
    };
    /**
     * Attached to the bottom navigation in initSettings before setSelectedItemId(navigationHome).
     * That initial selection runs onNavMainItem's Home case, which does nothing.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            this::onNavMainItem;


    /**
     * Used only in initSettings to fetch the default gyroscope; no sensor listener registration
     * appears here.
     */
    public SensorManager sensorManager;
    /**
     * Static, so it is shared by every instance of this activity. At the end of each tune-up
     * chain, false leads to showSuccessDialog and true leads to showStepCompleted.
     * showSuccessDialog always resets it to false.
     */
    public static Boolean dialogShown = false;
    public Sensor gyroSensor;

    /**
     * Set by the first back press and cleared 2000 ms later by resetBackPressed. While it is true,
     * a back press with both drawers closed exits.
     */
    public boolean backPressedOnce = false;

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Last step of the OS tune-up chain, run 2000 ms after showOsTuneProgress. It mirrors
     * onPerformDisplayDone except that it passes step 4 to showStepCompleted.
     */
    private void onOsTuneFinished(ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        if (!MainActivity.dialogShown) {
            showSuccessDialog();
            if (prefs.getBoolean("freemium", false) && ! new GfxApplier(this, "").isReady()) {
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    Log.d("AdsMob", "The interstitial wasn't loaded yet.");
                }
            }
        } else {
            showStepCompleted(4);
        }
    }

    /**
     * Indexed by showStepCompleted to name the finished step in its toast.
     */
    public String[] featureTitles = { "Calibration Display", "Android OS Tune Up", "Tune Up Battery" };

    // <editor-fold desc="Dialog & confirm lainnya">
    private void openDeviceBoost(View view) {
        // Blocked only when device_boost is false and isReady() is false; either condition alone
        // opens the feature. A toast duration of 0 is Toast.LENGTH_SHORT.
        if (!remoteConfig.getBoolean("device_boost") && ! new GfxApplier(this, "").isReady()) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            return;
        }

        // Below API 26 the cleaner opens directly. On 26 and later it opens only when
        // hasAppOpsPermission returns true. In both cases finish() removes this screen, so the
        // next screen must start it again to come back.
        if (Build.VERSION.SDK_INT < 26) {
            startActivity(new Intent(this, RubbishCleanActivity.class).putExtra("userEmailId", userEmail));
            finish();
        } else if (AppUtils.hasAppOpsPermission(this)) {
            startActivity(new Intent(this, RubbishCleanActivity.class).putExtra("userEmailId", userEmail));
            finish();
        }
    }

    /**
     * Same gate and API split as openDeviceBoost, keyed on game_booster, and it launches
     * BoostActivity instead.
     */
    private void openGameBooster(View view) {
        if (!remoteConfig.getBoolean("game_booster") && ! new GfxApplier(this, "").isReady()) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }

        if (Build.VERSION.SDK_INT < 26) {
            startActivity(new Intent(this, BoostActivity.class).putExtra("userEmailId", userEmail));
            finish();
        } else if (AppUtils.hasAppOpsPermission(this)) {
            startActivity(new Intent(this, BoostActivity.class).putExtra("userEmailId", userEmail));
            finish();
        }
    }

    /**
     * Keyed on gaming_mode. Unlike the booster entries it does not call finish(), so Back from
     * GamingModeActivity returns here.
     */
    private void openGamingMode(View view) {
        if (!remoteConfig.getBoolean("gaming_mode") && ! new GfxApplier(this, "").isReady()) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
        } else {
            startActivity(new Intent(this, GamingModeActivity.class).putExtra("userEmailId", userEmail));
        }
    }

    /**
     * Gate failure writes the flag false and unchecks the switch. If the switch was on, that
     * setChecked(false) re-enters this handler with isChecked false, which fails the gate again
     * and shows a second toast.
     */
    private void onAutoBoostToggled(CompoundButton buttonView, boolean isChecked) {
        if (!remoteConfig.getBoolean("auto_boost") && ! new GfxApplier(this, "").isReady()) {
            prefs.putBoolean("AutoBoostGame", false);
            autoBoostSwitch.setChecked(false);
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            return;
        }

        // Auto boost and anti reset share the same launcher shortcut, so it is removed only when
        // AntiResetGFX is also off. Legacy removal is used below API 25, where app shortcuts are
        // not available.
        if (!isChecked) {
            stopAutoBoostService();
            if (!pubgmPrefs.getBoolean("AntiResetGFX", false)) {
                if (Build.VERSION.SDK_INT < 25) {
                    AppUtils.removeLegacyShortcut(this);
                } else {
                    AppUtils.disableAppShortcut(this);
                }
            }

            Toast.makeText(this, "Feature Auto Boost" + getString(app.obvotec.jmtools.R.string.deactivated), Toast.LENGTH_SHORT).show();
            prefs.putBoolean("AutoBoostGame", false);
            return;
        }

        // Drawing over other apps needs no runtime grant below API 23. If the service is already
        // running, the method returns before the info dialog, the shortcut and the flag write, so
        // a second toggle-on changes nothing.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            if (AppUtils.isServiceRunning(AutoBoostService.class, this))
                return;

            showAutoBoostInfo();
            if (Build.VERSION.SDK_INT < 25)
                AppUtils.installLegacyShortcut(this);
            else
                AppUtils.addAppShortcut(this);

            startAutoBoostService();
            prefs.putBoolean("AutoBoostGame", true);
        } else {
            // The permission is missing. Unchecking the switch fires this handler again with
            // isChecked false, so the turn-off branch above also runs: it stops the service, may
            // remove the shortcut, shows the deactivated toast and stores false.
            AppUtils.showOverlayPermissionDialog(this, "Permission is needed to show Auto Boost in game on your screen!");
            this.autoBoostSwitch.setChecked(false);
        }
    }

    /**
     * Exactly one of GfxLayout and AdvancedLayout is visible at any time. Checked shows the
     * advanced layout and stores other_gfx true; every other path shows GfxLayout and stores
     * false.
     */
    private void onAdvancedToggled(CompoundButton buttonView, boolean isChecked) {
        if (!remoteConfig.getBoolean("other_gfx") && ! new GfxApplier(this, "").isReady()) {
            prefs.putBoolean("other_gfx", false);
            findViewById(app.obvotec.jmtools.R.id.GfxLayout).setVisibility(View.VISIBLE);
            findViewById(app.obvotec.jmtools.R.id.AdvancedLayout).setVisibility(View.GONE);
            advancedSwitch.setChecked(false);
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }

        if (isChecked) {
            findViewById(app.obvotec.jmtools.R.id.GfxLayout).setVisibility(View.GONE);
            findViewById(app.obvotec.jmtools.R.id.AdvancedLayout).setVisibility(View.VISIBLE);
            prefs.putBoolean("other_gfx", true);
        } else {
            findViewById(app.obvotec.jmtools.R.id.GfxLayout).setVisibility(View.VISIBLE);
            findViewById(app.obvotec.jmtools.R.id.AdvancedLayout).setVisibility(View.GONE);
            prefs.putBoolean("other_gfx", false);
        }
    }

    /**
     * Turning the switch on does not store AntiResetGFX by itself. The flag becomes true only when
     * onAntiResetChoice runs, and the Close button stores false and unchecks the switch.
     */
    private void onAntiResetToggled(CompoundButton buttonView, boolean isChecked) {
        if (!remoteConfig.getBoolean("anti_reset") && ! new GfxApplier(this, "").isReady()) {
            pubgmPrefs.putBoolean("AntiResetGFX", false);
            antiResetSwitch.setChecked(false);
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            return;
        }

        if (isChecked) {
            String[] items = {"GFX Custom", "GFX Instant", "GFX Manual"};
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, app.obvotec.jmtools.R.style.AlertDialogStyle)
            );
            builder.setTitle("Select Default Anti Reset GFX");
            // Preselects the stored CheckedAntiReset index, which defaults to 0 ("GFX Custom").
            // The third argument reports taps through onAntiResetChoice.
            builder.setSingleChoiceItems(
                    items,
                    pubgmPrefs.getInt("CheckedAntiReset", 0),
                    (dialog, which) -> onAntiResetChoice(items, dialog, which)
            );
            builder.setNegativeButton(
                    getString(app.obvotec.jmtools.R.string.close),
                    this::onAntiResetCancel
            );
            // builder.show() returns the dialog already on screen, so the transparent background
            // and sliding animation are applied to a window that is already showing.
            Dialog d = builder.show();
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.getWindow().setWindowAnimations(app.obvotec.jmtools.R.style.SlidingDialogAnimation);

        } else {
            // Same shared-shortcut rule as auto boost: the shortcut is kept while AutoBoostGame is
            // still on.
            if (!prefs.getBoolean("AutoBoostGame", false)) {
                if (Build.VERSION.SDK_INT < 25) {
                    AppUtils.removeLegacyShortcut(this);
                } else {
                    AppUtils.disableAppShortcut(this);
                }
            }
            pubgmPrefs.putBoolean("AntiResetGFX", false);
        }
    }   // end method onAntiResetToggled

    /**
     * which is the tapped row in items and is stored as CheckedAntiReset, so the next dialog
     * preselects it. Picking "GFX Manual" stores 2. Every listed choice runs the same steps: add
     * the shortcut, show the info dialog, store true, toast and dismiss.
     */
    private void onAntiResetChoice(String[] items, DialogInterface dialog, int which) {
        String choice = items[which];
        switch (choice) {
            case "GFX Custom":
            case "GFX Instant":
            case "GFX Manual":
                pubgmPrefs.putInt("CheckedAntiReset", which);
                if (Build.VERSION.SDK_INT < 25)
                    AppUtils.installLegacyShortcut(this);
                else
                    AppUtils.addAppShortcut(this);
                showAntiResetInfo();
                pubgmPrefs.putBoolean("AntiResetGFX", true);
                Toast.makeText(this, "Default Anti Reset GFX : " + items[which], Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Unchecking the switch re-enters onAntiResetToggled with isChecked false, which may also
     * remove the shared shortcut before the flag is written false here.
     */
    private void onAntiResetCancel(DialogInterface dialog, int which) {
        pubgmPrefs.putBoolean("AntiResetGFX", false);
        antiResetSwitch.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Same gate pattern as the other switches, keyed on fps_counter. A gate failure also hides any
     * overlay that is already on screen.
     */
    private void onFpsToggled(CompoundButton buttonView, boolean isChecked) {
        if (!remoteConfig.getBoolean("fps_counter") && ! new GfxApplier(this, "").isReady()) {
            prefs.putBoolean("fps_counter", false);
            FpsOverlay.hide(this);
            fpsSwitch.setChecked(false);
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            return;
        }

        if (!isChecked) {
            stopFpsService();
            prefs.putBoolean("fps_counter", false);
            return;
        }

        // The service is started before the dialog is shown, and the flag is stored only on this
        // success path.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            startFpsService();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("FPS Monitor?");
            builder.setMessage("FPS counter successfully Activated!\n- Move anywhere on the screen!\n- Double tap to hide it!");
            builder.setPositiveButton("Oke!", (dialog, id) -> dialog.dismiss());
            builder.show();
            prefs.putBoolean("fps_counter", true);
        } else {
            // Unchecking here re-enters this handler with isChecked false, which stops the
            // service, hides the overlay and stores false.
            AppUtils.showOverlayPermissionDialog(this, "Permission is needed to show fps on your screen!");
            fpsSwitch.setChecked(false);
        }
    }

    /**
     * Keyed on gfx_instan and opens GFXBActivity. finish() closes this screen.
     */
    private void openGfxInstant(View view) {
        if (!remoteConfig.getBoolean("gfx_instan") && ! new GfxApplier(this, "").isReady()) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
        } else {
            startActivity(new Intent(this, GFXBActivity.class).putExtra("userEmailId", userEmail));
            finish();
        }
    }

    /**
     * Keyed on gfx_custom and opens GFXCSActivity. finish() closes this screen.
     */
    private void openGfxCustom(View view) {
        if (!remoteConfig.getBoolean("gfx_custom") && ! new GfxApplier(this, "").isReady()) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
        } else {
            startActivity(new Intent(this, GFXCSActivity.class).putExtra("userEmailId", userEmail));
            finish();
        }
    }

    /**
     * Opens GFXMActivity only when the remote gfx_manual flag is true; isReady() is not consulted
     * here.
     */
    public void GFXManual(View view) {
        if (remoteConfig.getBoolean("gfx_manual")) {
            startActivity(new Intent(this, GFXMActivity.class).putExtra("userEmailId", userEmail));
            finish();
        } else {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
        }
    }

    /**
     * OK opens the site through openWebsiteFromTopUp. AlertDialog buttons dismiss the dialog
     * themselves, so neither handler has to.
     */
    public void openTopUpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.topup_now));
        alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.TopUpPSInfo));
        alertDialogBuilder.setPositiveButton("OK", (dialog, id) -> openWebsiteFromTopUp(dialog, id));
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    private void openWebsiteFromTopUp(DialogInterface dialog, int which) {
        Uri webpage = Uri.parse("https://tools-site.example/");
        startActivity(new Intent("android.intent.action.VIEW", webpage));
    }

    /**
     * Public entry that just shows the donation dialog; the View argument is not read.
     */
    public void Donation(View view) {
        showDonationDialog();
    }

    /**
     * The explicit dismiss repeats what the AlertDialog button already does; the browser intent
     * follows.
     */
    private void openWebsiteFromDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        Uri webpage = Uri.parse("https://tools-site.example/");
        startActivity(new Intent("android.intent.action.VIEW", webpage));
    }

    private void openWebsiteFromDonation(DialogInterface dialog, int which) {
        Uri webpage = Uri.parse("https://tools-site.example/");
        startActivity(new Intent("android.intent.action.VIEW", webpage));
    }

    /**
     * Same gate as the other entries with the operands swapped: blocked only when isReady() and
     * gfx_ml are both false. The launch gets the package name, the activity suffix, an argument
     * array of email and stored CPUName (empty until onCreate fills it), and two resource strings.
     */
    public void CardML(View view) {
        if (! new GfxApplier(this, "").isReady() && ! remoteConfig.getBoolean("gfx_ml")) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }
        new ModuleInstaller().launch(this, "app.example.gametools.ml", ".MainActivity", new String[]{userEmail, this.prefs.getString("CPUName", "")},
                getString(app.obvotec.jmtools.R.string.force_download),
                getString(app.obvotec.jmtools.R.string.title_down_ml));
    }

    /**
     * Same as CardML, for the codm package and gfx_codm flag.
     */
    public void CardCODM(View view) {
        if (! new GfxApplier(this, "").isReady() && ! remoteConfig.getBoolean("gfx_codm")) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }
        new ModuleInstaller().launch(this, "app.example.gametools.codm", ".MainActivity", new String[]{userEmail, this.prefs.getString("CPUName", "")},
                getString(app.obvotec.jmtools.R.string.force_download),
                getString(app.obvotec.jmtools.R.string.title_down_codm));
    }

    /**
     * Same as CardML, for the gi package and gfx_gi flag.
     */
    public void CardGI(View view) {
        if (! new GfxApplier(this, "").isReady() && ! remoteConfig.getBoolean("gfx_gi")) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }
        new ModuleInstaller().launch(this, "app.example.gametools.gi", ".MainActivity", new String[]{userEmail, this.prefs.getString("CPUName", "")},
                getString(app.obvotec.jmtools.R.string.force_download),
                getString(app.obvotec.jmtools.R.string.title_down_gi));
    }

    /**
     * Same as CardML, for the sm package and gfx_sm flag.
     */
    public void CardSM(View view) {
        if (! new GfxApplier(this, "").isReady() && ! remoteConfig.getBoolean("gfx_sm")) {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            return;
        }
        new ModuleInstaller().launch(this, "app.example.gametools.sm", ".MainActivity", new String[]{userEmail, this.prefs.getString("CPUName", "")},
                getString(app.obvotec.jmtools.R.string.force_download),
                getString(app.obvotec.jmtools.R.string.title_down_sm));
    }

    /**
     * Positive-button action from confirmDownloadMl. It starts the download through
     * ModuleInstaller, then closes the dialog.
     */
    private void downloadMl(DialogInterface dialog, int which) {
        new ModuleInstaller().download(this, "app.example.gametools.ml", getString(app.obvotec.jmtools.R.string.force_download));
        dialog.dismiss();
    }

    /**
     * Connectivity is checked before the confirmation appears, so an offline user sees only a long
     * toast (duration 1 is Toast.LENGTH_LONG) and no dialog.
     */
    private void confirmDownloadMl(View view) {
        if (NetworkChecker.isConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
            alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_down_ml));
            alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> downloadMl(dialog, id));
            alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
            alertDialogBuilder.show();
        } else {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.isNetworkAvailable), 1).show();
        }
    }

    /**
     * Positive-button action from confirmDownloadCodm.
     */
    private void downloadCodm(DialogInterface dialog, int which) {
        new ModuleInstaller().download(this, "app.example.gametools.codm", getString(app.obvotec.jmtools.R.string.force_download));
        dialog.dismiss();
    }

    /**
     * Same flow as confirmDownloadMl, for the codm module.
     */
    private void confirmDownloadCodm(View view) {
        if (NetworkChecker.isConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
            alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_down_codm));
            alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> downloadCodm(dialog, id));
            alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
            alertDialogBuilder.show();
        } else {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.isNetworkAvailable), 1).show();
        }
    }

    /**
     * Positive-button action from confirmDownloadGi.
     */
    private void downloadGi(DialogInterface dialog, int which) {
        new ModuleInstaller().download(this, "app.example.gametools.gi", getString(app.obvotec.jmtools.R.string.force_download));
        dialog.dismiss();
    }

    /**
     * Same flow as confirmDownloadMl, for the gi module.
     */
    private void confirmDownloadGi(View view) {
        if (NetworkChecker.isConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
            alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_down_gi));
            alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> downloadGi(dialog, id));
            alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
            alertDialogBuilder.show();
        } else {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.isNetworkAvailable), 1).show();
        }
    }

    /**
     * Positive-button action from confirmDownloadSm.
     */
    private void downloadSm(DialogInterface dialog, int which) {
        new ModuleInstaller().download(this, "app.example.gametools.sm", getString(app.obvotec.jmtools.R.string.force_download));
        dialog.dismiss();
    }

    /**
     * Same flow as confirmDownloadMl, for the sm module.
     */
    private void confirmDownloadSm(View view) {
        if (NetworkChecker.isConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
            alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_down_sm));
            alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> downloadSm(dialog, id));
            alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
            alertDialogBuilder.show();
        } else {
            Toast.makeText(this, getString(app.obvotec.jmtools.R.string.isNetworkAvailable), 1).show();
        }
    }

    /**
     * The view that arrives here is the download-manager popup root captured by
     * confirmUninstallMl. startUninstall stores it in popupView so onActivityResult can relabel
     * that popup.
     */
    private void uninstallMl(View v,DialogInterface dialog,int which) {
        startUninstall("ml",v);
        dialog.dismiss();
    }

    /**
     * The first parameter is the popup root from showLayoutDownManager and is what reaches
     * startUninstall. No network check is made, because uninstalling is local.
     */
    private void confirmUninstallMl(View view, View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
        alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_unistall_ml));
        alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> uninstallMl(view,dialog, id));
        alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Forwards the popup root and the "codm" suffix to startUninstall, which maps the suffix to
     * request code 10.
     */
    private void uninstallCodm(View v,DialogInterface dialog,int which) {
        startUninstall("codm",v);
        dialog.dismiss();
    }

    /**
     * Same as confirmUninstallMl, for the codm module.
     */
    private void confirmUninstallCodm(View view, View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
        alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_unistall_codm));
        alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> uninstallCodm(view,dialog, id));
        alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Forwards the popup root and "gi" to startUninstall (request code 20).
     */
    private void uninstallGi(View view,DialogInterface dialog,int which) {
        startUninstall("gi",view);
        dialog.dismiss();
    }

    /**
     * Same as confirmUninstallMl, for the gi module.
     */
    private void confirmUninstallGi(View view, View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
        alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_unistall_gi));
        alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> uninstallGi(view,dialog, id));
        alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Forwards the popup root and "sm" to startUninstall (request code 40).
     */
    private void uninstallSm(View view,DialogInterface dialog,int which) {
        startUninstall("sm",view);
        dialog.dismiss();
    }

    /**
     * Same as confirmUninstallMl, for the sm module.
     */
    private void confirmUninstallSm(View view, View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
        alertDialogBuilder.setMessage(getString(app.obvotec.jmtools.R.string.title_unistall_sm));
        alertDialogBuilder.setPositiveButton(getString(app.obvotec.jmtools.R.string.yes), (dialog, id) -> uninstallSm(view,dialog, id));
        alertDialogBuilder.setNegativeButton(getString(app.obvotec.jmtools.R.string.no), (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Saves the remote VarianPUBGM value, so the next initSettings finds stored and remote values
     * equal and does not prompt again.
     */
    private void updateVarianPubgm(DialogInterface dialog, int which) {
        pubgmPrefs.putString("VarianPUBGM", remoteConfig.getString("VarianPUBGM"));
        Toast.makeText(this, getString(app.obvotec.jmtools.R.string.update_varian_success), 0).show();
    }
    // </editor-fold>

    // <editor-fold desc="Ads & banner">
    public final void setupAdBanner() {
        // Collects the drawables advertise0 to advertise3 by name. getIdentifier returns 0 for a
        // name that does not exist, and that 0 is still added to the list, so the list always has
        // four entries.
        bannerPager = (BannerViewPager) this.findViewById(app.obvotec.jmtools.R.id.banner_view);
        List<Integer> listView = new ArrayList();

        for (int i = 0; i < 4; i++) {
            final int resId = getResources().getIdentifier("advertise" + i, "drawable", getPackageName());
            findLinearLayout(getResources().getIdentifier("advertise" + i, "id", getPackageName()));
            listView.add(resId);
        }

        // Context.getColor(int), used below, needs API 23. On older devices the pager is found but
        // never configured or created, and onPause and onResume then operate on an uncreated
        // pager.
        if (Build.VERSION.SDK_INT >= 23) {
            bannerPager.setIndicatorStyle(listView.size());
            bannerPager.setIndicatorSliderGap(BannerUtils.dp2px(4.0F));
            bannerPager.setIndicatorSlideMode(2);
            bannerPager.setIndicatorHeight(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_2));
            bannerPager.setIndicatorSliderColor(getColor(app.obvotec.jmtools.R.color.red_normal_color), getColor(app.obvotec.jmtools.R.color.red_checked_color));
            bannerPager.setIndicatorSliderWidth(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10), getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10));
            bannerPager.setLifecycleRegistry(getLifecycle());
            bannerPager.addPageTransformer(new BannerSpacing(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_8)));
            bannerPager.setPageMargin(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10));
            bannerPager.setRevealWidth(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_m_10));
            bannerPager.setIndicatorSliderColor(getColor(app.obvotec.jmtools.R.color.red_normal_color), getColor(app.obvotec.jmtools.R.color.red_checked_color));
            bannerPager.setOnPageClickListener(this::onBannerPageSelected);
            bannerPager.setRoundCorner(29);
            // Auto-scrolls every 5000 ms, compared with 2000 ms for the top-up banner. onPause
            // stops and onResume restarts this loop.
            bannerPager.setInterval(5000);
            bannerPager.create(listView);
            bannerPager.removeDefaultPageTransformer();
        }
    }

    /**
     * Looks up the pager inside the given view, not the activity layout, and replaces the
     * bannerPager field. Apart from the view and the topup0 to topup3 drawables, it matches
     * setupAdBanner with a 2000 ms interval.
     */
    public final void setupTopUpBanner(View view) {
        bannerPager = (BannerViewPager) view.findViewById(app.obvotec.jmtools.R.id.banner_topup_view);
        List<Integer> list = new ArrayList();

        for (int i = 0; i < 4; i++) {
            final int resId = getResources().getIdentifier("topup" + i, "drawable", getPackageName());
            findLinearLayout(getResources().getIdentifier("topup" + i, "id", getPackageName()));
            list.add(resId);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            bannerPager.setIndicatorStyle(list.size());
            bannerPager.setIndicatorSliderGap(BannerUtils.dp2px(4.0F));
            bannerPager.setIndicatorSlideMode(2);
            bannerPager.setIndicatorHeight(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_2));
            bannerPager.setIndicatorSliderColor(getColor(app.obvotec.jmtools.R.color.red_normal_color), getColor(app.obvotec.jmtools.R.color.red_checked_color));
            bannerPager.setIndicatorSliderWidth(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10), getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10));
            bannerPager.setLifecycleRegistry(getLifecycle());
            bannerPager.addPageTransformer(new BannerSpacing(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_8)));
            bannerPager.setPageMargin(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_10));
            bannerPager.setRevealWidth(getResources().getDimensionPixelOffset(app.obvotec.jmtools.R.dimen.dp_m_10));
            bannerPager.setIndicatorSliderColor(getColor(app.obvotec.jmtools.R.color.red_normal_color), getColor(app.obvotec.jmtools.R.color.red_checked_color));
            bannerPager.setOnPageClickListener(this::onTopUpPageSelected);
            bannerPager.setRoundCorner(29);
            bannerPager.setInterval(2000);
            bannerPager.create(list);
            bannerPager.removeDefaultPageTransformer();
        }
    }

    /**
     * Loading is asynchronous, so interstitialAd stays null until onAdLoaded runs, and the show
     * sites log when it is still null. Inside the anonymous class, this in onAdLoaded is the load
     * callback, and that is what InterstitialCallback receives.
     */
    public void initInterstitialAd() {
        InterstitialAd.load(this, getString(app.obvotec.jmtools.R.string.AdsInitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MainActivity.this.interstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                MainActivity.this.interstitialAd = mInterstitialAd;
                MainActivity.this.interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));
            }
        });
    }

    /**
     * Casts whatever view has the id. An id of 0 or one not in the layout yields null, and a
     * non-LinearLayout id throws ClassCastException.
     */
    public final LinearLayout findLinearLayout(int id) {
        return (LinearLayout) findViewById(id);
    }

    /**
     * Moves the pager to the tapped page if it is not already current, then picks the action by
     * index. Pages 0, 1 and 2 open buy dialogs with different titles, and any other index (3 with
     * four images) opens the top-up dialog.
     */
    public void onBannerPageSelected(int pos) {
        int realPos = pos;
        if (pos != bannerPager.getCurrentItem()) {
            bannerPager.setCurrentItem(pos, true);
        }

        if (realPos == 0) {
            showBuyDialog("Buy T-Shirt");
        } else if (realPos == 1) {
            showBuyDialog("Buy Totebag");
        } else if (realPos == 2) {
            showBuyDialog("Buy Jersey");
        } else {
            openTopUpDialog();
        }
    }

    /**
     * TopUpLink defaults to "" in initSettings, so until Remote Config provides a link the fixed
     * fallback profile page opens. Any non-empty value is used as given.
     */
    public void onTopUpPageSelected(int pos) {
        if (pos != this.bannerPager.getCurrentItem()) {
            this.bannerPager.setCurrentItem(pos, true);
        }

        String topupLink = remoteConfig.getString("TopUpLink");
        Uri webpage = Uri.parse(topupLink.isEmpty() ? "https://www.instagram.com/sample_store/" : remoteConfig.getString("TopUpLink"));
        startActivity(new Intent("android.intent.action.VIEW", webpage));
    }
    // </editor-fold>

    // <editor-fold desc="Dialog & layout dialog">
    public void showBuyDialog(String title) {
        // OK opens the product site through openWebsiteFromDialog; Cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(getString(app.obvotec.jmtools.R.string.BuyProdukInfo));
        builder.setPositiveButton("OK", (dialog, id) -> openWebsiteFromDialog(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Resets dialogShown, so the next chain ending shows this dialog again unless something sets
     * the flag in between. Header and body are HTML font markup rendered by Html.fromHtml.
     */
    public void showSuccessDialog() {
        MainActivity.dialogShown = false;
        String header = "<font color=\"white\">" +
                AppUtils.getDeviceName() +
                "<br>" +
                AppUtils.getAndroidVersionInfo() +
                "</font>";
        String body = "<font color=\"green\"><b>SUCCESS <br><br></b></font><b><font color=\"white\"> Please restart the device for the changes to take effect.</font></b>";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml(header));
        builder.setMessage(Html.fromHtml(body));
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * Toasts the finished step's title from featureTitles, then starts the next chain by index: 0
     * display calibration, 1 OS tune-up, 2 battery optimisation. Any other value shows the success
     * dialog. The chain endings call it with 3 and 4.
     */
    public void showStepCompleted(Integer currentStep) {
        Toast.makeText(
                this,
                Html.fromHtml(featureTitles[currentStep] + " completed successfully. Press OK to continue."),
                Toast.LENGTH_LONG
        ).show();

        if (currentStep == 0) {
            calibrateDisplay();
        } else if (currentStep == 1) {
            startTuneUp();
        } else if (currentStep == 2) {
            startBatteryOptimize();
        } else {
            showSuccessDialog();
        }
    }

    /**
     * Inflates the donation layout and fills it through showLayoutDonation before the dialog is
     * created. The window animation and transparent background are set before show() and only when
     * a window exists.
     */
    public void showDonationDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View donationPopUpView = layoutInflater.inflate(app.obvotec.jmtools.R.layout.popup_donation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, app.obvotec.jmtools.R.style.AlertDialogStyle);
        builder.setView(donationPopUpView);
        showLayoutDonation(donationPopUpView);
        builder.setPositiveButton("OK", (dialog, id) -> openWebsiteFromDonation(dialog, id));
        builder.setNegativeButton(getString(app.obvotec.jmtools.R.string.close), (dialog, id) -> dialog.dismiss());
        Dialog mPopWindow = builder.create();
        if (mPopWindow.getWindow() != null) {
            mPopWindow.getWindow().getAttributes().windowAnimations = app.obvotec.jmtools.R.style.SlidingDialogAnimation;
            mPopWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        mPopWindow.show();
    }

    /**
     * Chooses the text and Lottie animation by isReady(): premium wording and animation when it
     * returns true, donate wording and animation otherwise.
     */
    public void showLayoutDonation(View view) {
        LottieAnimationView lottieView = (LottieAnimationView) view.findViewById(app.obvotec.jmtools.R.id.imgDonation);
        TextView infoText = (TextView) view.findViewById(app.obvotec.jmtools.R.id.txtDonationInfo);

        if (new GfxApplier(this, "").isReady()) {
            infoText.setText("You are PREMIUM User");
            lottieView.setAnimation(app.obvotec.jmtools.R.raw.premium);
        } else {
            lottieView.setAnimation(app.obvotec.jmtools.R.raw.donate);
            infoText.setText("You are FREEMIUM User");
        }
    }

    /**
     * Shown from onAntiResetChoice after a default is picked, on top of the choice dialog just
     * dismissed.
     */
    public void showAntiResetInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(app.obvotec.jmtools.R.string.what_antireset));
        builder.setMessage(getString(app.obvotec.jmtools.R.string.answer_anti_reset));
        builder.setPositiveButton("Oke!", (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Shown from onAutoBoostToggled only when the service was not already running.
     */
    public void showAutoBoostInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(app.obvotec.jmtools.R.string.what_auto_boost));
        builder.setMessage(getString(app.obvotec.jmtools.R.string.answer_auto_boost));
        builder.setPositiveButton("Oke!", (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Message precedence: TopUpMessageID if non-empty, then TopUpMessageEN, then the topup2_desc
     * resource. The literal marker NNLL becomes a line break, so "Line oneNNLLLine two" shows on
     * two lines. Building the banner last replaces the bannerPager field.
     */
    public void showLayoutTopUp(View view) {
        StringBuilder str = new StringBuilder();

        if (!remoteConfig.getString("TopUpMessageID").isEmpty()) {
            str.append(remoteConfig.getString("TopUpMessageID").replaceAll("NNLL", System.getProperty("line.separator")));
        } else if (!remoteConfig.getString("TopUpMessageEN").isEmpty()) {
            str.append(remoteConfig.getString("TopUpMessageEN").replaceAll("NNLL", System.getProperty("line.separator")));
        } else {
            str.append(getString(app.obvotec.jmtools.R.string.topup2_desc));
        }

        TextView msg = (TextView) view.findViewById(app.obvotec.jmtools.R.id.TxtTupupMessage);
        Log.d("MESSSAGE_TOP", str.toString());
        msg.setText(str);
        setupTopUpBanner(view);
    }

    /**
     * Second display-calibration step: shows the text passed from showCalibrationDialog for 9000
     * ms, then onDisplayCalibrationDone frees storage and opens the last step.
     */
    public void showDisplayCalibrationResult(String caliDisplay) {
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Calibrate the touch screen of your device"),
                Html.fromHtml(caliDisplay),
                true
        );
        progressDialog.show();
        new Handler().postDelayed(() -> onDisplayCalibrationDone(progressDialog), 9000L);
    }
    // </editor-fold>

    // <editor-fold desc="Progress dialog helper">
    public final void showCalibrationDialog(final String caliDisplay) {
        // First display-calibration step. The title joins device name and Android version with an
        // HTML break. After 4000 ms onCalibrationDone dismisses it and passes caliDisplay on.
        String title = AppUtils.getDeviceName() +
                "<br>" +
                AppUtils.getAndroidVersionInfo();
        String message = "Get the optimal value to calibrate the display of your device...";
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml(title),
                Html.fromHtml(message),
                true
        );
        progressDialog.show();
        new Handler().postDelayed(() -> onCalibrationDone(progressDialog, caliDisplay), 4000L);
    }

    /**
     * First OS tune-up step (5000 ms). onTuneUpDialogDone then reuses the same text as the message
     * of the 12000 ms showOsTuneDialog step.
     */
    public final void showTuneUpDialog(final String tuneup) {
        String tuneTitle = "Tune up for Android " + AppUtils.getAndroidVersionInfo();
        String info = "Get all the components that can be adjusted...";
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml(tuneTitle),
                Html.fromHtml(info),
                true
        );
        progressDialog.show();
        new Handler().postDelayed(() -> onTuneUpDialogDone(progressDialog, tuneup), 5000L);
    }

    /**
     * Simulates a tap on the DownOC label in the given layout, running whatever click listener
     * that label has.
     */
    public void showDownOverclock(View rootLayout) {
        TextView down = (TextView) rootLayout.findViewById(app.obvotec.jmtools.R.id.DownOC);
        down.performClick();
    }

    public void initSettings() {
        // Intent extras take priority. Only when the intent carries no extras at all is the email
        // read from the signed-in FirebaseAuth user; extras without userEmailId leave userEmail
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userEmail = extras.getString("userEmailId");
        } else {
            userEmail = auth.getCurrentUser().getEmail();
        }

        // The 3600 s minimum fetch interval applies to plain fetch() calls. The explicit fetch(0L)
        // below bypasses it for this launch.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(builder.build());

        // Every feature flag defaults to false, so without fetched values each gated entry opens
        // only when isReady() is true.
        Map<String, Object> map = new HashMap<>();
        map.put("game_booster", false);
        map.put("device_boost", false);
        map.put("anti_reset", false);
        map.put("fps_counter", false);
        map.put("other_gfx", false);
        map.put("auto_boost", false);
        map.put("gfx_instan", false);
        map.put("gfx_custom", false);
        map.put("gfx_manual", false);
        map.put("gfx_gi", false);
        map.put("gfx_ml", false);
        map.put("gfx_codm", false);
        map.put("gfx_sm", false);
        map.put("gaming_mode", false);
        map.put("overclock", false);
        map.put("root_checker", false);
        map.put("tuneup", false);
        map.put("network_switcher", false);
        map.put("dns_changer", false);
        map.put("sensor_kalibrasi", false);

        map.put("maxperforma", false);
        map.put("TopUpLink", "");
        map.put("srcversion", "1.6.0.15533");

        // Only one of the two message keys gets a default, chosen by the display language name.
        // The other key reads as an empty string, and showLayoutTopUp then falls through to the
        // next source.
        String lang = Locale.getDefault().getDisplayLanguage();
        if (lang.contentEquals("Indonesia") || lang.contentEquals("id")) {
            map.put("TopUpMessageID", "");
        } else {
            map.put("TopUpMessageEN", "");
        }
        map.put("VarianPUBGM", getString(app.obvotec.jmtools.R.string.VarianPUBGM));
        remoteConfig.setDefaultsAsync(map);

        // These copies are read straight after the asynchronous defaults call and before this
        // launch's fetch activates, so they hold whatever values were active at that moment.
        pubgmPrefs.putBoolean("maxperforma", remoteConfig.getBoolean("maxperforma"));
        pubgmPrefs.putString("srcversion", remoteConfig.getString("srcversion"));
        prefs.putBoolean("gaming_mode", remoteConfig.getBoolean("gaming_mode"));

        // Activation happens later in onRemoteConfigFetched, so freshly fetched values affect
        // later reads, not the comparison just below.
        remoteConfig.fetch(0L).addOnCompleteListener(task -> onRemoteConfigFetched(task));
        String upGfxTmp = remoteConfig.getString("VarianPUBGM");
        String upGfxNew = pubgmPrefs.getString("VarianPUBGM", getString(app.obvotec.jmtools.R.string.VarianPUBGM));
        // Example: stored "A" and remote "B" raise the prompt, and Update stores "B". An empty
        // remote value, or equal values (the case on first run, where both default to the same
        // resource), shows nothing.
        if (!upGfxTmp.isEmpty() && !upGfxTmp.contentEquals(upGfxNew)) {
            AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
            updateBuilder.setTitle(getString(app.obvotec.jmtools.R.string.VersionPUBGMTitle));
            updateBuilder.setMessage(getString(app.obvotec.jmtools.R.string.VersionPUBGMInfo));
            updateBuilder.setPositiveButton("Update", (dialog, id) -> updateVarianPubgm(dialog, id));
            updateBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            updateBuilder.show();
        }

        // Same isReady() split as showLayoutDonation, applied to the home-screen donation button.
        final LottieAnimationView donationButton = (LottieAnimationView) findViewById(app.obvotec.jmtools.R.id.Donasi);
        if ( new GfxApplier(MainActivity.this, "").isReady())
            donationButton.setAnimation(app.obvotec.jmtools.R.raw.premium);
        else
            donationButton.setAnimation(app.obvotec.jmtools.R.raw.donate);

        // The ad is loaded only for users stored as freemium for whom isReady() is false, which is
        // the same condition every show site checks.
        if (prefs.getBoolean("freemium", false) && ! new GfxApplier(this, "").isReady()) {
            initInterstitialAd();
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Only presence is recorded; the sensor object is not used for readings in this class.
        if (gyroSensor != null)
            gyroStatus = "Available";
        else
            gyroStatus = "Not Available";

        cpuProgress = (ArcProgress) findViewById(app.obvotec.jmtools.R.id.ProgressBar);
        diskProgress = (WaveLoadingView) findViewById(app.obvotec.jmtools.R.id.ProgressBarDisk);
        // Both waves animate with a 3000 ms cycle from the start. Their values arrive with the
        // first batteryValue broadcast.
        diskProgress.setAnimDuration(3000L);
        diskProgress.startWave();

        batteryProgress = (WaveLoadingView) findViewById(app.obvotec.jmtools.R.id.ProgressBarBatre);
        batteryProgress.setAnimDuration(3000L);
        batteryProgress.startWave();

        Toolbar toolbar = (Toolbar) findViewById(app.obvotec.jmtools.R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout);

        // addDrawerListener keeps the toolbar icon in step with drawer slides, and syncState draws
        // its initial state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, app.obvotec.jmtools.R.string.navigation_drawer_open, app.obvotec.jmtools.R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(app.obvotec.jmtools.R.id.nav_view);
        // The left drawer holds links, theme and logout (onNavLeftItem); the right one holds gated
        // tools (onNavRightItem).
        navigationView.setNavigationItemSelectedListener(this::onNavLeftItem);

        NavigationView navigationViewRight = (NavigationView) findViewById(app.obvotec.jmtools.R.id.nav_view_right);
        navigationViewRight.setNavigationItemSelectedListener(this::onNavRightItem);

        bottomNavigation = (BottomNavigationView) findViewById(app.obvotec.jmtools.R.id.navigation);

        // The listener is attached before the Home item is selected. The hide-on-scroll
        // BottomNavigationBehavior is set on the CoordinatorLayout params the view already has.
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationBehavior());
        bottomNavigation.setSelectedItemId(app.obvotec.jmtools.R.id.navigationHome);

        viewFlipper = (ViewFlipper) findViewById(app.obvotec.jmtools.R.id.viewswitcher);
        bgCard1 = (KenBurnsView) findViewById(app.obvotec.jmtools.R.id.image_bg_card_1);
        // All five cards report to this activity, so transitions from any card advance the shared
        // flipCount.
        bgCard1.setTransitionListener(this);
        bgCard2 = (KenBurnsView) findViewById(app.obvotec.jmtools.R.id.image_bg_card_2);
        bgCard2.setTransitionListener(this);
        bgCard3 = (KenBurnsView) findViewById(app.obvotec.jmtools.R.id.image_bg_card_3);
        bgCard3.setTransitionListener(this);
        bgCard4 = (KenBurnsView) findViewById(app.obvotec.jmtools.R.id.image_bg_card_4);
        bgCard4.setTransitionListener(this);
        bgCard5 = (KenBurnsView) findViewById(app.obvotec.jmtools.R.id.image_bg_card_5);
        bgCard5.setTransitionListener(this);

        View cardGfxCs = findViewById(app.obvotec.jmtools.R.id.card_gfx_cs);
        cardGfxCs.setOnClickListener(this::openGfxCustom);
        View cardGfxBa = findViewById(app.obvotec.jmtools.R.id.card_gfx_ba);
        cardGfxBa.setOnClickListener(this::openGfxInstant);

        fpsSwitch = (Switch) findViewById(app.obvotec.jmtools.R.id.FpsCounter);
        // Restoring the state before attaching the listener keeps the saved value from running
        // onFpsToggled; the same order is used for the other switches.
        fpsSwitch.setChecked(prefs.getBoolean("fps_counter", false));
        fpsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFpsToggled(buttonView, isChecked));

        View cardGameMode = findViewById(app.obvotec.jmtools.R.id.card_game_mode);
        cardGameMode.setOnClickListener(this::openGamingMode);

        View cardGameBooster = findViewById(app.obvotec.jmtools.R.id.card_boost);
        cardGameBooster.setOnClickListener(this::openGameBooster);

        View cardSettingBooster = findViewById(app.obvotec.jmtools.R.id.card_boost_setting);
        cardSettingBooster.setOnClickListener(this::openDeviceBoost);

        autoBoostSwitch = (Switch) findViewById(app.obvotec.jmtools.R.id.AutoBoost);
        autoBoostSwitch.setChecked(prefs.getBoolean("AutoBoostGame", false));
        // Restarts the service when the saved state is on but it is not running. This path does
        // not pass through onAutoBoostToggled's gate or overlay check.
        if (prefs.getBoolean("AutoBoostGame", false) && !AppUtils.isServiceRunning(AutoBoostService.class,this)) {
            startAutoBoostService();
        }

        autoBoostSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoBoostToggled(buttonView, isChecked));

        advancedSwitch = (Switch) findViewById(app.obvotec.jmtools.R.id.AdvancedSettings);
        advancedSwitch.setChecked(prefs.getBoolean("other_gfx", false));
        // Layout visibility follows the restored switch state, because setChecked ran before any
        // listener existed.
        if (advancedSwitch.isChecked()) {
            findViewById(app.obvotec.jmtools.R.id.GfxLayout).setVisibility(View.GONE);
            findViewById(app.obvotec.jmtools.R.id.AdvancedLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(app.obvotec.jmtools.R.id.GfxLayout).setVisibility(View.VISIBLE);
            findViewById(app.obvotec.jmtools.R.id.AdvancedLayout).setVisibility(View.GONE);
        }

        advancedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAdvancedToggled(buttonView, isChecked));

        antiResetSwitch = (Switch) findViewById(app.obvotec.jmtools.R.id.AntiResetGFX);
        antiResetSwitch.setChecked(pubgmPrefs.getBoolean("AntiResetGFX", false));
        antiResetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAntiResetToggled(buttonView, isChecked));

    }   // end method initSettings

    /**
     * Static accessors taking the instance explicitly; valueReceiver reaches the gyro status and
     * gauges through them.
     */
    public static String getGyroStatus(MainActivity mainActivity) {
        return mainActivity.gyroStatus;
    }

    public static WaveLoadingView getBatteryProgress(MainActivity mainActivity) {
        return mainActivity.batteryProgress;
    }

    public static ArcProgress getCpuProgress(MainActivity mainActivity) {
        return mainActivity.cpuProgress;
    }

    public static WaveLoadingView getDiskProgress(MainActivity mainActivity) {
        return mainActivity.diskProgress;
    }
    // </editor-fold>

    // <editor-fold desc="Main navigation item listeners">
    private boolean onNavMainItem(MenuItem item) {
        // Returns true for the handled ids, so the bottom bar shows the item as selected
        // (including Donasi and Topup after their dialogs open). Unknown ids return false and are
        // not selected. Home returns true with no action.
        final int id = item.getItemId();
        // Menu opens the START drawer
        // and Manage opens the END drawer.
        if (id == app.obvotec.jmtools.R.id.navigationMenu)
            ((DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout))
                    .openDrawer(GravityCompat.START);
        else if (id == app.obvotec.jmtools.R.id.navigationManage)
            ((DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout))
                    .openDrawer(GravityCompat.END);
        else if (id == app.obvotec.jmtools.R.id.navigationDonasi)
            showDonationDialog();
        else if (id == app.obvotec.jmtools.R.id.navigationTopup)
            openTopUpDialog();
        else if (id != app.obvotec.jmtools.R.id.navigationHome)
            return false;

        return true;
    }

    /**
     * Every branch is gated. The download manager and CPU info open for users stored as freemium
     * or when isReady() is true; the rest need their remote flag or isReady(). Whatever the item,
     * the method ends by closing the START drawer and returning true.
     */
    private boolean onNavRightItem(MenuItem item) {
        final int rid = item.getItemId();
        // Inflates the feature-manager popup and binds its labels and click actions through
        // showLayoutDownManager before the dialog is created.
        if (rid == app.obvotec.jmtools.R.id.nav_download_manager) {
            if (prefs.getBoolean("freemium", false) || ( new GfxApplier(this, "")).isReady()) {
                LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View daldialog = inf.inflate(app.obvotec.jmtools.R.layout.popup_feature_manager, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, app.obvotec.jmtools.R.style.AlertDialogStyle);
                builder.setView(daldialog);
                showLayoutDownManager(daldialog);
                builder.setNegativeButton(getString(app.obvotec.jmtools.R.string.close), (dialog, id) -> dialog.dismiss());
                Dialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = app.obvotec.jmtools.R.style.SlidingDialogAnimation;
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.show();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_sensor) {
            // Keyed on sensor_kalibrasi and opens GyroscopeActivity, then finish() closes this
            // screen.
            if (remoteConfig.getBoolean("sensor_kalibrasi") || ( new GfxApplier(this, "")).isReady()) {
                startActivity(new Intent(this, GyroscopeActivity.class).putExtra("userEmailId", userEmail));
                finish();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_display) {
            // Display calibration, OS tune-up and battery optimisation all share the single tuneup
            // flag.
            if (remoteConfig.getBoolean("tuneup") || ( new GfxApplier(this, "")).isReady()) {
                calibrateDisplay();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_os) {
            if (remoteConfig.getBoolean("tuneup") || ( new GfxApplier(this, "")).isReady()) {
                startTuneUp();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_battery) {
            if (remoteConfig.getBoolean("tuneup") || ( new GfxApplier(this, "")).isReady()) {
                startBatteryOptimize();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_os) {
            if (remoteConfig.getBoolean("tuneup") || ( new GfxApplier(this, "")).isReady()) {
                startTuneUp();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_dns) {
            if (remoteConfig.getBoolean("dns_changer") || ( new GfxApplier(this, "")).isReady()) {
                startActivity(new Intent(this, DNSChangerActivity.class).putExtra("userEmailId", userEmail));
                finish();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_network) {
            // Opens the platform settings' RadioInfo screen by explicit class name. A device
            // without it throws on startActivity, which is caught and shown as a not-supported
            // dialog, and finish() runs only when the launch succeeded.
            if (remoteConfig.getBoolean("network_switcher") || ( new GfxApplier(this, "")).isReady()) {
                try {
                    startActivity(
                            new Intent("android.intent.action.MAIN").setClassName(
                                    "com.android.settings",
                                    "com.android.settings.RadioInfo"
                            )
                    );
                    finish();
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(app.obvotec.jmtools.R.string.confirmation));
                    builder.setMessage(getString(app.obvotec.jmtools.R.string.phone_not_support));
                    builder.setPositiveButton("Oke!", (dialog, id) -> dialog.dismiss());
                    builder.show();
                }
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_boostPerform) {
            // Overclock opens without finish(), so Back returns here.
            if (remoteConfig.getBoolean("overclock") || ( new GfxApplier(this, "")).isReady()) {
                startActivity(new Intent(this, OverclockActivity.class).putExtra("userEmailId", userEmail));
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_buy), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_cpuinfo) {
            if (prefs.getBoolean("freemium", false) || ( new GfxApplier(this, "")).isReady()) {
                LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View cpuPopUpView = inf.inflate(app.obvotec.jmtools.R.layout.popup_cpu_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, app.obvotec.jmtools.R.style.AlertDialogStyle);
                builder.setView(cpuPopUpView);
                // Fills the CPU and screen text into the inflated view before the dialog is built.
                showLayoutCPUInfo(cpuPopUpView);
                builder.setNegativeButton(getString(app.obvotec.jmtools.R.string.close), (dialog, id) -> dialog.dismiss());
                Dialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = app.obvotec.jmtools.R.style.SlidingDialogAnimation;
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.show();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        } else if (rid == app.obvotec.jmtools.R.id.nav_root) {
            if (remoteConfig.getBoolean("root_checker") || ( new GfxApplier(this, "")).isReady()) {
                startActivity(new Intent(this, RootActivity.class).putExtra("userEmailId", userEmail));
                finish();
            } else {
                Toast.makeText(this, getString(app.obvotec.jmtools.R.string.enter_subscribe), 0).show();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Most items open fixed external pages in a browser through ACTION_VIEW. Theme switching,
     * share and logout are handled separately, and the START drawer is closed afterwards.
     */
    private boolean onNavLeftItem(MenuItem item) {
        final int lid = item.getItemId();
        if (lid == app.obvotec.jmtools.R.id.nav_instagram) {
            Uri uri = Uri.parse("https://www.instagram.com/sample_user/");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_dark_mode) {
            // isNightMode defaults to true, so the first toggle with nothing stored switches to
            // light mode and stores false.
            if (prefs.getBoolean("isNightMode", true)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                prefs.putBoolean("isNightMode", false);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                prefs.putBoolean("isNightMode", true);
            }
            // Starts this activity again with the same intent so the new night mode takes effect.
            // The current instance is not finished here.
            startActivity(getIntent());
        } else if (lid == app.obvotec.jmtools.R.id.nav_discord) {
            Uri uri = Uri.parse("https://discord.gg/sampleinvite");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_tiktok) {
            Uri uri = Uri.parse("https://www.tiktok.com/@sample_user");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_youtube) {
            Uri uri = Uri.parse("https://www.youtube.com/c/SampleChannel?sub_confirmation=1");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_tutor) {
            Uri uri = Uri.parse("https://www.youtube.com/playlist?list=SAMPLE_PLAYLIST");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_tele) {
            Uri uri = Uri.parse("https://t.me/sample_channel");
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else if (lid == app.obvotec.jmtools.R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // The shared text appends a store listing link built from this app's package name to
            // the share_msg string.
            String downloadUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra("android.intent.extra.TEXT", getString(app.obvotec.jmtools.R.string.share_msg) + " : " + Uri.parse(downloadUrl).toString());
            intent.setType("text/plain");
            startActivity(intent);
        } else if (lid == app.obvotec.jmtools.R.id.nav_privacy) {
            Uri uri = Uri.parse("https://tools-site.example/privacy.html");
            startActivity(new Intent("android.intent.action.VIEW", uri));
            // Opening the privacy page also finishes this screen.
            finish();
        } else if (lid == app.obvotec.jmtools.R.id.nav_logout) {
            // Firebase sign-out is synchronous. The second sign-out goes through the static client
            // held by PortalActivity, and its completion listener is bound to this activity, so
            // the Tasks API removes it if the activity stops first.
            FirebaseAuth.getInstance().signOut();
            PortalActivity.signInClient.signOut().addOnCompleteListener(this, task -> onSignOutComplete(task));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs whether or not the sign-out task succeeded. The auto-boost service is stopped only if
     * it is running, then the store is cleared and this screen closes.
     */
    private void onSignOutComplete(final Task task) {
        prefs.putBoolean("freemium", true);
        prefs.putBoolean("premium", false);
        prefs.putBoolean("Subscribed", false);

        if (AppUtils.isServiceRunning(AutoBoostService.class, this)) {
            stopAutoBoostService();
            prefs.putBoolean("AutoBoostGame", false);
        }

        prefs.clear();
        Toast.makeText(this, getString(app.obvotec.jmtools.R.string.signed_out), 0).show();
        finish();
    }

    /**
     * activate() makes the fetched values visible to later get calls. On failure the previously
     * active values, or the defaults, stay in effect.
     */
    private void onRemoteConfigFetched(final Task task) {
        if (task.isSuccessful()) {
            Log.d("MainActivity", "remote config is fetched.");
            remoteConfig.activate();
        } else {
            Log.d("MainActivity", "fetch failed:" + task.getException());
        }
    }
    // </editor-fold>

    // <editor-fold desc="Starters, Service, Installer & Buy Dialog">
    public void startFpsService() {
        // ContextCompat uses startForegroundService on API 26 and later and startService below. On
        // 26 and later the service then has to call startForeground promptly.
        ContextCompat.startForegroundService(this, new Intent(this, FpsService.class));
    }

    /**
     * Stopping the service alone is not relied on to remove the overlay; it is hidden explicitly
     * as well.
     */
    public void stopFpsService() {
        stopService(new Intent(this, FpsService.class));
        FpsOverlay.hide(this);
    }

    /**
     * Started both from the switch and from initSettings when the saved state is on.
     */
    public void startAutoBoostService() {
        ContextCompat.startForegroundService(this, new Intent(this, AutoBoostService.class));
    }

    public void stopAutoBoostService() {
        stopService(new Intent(this, AutoBoostService.class));
    }

    /**
     * Entry to the battery chain: showBatteryDialog (9000 ms), then showBatteryResult (3000 ms),
     * then optimizeBattery (2000 ms), ending in onBatteryOptimized, about 14 s in total.
     */
    public void startBatteryOptimize() {
        showBatteryDialog("Try to optimize the use of your battery by all the applications installed on your device");
    }

    /**
     * Each chain callback wraps dismiss in a try. A dismiss that fails, for example when the
     * window is already gone, then does not stop the next step.
     */
    private void onBatteryTuneCompleteDone(final ProgressDialog progressDialog, final String dialogString) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        showBatteryResult(dialogString);
    }

    /**
     * Used when reading the battery capacity threw: frees storage, then runs the final battery
     * step.
     */
    private void onBatteryFailDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        freeStorage();
        optimizeBattery();
    }

    /**
     * Below API 21 path: goes straight to the final battery step without freeing storage.
     */
    private void onBatteryDelayDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        optimizeBattery();
    }

    /**
     * API 21 and later path: frees storage, then runs the final battery step.
     */
    private void onBatteryDialogDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        freeStorage();
        optimizeBattery();
    }

    /**
     * Entry to the OS chain: showTuneUpDialog (5000 ms), then showOsTuneDialog (12000 ms), then
     * showOsTuneProgress (2000 ms), ending in onOsTuneFinished, about 19 s in total.
     */
    public void startTuneUp() {
        String tuneUpdesc = "Tune up for Android " + AppUtils.getAndroidVersionInfo();
        showTuneUpDialog(tuneUpdesc);
    }

    // Calls the hidden PackageManager.freeStorageAndNotify through reflection to clear app caches
    public void freeStorage() {
        // The runtime PackageManager class is searched for the first declared method with that
        // name. If that overload does not accept (long, observer), invoke throws and the error is
        // logged; the loop breaks after the first match either way, so no other overload is tried.
        // No match means nothing happens. Long.MAX_VALUE is passed as the requested amount.
        MainActivity.PackageDataObserver mStatsObserver = new MainActivity.PackageDataObserver();
        PackageManager packageManager = getPackageManager();
        Method[] methods = packageManager.getClass().getDeclaredMethods();

        for (Method method : methods) {
            if (method.getName().equals("freeStorageAndNotify")) {
                try {
                    long val = Long.MAX_VALUE;
                    method.invoke(packageManager, val, mStatsObserver);
                } catch (Exception exc) {
                    Log.d("error", String.valueOf(exc.getMessage()));
                }
                break;
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Battery & graphics helpers">
    public void optimizeBattery() {
        // Final battery step: after 2000 ms onBatteryOptimized shows the success dialog, the ad
        // and a toast.
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Optimizing battery usage"),
                Html.fromHtml("Almost done by increasing your battery life..."), true
        );

        progressDialog.show();
        new Handler().postDelayed(() -> onBatteryOptimized(progressDialog), 2000L);
    }

    /**
     * The dialog text is fixed. batteryTune is only carried forward to showBatteryResult when the
     * 9000 ms delay ends.
     */
    public final void showBatteryDialog(final String batteryTune) {
        final ProgressDialog batteryDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Optimizing battery usage"),
                Html.fromHtml("Mendapatkan statistik penggunaan baterai saat ini..."), true
        );

        batteryDialog.show();
        new Handler().postDelayed(() -> onBatteryTuneCompleteDone(batteryDialog, batteryTune), 9000L);
    }

    /**
     * Middle OS step. After 12000 ms onOsTuneDone frees storage and opens the last step.
     */
    public void showOsTuneDialog(final String osDialogString) {
        final ProgressDialog osDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Adjust your Android operating system"),
                Html.fromHtml(osDialogString), true
        );

        osDialog.show();
        new Handler().postDelayed(() -> onOsTuneDone(osDialog), 12000L);
    }

    /**
     * Last OS step, dismissed after 2000 ms by onOsTuneFinished.
     */
    public void showOsTuneProgress() {
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Tune up the Android OS"),
                Html.fromHtml("Almost done by setting up your Android device system..."), true
        );

        progressDialog.show();
        new Handler().postDelayed(() -> onOsTuneFinished(progressDialog), 2000L);
    }

    /**
     * Callback handed to freeStorageAndNotify. It ignores the outcome, so the chains move on by
     * their timers, not by this result.
     */
    public class PackageDataObserver extends IPackageDataObserver.Stub {
        public PackageDataObserver() {
        }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }
    }

    /**
     * Entry to the display chain: showCalibrationDialog (4000 ms), then
     * showDisplayCalibrationResult (9000 ms), then performDisplayCalibration (4000 ms), ending in
     * onPerformDisplayDone, about 17 s in total.
     */
    public void calibrateDisplay() {
        String caliDisplay = "Calibrate the touch screen of your device : " + AppUtils.getDeviceName();
        showCalibrationDialog(caliDisplay);
    }

    /**
     * Last display step, dismissed by onPerformDisplayDone after 4000 ms.
     */
    public void performDisplayCalibration() {
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                Html.fromHtml("Perform display calibration"),
                Html.fromHtml("Almost done by calibrating the display ..."),
                true
        );

        progressDialog.show();
        new Handler().postDelayed(() -> onPerformDisplayDone(progressDialog), 4000L);
    }

    /**
     * The path is chosen by outcome. On API 21 and later the capacity percent goes into the title
     * and the next step frees storage. Older devices skip the capacity read and storage freeing.
     * If anything in the try throws, a plain dialog leads to onBatteryFailDone.
     */
    public void showBatteryResult(String batteryTune) {
        BatteryManager mBatteryManager = (BatteryManager)
                getSystemService(Context.BATTERY_SERVICE);
        int batteryPercentage = 0;

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                batteryPercentage = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                final ProgressDialog progressDialog = ProgressDialog.show(
                        this,
                        Html.fromHtml("Percentage of delayed battery : " + batteryPercentage),
                        Html.fromHtml(batteryTune),
                        true
                );

                progressDialog.show();
                new Handler().postDelayed(() -> onBatteryDialogDone(progressDialog), 3000L);
            } else {
                final ProgressDialog progressDialog = ProgressDialog.show(
                        this,
                        Html.fromHtml("Optimizing battery usage"),
                        Html.fromHtml(batteryTune),
                        true
                );

                progressDialog.show();
                new Handler().postDelayed(() -> onBatteryDelayDone(progressDialog), 3000L);
            }
        } catch (Exception e) {
            final ProgressDialog progressDialog = ProgressDialog.show(
                    this,
                    Html.fromHtml("Optimizing battery usage"),
                    Html.fromHtml(batteryTune),
                    true
            );

            progressDialog.show();
            new Handler().postDelayed(() -> onBatteryFailDone(progressDialog), 3000L);
        }
    }

    public void saveGraphicsInfo(String version, String extension, String renderName) {
        String modelVersion = version;
        if (!modelVersion.isEmpty() &&
                (modelVersion.contains("v") || modelVersion.contains("V"))) {
            String[] parts = modelVersion.contains("v") ?
                    modelVersion.split("v") :
                    modelVersion.split("V");
            modelVersion = parts[0];
        }

        prefs.putString("mGraphicsVersion", modelVersion);
        prefs.putString("mGraphicsExtension", extension);
        prefs.putString("mGraphicsRenderer", renderName);
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits. Example: 0x00030002 masked with
     * 0xFFFF0000 and shifted right 16 gives 3. onCreate calls this only when one of the three
     * stored graphics keys is empty.
     */
    public final void readGlVersion() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int glESMajor = (activityManager.getDeviceConfigurationInfo().reqGlEsVersion & 0xFFFF0000) >> 16;
        addHiddenView(glESMajor);
    }

    public final void addHiddenView(int glEsMajor) {
        GlInfoView hView = new GlInfoView(
                this,
                glEsMajor,
                null
        );

        // It fills its parent. The view is set GONE 10 ms later but stays in the
        // hierarchy.
        addContentView(hView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hView.postDelayed(() -> hView.setVisibility(View.GONE), 10L);
    }
    // </editor-fold>

    // <editor-fold desc="Layout lists for features">
    public void showLayoutDownManager(View view) {
        // Labels first show the stored descriptions, falling back to not_installed for the modules
        // and installed for OC. Each module is then checked against the package manager to decide
        // its label style and click action.
        codmDescView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownCODM_desc);
        codmDescView.setText(prefs.getString("DownCODM_desc", getString(app.obvotec.jmtools.R.string.not_installed)));

        giDescView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownGI_desc);
        giDescView.setText(prefs.getString("DownGI_desc", getString(app.obvotec.jmtools.R.string.not_installed)));

        mlDescView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownML_desc);
        mlDescView.setText(prefs.getString("DownML_desc", getString(app.obvotec.jmtools.R.string.not_installed)));

        smDescView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownSM_desc);
        smDescView.setText(prefs.getString("DownSM_desc", getString(app.obvotec.jmtools.R.string.not_installed)));

        ocDescView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownOC_desc);
        // The OC label has no package check below, so it keeps its stored or default text.
        ocDescView.setText(prefs.getString("DownOC_desc", getString(app.obvotec.jmtools.R.string.installed)));

        PackageManager packageManager = this.getPackageManager();
        // An installed module stores "installed", switches its label to the delete-icon style and
        // opens the uninstall confirmation on click. A missing one opens the download
        // confirmation, and its stored text is not rewritten here.
        boolean codmInstalled = InstalledApps.isPackageInstalled("app.example.gametools.codm", packageManager);
        if (codmInstalled) {
            prefs.putString("DownCODM_desc", getString(app.obvotec.jmtools.R.string.installed));
            codmDescView = view.findViewById(app.obvotec.jmtools.R.id.DownCODM_desc);
            codmDescView.setText(prefs.getString("DownCODM_desc", getString(app.obvotec.jmtools.R.string.installed)));
            TextView textView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownCODM);
            textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_delTextIcon);
            view.findViewById(app.obvotec.jmtools.R.id.DownCODM).setOnClickListener(v -> confirmUninstallCodm(view, v));
        } else view.findViewById(app.obvotec.jmtools.R.id.DownCODM).setOnClickListener(this::confirmDownloadCodm);


        boolean giInstalled = InstalledApps.isPackageInstalled("app.example.gametools.gi", packageManager);
        if (giInstalled) {
            prefs.putString("DownGI_desc", getString(app.obvotec.jmtools.R.string.installed));
            giDescView = view.findViewById(app.obvotec.jmtools.R.id.DownGI_desc);
            giDescView.setText(prefs.getString("DownGI_desc", getString(app.obvotec.jmtools.R.string.installed)));
            TextView textView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownGI);
            textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_delTextIcon);
            view.findViewById(app.obvotec.jmtools.R.id.DownGI).setOnClickListener(v -> confirmUninstallGi(view, v));
        } else view.findViewById(app.obvotec.jmtools.R.id.DownGI).setOnClickListener(this::confirmDownloadGi);


        boolean mlInstalled = InstalledApps.isPackageInstalled("app.example.gametools.ml", packageManager);
        if (mlInstalled) {
            prefs.putString("DownML_desc", getString(app.obvotec.jmtools.R.string.installed));
            mlDescView = view.findViewById(app.obvotec.jmtools.R.id.DownML_desc);
            mlDescView.setText(prefs.getString("DownML_desc", getString(app.obvotec.jmtools.R.string.installed)));
            TextView textView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownML);
            textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_delTextIcon);
            view.findViewById(app.obvotec.jmtools.R.id.DownML).setOnClickListener(v -> confirmUninstallMl(view, v));
        } else view.findViewById(app.obvotec.jmtools.R.id.DownML).setOnClickListener(this::confirmDownloadMl);


        boolean smInstalled = InstalledApps.isPackageInstalled("app.example.gametools.sm", packageManager);
        if (smInstalled) {
            prefs.putString("DownSM_desc", getString(app.obvotec.jmtools.R.string.installed));
            smDescView = view.findViewById(app.obvotec.jmtools.R.id.DownSM_desc);
            smDescView.setText(prefs.getString("DownSM_desc", getString(app.obvotec.jmtools.R.string.installed)));
            TextView textView = (TextView) view.findViewById(app.obvotec.jmtools.R.id.DownSM);
            textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_delTextIcon);
            view.findViewById(app.obvotec.jmtools.R.id.DownSM).setOnClickListener(v -> confirmUninstallSm(view, v));
        } else view.findViewById(app.obvotec.jmtools.R.id.DownSM).setOnClickListener(this::confirmDownloadSm);
    }

    /**
     * Assembles a multi-line spec sheet from Build fields, display metrics and values cached in
     * prefs. Entries whose pref is still empty show as blank after their label.
     */
    public void showLayoutCPUInfo(View view) {
        TextView specs = (TextView) view.findViewById(app.obvotec.jmtools.R.id.cpuInfo);
        StringBuilder sb = new StringBuilder();

        DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches. Width 1080 px at 400 dpi gives 2.7, height 2340 px at 400 dpi gives
        // 5.85, and the root of 7.29 + 34.2225 is about 6.443, formatted as "6.44".
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0);
        String screenInches = df2.format(Math.sqrt(x + y));

        // Density 2.75 gives 440 dpi.
        int densityDPI = (int) (dm.density * 160F);

        // The Vulkan line is chosen by SDK level alone; the device is not queried.
        String vulkanVersion = Build.VERSION.SDK_INT >= 24 ? "Vulkan 1.1" : "Not supported";

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        float refreshRateValue = windowManager.getDefaultDisplay().getRefreshRate();
        // Rounds to a whole number and back through Float.valueOf, so 59.94 Hz is shown as "60.0
        // Hz".
        String refreshRate = new DecimalFormat("#").format(refreshRateValue);

        String architecture1;
        String architecture2;
        if (Build.VERSION.SDK_INT >= 21) {
            // The second ABI is blank when the device reports only one.
            architecture1 = Build.SUPPORTED_ABIS[0];
            architecture2 = Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "";
        } else {
            architecture1 = Build.CPU_ABI;
            architecture2 = Build.CPU_ABI2;
        }

        sb.append(getString(app.obvotec.jmtools.R.string.device) + " : " + Build.BRAND.toUpperCase() + " " + Build.DEVICE.toUpperCase() + "\n");
        sb.append("Model : " + Build.MODEL.toUpperCase() + "\n");
        sb.append("CPU Name : " + this.prefs.getString("CPUName", "") + " (New)\n");
        sb.append("CPU Architecture : " + architecture1 + " / " + architecture2 + " (New)\n");
        sb.append("GPU Name : " + this.prefs.getString("mGraphicsRenderer", "") + " (New)\n");
        sb.append("GPU OpenGL : " + this.prefs.getString("mGraphicsVersion", "") + "\n");
        sb.append("GPU Vulkan : " + vulkanVersion + "\n");
        sb.append("GPU Support : " + AppUtils.getAbiName() + "\n");
        sb.append("Screen Frame Rate : " + Float.valueOf(refreshRate) + " Hz (New)\n");
        // Height is printed before width, for example "2340 * 1080 Pixels".
        sb.append("Screen Resolution : " + dm.heightPixels + " * " + dm.widthPixels + " Pixels\n");
        sb.append("Screen Size : " + screenInches + " Inches\n");
        sb.append("Screen Density : " + densityDPI + " Dpi\n");
        sb.append("Android Version : " + Build.VERSION.RELEASE + "\n");
        sb.append("GPU Extension : (New)\n" + this.prefs.getString("mGraphicsExtension", "") + "\n");

        specs.setText(sb.toString());
    }
    // </editor-fold>

    public View popupView;

    @Override
    public void onTransitionStart(Transition transition) {

    }

    // Shows the next card background after every second Ken Burns transition
    @Override
    public void onTransitionEnd(Transition transition) {
        // Transitions from any of the five cards advance this one counter. If card 1 ends a
        // transition (count 1) and then card 2 does (count 2), the flipper advances and the count
        // returns to 0.
        flipCount++;

        if (flipCount == 2) {
            viewFlipper.showNext();
            flipCount = 0;
        }

    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

    }

    /**
     * Step one to two of display calibration: passes the text on to the 9000 ms dialog.
     */
    private void onCalibrationDone(final ProgressDialog progressDialog, final String dialogString) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        showDisplayCalibrationResult(dialogString);
    }

    /**
     * Step two to three: frees storage, then opens the final 4000 ms dialog.
     */
    private void onDisplayCalibrationDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        freeStorage();
        performDisplayCalibration();
    }

    /**
     * End of the display chain. With dialogShown false it shows the success dialog and, for
     * freemium users with isReady() false, the interstitial if one has loaded. Otherwise it hands
     * off to showStepCompleted(3).
     */
    private void onPerformDisplayDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        if (!MainActivity.dialogShown) {
            showSuccessDialog();
            if (prefs.getBoolean("freemium", false) && ! new GfxApplier(this, "").isReady()) {
                if (this.interstitialAd != null) {
                    this.interstitialAd.show(this);
                } else {
                    Log.d("AdsMob", "The interstitial wasn't loaded yet.");
                }
            }
        } else {
            showStepCompleted(3);
        }
    }

    /**
     * Step one to two of the OS chain, passing the same text on as the message.
     */
    private void onTuneUpDialogDone(final ProgressDialog progressDialog, final String dialogString) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        showOsTuneDialog(dialogString);
    }

    /**
     * Step two to three of the OS chain: frees storage before the final 2000 ms dialog.
     */
    private void onOsTuneDone(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        freeStorage();
        showOsTuneProgress();
    }

    /**
     * End of the battery chain. Unlike the other endings it does not check dialogShown and always
     * shows the success dialog, followed by the ad check and a toast.
     */
    private void onBatteryOptimized(final ProgressDialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        showSuccessDialog();
        if (prefs.getBoolean("freemium", false) && ! new GfxApplier(this, "").isReady()) {
            if (this.interstitialAd != null) {
                this.interstitialAd.show(MainActivity.this);
            } else {
                Log.d("AdsMob", "The interstitial wasn't loaded yet.");
            }
        }
        Toast.makeText(getBaseContext(), "Successfully optimizing your battery usage", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 10, 20, 30 and 40 come from startUninstall. Because it sets
        // EXTRA_RETURN_RESULT, the uninstaller returns RESULT_OK on success, RESULT_FIRST_USER on
        // failure and RESULT_CANCELED when the user backs out.
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is handled as a module-installation result, and only cancellation is reported.
        if (requestCode == 99) {
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, "The user cancelled module installation", Toast.LENGTH_LONG).show();

        } else if (requestCode == 10) {
            // The labels are looked up in popupView, which startUninstall set to
            // the download-manager popup root.
            if (resultCode == RESULT_OK) {
                // A successful uninstall resets the stored label, so the next
                // showLayoutDownManager starts from not_installed. The open popup gets the
                // download-icon style at once.
                prefs.putString("DownCODM_desc", getString(app.obvotec.jmtools.R.string.not_installed));
                codmDescView = popupView.findViewById(app.obvotec.jmtools.R.id.DownCODM_desc);
                codmDescView.setText(prefs.getString("DownCODM_desc", getString(app.obvotec.jmtools.R.string.not_installed)));
                TextView textView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownCODM);
                textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_downTextIcon);
                Toast.makeText(this, "Unistall Mdule Call Of Duty Mobile Success", Toast.LENGTH_SHORT).show();
                Log.d("InstallModuleApp", "onActivityResult: user accepted the (un)install Genshin Impact");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("InstallModuleApp", "onActivityResult: user canceled the (un)install Call Of Duty Mobile");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("InstallModuleApp", "onActivityResult: failed to (un)install  Call Of Duty Mobile");
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // Same relabelling as code 10, for the gi module's label pair.
                prefs.putString("DownGI_desc", getString(app.obvotec.jmtools.R.string.not_installed));
                giDescView = popupView.findViewById(app.obvotec.jmtools.R.id.DownGI_desc);
                giDescView.setText(prefs.getString("DownGI_desc", getString(app.obvotec.jmtools.R.string.not_installed)));
                TextView textView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownGI);
                textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_downTextIcon);
                Toast.makeText(this, "Uninstall Module Genshin Impact Success", Toast.LENGTH_SHORT).show();
                Log.d("InstallModuleApp", "onActivityResult: user accepted the (un)install Genshin Impact");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("InstallModuleApp", "onActivityResult: user canceled the (un)install Genshin Impact");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("InstallModuleApp", "onActivityResult: failed to (un)install Genshin Impact");
            }
        } else if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                // Same relabelling as code 10, for the ml module's label pair.
                prefs.putString("DownML_desc", getString(app.obvotec.jmtools.R.string.not_installed));
                mlDescView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownML_desc);
                mlDescView.setText(prefs.getString("DownML_desc", getString(app.obvotec.jmtools.R.string.not_installed)));
                TextView textView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownML);
                textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_downTextIcon);
                Toast.makeText(this, "Uninstall Module Mobile Legends Success", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("TAG", "onActivityResult: user canceled the (un)install Mobile Legends");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("TAG", "onActivityResult: failed to (un)install Mobile Legends");
            }
        } else if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                // Same relabelling, for the sm module's labels; the view is held in the mlDescView
                // field.
                prefs.putString("DownSM_desc", getString(app.obvotec.jmtools.R.string.not_installed));
                mlDescView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownSM_desc);
                mlDescView.setText(prefs.getString("DownSM_desc", getString(app.obvotec.jmtools.R.string.not_installed)));
                TextView textView = (TextView) popupView.findViewById(app.obvotec.jmtools.R.id.DownSM);
                textView.setTextAppearance(this, app.obvotec.jmtools.R.style.viewParent_headerText_downTextIcon);
                Toast.makeText(this, "Uninstall Module Sausage Man Success", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("TAG", "onActivityResult: user canceled the (un)install Sausage Man");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("TAG", "onActivityResult: failed to (un)install Sausage Man");
            }
        }
    }   // end method onActivityResult

    @Override
    public void onBackPressed() {
        // Open drawers are closed first, start before end. Only with both closed does the
        // double-press exit rule apply.
        DrawerLayout drawer = (DrawerLayout) findViewById(app.obvotec.jmtools.R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Example: a press at 0 s sets the flag, and a second press before 2 s exits. After
            // the reset at 2 s, two presses are needed again.
            new Handler().postDelayed(() -> resetBackPressed(), 2000);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById, including those in setupAdBanner and
        // initSettings.
        setContentView(app.obvotec.jmtools.R.layout.activity_main);

        // Both stores must exist before initSettings and the valueReceiver paths read them.
        prefs = new GfxApplier(this, "");
        pubgmPrefs = new GfxApplier(this, "PUBGM");

        // Makes the status and navigation bars translucent so the layout can draw behind them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        auth = FirebaseAuth.getInstance();
        MobileAds.initialize(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away. Both receivers are unregistered in onDestroy.
        registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
        // From API 33 a context-registered receiver must declare whether it is exported.
        // NOT_EXPORTED limits batteryValue broadcasts to this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(valueReceiver, new IntentFilter("batteryValue"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(valueReceiver, new IntentFilter("batteryValue"));
        }

        setupAdBanner();

        boolean online = NetworkChecker.isConnected(this);
        if (!online) {
            final String isConnected = getString(app.obvotec.jmtools.R.string.isNetworkAvailable);
            Toast.makeText(this, isConnected, Toast.LENGTH_SHORT).show();
        }

        TextView buyInstruction = this.findViewById(app.obvotec.jmtools.R.id.buy_instruction);
        Context context = getApplicationContext();
        Animation blinkAnim = AnimationUtils.loadAnimation(context, app.obvotec.jmtools.R.anim.blink);
        buyInstruction.startAnimation(blinkAnim);

        final RippleBackground rippleBackground = (RippleBackground) findViewById(
                app.obvotec.jmtools.R.id.game_booster_anim
        );
        rippleBackground.startRippleAnimation();

        final RippleBackground rippleBackground2 = (RippleBackground) findViewById(
                app.obvotec.jmtools.R.id.device_booster_anim
        );
        rippleBackground2.startRippleAnimation();

        final RippleBackground rippleBackground3 = (RippleBackground) findViewById(
                app.obvotec.jmtools.R.id.game_mode_anim
        );
        rippleBackground3.startRippleAnimation();

        // Needs auth, both stores and the content view from the steps above.
        initSettings();

        // Each flag is true when its value is missing. Any missing graphics value triggers
        // readGlVersion.
        boolean hasGfxLib = prefs.getString("mGraphicsVersion", "").isEmpty();
        boolean hasGfxExt = prefs.getString("mGraphicsExtension", "").isEmpty();
        boolean hasGfxName = prefs.getString("mGraphicsRenderer", "").isEmpty();
        if (hasGfxLib || hasGfxExt || hasGfxName) {
            readGlVersion();
        }

        // Any missing CPU key refreshes all three. getDeviceInfo is called once per key, and an
        // exception partway keeps the keys already written.
        boolean needCpu = prefs.getString("CPUName", "").isEmpty() || prefs.getString("CPUModel", "").isEmpty() || prefs.getString("CPUBrand", "").isEmpty();
        if (needCpu) {
            try {
                prefs.putString("CPUName", DeviceInfo.getDeviceInfo(this).displayName.toUpperCase());
                prefs.putString("CPUModel", DeviceInfo.getDeviceInfo(this).model.toUpperCase());
                prefs.putString("CPUBrand", DeviceInfo.getDeviceInfo(this).brand.toUpperCase());
            } catch (Exception ignored) {
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(valueReceiver);

    }

    /**
     * A new builder and dialog are created on every call. The submit callback has an empty body,
     * so nothing is stored here.
     */
    public final void showRatingDialog() {
        RatingDialog.Builder ratingBuilder = new RatingDialog.Builder(this);
        ratingBuilder.threshold(3f);
        ratingBuilder.session(7);
        ratingBuilder.icon(getResources().getDrawable(app.obvotec.jmtools.R.drawable.splash));
        ratingBuilder.onRatingBarFormSumbit((i) -> {
        });
        ratingBuilder.build().show();
    }

    @Override
    public void onPause() {
        // Stops auto-scrolling before the activity pauses; onResume restarts it. Both are skipped
        // when no pager was found.
        if (this.bannerPager != null) {
            this.bannerPager.stopLoop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating prompt is shown on every resume, not only at launch.
        showRatingDialog();
        if (this.bannerPager != null) {
            this.bannerPager.startLoop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first two cards are resumed here and paused in onStop.
        bgCard1.resume();
        bgCard2.resume();

        // Repeats onCreate's offline toast each time the screen becomes visible again.
        boolean online = NetworkChecker.isConnected(this);
        if (!online) {
            final String isConnected = getString(app.obvotec.jmtools.R.string.isNetworkAvailable);
            Toast.makeText(this, isConnected, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        bgCard1.pause();
        bgCard2.pause();
    }

    public final void startUninstall(String string, View view) {
        // popupView is stored before the intent starts so onActivityResult can relabel the popup.
        // The suffix completes the package name, and each known suffix maps to its own request
        // code. An unknown suffix starts nothing but still replaces popupView.
        popupView = view;
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:app.example.gametools." + string));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

        if (string.contentEquals("codm")) {
            Toast.makeText(this, "Uninstalling Module Call Of Duty Mobile", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 10);

        } else if (string.contentEquals("gi")) {
            Toast.makeText(this, "Uninstalling Module Genshin Impact", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 20);

        } else if (string.contentEquals("ml")) {
            Toast.makeText(this, "Uninstalling Module Mobile Legends", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 30);

        } else if (string.contentEquals("sm")) {
            Toast.makeText(this, "Uninstalling Module Sausage Man", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 40);
        }
    }

    /**
     * Label views from the download-manager popup. showLayoutDownManager assigns them, and
     * onActivityResult reassigns them from popupView.
     */
    public TextView codmDescView, giDescView, mlDescView, smDescView, ocDescView;
}
