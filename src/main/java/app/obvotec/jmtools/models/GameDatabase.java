package app.obvotec.jmtools.models;

import android.content.Context;
import android.util.Log;

import app.strings.StringDecoder;

import room.RoomDatabaseCallback;
import room.RoomHelper;

import app.gfx.AppDao;
import app.gfx.AppRule;
import app.gfx.AppStat;
import app.gfx.CacheDao;
import app.gfx.BoostProfile;
import app.gfx.LegacyEntry;
import app.gfx.LegacyRecord;

/**
 * Provides database objects for storing records.
 */
public abstract class GameDatabase extends RoomDatabaseCallback {
    public abstract CacheDao gameDao();

    public abstract AppDao settingDao();

    public static GameDatabase INSTANCE;
    public static GameDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = GameDatabase.buildDatabase(context);
        }
        return INSTANCE;
    }
    public void saveSetting(final AppStat item) {
        if (settingDao().findByKey(item.getLabel()).size() == 0) {
            settingDao().insert(item);
        } else {
            settingDao().setSelected(item.getLabel(), item.isSystem());
        }
    }
    public void saveGame(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateAll(item.getId(), item.getTitle(), item.getLevel(),
                    item.getCategory(), item.getSlot(), item.getFlags(), item.getDuration(),
                    item.getEnd(), item.getLogged(), item.getStart(), item.getBoost(),
                    item.getScore(), item.getMoves(), item.getName());
        }
    }

    public void saveGameLogged(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            Log.e(StringDecoder.decode("", ""), item.getStart() + StringDecoder.decode("", "") + item.getLogged());
            gameDao().updateLogged(item.getLogged(), item.getStart(), item.getId());
        }
    }

    public void updateGameBasics(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateBasics(item.getLevel(), item.getCategory(), item.getId());
        }
    }
    public void updateGameLevel(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateLevel(item.getMoves(), item.getId());
        }
    }
    public void setSettingFlag(final String label, final boolean flag) {
        if (settingDao().findByKey(label).size() != 0) {
            settingDao().setLocked(label, flag);
        }
    }
    public void updateGameMoves(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateMoves(item.getName(), item.getId());
        }
    }
    public void updateGameLogged(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            Log.e(StringDecoder.decode("", ""), item.getEnd() + StringDecoder.decode("", "") + item.getDuration());
            gameDao().updateLoggedAt(item.getDuration(), item.getEnd(), item.getId());
        }
    }
    public void updateGameScore(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateScore(item.getScore(), item.getId());
        }
    }
    public void saveCategory(final AppRule item) {
        if (gameDao().findRules(item.getRuleType(), item.getRuleValue()).size() == 0) {
            gameDao().insertRule(item);
        }
    }
    public void saveLink(final LegacyEntry item) {
        if (gameDao().findLinks(item.getKey(), item.getValue()).size() == 0) {
            gameDao().insertLink(item);
        }
    }
    public void updateGameBoost(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateFlags(item.getBoost(), item.getId());
        }
    }
    public void saveRating(final LegacyRecord item) {
        if (gameDao().findRatings(item.getKey(), item.getValue()).size() == 0) {
            gameDao().insertRating(item);
        }
    }
    public void updateGameSlot(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateSlot(item.getSlot(), item.getFlags(), item.getId());
        }
    }
    public void updateGameDuration(final BoostProfile item) {
        if (gameDao().findByKey(item.getId()).size() == 0) {
            gameDao().insertAll(item);
        } else {
            gameDao().updateDuration(item.getId(), item.getTitle());
        }
    }

    public static GameDatabase buildDatabase(Context context) {
        return RoomHelper.databaseBuilder(context, GameDatabase.class,
                StringDecoder.decode("", ""))
                .configure()
                .build();
    }
}
