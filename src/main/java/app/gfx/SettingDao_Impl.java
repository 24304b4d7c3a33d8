/*
 * Maps AppStat objects to and from SQLite rows through Room, using SQL text and column names that
 * StringDecoder returns at run time. The constructor builds an insertion adapter, an id-bound
 * deletion-or-update adapter and three shared statements. Each write method acquires its
 * statement, binds arguments by position, runs it inside a database transaction and then hands the
 * statement back. The two read methods build a pooled query, look up the five column indices by
 * name and turn each cursor row into a new AppStat. Each of the six instance methods first checks
 * that it is not running inside a suspending transaction.
 */
package app.gfx;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.strings.StringDecoder;

public final class SettingDao_Impl implements SettingDao {
    /**
     * Runs every statement and query, and supplies the begin, mark-successful and end calls that
     * wrap each write.
     */
    public final RoomDatabase db;
    /**
     * Writes a whole AppStat, binding its five fields to parameters 1 to 5 in the order used in
     * bind.
     */
    public final EntityInsertionAdapter<AppStat> insertionAdapter;
    /**
     * Binds only the entity id as parameter 1; no other field of the AppStat reaches its
     * statement.
     */
    public final EntityDeletionOrUpdateAdapter<AppStat> deletionOrUpdateAdapter;
    /**
     * Room hands out one cached compiled statement while it is free, so every acquire below is
     * matched by a release once the work is done.
     */
    public final SharedSQLiteStatement deleteStatement;
    public final SharedSQLiteStatement setSelectedStatement;
    public final SharedSQLiteStatement setLockedStatement;

    public SettingDao_Impl(RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<AppStat>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, AppStat value) {
                // Booleans are stored as 1 or 0; the read methods treat any non-zero value, such
                // as 2, as true.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.isSelected() ? 1 : 0);
                stmt.bindLong(3, value.isLocked() ? 1 : 0);
                // A null name is bound as SQL NULL, because bindString does not accept null.
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getAppName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAppName());
                }
            }

            @Override
            public String createQuery() {
                // Room compiles this text once and reuses it for every insert made through this
                // adapter.
                return StringDecoder.decode("",
                        "");
            }
        };
        deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<AppStat>(db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, AppStat value) {
                // Only the id is read here; the flags and names of the argument are ignored.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return StringDecoder.decode("", "");
            }
        };
        deleteStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                StringDecoder.decode("", "");
                return StringDecoder.decode("", "");
            }
        };
        setSelectedStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                StringDecoder.decode("", "");
                return StringDecoder.decode("", "");
            }
        };
        setLockedStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                StringDecoder.decode("", "");
                return StringDecoder.decode("",
                        "");
            }
        };
    }

    @Override
    public void delete(String pkg) {
        // Throws if called while a suspending transaction is active, before any statement is
        // taken.
        db.assertNotSuspendingTransaction();
        // Parameter 1 is the package name; a null pkg binds SQL NULL instead of failing.
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        if (pkg == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, pkg);
        }
        // The change commits only once setTransactionSuccessful runs; if executeUpdateDelete
        // throws, that call is skipped and endTransaction rolls the change back.
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after the transaction ends, even on failure, so the next call can reuse the
            // cached statement.
            deleteStatement.release(stmt);
        }
    }

    /**
     * Returns a new AppStat for each row the query yields for key; when no rows match, the result
     * is an empty list rather than null.
     */
    @Override
    public List<AppStat> findByKey(String key) {
        StringDecoder.decode("", "");
        // This pooled query declares one argument, which must be bound before it runs; the finally
        // block returns it to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(StringDecoder.decode("", ""), 1);
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        db.assertNotSuspendingTransaction();
        // No copy and no cancellation signal are used, so rows are read directly from this cursor.
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<AppStat> list;
        try {
            // Indices are resolved once, before the loop; a missing column throws, and the cursor
            // is still closed and the query released.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int lockedIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            // Sized from the row count, so 12 rows fill the list without it having to grow.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                boolean selected = cursor.getInt(selectedIndex) != 0;
                boolean locked = cursor.getInt(lockedIndex) != 0;
                String packageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
                String appName = cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex);
                // The constructor takes the app name, then the package name, then both flags; the
                // id is not an argument and is set on the next line.
                AppStat appStat = new AppStat(appName, packageName, selected, locked);
                appStat.setId(cursor.getInt(idIndex));
                list.add(appStat);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void setSelected(String pkg, boolean selected) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = setSelectedStatement.acquire();
        // Parameter 1 is the flag as 1 or 0 and parameter 2 is the package name, bound as NULL
        // when pkg is null.
        stmt.bindLong(1, selected ? 1 : 0);
        if (pkg == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, pkg);
        }
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            setSelectedStatement.release(stmt);
        }
    }

    @Override
    public void insert(AppStat appStat) {
        // The adapter acquires and releases its own cached statement inside insert; if it throws,
        // the transaction rolls back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(appStat);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void setLocked(String pkg, boolean locked) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = setLockedStatement.acquire();
        // Uses the same layout as setSelected: the flag at parameter 1 and the package name at
        // parameter 2.
        stmt.bindLong(1, locked ? 1 : 0);
        if (pkg == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, pkg);
        }
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            setLockedStatement.release(stmt);
        }
    }

    @Override
    public List<AppStat> getAll() {
        StringDecoder.decode("", "");
        // Declares zero arguments, so nothing is bound before the query runs.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(StringDecoder.decode("", ""), 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<AppStat> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int lockedIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, StringDecoder.decode("", ""));
            // Each row is mapped exactly as in findByKey: flags are true when non-zero, and name
            // columns are checked with isNull before getString.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                boolean selected = cursor.getInt(selectedIndex) != 0;
                boolean locked = cursor.getInt(lockedIndex) != 0;
                String packageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
                String appName = cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex);
                AppStat appStat = new AppStat(appName, packageName, selected, locked);
                appStat.setId(cursor.getInt(idIndex));
                list.add(appStat);
            }
        } finally {
            // On success or failure, the cursor is closed before the query goes back to the pool.
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Empty because every AppStat field is bound directly as a long or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
