/*
 * Broadcast receiver that loads the BoostProfile stored for the package named by
 * R.string.default_app. It reapplies that profile's saved Wi-Fi state, brightness, ring and media
 * volumes and audio-effect settings, and can kill background processes of non-system apps. Every
 * profile-driven step is skipped if the lookup failed. The last steps always run: three boolean
 * preferences are set to false and notification 3 is cancelled.
 */
package app.obvotec.jmtools.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import app.gfx.BoostProfile;

import java.util.List;

/**
 * Restores the default app settings and turns the boost features off.
 */
public class StopNotifyBlock extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Both start as null so that any failure in the lookup leaves profile null, and every
        // profile-driven step below is skipped instead of crashing.
        GameDatabase database = null;
        BoostProfile profile = null;
        try {
            database = GameDatabase.getInstance(context);
            String apk = context.getString(R.string.default_app);
            List<BoostProfile> query = database.gameDao().findByPackage(apk);
            // Only the first match is used; an empty result throws IndexOutOfBoundsException,
            // which is caught below like any database error.
            profile = query.get(0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && profile != null) {
            // Wi-Fi is restored whenever a profile exists, since there is no separate enabled flag
            // for it.
            wifiManager.setWifiEnabled(profile.isWifiEnabled());
        }

        if (profile != null && profile.isBrightnessEnabled()) {
            // Writing system brightness needs the write-settings permission.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, profile.getBrightness());
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The flags argument 0 changes the volume without showing UI or playing a sound.
        if (profile != null && profile.isRingtoneEnabled() && audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_RING, profile.getRingtoneVolume(), 0);
        if (profile != null && profile.isMediaEnabled() && audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, profile.getMediaVolume(), 0);

        if (profile != null && profile.isEqualizerEnabled() && audioManager != null) {
            // A throwaway MediaPlayer supplies an audio session id to attach the effects to, each
            // created with priority 0.
            MediaPlayer mp = new MediaPlayer();

            Equalizer eq = new Equalizer(0, mp.getAudioSessionId());
            BassBoost mBassBoost = new BassBoost(0, mp.getAudioSessionId());
            mBassBoost.setEnabled(false);


            BassBoost.Settings bassSettings = mBassBoost.getProperties();
            // Copies the current bass settings through their string form and then overrides only
            // the strength; for example, a profile equalizer volume of 500 becomes strength 500,
            // cast to short.
            BassBoost.Settings newSettings = new BassBoost.Settings(bassSettings.toString());
            newSettings.strength = (short) profile.getEqualizerVolume();
            mBassBoost.setProperties(newSettings);
            PresetReverb presetReverb = new PresetReverb(0, mp.getAudioSessionId());
            presetReverb.setPreset(PresetReverb.PRESET_NONE);
            presetReverb.setEnabled(false);
            // The equalizer, bass boost, reverb and player are all released inside this block, so
            // no effect handles outlive the broadcast.
            eq.setEnabled(false);
            eq.release();
            mBassBoost.release();
            presetReverb.release();
            mp.release();
        }
        if (profile != null && profile.isClearEnabled()) {

            // Every installed app is visited; killing processes requires the
            // KILL_BACKGROUND_PROCESSES permission.
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationInfo packageInfo : packages) {

                if (am != null) {
                    // Skip system apps and this app itself.
                    if (!((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {


                        if (!packageInfo.packageName.contentEquals(context.getPackageName())) {

                            // Only processes that are currently in the background are affected by
                            // this call.
                            am.killBackgroundProcesses(packageInfo.packageName);
                            Log.d("adapterStopActivity", "Killed app : " + packageInfo.packageName);
                        }
                    }

                }
            }


        }

        // Each key name comes from resources; apply writes asynchronously, and the same default
        // preferences are fetched again before each write.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(context.getString(R.string.notify_access), false).apply();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(context.getString(R.string.auto_reject), false).apply();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(context.getString(R.string.network_boost), false).apply();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the untagged notification with id 3; a notification posted under another id or a
        // tag would stay visible.
        notificationManager.cancel(3);

    }
}
