/*
 * Supplies the Room-backed implementation of GameDatabase: it builds the SQLite open helper, hands
 * out the two DAO objects, and can wipe all stored rows. The open helper's delegate, at schema
 * version 1, runs the creation statements on a new database, the drop statements on a destructive
 * migration, and a table-by-table shape check on an existing one. On every open it records the
 * live database, starts invalidation tracking, and then fires registered callbacks. The static
 * helpers at the bottom give that anonymous delegate access to the inherited callback list and
 * database field. Each DAO is created lazily, once per database instance, and shares this object
 * as its database.
 */
package app.obvotec.jmtools.models;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.gfx.CacheDao;
import app.gfx.CacheDaoImpl;
import app.gfx.SettingDao;
import app.gfx.SettingDao_Impl;
import app.strings.StringDecoder;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class GameDatabase_Impl extends GameDatabase {
  /**
   * Cached SettingDao, built on first call to settingDao(); volatile so the unlocked null check
   * there sees a fully published instance.
   */
  public volatile SettingDao appDao;

  /**
   * Cached CacheDao, built on first call to gameDao(); volatile for the same double-checked
   * locking as appDao.
   */
  public volatile CacheDao statsDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The delegate's argument 1 is the schema version; Room compares it with the version stored in
    // the file to choose between create, migrate and validate paths.
    final RoomOpenHelper _openDelegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Runs only on a brand-new database; the seven decoded statements are executed in order,
        // so any statement that depends on an earlier one must stay after it.
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Called for destructive migration; the five decoded statements run before any callback is
        // told, so callbacks see the already-dropped schema.
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        // getDropCallbacks, getDropCallbacksSize and getDropCallbacksItems all return the same
        // mCallbacks list, so the loop visits every registered callback in registration order; a
        // null list means none were added and nothing is called.
        if (GameDatabase_Impl.getDropCallbacks(GameDatabase_Impl.this) != null) {
          final int _size = GameDatabase_Impl.getDropCallbacksSize(GameDatabase_Impl.this).size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) GameDatabase_Impl.getDropCallbacksItems(GameDatabase_Impl.this).get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Same pattern as the drop loop: every callback in mCallbacks gets onCreate, after
        // createAllTables has already built the tables.
        if (GameDatabase_Impl.getCreateCallbacks(GameDatabase_Impl.this) != null) {
          final int _size = GameDatabase_Impl.getCreateCallbacksSize(GameDatabase_Impl.this).size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) GameDatabase_Impl.getCreateCallbacksItems(GameDatabase_Impl.this).get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database field must be set before the tracker is initialized and before callbacks
        // run, because both may reach the database through this object.
        GameDatabase_Impl.setDatabase(GameDatabase_Impl.this, db);
        // Starts the invalidation tracker on this connection so table changes can be reported to
        // observers; it runs before user onOpen callbacks so they already see a working tracker.
        GameDatabase_Impl.initialize(GameDatabase_Impl.this, db);
        if (GameDatabase_Impl.getOpenCallbacks(GameDatabase_Impl.this) != null) {
          final int _size = GameDatabase_Impl.getOpenCallbacksSize(GameDatabase_Impl.this).size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) GameDatabase_Impl.getOpenCallbacksItems(GameDatabase_Impl.this).get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Before any migration runs, Room's helper removes the triggers it installs for
        // full-text-search sync, so migrations can alter tables without leftover triggers firing.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFirst = new HashMap<String, TableInfo.Column>(5);
        // TableInfo.Column arguments are name, declared type, not-null flag, primary-key position,
        // default value and origin; position 1 marks the single primary-key column of this table,
        // 0 marks a column outside the key.
        _columnsFirst.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1));
        _columnsFirst.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsFirst.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        // This entry and the next have the not-null flag false, so the live column must allow NULL
        // for the comparison to pass.
        _columnsFirst.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        _columnsFirst.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        // Empty foreign-key and index sets mean the live table must have none of either, or equals
        // fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirst = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirst = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirst = new TableInfo(StringDecoder.decode("", ""), _columnsFirst, _foreignKeysFirst, _indicesFirst);
        final TableInfo _existingFirst = TableInfo.read(db, StringDecoder.decode("", ""));
        if (!_infoFirst.equals(_existingFirst)) {
          // The failure message joins a decoded prefix, the expected info, a decoded separator and
          // the found info, so a mismatch report shows both shapes side by side.
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode("", "") + _infoFirst + StringDecoder.decode("", "") + _existingFirst);
        }
        // Fifteen column entries are declared for the second table, with only the one at the
        // nullable entry below allowed to hold NULL.
        final HashMap<String, TableInfo.Column> _columnsSecond = new HashMap<String, TableInfo.Column>(15);
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        // The only entry in this table with the not-null flag false.
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        _columnsSecond.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSecond = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSecond = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSecond = new TableInfo(StringDecoder.decode("", ""), _columnsSecond, _foreignKeysSecond, _indicesSecond);
        final TableInfo _existingSecond = TableInfo.read(db, StringDecoder.decode("", ""));
        if (!_infoSecond.equals(_existingSecond)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode("", "") + _infoSecond + StringDecoder.decode("", "") + _existingSecond);
        }
        // The third, fourth and fifth tables each declare three entries: one primary-key column
        // plus two nullable ones.
        final HashMap<String, TableInfo.Column> _columnsThird = new HashMap<String, TableInfo.Column>(3);
        _columnsThird.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1));
        _columnsThird.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        _columnsThird.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThird = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThird = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThird = new TableInfo(StringDecoder.decode("", ""), _columnsThird, _foreignKeysThird, _indicesThird);
        final TableInfo _existingThird = TableInfo.read(db, StringDecoder.decode("", ""));
        if (!_infoThird.equals(_existingThird)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode("", "") + _infoThird + StringDecoder.decode("", "") + _existingThird);
        }
        final HashMap<String, TableInfo.Column> _columnsFourth = new HashMap<String, TableInfo.Column>(3);
        _columnsFourth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1));
        _columnsFourth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        _columnsFourth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFourth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFourth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFourth = new TableInfo(StringDecoder.decode("", ""), _columnsFourth, _foreignKeysFourth, _indicesFourth);
        final TableInfo _existingFourth = TableInfo.read(db, StringDecoder.decode("", ""));
        if (!_infoFourth.equals(_existingFourth)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode("", "") + _infoFourth + StringDecoder.decode("", "") + _existingFourth);
        }
        final HashMap<String, TableInfo.Column> _columnsFifth = new HashMap<String, TableInfo.Column>(3);
        _columnsFifth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1));
        _columnsFifth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        _columnsFifth.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFifth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFifth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFifth = new TableInfo(StringDecoder.decode("", ""), _columnsFifth, _foreignKeysFifth, _indicesFifth);
        final TableInfo _existingFifth = TableInfo.read(db, StringDecoder.decode("", ""));
        if (!_infoFifth.equals(_existingFifth)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode("", "") + _infoFifth + StringDecoder.decode("", "") + _existingFifth);
        }
        // Reached only after all five comparisons succeed; a null message accompanies a valid
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    // Wraps the delegate in the platform open-helper configuration; the context and name come from
    // the caller's configuration, and a null name gives an in-memory database in Android's SQLite
    // helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openDelegate).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no full-text shadow tables and no views are tracked, so only the five
    // decoded table names passed next are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
  }

 @Override
  public void clearAllTables() {
    // Blocking writes are refused on the main thread before any transaction is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETE statements share one transaction, so either every table is emptied or, if
      // a statement throws, none of the deletions are kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppStat`");
      _db.execSQL("DELETE FROM `BoostProfile`");
      _db.execSQL("DELETE FROM `AppRule`");
      _db.execSQL("DELETE FROM `LegacyEntry`");
      _db.execSQL("DELETE FROM `LegacyRecord`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup below runs whether or not the deletes succeeded.
      super.endTransaction();
      // A full WAL checkpoint writes pending log pages into the main file before VACUUM; the
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open; in that case the file is compacted after the deletions.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SettingDao settingDao() {
    // Fast path without locking once the DAO exists; the synchronized block below handles the
    // first, possibly concurrent, creation.
    if (appDao != null) {
      return appDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so two threads racing past the first check still create only
        // one instance.
        if(appDao == null) {
          appDao = new SettingDao_Impl(this);
        }
        return appDao;
      }
    }
  }

  @Override
  public CacheDao gameDao() {
    if (statsDao != null) {
      return statsDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as settingDao(), guarding statsDao.
        if(statsDao == null) {
          statsDao = new CacheDaoImpl(this);
        }
        return statsDao;
      }
    }
  }

  // Static accessors through which the open-helper delegate reaches the inherited database state.
  public static List getDropCallbacks(GameDatabase_Impl impl) {
    // Every callback accessor below returns this same mCallbacks list; the Size variants are used
    // only for their list's size() and the Items variants for get(index).
    return impl.mCallbacks;
  }

  public static List getDropCallbacksSize(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getOpenCallbacksItems(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getDropCallbacksItems(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbacks(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbacksSize(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbacksItems(GameDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static SupportSQLiteDatabase setDatabase(GameDatabase_Impl impl, SupportSQLiteDatabase database) {
    // Returns its argument so the call could be chained; the delegate's onOpen ignores the return
    // value.
    impl.mDatabase = database;
    return database;
  }

  public static void initialize(GameDatabase_Impl impl, SupportSQLiteDatabase db) {
    // Delegates to the inherited tracker setup for the given open database; onOpen calls it right
    // after setDatabase.
    impl.internalInitInvalidationTracker(db);
  }

  public static List getOpenCallbacks(GameDatabase_Impl impl) {
    // Used as the null guard for the onOpen callback loop.
    return impl.mCallbacks;
  }

  public static List getOpenCallbacksSize(GameDatabase_Impl impl) {
    // Used only for size() in the onOpen callback loop.
    return impl.mCallbacks;
  }
}
