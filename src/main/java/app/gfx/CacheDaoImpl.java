/*
 * Implements the DAO directly on Room's runtime classes: prepared statements for each update and
 * delete, insertion adapters for the four entities, and cursor reading for the selects. Writes go
 * through execute or insert, and each wraps one statement in its own transaction. Reads build a
 * pooled, bound query with query, then findByPackage or readKeyValues turn the rows into objects
 * and release the query. Every public method blocks, and the argument order of each call must
 * follow the placeholder order of its SQL, not the DAO signature.
 */
package app.gfx;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CacheDao} written by hand in the form Room generates (see {@link SettingDao_Impl}).
 * Tables and columns take the entities' class and field names.
 */
public final class CacheDaoImpl implements CacheDao {
    public final RoomDatabase db;
    /**
     * Each insertion adapter compiles its INSERT once and reuses it for every entity, binding
     * values through its bind method.
     */
    public final EntityInsertionAdapter<BoostProfile> profileInsertionAdapter;
    public final EntityInsertionAdapter<AppRule> ruleInsertionAdapter;
    public final EntityInsertionAdapter<LegacyEntry> contactRuleInsertionAdapter;
    public final EntityInsertionAdapter<LegacyRecord> rejectInsertionAdapter;
    /**
     * Each is made by statement() and reused across calls through acquire and release.
     */
    public final SharedSQLiteStatement updateAllStatement;
    public final SharedSQLiteStatement updateGameModeStatement;
    public final SharedSQLiteStatement updateWifiStatement;
    public final SharedSQLiteStatement updateBrightnessStatement;
    public final SharedSQLiteStatement updateRingtoneStatement;
    public final SharedSQLiteStatement updateMediaStatement;
    public final SharedSQLiteStatement updateEqualizerStatement;
    public final SharedSQLiteStatement updateNotifyStatement;
    public final SharedSQLiteStatement updateClearStatement;
    public final SharedSQLiteStatement updateAutoRejectStatement;
    public final SharedSQLiteStatement deleteAppRulesStatement;
    public final SharedSQLiteStatement deleteProfileStatement;
    public final SharedSQLiteStatement deleteContactRulesStatement;
    public final SharedSQLiteStatement deleteRejectsStatement;
    public final SharedSQLiteStatement deleteAppRuleStatement;
    public final SharedSQLiteStatement deleteContactRuleStatement;
    public final SharedSQLiteStatement removeRejectedStatement;

    public CacheDaoImpl(RoomDatabase db) {
        this.db = db;
        // Binds the fifteen columns in the order the INSERT lists them; booleans become 1 or 0,
        // and a null package becomes SQL NULL.
        profileInsertionAdapter = new EntityInsertionAdapter<BoostProfile>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BoostProfile value) {
                // An id of 0 reaches nullif(?, 0) and becomes NULL, so SQLite picks the next
                // rowid; any other id is inserted as given.
                stmt.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }
                stmt.bindLong(3, value.isGameMode() ? 1 : 0);
                stmt.bindLong(4, value.isWifiEnabled() ? 1 : 0);
                stmt.bindLong(5, value.isBrightnessEnabled() ? 1 : 0);
                stmt.bindLong(6, value.getBrightness());
                stmt.bindLong(7, value.isRingtoneEnabled() ? 1 : 0);
                stmt.bindLong(8, value.getRingtoneVolume());
                stmt.bindLong(9, value.isMediaEnabled() ? 1 : 0);
                stmt.bindLong(10, value.getMediaVolume());
                stmt.bindLong(11, value.isEqualizerEnabled() ? 1 : 0);
                stmt.bindLong(12, value.getEqualizerVolume());
                stmt.bindLong(13, value.isNotifyEnabled() ? 1 : 0);
                stmt.bindLong(14, value.isClearEnabled() ? 1 : 0);
                stmt.bindLong(15, value.isAutoRejectEnabled() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a clash with an existing id fail the statement with an exception
                // instead of replacing the row.
                return "INSERT OR ABORT INTO `BoostProfile` (`id`,`packageName`,`gameMode`,`wifiEnabled`,"
                        + "`brightnessEnabled`,`brightness`,`ringtoneEnabled`,`ringtoneVolume`,`mediaEnabled`,"
                        + "`mediaVolume`,`equalizerEnabled`,`equalizerVolume`,`notifyEnabled`,`clearEnabled`,"
                        + "`autoRejectEnabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The three rule tables share one layout (id, key, value), so their adapters differ only
        // in the table name.
        ruleInsertionAdapter = new EntityInsertionAdapter<AppRule>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, AppRule value) {
                bindKeyValue(stmt, value.getId(), value.getKey(), value.getValue());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `AppRule` (`id`,`key`,`value`) VALUES (nullif(?, 0),?,?)";
            }
        };
        contactRuleInsertionAdapter = new EntityInsertionAdapter<LegacyEntry>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, LegacyEntry value) {
                bindKeyValue(stmt, value.getId(), value.getKey(), value.getValue());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `LegacyEntry` (`id`,`key`,`value`) VALUES (nullif(?, 0),?,?)";
            }
        };
        rejectInsertionAdapter = new EntityInsertionAdapter<LegacyRecord>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, LegacyRecord value) {
                bindKeyValue(stmt, value.getId(), value.getKey(), value.getValue());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `LegacyRecord` (`id`,`key`,`value`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // Thirteen SET placeholders come first and pkg fills the last one in the WHERE clause; the
        // SET order matches the DAO's updateAll parameters, except that pkg moves from first
        // argument to last placeholder.
        updateAllStatement = statement("UPDATE `BoostProfile` SET `wifiEnabled` = ?, `brightnessEnabled` = ?,"
                + " `brightness` = ?, `ringtoneEnabled` = ?, `ringtoneVolume` = ?, `mediaEnabled` = ?,"
                + " `mediaVolume` = ?, `equalizerEnabled` = ?, `equalizerVolume` = ?, `autoRejectEnabled` = ?,"
                + " `notifyEnabled` = ?, `clearEnabled` = ?, `gameMode` = ? WHERE `packageName` = ?");
        // Each single-setting update leaves the other columns alone and changes every row that has
        // the package.
        updateGameModeStatement = statement("UPDATE `BoostProfile` SET `gameMode` = ? WHERE `packageName` = ?");
        updateWifiStatement = statement("UPDATE `BoostProfile` SET `wifiEnabled` = ? WHERE `packageName` = ?");
        updateBrightnessStatement = statement("UPDATE `BoostProfile` SET `brightnessEnabled` = ?, `brightness` = ? WHERE `packageName` = ?");
        updateRingtoneStatement = statement("UPDATE `BoostProfile` SET `ringtoneEnabled` = ?, `ringtoneVolume` = ? WHERE `packageName` = ?");
        updateMediaStatement = statement("UPDATE `BoostProfile` SET `mediaEnabled` = ?, `mediaVolume` = ? WHERE `packageName` = ?");
        updateEqualizerStatement = statement("UPDATE `BoostProfile` SET `equalizerEnabled` = ?, `equalizerVolume` = ? WHERE `packageName` = ?");
        updateNotifyStatement = statement("UPDATE `BoostProfile` SET `notifyEnabled` = ? WHERE `packageName` = ?");
        updateClearStatement = statement("UPDATE `BoostProfile` SET `clearEnabled` = ? WHERE `packageName` = ?");
        updateAutoRejectStatement = statement("UPDATE `BoostProfile` SET `autoRejectEnabled` = ? WHERE `packageName` = ?");
        // Bulk deletes match only on value, the game's package, so they remove all of that game's
        // rows in one table.
        deleteAppRulesStatement = statement("DELETE FROM `AppRule` WHERE `value` = ?");
        deleteProfileStatement = statement("DELETE FROM `BoostProfile` WHERE `packageName` = ?");
        deleteContactRulesStatement = statement("DELETE FROM `LegacyEntry` WHERE `value` = ?");
        deleteRejectsStatement = statement("DELETE FROM `LegacyRecord` WHERE `value` = ?");
        // Single deletes need both key and value, so they remove one allowed entry for one game
        // only.
        deleteAppRuleStatement = statement("DELETE FROM `AppRule` WHERE `key` = ? AND `value` = ?");
        deleteContactRuleStatement = statement("DELETE FROM `LegacyEntry` WHERE `key` = ? AND `value` = ?");
        removeRejectedStatement = statement("DELETE FROM `LegacyRecord` WHERE `key` = ? AND `value` = ?");
    }

    /**
     * Wraps fixed SQL in a SharedSQLiteStatement, so it is compiled once and then reused.
     */
    public final SharedSQLiteStatement statement(final String sql) {
        return new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    /**
     * Position 1 is the id, so binding 0 triggers the nullif in the INSERT; key and value take
     * positions 2 and 3, and a null one is bound as SQL NULL.
     */
    public static void bindKeyValue(SupportSQLiteStatement stmt, int id, String key, String value) {
        stmt.bindLong(1, id);
        if (key == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, key);
        }
        if (value == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value);
        }
    }

    // Binds the arguments in order (String, Boolean as 0/1, Integer) and runs the statement in a transaction.
    public final void execute(SharedSQLiteStatement statement, Object... args) {
        // Room's guard throws if this thread is inside a suspending (coroutine) transaction, so
        // these blocking calls can't run there.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = statement.acquire();
        // Placeholder positions start at 1, and args must follow the ? order:
        // updateBrightness(true, 80, "g") binds 1 to 1, 80 to 2 and "g" to 3.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                stmt.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                stmt.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Integer) {
                stmt.bindLong(i + 1, (Integer) arg);
            } else {
                // Any other type is cast to String, so a Long or any other non-String throws
                // ClassCastException; only null, Boolean, Integer and String are valid.
                stmt.bindString(i + 1, (String) arg);
            }
        }
        // Binding is done before the transaction; the change commits only if executeUpdateDelete
        // returns normally.
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits, or rolls back if setTransactionSuccessful was not reached,
            // and then the statement is returned for the next caller.
            db.endTransaction();
            statement.release(stmt);
        }
    }

    /**
     * Inserts one entity in its own transaction; a failing insert, such as an id clash under OR
     * ABORT, rolls back and the exception reaches the caller.
     */
    public final <T> void insert(EntityInsertionAdapter<T> adapter, T entity) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            adapter.insert(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final RoomSQLiteQuery query(String sql, String... args) {
        // acquire takes a query from Room's shared pool, sized for the argument count; whoever
        // runs it must call release, which findByPackage and readKeyValues do in their finally
        // blocks.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            // A null argument is bound as SQL NULL, and "x = NULL" is never true in SQL, so a null
            // pkg or key finds no rows.
            if (args[i] == null) {
                query.bindNull(i + 1);
            } else {
                query.bindString(i + 1, args[i]);
            }
        }
        return query;
    }

    @Override
    public void insertAll(BoostProfile... profiles) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // All profiles go in one transaction, so if one insert aborts, none of them is kept.
            profileInsertionAdapter.insert(profiles);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<BoostProfile> findByPackage(String pkg) {
        RoomSQLiteQuery query = query("SELECT * FROM `BoostProfile` WHERE `packageName` = ?", pkg);
        db.assertNotSuspendingTransaction();
        // The false and null mean no copy into memory and no cancellation signal; the cursor reads
        // straight from the database.
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<BoostProfile> list;
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // IllegalArgumentException.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
            int gameModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gameMode");
            int wifiEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiEnabled");
            int brightnessEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brightnessEnabled");
            int brightnessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brightness");
            int ringtoneEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ringtoneEnabled");
            int ringtoneVolumeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ringtoneVolume");
            int mediaEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaEnabled");
            int mediaVolumeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaVolume");
            int equalizerEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "equalizerEnabled");
            int equalizerVolumeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "equalizerVolume");
            int notifyEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notifyEnabled");
            int clearEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clearEnabled");
            int autoRejectEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "autoRejectEnabled");
            // Sized to the row count; an unknown package gives an empty list, never null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                BoostProfile profile = new BoostProfile();
                profile.setId(cursor.getInt(idIndex));
                // Only packageName is checked for NULL; a NULL in an int or flag column reads as
                // 0, which becomes 0 or false.
                profile.setPackageName(cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex));
                // Booleans are stored as integers, and any non-zero value reads back as true.
                profile.setGameMode(cursor.getInt(gameModeIndex) != 0);
                profile.setWifiEnabled(cursor.getInt(wifiEnabledIndex) != 0);
                profile.setBrightnessEnabled(cursor.getInt(brightnessEnabledIndex) != 0);
                profile.setBrightness(cursor.getInt(brightnessIndex));
                profile.setRingtoneEnabled(cursor.getInt(ringtoneEnabledIndex) != 0);
                profile.setRingtoneVolume(cursor.getInt(ringtoneVolumeIndex));
                profile.setMediaEnabled(cursor.getInt(mediaEnabledIndex) != 0);
                profile.setMediaVolume(cursor.getInt(mediaVolumeIndex));
                profile.setEqualizerEnabled(cursor.getInt(equalizerEnabledIndex) != 0);
                profile.setEqualizerVolume(cursor.getInt(equalizerVolumeIndex));
                profile.setNotifyEnabled(cursor.getInt(notifyEnabledIndex) != 0);
                profile.setClearEnabled(cursor.getInt(clearEnabledIndex) != 0);
                profile.setAutoRejectEnabled(cursor.getInt(autoRejectEnabledIndex) != 0);
                list.add(profile);
            }
        } finally {
            // The cursor is closed and the query returned to its pool even when reading throws.
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void updateAll(String pkg, boolean wifiEnabled, boolean brightnessEnabled, int brightness,
                          boolean ringtoneEnabled, int ringtoneVolume, boolean mediaEnabled, int mediaVolume,
                          boolean equalizerEnabled, int equalizerVolume, boolean autoRejectEnabled,
                          boolean notifyEnabled, boolean clearEnabled, boolean gameMode) {
        // pkg is passed last to fill the WHERE placeholder, although it is the method's first
        // parameter.
        execute(updateAllStatement, wifiEnabled, brightnessEnabled, brightness, ringtoneEnabled, ringtoneVolume,
                mediaEnabled, mediaVolume, equalizerEnabled, equalizerVolume, autoRejectEnabled, notifyEnabled,
                clearEnabled, gameMode, pkg);
    }

    @Override
    public void updateGameMode(boolean gameMode, String pkg) {
        execute(updateGameModeStatement, gameMode, pkg);
    }

    @Override
    public void updateWifi(String pkg, boolean wifiEnabled) {
        // The arguments are reordered in the same way: the interface takes pkg first, but the SQL
        // needs wifiEnabled first.
        execute(updateWifiStatement, wifiEnabled, pkg);
    }

    @Override
    public void updateBrightness(boolean brightnessEnabled, int brightness, String pkg) {
        // Flag, level, then package, matching the three placeholders.
        execute(updateBrightnessStatement, brightnessEnabled, brightness, pkg);
    }

    @Override
    public void updateRingtone(boolean ringtoneEnabled, int ringtoneVolume, String pkg) {
        execute(updateRingtoneStatement, ringtoneEnabled, ringtoneVolume, pkg);
    }

    @Override
    public void updateMedia(boolean mediaEnabled, int mediaVolume, String pkg) {
        execute(updateMediaStatement, mediaEnabled, mediaVolume, pkg);
    }

    @Override
    public void updateEqualizer(boolean equalizerEnabled, int equalizerVolume, String pkg) {
        execute(updateEqualizerStatement, equalizerEnabled, equalizerVolume, pkg);
    }

    @Override
    public void updateNotify(boolean notifyEnabled, String pkg) {
        execute(updateNotifyStatement, notifyEnabled, pkg);
    }

    @Override
    public void updateClear(boolean clearEnabled, String pkg) {
        execute(updateClearStatement, clearEnabled, pkg);
    }

    @Override
    public void updateAutoReject(boolean autoRejectEnabled, String pkg) {
        execute(updateAutoRejectStatement, autoRejectEnabled, pkg);
    }

    @Override
    public void deleteAppRules(String pkg) {
        // Binds pkg to value, so every AppRule made for this game is removed, whatever its key.
        execute(deleteAppRulesStatement, pkg);
    }

    @Override
    public void deleteProfile(String pkg) {
        // Removes every profile row with this package, since packageName is not unique.
        execute(deleteProfileStatement, pkg);
    }

    @Override
    public void deleteContactRules(String pkg) {
        execute(deleteContactRulesStatement, pkg);
    }

    @Override
    public void deleteRejects(String pkg) {
        execute(deleteRejectsStatement, pkg);
    }

    /**
     * Builds one entity from a row's id, key and value, so one reader serves all three rule
     * tables.
     */
    public interface RowFactory<T> {
        T create(int id, String key, String value);
    }

    // Reads the rows (id, key, value) of a rule table.
    public final <T> List<T> readKeyValues(RoomSQLiteQuery query, RowFactory<T> factory) {
        db.assertNotSuspendingTransaction();
        // Expects the columns id, key and value, so it fits any SELECT * on the rule tables; it
        // releases the query itself, so the caller must not use it again.
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<T> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL key or value stays null rather than being read as text.
                list.add(factory.create(cursor.getInt(idIndex),
                        cursor.isNull(keyIndex) ? null : cursor.getString(keyIndex),
                        cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * The constructor leaves id at 0, so the stored id is set afterwards.
     */
    public static AppRule newRule(int id, String key, String value) {
        AppRule rule = new AppRule(key, value);
        rule.setId(id);
        return rule;
    }

    public static LegacyEntry newContactRule(int id, String key, String value) {
        LegacyEntry entry = new LegacyEntry(key, value);
        entry.setId(id);
        return entry;
    }

    public static LegacyRecord newReject(int id, String key, String value) {
        LegacyRecord record = new LegacyRecord(key, value);
        record.setId(id);
        return record;
    }

    @Override
    public List<AppRule> getAppRules(String pkg) {
        // Every rule whose value is this game's package; there is no ORDER BY, so rows come in
        // whatever order SQLite returns them.
        return readKeyValues(query("SELECT * FROM `AppRule` WHERE `value` = ?", pkg), CacheDaoImpl::newRule);
    }

    @Override
    public List<AppRule> findRules(String key, String value) {
        // An empty list means the pair is not stored; more than one row means it was inserted more
        // than once, since no unique index prevents that.
        return readKeyValues(query("SELECT * FROM `AppRule` WHERE `key` = ? AND `value` = ?", key, value), CacheDaoImpl::newRule);
    }

    @Override
    public void insertRule(AppRule rule) {
        // A rule with id 0 gets a new id; nothing checks for an existing key/value pair, so
        // findRules has to come first if duplicates matter.
        insert(ruleInsertionAdapter, rule);
    }

    @Override
    public void deleteAppRule(String key, String value) {
        // Deletes every row with exactly this pair, including duplicates.
        execute(deleteAppRuleStatement, key, value);
    }

    @Override
    public List<LegacyEntry> getContactRules(String pkg) {
        // Uses the same reader as the app rules, over LegacyEntry.
        return readKeyValues(query("SELECT * FROM `LegacyEntry` WHERE `value` = ?", pkg), CacheDaoImpl::newContactRule);
    }

    @Override
    public List<LegacyEntry> findContactRules(String key, String value) {
        return readKeyValues(query("SELECT * FROM `LegacyEntry` WHERE `key` = ? AND `value` = ?", key, value), CacheDaoImpl::newContactRule);
    }

    @Override
    public void insertContactRule(LegacyEntry entry) {
        // Uses the same insert path: one transaction, and an id of 0 becomes a generated id.
        insert(contactRuleInsertionAdapter, entry);
    }

    @Override
    public void deleteContactRule(String key, String value) {
        // Removes all LegacyEntry rows with this key and value.
        execute(deleteContactRuleStatement, key, value);
    }

    @Override
    public List<LegacyRecord> getRejectsForPackage(String pkg) {
        // LegacyRecord rows whose value is this game's package, built through newReject.
        return readKeyValues(query("SELECT * FROM `LegacyRecord` WHERE `value` = ?", pkg), CacheDaoImpl::newReject);
    }

    @Override
    public List<LegacyRecord> findRejects(String key, String value) {
        return readKeyValues(query("SELECT * FROM `LegacyRecord` WHERE `key` = ? AND `value` = ?", key, value), CacheDaoImpl::newReject);
    }

    @Override
    public void insertReject(LegacyRecord record) {
        // Inserted through the LegacyRecord adapter in its own transaction.
        insert(rejectInsertionAdapter, record);
    }

    @Override
    public void removeRejected(String key, String value) {
        // Same shape as deleteAppRule and deleteContactRule, but on LegacyRecord.
        execute(removeRejectedStatement, key, value);
    }
}
