/*
 * Exposes one Room database for the app, built lazily through getInstance and reused, with two
 * DAOs: one for per-package boost profiles and rule tables, one for settings keyed by name. Each
 * save or update method first looks up existing rows, then either inserts or writes only selected
 * columns, giving callers upsert-like behaviour without conflict handling in the DAO. Rule-style
 * records are only inserted when absent. All lookups and writes run synchronously on the caller's
 * thread.
 */
package app.obvotec.jmtools.models;

import android.content.Context;
import android.util.Log;

import app.strings.StringDecoder;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.gfx.SettingDao;
import app.gfx.AppRule;
import app.gfx.AppStat;
import app.gfx.CacheDao;
import app.gfx.BoostProfile;
import app.gfx.LegacyEntry;
import app.gfx.LegacyRecord;

/**
 * Provides database objects for storing records.
 */
public abstract class GameDatabase extends RoomDatabase {
    public abstract CacheDao gameDao();

    public abstract SettingDao settingDao();

    /**
     * Shared cache of the built database; stays null until the first getInstance call.
     */
    public static GameDatabase INSTANCE;
    /**
     * Returns the cached database, building it through buildDatabase on first use; later calls
     * ignore the passed context.
     */
    public static GameDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = GameDatabase.buildDatabase(context);
        }
        return INSTANCE;
    }
    /**
     * Inserts the whole setting when no row matches the app name; otherwise only the selected flag
     * is written, so other changed fields of item are not saved.
     */
    public void saveSetting(final AppStat item) {
        if (settingDao().findByKey(item.getAppName()).size() == 0) {
            settingDao().insert(item);
        } else {
            settingDao().setSelected(item.getAppName(), item.isSelected());
        }
    }
    /**
     * On an existing package row, copies every listed profile field by package name; on a new
     * package, inserts the item as given.
     */
    public void saveGame(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateAll(item.getPackageName(), item.isWifiEnabled(), item.isBrightnessEnabled(),
                    item.getBrightness(), item.isRingtoneEnabled(), item.getRingtoneVolume(), item.isMediaEnabled(),
                    item.getMediaVolume(), item.isEqualizerEnabled(), item.getEqualizerVolume(), item.isAutoRejectEnabled(),
                    item.isNotifyEnabled(), item.isClearEnabled(), item.isGameMode());
        }
    }

    /**
     * The update helpers below share one pattern: insert the full profile if its package is
     * absent, else write only the named columns. For example, updateBrightness on a stored package
     * changes the brightness flag and level while leaving the Wi-Fi or volume columns untouched.
     */
    public void updateEqualizer(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            Log.e(StringDecoder.decode("", ""), item.getEqualizerVolume() + StringDecoder.decode("", "") + item.isEqualizerEnabled());
            gameDao().updateEqualizer(item.isEqualizerEnabled(), item.getEqualizerVolume(), item.getPackageName());
        }
    }

    public void updateBrightness(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateBrightness(item.isBrightnessEnabled(), item.getBrightness(), item.getPackageName());
        }
    }
    public void updateClear(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateClear(item.isClearEnabled(), item.getPackageName());
        }
    }
    /**
     * Changes the locked flag only for a label that already exists; an unknown label is ignored,
     * never inserted.
     */
    public void setSettingFlag(final String label, final boolean flag) {
        if (settingDao().findByKey(label).size() != 0) {
            settingDao().setLocked(label, flag);
        }
    }
    public void updateGameMode(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateGameMode(item.isGameMode(), item.getPackageName());
        }
    }
    public void updateMedia(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            Log.e(StringDecoder.decode("", ""), item.getMediaVolume() + StringDecoder.decode("", "") + item.isMediaEnabled());
            gameDao().updateMedia(item.isMediaEnabled(), item.getMediaVolume(), item.getPackageName());
        }
    }
    public void updateNotify(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateNotify(item.isNotifyEnabled(), item.getPackageName());
        }
    }
    /**
     * Inserts the rule only when no row has the same key and value, so repeated calls leave one
     * copy and never modify existing rows.
     */
    public void saveCategory(final AppRule item) {
        if (gameDao().findRules(item.getKey(), item.getValue()).size() == 0) {
            gameDao().insertRule(item);
        }
    }
    public void saveLink(final LegacyEntry item) {
        if (gameDao().findContactRules(item.getKey(), item.getValue()).size() == 0) {
            gameDao().insertContactRule(item);
        }
    }
    public void updateAutoReject(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateAutoReject(item.isAutoRejectEnabled(), item.getPackageName());
        }
    }
    public void saveRating(final LegacyRecord item) {
        if (gameDao().findRejects(item.getKey(), item.getValue()).size() == 0) {
            gameDao().insertReject(item);
        }
    }
    public void updateRingtone(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateRingtone(item.isRingtoneEnabled(), item.getRingtoneVolume(), item.getPackageName());
        }
    }
    public void updateWifi(final BoostProfile item) {
        if (gameDao().findByPackage(item.getPackageName()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateWifi(item.getPackageName(), item.isWifiEnabled());
        }
    }

    /**
     * Builds the Room database under the name returned by StringDecoder; allowMainThreadQueries
     * lets the synchronous DAO calls above run on any thread, including the UI thread.
     */
    public static GameDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, GameDatabase.class,
                StringDecoder.decode("", ""))
                .allowMainThreadQueries()
                .build();
    }
}
