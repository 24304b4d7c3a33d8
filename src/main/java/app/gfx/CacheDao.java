package app.gfx;

import androidx.room.Dao;

import java.util.List;

/**
 * DAO of the boost profiles and of the three whitelists of a game: apps that may notify (AppRule),
 * contacts that may notify (LegacyEntry) and callers not rejected (LegacyRecord). Implemented by {@link CacheDaoImpl}.
 */
@Dao
public interface CacheDao {
    // Boost profiles
    void insertAll(BoostProfile... profiles);

    List<BoostProfile> findByPackage(String pkg);

    void updateAll(String pkg, boolean wifiEnabled, boolean brightnessEnabled, int brightness,
                   boolean ringtoneEnabled, int ringtoneVolume, boolean mediaEnabled, int mediaVolume,
                   boolean equalizerEnabled, int equalizerVolume, boolean autoRejectEnabled,
                   boolean notifyEnabled, boolean clearEnabled, boolean gameMode);

    void updateMoves(boolean gameMode, String pkg);

    void updateDuration(String pkg, boolean wifiEnabled);

    void updateBasics(boolean brightnessEnabled, int brightness, String pkg);

    void updateSlot(boolean ringtoneEnabled, int ringtoneVolume, String pkg);

    void updateLoggedAt(boolean mediaEnabled, int mediaVolume, String pkg);

    void updateLogged(boolean equalizerEnabled, int equalizerVolume, String pkg);

    void updateScore(boolean notifyEnabled, String pkg);

    void updateLevel(boolean clearEnabled, String pkg);

    void updateFlags(boolean autoRejectEnabled, String pkg);

    // Removal of a game: its profile and the rules made for it
    void deleteGame(String pkg);

    void deleteStats(String pkg);

    void deleteConfig(String pkg);

    void deleteHistory(String pkg);

    // AppRule table
    List<AppRule> getAppRules(String pkg);

    List<AppRule> findRules(String key, String value);

    void insertRule(AppRule rule);

    void deleteAppRule(String key, String value);

    // LegacyEntry table
    List<LegacyEntry> getContactRules(String pkg);

    List<LegacyEntry> findLinks(String key, String value);

    void insertLink(LegacyEntry entry);

    void deleteContactRule(String key, String value);

    // LegacyRecord table
    List<LegacyRecord> getRejectsForPackage(String pkg);

    List<LegacyRecord> findRatings(String key, String value);

    void insertRating(LegacyRecord record);

    void removeRejected(String key, String value);
}
