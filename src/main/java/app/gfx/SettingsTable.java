/*
 * Reads and seeds one table in a local SQLite database reached through DatabaseHelper, and also
 * serves as the row type for the results. An instance built from a Context opens the database and
 * runs queries, while an instance built from five strings only carries one row's key, value,
 * category, type and extra. loadAll first calls populateIfEmpty, which fills an empty table with
 * 26 default rows in one transaction and then closes the database, so loadAll reopens it before
 * reading every row. Table and column names come from StringDecoder, and the shared category and
 * type come from decrypted string resources.
 */
package app.gfx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.obvotec.jmtools.R;
import app.crypto.CryptoUtil;
import app.db.DatabaseHelper;
import app.download.UpdateChecker;
import app.strings.StringDecoder;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * Fields serve two roles: helper, database and context belong to a Context instance, and key
 * through extra hold one row; each constructor leaves the other role's fields null.
 */
public class SettingsTable implements UpdateChecker.UpdateListener {
    /**
     * Static and resolved once, when the class loads; every query, delete and insert here targets
     * this name.
     */
    public static String tableName = StringDecoder.decode("", "");
    public DatabaseHelper helper;
    /**
     * Null until open runs; clearAll and insertRow do not open it themselves.
     */
    public SQLiteDatabase database;
    public String key, value, category, type, extra;
    public Context context;
    public SettingsTable(Context context) {
        this.context = context;
    }
    public SettingsTable(String key, String value, String category, String type,
                          String extra) {
        this.key = key;
        this.value = value;
        this.category = category;
        this.type = type;
        this.extra = extra;
    }

    /**
     * Creates a new DatabaseHelper on every call and keeps only the latest, so close acts only on
     * the helper from the most recent open.
     */
    public SettingsTable open() {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Needs an earlier open; otherwise helper is null and this throws a NullPointerException.
     */
    public void close() {
        helper.close();
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void clearAll() {
        database.delete(tableName, null, null);
    }

    public ArrayList<SettingsTable> loadAll() {
        populateIfEmpty();
        // Reopens because populateIfEmpty closes the database after seeding an empty table;
        // without this, the query would run on a closed database.
        open();
        // Cursor positions 0 to 4 below follow this array's order into key, value, category, type
        // and extra.
        String[] columns = new String[]{
                StringDecoder.decode("",""),
                StringDecoder.decode("",""),
                StringDecoder.decode("",""),
                StringDecoder.decode("",""),
                StringDecoder.decode("",""),
        };
        Cursor cr = database.query(tableName, columns, null, null, null, null,
                StringDecoder.decode("",""));
        ArrayList<SettingsTable> array = new ArrayList<>();
        try {
            while (cr.moveToNext())
                array.add(new SettingsTable(cr.getString(0),
                        cr.getString(1), cr.getString(2), cr.getString(3),
                        cr.getString(4)));
        } finally {
            cr.close();
        }
        return array;
    }

    // Seeds the table with its default rows when it is still empty.
    public void populateIfEmpty() {
        // The decoded text is placed before the table name to build the query whose row count
        // decides whether to seed.
        String countQuery = StringDecoder.decode("", "") + tableName;
        // Opens its own helper, so this method also works when called on its own.
        open();
        Cursor cr = database.rawQuery(countQuery, null);
        // Zero rows triggers seeding; any other count skips it and leaves the database open.
        if (cr.getCount() == 0) {
            // All inserts share one transaction, so an exception from any of them rolls back every
            // default row.
            database.beginTransaction();
            String category = "";
            String type = "";
            try {
                // If the first decryption fails, both values stay empty; if only the second fails,
                // the rows get the decrypted category and an empty type.
                category = CryptoUtil.decryptString(
                        StringDecoder.decode("", ""),
                        context.getString(R.string.ScalabilityGroups));
                type = CryptoUtil.decryptString(
                        StringDecoder.decode("", ""),
                        context.getString(R.string.Instant));
            } catch (GeneralSecurityException e) {
                // The failure is only printed, and seeding continues with whatever values were
                // already set.
                e.printStackTrace();
            }
            try {
                // Twenty-six rows follow, each with its own decoded key, value and extra, and all
                // sharing one type and one category.
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", "") ,
                        StringDecoder.decode("",""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("",""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("",""),
                        StringDecoder.decode("", ""),
                        type, category,
                        StringDecoder.decode("", ""));
                // Reached only if no insert threw; SQLiteDatabase.insert signals a failed row by
                // returning -1, so such a row does not roll back the others.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // The database is closed only after seeding, which is why loadAll calls open again.
            database.close();
        }
        cr.close();
    }

    /**
     * Needs an open database; the parameters run key, value, type, category, extra, whereas the
     * row constructor takes category before type.
     */
    public void insertRow(String key, String value, String type, String category,
                           String extra) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("",""), key);
        contentValues.put(StringDecoder.decode("",""), value);
        contentValues.put(StringDecoder.decode("",""), type);
        contentValues.put(StringDecoder.decode("",""), category);
        contentValues.put(StringDecoder.decode("",""), extra);
        // The null column-hack argument is safe to pass because contentValues always holds five
        // entries, so the row is never empty.
        database.insert(tableName, null, contentValues);
    }

    /**
     * Returns the constructor's value, or null on an instance built from a Context.
     */
    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    /**
     * Ignores both the result and the message.
     */
    @Override
    public void onUpdateResult(String result, String message) {

    }
}
