/*
 * Declares the data access for profiles and rules as plain Java signatures with no query
 * annotations. In the three rule tables, key is the allowed app, contact or caller, and value is
 * the game's package. So the get methods and the bulk deletes select by value alone, while the
 * find methods and single deletes use both.
 */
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

    /**
     * Returns a list because packageName is not unique; the list is empty when the game has no
     * profile.
     */
    List<BoostProfile> findByPackage(String pkg);

    void updateAll(String pkg, boolean wifiEnabled, boolean brightnessEnabled, int brightness,
                   boolean ringtoneEnabled, int ringtoneVolume, boolean mediaEnabled, int mediaVolume,
                   boolean equalizerEnabled, int equalizerVolume, boolean autoRejectEnabled,
                   boolean notifyEnabled, boolean clearEnabled, boolean gameMode);

    /**
     * Parameter order differs between methods: here pkg comes last, but in updateWifi it comes
     * first, so check each signature before calling.
     */
    void updateGameMode(boolean gameMode, String pkg);

    void updateWifi(String pkg, boolean wifiEnabled);

    void updateBrightness(boolean brightnessEnabled, int brightness, String pkg);

    void updateRingtone(boolean ringtoneEnabled, int ringtoneVolume, String pkg);

    void updateMedia(boolean mediaEnabled, int mediaVolume, String pkg);

    void updateEqualizer(boolean equalizerEnabled, int equalizerVolume, String pkg);

    void updateNotify(boolean notifyEnabled, String pkg);

    void updateClear(boolean clearEnabled, String pkg);

    void updateAutoReject(boolean autoRejectEnabled, String pkg);

    // Removal of a game: its profile and the rules made for it
    void deleteAppRules(String pkg);

    /**
     * Removing a game takes this call plus the three rule deletes, and none of them calls the
     * others.
     */
    void deleteProfile(String pkg);

    void deleteContactRules(String pkg);

    void deleteRejects(String pkg);

    // AppRule table
    List<AppRule> getAppRules(String pkg);

    List<AppRule> findRules(String key, String value);

    void insertRule(AppRule rule);

    void deleteAppRule(String key, String value);

    // LegacyEntry table
    List<LegacyEntry> getContactRules(String pkg);

    List<LegacyEntry> findContactRules(String key, String value);

    void insertContactRule(LegacyEntry entry);

    void deleteContactRule(String key, String value);

    // LegacyRecord table
    List<LegacyRecord> getRejectsForPackage(String pkg);

    List<LegacyRecord> findRejects(String key, String value);

    void insertReject(LegacyRecord record);

    void removeRejected(String key, String value);
}
