/*
 * Ends a boost session when its broadcast arrives. It loads the first boost profile stored for the
 * default_app package and, if one exists, reapplies its Wi-Fi state, brightness, ring and media
 * volumes, audio effect settings and optional background-process clearing. With or without a
 * profile, it then turns off the notify_access and auto_reject preferences, which stops
 * NotificationService from cancelling notifications and IncomingCallReceiver from ending calls,
 * and cancels notification id 5.
 */
package app.obvotec.jmtools.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

import app.strings.StringDecoder;

import app.gfx.BoostProfile;

public class StopNotifyBlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BoostProfile boostProfile = null;
        try {
            // An empty result makes get(0) throw; the catch leaves boostProfile null, so every
            // restore step is skipped but the preferences below are still reset.
            boostProfile = GameDatabase.getInstance(context).gameDao().
                    findByPackage(context.getString(R.string.default_app)).get(0);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
                StringDecoder.decode("", ""));
        if (wifi != null) {
            if (boostProfile != null) {
                // Sets Wi-Fi to the profile's stored state, on or off, rather than only switching
                // it on.
                wifi.setWifiEnabled(boostProfile.isWifiEnabled());
            }
        }

        if (boostProfile != null) {
            if (boostProfile.isBrightnessEnabled())
                Settings.System.putInt(context.getContentResolver(),
                        StringDecoder.decode("", ""),
                        boostProfile.getBrightness());
            AudioManager am = (AudioManager) context.getSystemService(StringDecoder.decode("", ""));
            if (boostProfile.isRingtoneEnabled() && am != null) {
                // Flag 0 applies the volume silently, with no UI shown and no sound played.
                am.setStreamVolume(AudioManager.STREAM_RING, boostProfile.getRingtoneVolume(), 0);
            }
            if (boostProfile.isMediaEnabled() && am != null) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, boostProfile.getMediaVolume(), 0);
            }
            if (boostProfile.isEqualizerEnabled() && am != null) {
                // Builds effects on a throwaway player's audio session, applies the profile's
                // strength to bass boost, then disables and releases every effect and the player
                // before moving on.
                MediaPlayer mMediaPlayer = new MediaPlayer();
                Equalizer equalizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
                BassBoost bassboost = new BassBoost(0, mMediaPlayer.getAudioSessionId());
                bassboost.setEnabled(false);
                BassBoost.Settings bassBoostSettingTemp = bassboost.getProperties();
                // Copies the current settings through their string form so that only strength
                // changes.
                BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.
                        toString());
                // The cast keeps the low 16 bits, so values above 32767 wrap to negative.
                bassBoostSetting.strength = (short) boostProfile.getEqualizerVolume();
                bassboost.setProperties(bassBoostSetting);

                PresetReverb presetReverb = new PresetReverb(0, mMediaPlayer.getAudioSessionId());
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
                presetReverb.setEnabled(false);
                equalizer.setEnabled(false);
                equalizer.release();
                bassboost.release();
                presetReverb.release();
                mMediaPlayer.release();
            }
            if (boostProfile.isClearEnabled()) {
                List<ApplicationInfo> packages;
                PackageManager pm;
                pm = context.getPackageManager();
                packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                ActivityManager mActivityManager = (ActivityManager)
                        context.getSystemService(StringDecoder.decode("", ""));
                for (ApplicationInfo packageInfo : packages) {
                    if (mActivityManager != null) {
                        // FLAG_SYSTEM is bit value 1, so this test passes exactly for apps without
                        // that bit.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                            // Skips this app's own package so its own process is not asked to be
                            // killed.
                            if (packageInfo.packageName.contentEquals(context.getPackageName())) {
                                continue;
                            }
                            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + packageInfo.packageName);
                        }
                    }
                }
            }
        }

        // Two separate edits, each applied asynchronously; both keys end up false.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.notify_access), false)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.auto_reject), false)
                .apply();
        NotificationManager mNotifyManager = (NotificationManager)
                context.getSystemService(StringDecoder.decode("", ""));
        mNotifyManager.cancel(5);
    }
}
