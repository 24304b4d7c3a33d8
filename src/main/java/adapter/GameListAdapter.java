package adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.activity.AutoBoostActivity;
import app.obvotec.jmtools.activity.GamingModeActivity;
import app.obvotec.jmtools.activity.MainActivity;
import app.obvotec.jmtools.activity.SettingsActivity;
import app.obvotec.jmtools.models.GameDatabase;
import app.obvotec.jmtools.services.AutoBoostService;
import app.obvotec.jmtools.services.FpsService;
import app.obvotec.jmtools.services.StopNotifyBlockReceiver;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.InstalledApps;
import app.db.StoragePermissions;
import app.gfx.BoostProfile;
import app.gfx.GfxApplier;
import app.gfx.SelectableApp;
import app.strings.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public List games;
    public final String userId;
    public List pendingRemoval;
    public AdManager adManager;
    public GameDatabase database;
    public GfxApplier appPrefs;
    public GfxApplier generalPrefs;
    public final Handler handler = new Handler();
    public final HashMap pendingRunnables = new HashMap();
    public static final String EXTRA_KEY = StringDecoder.decode("", "");

    private void openMainAfterExpiry(DialogInterface di, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            AppUtils.disableAppShortcut(this.activity);
        } else {
            AppUtils.removeLegacyShortcut(this.activity);
        }
        Intent intent = new Intent(this.activity, MainActivity.class).putExtra(EXTRA_KEY, this.userId);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    private void onUnderstandClick(DialogInterface di, int i) {
        if (this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
            if (this.appPrefs.applyGfx(activity, false)) {
                activity.startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
                appPrefs.putBoolean(StringDecoder.decode("", ""), true);
            }
        } else if (this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
            if (this.appPrefs.applyGfx2(activity, false)) {
                activity.startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
                appPrefs.putBoolean(StringDecoder.decode("", ""), true);
            }
        } else if (this.appPrefs.applyGfx3(activity, false)) {
            activity.startActivity(AppUtils.createViewIntent(appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
            appPrefs.putBoolean(StringDecoder.decode("", ""), true);
        }
        di.dismiss();
    }

    private void onPlayClick(SelectableApp app, View view) {
        if (InstalledApps.isBlockedPackage(app.getLabel())) {
            if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false) && this.appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (!AppUtils.isServiceRunning(AutoBoostService.class, this.activity)) {
                    startAutoBoostService();
                }

                if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                } else if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                } else if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                }

                if (AppUtils.checkStoragePermissions(this.activity)) {
                    if (this.generalPrefs.getInt(StringDecoder.decode("", ""), 0) < 1 && !this.generalPrefs.isReady()) {
                        showExpiredDialog();
                    } else if (this.appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                        startBoostedGame(app);
                    } else {
                        showPubgmInstructionDialog();
                    }
                }
            } else if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false) && !AppUtils.isServiceRunning(FpsService.class, this.activity)) {
                    startFpsService();
                }
                if (!AppUtils.isServiceRunning(AutoBoostService.class, this.activity)) {
                    startAutoBoostService();
                }
                launchAutoBoost(app);
            } else if (this.appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                } else if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                } else if (StoragePermissions.isAndroid11OrLater() && this.appPrefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    StoragePermissions.init(this.activity, StringDecoder.decode("", ""));
                }

                if (AppUtils.checkStoragePermissions(this.activity)) {
                    if (this.generalPrefs.getInt(StringDecoder.decode("", ""), 0) < 1 && !this.generalPrefs.isReady()) {
                        showExpiredDialog();
                    } else if (this.appPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                        startBoostedGame(app);
                    } else {
                        showPubgmInstructionDialog();
                    }
                }
            } else {
                if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                    if (!AppUtils.isServiceRunning(FpsService.class, this.activity)) {
                        startFpsService();
                    }
                }
                launchAutoBoost(app);
            }
        } else {
            if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (!AppUtils.isServiceRunning(FpsService.class, this.activity)) {
                    startFpsService();
                }
            }
            if (this.generalPrefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (!AppUtils.isServiceRunning(AutoBoostService.class, this.activity)) {
                    startAutoBoostService();
                }
            }


            adManager.showInterstitialAd(false, true);
            launchAutoBoost(app);
        }
    }

    private void onSettingsClick(SelectableApp app, View view) {
        Intent intent = new Intent(this.activity, SettingsActivity.class);
        intent.putExtra(EXTRA_KEY, this.userId);
        intent.putExtra(this.activity.getString(R.string.pkgName), app.getLabel());
        intent.putExtra(this.activity.getString(R.string.app_name), app.getPackageName());
        this.activity.startActivity(intent);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game, parent, false);
        this.database = GameDatabase.getInstance(this.activity);
        this.generalPrefs = new GfxApplier(this.activity, "");
        this.appPrefs = new GfxApplier(this.activity, StringDecoder.decode("", ""));
        return new GameViewHolder(view);
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public ImageView playButton;
        public ImageView settingsButton;
        public TextView undoText;
        public RelativeLayout regularLayout;
        public RelativeLayout swipeLayout;

        public GameViewHolder(View view) {
            super(view);
            this.appName = view.findViewById(R.id.app_name);
            this.appIcon = view.findViewById(R.id.app_icon);
            this.playButton = view.findViewById(R.id.app_play);
            this.settingsButton = view.findViewById(R.id.app_settings);
            this.regularLayout = view.findViewById(R.id.regularLayout);
            this.swipeLayout = view.findViewById(R.id.swipeLayout);
            this.undoText = view.findViewById(R.id.undo);
        }
    }

    public GameListAdapter(Activity activity, List list, String userId, AdManager adManager) {
        this.activity = activity;
        this.games = list;
        this.userId = userId;
        this.adManager = adManager;
        this.pendingRemoval = new ArrayList();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.games.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((GameViewHolder) holder, i);
    }

    public boolean isPendingRemoval(int i) {
        return this.pendingRemoval.contains(this.games.get(i));
    }

    public void markForRemoval(int i) {
        final SelectableApp listData = (SelectableApp) this.games.get(i);
        if (!this.pendingRemoval.contains(listData)) {
            this.pendingRemoval.add(listData);
            notifyItemChanged(i);
            // the item is deleted for good unless the removal is undone within three seconds
            Runnable r0 = new Runnable() {

                @Override
                public void run() {
                    removeGameAt(games.indexOf(listData));
                }
            };
            this.handler.postDelayed(r0, 3000);
            this.pendingRunnables.put(listData, r0);
        }
    }

    public void removeGameAt(int i) {
        database.settingDao().delete(((SelectableApp) games.get(i)).getLabel());
        database.gameDao().deleteAppRules(((SelectableApp) games.get(i)).getLabel());
        database.gameDao().deleteProfile(((SelectableApp) games.get(i)).getLabel());
        database.gameDao().deleteContactRules(((SelectableApp) games.get(i)).getLabel());
        database.gameDao().deleteRejects(((SelectableApp) games.get(i)).getLabel());
        SelectableApp listData = (SelectableApp) games.get(i);
        if (pendingRemoval.contains(listData)) {
            pendingRemoval.remove(listData);
        }
        if (games.contains(listData)) {
            games.remove(i);
            notifyItemRemoved(i);
        }
    }

    public void updateGames(List list) {
        this.games = list;
        this.pendingRemoval = new ArrayList();
    }

    public final void startGamingMode(String packageName) {
        if (this.database.gameDao().findByPackage(packageName).size() != 0) {
            BoostProfile settings2 = this.database.gameDao().findByPackage(packageName).get(0);
            if (settings2.isGameMode()) {
                applyProfile(settings2);
            } else if (this.database.gameDao().findByPackage(this.activity.getString(R.string.global)).size() != 0) {
                BoostProfile settings3 = this.database.gameDao().findByPackage(this.activity.getString(R.string.global)).get(0);
                if (settings3.isGameMode()) {
                    applyProfile(settings3);
                }
            } else {
                applyProfile(this.database.gameDao().findByPackage(this.activity.getString(R.string.default_app)).get(0));
            }
        } else if (this.database.gameDao().findByPackage(this.activity.getString(R.string.global)).size() != 0) {
            BoostProfile settings4 = this.database.gameDao().findByPackage(this.activity.getString(R.string.global)).get(0);
            if (settings4.isGameMode()) {
                applyProfile(settings4);
            }
        } else {
            applyProfile(this.database.gameDao().findByPackage(this.activity.getString(R.string.default_app)).get(0));
        }
        Intent intent = new Intent(this.activity, GamingModeActivity.class);
        Intent intent2 = new Intent(this.activity, StopNotifyBlockReceiver.class);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(this.activity, 4, intent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(this.activity, 4, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification.Action.Builder builder = new Notification.Action.Builder(Icon.createWithResource(this.activity, R.drawable.ic_launcher_round), StringDecoder.decode("", ""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(this.activity, 5, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(this.activity, 5, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService(StringDecoder.decode("",""));
        Notification.Builder builder2 = new Notification.Builder(this.activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder2.setContentIntent(pendingIntent);
        builder2.setContentTitle(StringDecoder.decode("",""));
        builder2.setContentText(StringDecoder.decode("",""));
        builder2.setLargeIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.gaming_mode)).setSmallIcon(R.drawable.ic_launcher_round);
        builder2.setPriority(Notification.PRIORITY_DEFAULT);
        builder2.setOngoing(true);
        builder2.setSmallIcon(R.drawable.ic_launcher);
        builder2.addAction(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(StringDecoder.decode("",""), StringDecoder.decode("",""), NotificationManager.IMPORTANCE_HIGH));
            builder2.setChannelId(StringDecoder.decode("",""));
        }
        notificationManager.notify(5, builder2.build());
    }

    public void cancelRemoval(SelectableApp listData) {
        Runnable r1 = (Runnable) pendingRunnables.get(listData);
        pendingRunnables.remove(listData);
        if (r1 != null) {
            handler.removeCallbacks(r1);
        }
        pendingRemoval.remove(listData);
        notifyItemChanged(games.indexOf(listData));
    }

    public void applyProfile(BoostProfile settings) {
        WifiManager wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(StringDecoder.decode("", ""));
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(settings.isWifiEnabled());
        }
        if (settings.isBrightnessEnabled()) {
            Settings.System.putInt(this.activity.getContentResolver(), StringDecoder.decode("", ""), settings.getBrightness());
        }
        AudioManager audioManager = (AudioManager) this.activity.getSystemService(StringDecoder.decode("", ""));
        if (settings.isRingtoneEnabled() && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, settings.getRingtoneVolume(), 0);
        }
        if (settings.isMediaEnabled() && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, settings.getMediaVolume(), 0);
        }
        if (settings.isEqualizerEnabled() && audioManager != null) {

            MediaPlayer mediaPlayer1 = new MediaPlayer();
            Equalizer mEqualizer = new Equalizer(0, mediaPlayer1.getAudioSessionId());
            BassBoost mBassBoost = new BassBoost(0, mediaPlayer1.getAudioSessionId());
            mBassBoost.setEnabled(true);
            BassBoost.Settings bassBoostSettingTemp = mBassBoost.getProperties();
            BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
            bassBoostSetting.strength = (short) settings.getEqualizerVolume();
            mBassBoost.setProperties(bassBoostSetting);

            PresetReverb mPresetReverb = new PresetReverb(0, mediaPlayer1.getAudioSessionId());
            mPresetReverb.setPreset(PresetReverb.PRESET_NONE);
            mPresetReverb.setEnabled(true);
            mEqualizer.setEnabled(true);
        }
        if (settings.isClearEnabled()) {
            List<ApplicationInfo> packages = this.activity.getPackageManager().getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) this.activity.getSystemService(StringDecoder.decode("",""));
            for (ApplicationInfo applicationInfo : packages) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && !applicationInfo.packageName.equals(this.activity.getPackageName()) && activityManager != null) {
                    activityManager.killBackgroundProcesses(applicationInfo.packageName);
                    Log.d(StringDecoder.decode("",""),StringDecoder.decode("","") + applicationInfo.packageName);
                }
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean(this.activity.getString(R.string.notify_access), settings.isNotifyEnabled()).apply();
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString(this.activity.getString(R.string.choosen_app), settings.getPackageName()).apply();
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean(this.activity.getString(R.string.auto_reject), settings.isAutoRejectEnabled()).apply();
    }

    public void startFpsService() {
        androidx.core.content.ContextCompat.startForegroundService(activity, new Intent(activity, FpsService.class));
    }

    public void startAutoBoostService() {
        androidx.core.content.ContextCompat.startForegroundService(activity, new Intent(activity, AutoBoostService.class));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                String packageName = intent.getStringExtra(StringDecoder.decode("",""));
                startGamingMode(packageName);
                if (InstalledApps.isBlockedPackage(packageName) && !this.generalPrefs.isReady()) {
                    int i3 = this.generalPrefs.getInt(StringDecoder.decode("", ""), 0);
                    this.generalPrefs.putInt(StringDecoder.decode("", ""), i3 >= 1 ? i3 - 1 : 0);
                }
                if (AppUtils.isOptionTwoEnabled(this.activity) && !AppUtils.isServiceRunning(AutoBoostService.class, this.activity)) {
                    startAutoBoostService();
                    this.generalPrefs.putBoolean(StringDecoder.decode("", ""), true);
                }
                if (intent.getStringExtra(StringDecoder.decode("", "")).contentEquals(StringDecoder.decode("", ""))) {
                    this.activity.startActivity(this.activity.getPackageManager().getLaunchIntentForPackage(packageName));
                    this.activity.finishAffinity();
                    return;
                }
                return;
            }
            return;
        } else if (requestCode == 7140) {
            if (resultCode == Activity.RESULT_OK) {
                StoragePermissions.onPermissionResult(intent, 1);
                return;
            } else {
                Toast.makeText(this.activity, StringDecoder.decode("",""), Toast.LENGTH_LONG).show();
                return;
            }
        } else if (requestCode != 7141) {
            return;
        } else {
            if (resultCode == Activity.RESULT_OK) {
                StoragePermissions.onPermissionResult(intent, 2);
            } else {
                Toast.makeText(this.activity, StringDecoder.decode("",""), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void startBoostedGame(final SelectableApp listData) {
        if (this.generalPrefs.getBoolean(StringDecoder.decode("",""), false)) {
            if (!AppUtils.isServiceRunning(FpsService.class, this.activity)) {
                startFpsService();
            }
        }
        if (this.appPrefs.getInt(StringDecoder.decode("",""), 0) == 0) {
            String string2 = this.appPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
            String readableBaseStoragePath = AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("",""));
            if (AppUtils.renameDocumentOrFile(this.activity, StoragePermissions.buildDocumentUriFromTree(readableBaseStoragePath), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("","")), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2, StringDecoder.decode("","")), string2)) {
                this.appPrefs.putBoolean(StringDecoder.decode("",""), false);
                Intent intent1 = new Intent(this.activity, AutoBoostActivity.class);
                intent1.putExtra(StringDecoder.decode("",""), AppUtils.getForegroundPackage(this.activity));
                intent1.putExtra(StringDecoder.decode("",""), listData.getLabel());
                this.activity.startActivityForResult(intent1, 11);
            }
        } else if (this.appPrefs.getInt(StringDecoder.decode("",""), 0) == 1) {
            String string2 = this.appPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
            String readableBaseStoragePath = AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("",""));
            if (AppUtils.renameDocumentOrFile(this.activity, StoragePermissions.buildDocumentUriFromTree(readableBaseStoragePath), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("","")), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2, StringDecoder.decode("","")), string2)) {
                this.appPrefs.putBoolean(StringDecoder.decode("",""), false);
                Intent intent1 = new Intent(this.activity, AutoBoostActivity.class);
                intent1.putExtra(StringDecoder.decode("",""), AppUtils.getForegroundPackage(this.activity));
                intent1.putExtra(StringDecoder.decode("",""), listData.getLabel());
                this.activity.startActivityForResult(intent1, 11);
            }
        } else {
            String string2 = this.appPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
            String readableBaseStoragePath = AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("",""));
            if (AppUtils.renameDocumentOrFile(this.activity, StoragePermissions.buildDocumentUriFromTree(readableBaseStoragePath), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2 + StringDecoder.decode("",""), StringDecoder.decode("","")), AppUtils.buildStoragePath(this.activity, this.appPrefs.getInt(StringDecoder.decode("",""), 0), string2, StringDecoder.decode("","")), string2)) {
                this.appPrefs.putBoolean(StringDecoder.decode("",""), false);
                Intent intent1 = new Intent(this.activity, AutoBoostActivity.class);
                intent1.putExtra(StringDecoder.decode("",""), AppUtils.getForegroundPackage(this.activity));
                intent1.putExtra(StringDecoder.decode("",""), listData.getLabel());
                this.activity.startActivityForResult(intent1, 11);
            }
        }
    }

    public final void launchAutoBoost(SelectableApp listData) {
        Intent intent = new Intent(this.activity, AutoBoostActivity.class);
        intent.putExtra(StringDecoder.decode("",""), AppUtils.getForegroundPackage(this.activity));
        intent.putExtra(StringDecoder.decode("",""), listData.getLabel());
        this.activity.startActivityForResult(intent, 11);
    }

    public void bindItem(GameViewHolder viewHolder, int i) {
        final SelectableApp listData = (SelectableApp) games.get(i);
        if (pendingRemoval.contains(listData)) {
            viewHolder.regularLayout.setVisibility(View.GONE);
            viewHolder.swipeLayout.setVisibility(View.VISIBLE);
            viewHolder.undoText.setOnClickListener(view -> onUndoClick(listData, view));
        } else {
            viewHolder.swipeLayout.setVisibility(View.GONE);
            viewHolder.regularLayout.setVisibility(View.VISIBLE);
            viewHolder.appName.setText(listData.getPackageName());
            viewHolder.appIcon.setImageDrawable(listData.getIcon());
        }
        if (listData.isLocked()) {
            viewHolder.settingsButton.setBackgroundResource(R.drawable.ic_settings_select);
        } else {
            viewHolder.settingsButton.setBackgroundResource(R.drawable.ic_settings);
        }
        viewHolder.playButton.setOnClickListener(view -> onPlayClick(listData, view));
        viewHolder.settingsButton.setOnClickListener(view -> onSettingsClick(listData, view));
    }

    private void onUndoClick(SelectableApp listData, View view) {
        cancelRemoval(listData);
    }

    public void showExpiredDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.antireset_expired));
        builder.setCancelable(false);
        builder.setMessage(this.activity.getString(R.string.antireset_expired_desc)).setPositiveButton(StringDecoder.decode("", ""), (di, i) -> openMainAfterExpiry(di, i)).show();
    }

    public final void showPubgmInstructionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.intruction_apply_pubgm_title));
        builder.setMessage(this.activity.getString(R.string.intruction_apply_pubgm));
        builder.setCancelable(false).setPositiveButton(this.activity.getString(R.string.understand), (di, i) -> onUnderstandClick(di, i)).show();
    }
}
