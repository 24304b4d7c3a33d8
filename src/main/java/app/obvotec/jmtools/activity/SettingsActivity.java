/*
 * Shows and edits one app's stored boost profile. onCreate reads the package and display name from
 * the launching intent and loads the first matching BoostProfile from GameDatabase. It copies that
 * profile's flags and levels onto switches and seek bars, then attaches listeners that write each
 * change back. Every listener shares the settings field, and whichever fires first creates it when
 * no row was stored. The game-mode switch enables or dims the whole form, billing and ads are set
 * up at creation and freed in onDestroy, and Back returns to GamingModeActivity, possibly after an
 * interstitial.
 */
package app.obvotec.jmtools.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.List;

import app.db.AppUtils;
import app.db.AdManager;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;
import app.base.BaseActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import app.gfx.BoostProfile;
import app.gfx.GfxApplier;
import app.strings.StringDecoder;

import com.applovin.mediation.ads.MaxAdView;

public class SettingsActivity extends BaseActivity {

    /**
     * The same key reads the incoming extra in onCreate and passes extraValue back to
     * GamingModeActivity on Back, so the value makes a round trip under one key.
     */
    public static final String EXTRA_KEY = StringDecoder.get("", "");
    public String packageName;
    public Switch brightnessSwitch, ringtoneSwitch, mediaSwitch, equalizerSwitch, notifySwitch, clearSwitch, autoRejectSwitch, wifiSwitch, gameModeSwitch;
    public AppCompatSeekBar brightnessSeekbar, ringtoneSeekbar, mediaSeekbar, equalizerSeekbar;
    public LinearLayout notifyAppLayout, notifyContactsLayout, rejectContactsLayout;
    public String extraValue;
    /**
     * The profile row being edited. It is null until a stored row is found or a listener creates
     * one, and each listener changes this one instance and then calls the matching GameDatabase
     * update.
     */
    public BoostProfile settings;
    public GameDatabase gameDatabase;
    public MaxAdView adView;
    public GfxApplier sdkConfig;
    public AdManager adManager;
    public String appName;
    /**
     * Billing processor built in onCreate, also handed to AdManager, and released in onDestroy.
     */
    public BillingProcessor adSession;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only on releases before Android O (API 26). On later releases this
        // code leaves the requested orientation unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gm_setting);
        // make the status and navigation bars translucent
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // This GfxApplier is later passed to both the billing setup and AdManager.
        sdkConfig = new GfxApplier(this, "");

        Bundle data = getIntent().getExtras();
        // extraValue stays null when the activity starts without extras, and it is forwarded
        // unchanged on Back.
        if (data != null) extraValue = data.getString(EXTRA_KEY);

        adSession = new AppUtils().initBilling(this, sdkConfig);
        // initialize is called only when the processor reports it is not already initialized, so a
        // shared or reused processor is not set up twice.
        if (!adSession.isInitialized()) {
            adSession.initialize();
        }

        adManager = new AdManager(this, sdkConfig, null, StringDecoder.get("", ""), adSession);
        // The interstitial starts loading here so it can be ready by the time onBackPressed asks
        // to show it.
        adManager.loadInterstitial(this);

        RelativeLayout view = findViewById(R.id.adViewContainer);
        // The banner view is kept in a field so onDestroy can destroy it.
        adView = adManager.loadBanner("", view, true);

        final Intent intent = getIntent();
        // The launcher must supply this extra, because packageName is dereferenced a few lines
        // below and inside the listeners without a null check.
        packageName = intent.getStringExtra(getString(R.string.pkgName));
        appName = intent.getStringExtra(getString(R.string.app_name));

        TextView toolTip = findViewById(R.id.toolTip);
        TextView appNameText = findViewById(R.id.appName);
        appNameText.setText(appName);
        // The tooltip is hidden only for the global profile, meaning the package equals the global
        // string with case ignored. Any per-app profile shows it.
        if (packageName.equalsIgnoreCase(getString(R.string.global))) {
            toolTip.setVisibility(View.GONE);
        } else {
            toolTip.setVisibility(View.VISIBLE);
        }

        gameDatabase = GameDatabase.getInstance(this);

        wifiSwitch = findViewById(R.id.wifiSwitch);
        brightnessSwitch = findViewById(R.id.brightnessSwitch);
        notifyAppLayout = findViewById(R.id.notifyApp);
        notifyContactsLayout = findViewById(R.id.notifyContacts);
        rejectContactsLayout = findViewById(R.id.rejectContacts);
        ringtoneSwitch = findViewById(R.id.ringtoneSwitch);
        gameModeSwitch = findViewById(R.id.gameMode);
        mediaSwitch = findViewById(R.id.mediaSwitch);
        equalizerSwitch = findViewById(R.id.equalizerSwitch);
        autoRejectSwitch = findViewById(R.id.autoRejectSwitch);
        notifySwitch = findViewById(R.id.notifySwitch);
        clearSwitch = findViewById(R.id.clearSwitch);
        brightnessSeekbar = findViewById(R.id.brightnessSeekbar);
        ringtoneSeekbar = findViewById(R.id.ringtoneSeekbar);
        mediaSeekbar = findViewById(R.id.mediaSeekbar);
        equalizerSeekbar = findViewById(R.id.equalizerSeekbar);

        final LinearLayout parentLayout = findViewById(R.id.parentLayout);

        // The whole form starts disabled and dimmed. It is re-enabled below only when a stored
        // profile has game mode on, or later when the game-mode switch is turned on.
        setViewEnabledRecursive(parentLayout, false);

        // The service name comes from StringDecoder. If the lookup yields null, the seek bar
        // maximums keep their layout defaults.
        final AudioManager audio = (AudioManager) getSystemService(StringDecoder.get("", ""));

        if (audio != null) {
            // The ringtone and media bars use each stream's own volume steps, so their stored
            // values are device volume indices. The equalizer bar uses a fixed 0 to 100 scale.
            ringtoneSeekbar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_RING));
            mediaSeekbar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            equalizerSeekbar.setMax(100);
        }

        // Only the first matching row is used. With no row, every control keeps its layout default
        // and settings stays null until a listener fires.
        final List<BoostProfile> settingsList = gameDatabase.gameDao().findByPackage(packageName);
        if (settingsList.size() != 0) {
            settings = gameDatabase.gameDao().findByPackage(packageName).get(0);
            // The listeners are attached only after this block, so these setChecked and
            // setProgress calls restore state without writing anything back to the database.
            wifiSwitch.setChecked(settings.isWifiEnabled());
            brightnessSwitch.setChecked(settings.isBrightnessEnabled());

            // Brightness uses a 0 to 255 scale.
            brightnessSeekbar.setMax(255);

            if (settings.isBrightnessEnabled()) {
                // A stored level is restored only while its feature is enabled. Otherwise the bar
                // is hidden and keeps its default progress.
                brightnessSeekbar.setProgress(settings.getBrightness());
                brightnessSeekbar.setVisibility(View.VISIBLE);
            } else {
                brightnessSeekbar.setVisibility(View.GONE);
            }

            ringtoneSwitch.setChecked(settings.isRingtoneEnabled());
            if (settings.isRingtoneEnabled()) {
                ringtoneSeekbar.setProgress(settings.getRingtoneVolume());
                ringtoneSeekbar.setVisibility(View.VISIBLE);
            } else {
                ringtoneSeekbar.setVisibility(View.GONE);
            }

            mediaSwitch.setChecked(settings.isMediaEnabled());
            if (settings.isMediaEnabled()) {
                mediaSeekbar.setProgress(settings.getMediaVolume());
                mediaSeekbar.setVisibility(View.VISIBLE);
            } else {
                mediaSeekbar.setVisibility(View.GONE);
            }
            equalizerSwitch.setChecked(settings.isEqualizerEnabled());
            if (settings.isEqualizerEnabled()) {
                equalizerSeekbar.setProgress(settings.getEqualizerVolume());
                equalizerSeekbar.setVisibility(View.VISIBLE);
                findViewById(R.id.audio_equalizer_desc).setVisibility(View.VISIBLE);
            } else {
                // disable equalizer
                MediaPlayer mMediaPlayer = new MediaPlayer();
                // With the equalizer off, a short-lived MediaPlayer supplies an audio session. An
                // Equalizer, a BassBoost and a PresetReverb are attached to it at priority 0, and
                // the reverb is set to no preset. These effects are bound only to this new
                // player's own session.
                AudioEffect mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
                AudioEffect mBass = new BassBoost(0, mMediaPlayer.getAudioSessionId());
                AudioEffect mPreset = new PresetReverb(0, mMediaPlayer.getAudioSessionId());
                ((PresetReverb) mPreset).setPreset(PresetReverb.PRESET_NONE);
                mPreset.setEnabled(false);
                mBass.setEnabled(false);
                mEqualizer.setEnabled(false);
                // All three effects are released before the player whose session they are attached
                // to.
                mEqualizer.release();
                mBass.release();
                mPreset.release();
                mMediaPlayer.release();
                equalizerSeekbar.setVisibility(View.GONE);
                findViewById(R.id.audio_equalizer_desc).setVisibility(View.GONE);

            }

            autoRejectSwitch.setChecked(settings.isAutoRejectEnabled());
            notifySwitch.setChecked(settings.isNotifyEnabled());
            clearSwitch.setChecked(settings.isClearEnabled());
            gameModeSwitch.setChecked(settings.isGameMode());
            // The form's enabled state and dimming follow the stored game-mode flag.
            setViewEnabledRecursive(parentLayout, settings.isGameMode());
            // The notify sub-rows for contacts and apps appear only while notify is on. The
            // reject-contacts row below follows the auto-reject flag the same way.
            if (settings.isNotifyEnabled()) {
                notifyContactsLayout.setVisibility(View.VISIBLE);
                notifyAppLayout.setVisibility(View.VISIBLE);
            } else {
                notifyContactsLayout.setVisibility(View.GONE);
                notifyAppLayout.setVisibility(View.GONE);
            }
            if (settings.isAutoRejectEnabled()) {
                rejectContactsLayout.setVisibility(View.VISIBLE);
            } else {
                rejectContactsLayout.setVisibility(View.GONE);
            }
        }


        // Each row opens a list screen for the current package through a method reference to the
        // openers near the end of the class.
        notifyContactsLayout.setOnClickListener(this::openNotifyContacts);
        notifyAppLayout.setOnClickListener(this::openNotifyApps);
        rejectContactsLayout.setOnClickListener(this::openRejectContacts);
        // Turning game mode on or off first makes sure a profile exists, creating one that holds
        // only the package name. It then saves the flag, records it through setSettingFlag, and
        // enables or dims the form.
        gameModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
                settings.setPackageName(packageName);
            }

            settings.setGameMode(isChecked);
            // A failed save is only logged, and the remaining steps of the listener still run.
            try {
                gameDatabase.updateGameMode(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            gameDatabase.setSettingFlag(packageName, isChecked);
            setViewEnabledRecursive(parentLayout, isChecked);
            // Only the global profile also mirrors its game-mode state into default
            // SharedPreferences, under the global_settings key.
            if (packageName.equalsIgnoreCase(getString(R.string.global))) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean(getString(R.string.global_settings), isChecked).apply();
            }

        });
        // A profile created here starts at brightness 0. The maximum is reset to 255 on every
        // toggle.
        brightnessSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
                settings.setPackageName(packageName);
                settings.setBrightness(0);
            }
            settings.setBrightnessEnabled(isChecked);
            brightnessSeekbar.setMax(255);
            if (isChecked) {
                brightnessSeekbar.setVisibility(View.VISIBLE);
            } else {
                brightnessSeekbar.setVisibility(View.GONE);
            }
            try {
                gameDatabase.updateBrightness(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (settings == null) {
                    settings = new BoostProfile();
                    settings.setPackageName(packageName);
                    // A profile first created by dragging the bar is marked enabled, since the bar
                    // is visible only while brightness is on.
                    settings.setBrightnessEnabled(true);
                }
                settings.setBrightness(progress);
                try {
                    gameDatabase.updateBrightness(settings);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A profile created here starts at ringtone volume 0. Turning the switch on refreshes the
        // bar's maximum from the current ring-stream maximum.
        ringtoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
                settings.setPackageName(packageName);
                settings.setRingtoneVolume(0);
            }

            settings.setRingtoneEnabled(isChecked);
            if (isChecked) {
                ringtoneSeekbar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_RING));
                ringtoneSeekbar.setVisibility(View.VISIBLE);
            } else {
                ringtoneSeekbar.setVisibility(View.GONE);
            }
            try {
                gameDatabase.updateRingtone(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        ringtoneSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (settings == null) {
                    settings = new BoostProfile();
                    settings.setPackageName(packageName);
                    // As with brightness, a profile first created from the bar is marked
                    // ringtone-enabled. Each progress step is saved immediately.
                    settings.setRingtoneEnabled(true);
                }
                settings.setRingtoneVolume(progress);
                try {
                    gameDatabase.updateRingtone(settings);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mediaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
                settings.setPackageName(packageName);
                // A profile created here starts at the music stream's maximum volume, unlike
                // brightness and ringtone, which start at 0.
                settings.setMediaVolume(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            }

            settings.setMediaEnabled(isChecked);
            if (isChecked) {
                mediaSeekbar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                mediaSeekbar.setVisibility(View.VISIBLE);
            } else {
                mediaSeekbar.setVisibility(View.GONE);
            }
            try {
                gameDatabase.updateMedia(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        mediaSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (settings == null) {
                    settings = new BoostProfile();
                    settings.setPackageName(packageName);
                    // A profile first created from the bar is marked media-enabled, then every
                    // progress step is saved.
                    settings.setMediaEnabled(true);
                }
                settings.setMediaVolume(progress);
                try {
                    gameDatabase.updateMedia(settings);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        equalizerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
                settings.setPackageName(packageName);
                // A profile created here starts at equalizer level 70 on the 0 to 100 scale.
                settings.setEqualizerVolume(70);
            }

            settings.setEqualizerEnabled(isChecked);
            if (isChecked) {
                equalizerSeekbar.setMax(100);
                equalizerSeekbar.setVisibility(View.VISIBLE);
                // The description view is shown and hidden together with the equalizer bar,
                // matching how onCreate restores it.
                findViewById(R.id.audio_equalizer_desc).setVisibility(View.VISIBLE);
            } else {
                equalizerSeekbar.setVisibility(View.GONE);
                findViewById(R.id.audio_equalizer_desc).setVisibility(View.GONE);
            }
            try {
                gameDatabase.updateEqualizer(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        equalizerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (settings == null) {
                    settings = new BoostProfile();
                    settings.setPackageName(packageName);
                    // A profile first created from the bar is marked equalizer-enabled before its
                    // level is stored.
                    settings.setEqualizerEnabled(true);
                }
                settings.setEqualizerVolume(progress);
                try {
                    gameDatabase.updateEqualizer(settings);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        notifySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
            }
            // Unlike the earlier listeners, this one and the next three set the package name on
            // every change, not only on creation. The result is the same, because packageName does
            // not change after onCreate.
            settings.setPackageName(packageName);
            settings.setNotifyEnabled(isChecked);
            try {
                gameDatabase.updateNotify(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The notify sub-rows are shown or hidden after the save, mirroring the logic in
            // onCreate.
            if (isChecked) {
                notifyContactsLayout.setVisibility(View.VISIBLE);
                notifyAppLayout.setVisibility(View.VISIBLE);
            } else {
                notifyContactsLayout.setVisibility(View.GONE);
                notifyAppLayout.setVisibility(View.GONE);
            }
        });
        wifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
            }
            settings.setPackageName(packageName);
            // Wi-Fi only stores the flag. No other view depends on it.
            settings.setWifiEnabled(isChecked);
            try {
                gameDatabase.updateWifi(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        clearSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
            }
            settings.setPackageName(packageName);
            // The clear flag is stored with no change to the layout.
            settings.setClearEnabled(isChecked);
            try {
                gameDatabase.updateClear(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        });
        autoRejectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settings == null) {
                settings = new BoostProfile();
            }
            settings.setPackageName(packageName);
            settings.setAutoRejectEnabled(isChecked);

            try {
                gameDatabase.updateAutoReject(settings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // Turning auto-reject on shows the reject-contacts row and a dialog every time, not
            // only the first time. The dialog cannot be cancelled, its single positive button just
            // dismisses it, and the button label comes from StringDecoder.
            if (isChecked) {
                rejectContactsLayout.setVisibility(View.VISIBLE);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                dialogBuilder.setTitle(getString(R.string.hide_truecaller));
                dialogBuilder.setMessage(getString(R.string.trueCaller_msg));
                dialogBuilder.setCancelable(false).setPositiveButton(StringDecoder.get("", ""),
                        (dialog, which) -> dialog.dismiss()).create();
                Dialog dialog = dialogBuilder.show();
                // The sliding animation is applied to the window of the dialog returned by show().
                dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            } else {
                rejectContactsLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onDestroy() {
        // Both are guarded with null checks, so teardown still runs if onCreate stopped before
        // assigning them. super.onDestroy is called last, after the billing processor and banner
        // are released.
        if (adSession != null) {
            adSession.release();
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
        // The network check runs in both onStart and onResume, so a normal launch, which calls
        // onStart and then onResume, checks twice.
        AppUtils.checkNetworkAvailable(SettingsActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(SettingsActivity.this);
    }

    /**
     * Each of the three openers passes packageName under the same pkgName extra key that onCreate
     * reads, so the list screen works on the same profile.
     */
    private void openRejectContacts(View view) {
        Intent intent = new Intent(SettingsActivity.this, RejectAppsListActivity.class);
        intent.putExtra(getString(R.string.pkgName), packageName);
        startActivity(intent);
    }

    private void openNotifyApps(View view) {
        Intent intent = new Intent(SettingsActivity.this, NotifyAppsListActivity.class);
        intent.putExtra(getString(R.string.pkgName), packageName);
        startActivity(intent);
    }

    private void openNotifyContacts(View view) {
        Intent intent = new Intent(SettingsActivity.this, NotifyContactListActivity.class);
        intent.putExtra(getString(R.string.pkgName), packageName);
        startActivity(intent);
    }

    /**
     * Sets alpha to 1.0 when enabling and 0.7 when disabling, sets the enabled flag, then recurses
     * depth-first into children when the view is a ViewGroup. For example, a layout holding two
     * switches updates three views: the layout and both switches.
     */
    public void setViewEnabledRecursive(View view, boolean enabled) {
        if (enabled) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.7f);
        }
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setViewEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default Back handling, an intent for GamingModeActivity carrying extraValue is
        // handed to AdManager. Only when showInterstitialAd returns false, meaning no ad was
        // shown, does this method start that activity itself and finish.
        super.onBackPressed();
        Intent intent = new Intent(SettingsActivity.this, GamingModeActivity.class).putExtra(EXTRA_KEY, extraValue);
        adManager.setLaunchIntent(intent, true);
        if (!adManager.showInterstitialAd(false, false)) {
            startActivity(intent);
            finish();
        }

    }
}
