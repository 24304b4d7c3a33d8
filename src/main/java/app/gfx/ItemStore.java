/*
 * Keeps a fixed set of seven-field records in one SQLite table and reads them back as objects of
 * this same class. An instance built with a Context does the database work. queryAll first calls
 * seedIfEmpty, which opens the database, inserts default rows in one transaction when the count
 * query returns no rows, and then closes it. queryAll then reopens the database and turns each
 * result row into a data-only instance through the seven-argument constructor. The handle opened
 * by openDatabase is shared by insertRow, clearAll and close.
 */
package app.gfx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.download.UpdateChecker;
import app.strings.StringDecoder;

import java.util.ArrayList;

public class ItemStore implements UpdateChecker.UpdateListener {

    /**
     * Set only by the Context constructor; openDatabase passes it to DatabaseHelper.
     */
    public Context context;
    /**
     * Both this and db are assigned by openDatabase, and each call makes a new helper and replaces
     * the previous pair, so close() releases only the latest one.
     */
    public DatabaseHelper helper;
    public SQLiteDatabase db;

    /**
     * Table name shared by every instance, decoded once when the class loads and used by every
     * query, insert and delete here.
     */
    public static String table = StringDecoder.decode("", "");

    /**
     * Row fields, filled only by the seven-argument constructor in the same order as the query's
     * columns.
     */
    public String id;
    public String url_this;
    public String title_this;
    public String author_this;
    public String summary_this;
    public String imagePath_this;
    public String updated_this;

    /**
     * Builds a plain data record with no Context, helper or database handle, so only its fields
     * and getters are usable.
     */
    public ItemStore(String id, String url, String title, String author, String summary, String imagePath, String updated) {
        this.id = id;
        this.url_this = url;
        this.title_this = title;
        this.author_this = author;
        this.summary_this = summary;
        this.imagePath_this = imagePath;
        this.updated_this = updated;
    }

    /**
     * Builds an instance for database work; openDatabase must run before insertRow, clearAll or
     * close, since those use helper and db.
     */
    public ItemStore(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns this so the open can be chained with a following call on the same instance.
     */
    public ItemStore openDatabase() {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database opened through the helper; helper is still null if openDatabase never
     * ran, so the call would throw NullPointerException.
     */
    public void close() {
        helper.close();
    }

    public ArrayList queryAll() {
        // Order matters: seedIfEmpty ends by closing db, so openDatabase must run after it to get
        // a fresh open handle for the query.
        seedIfEmpty();
        openDatabase();

        // Seven column names whose positions 0 to 6 match the getString indexes below, and so the
        // constructor's id, url, title, author, summary, imagePath, updated order.
        String[] columns = {StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")};
        // No selection, grouping or having is given, so every row is returned; the last argument
        // is the ORDER BY clause.
        Cursor cursor = db.query(table, columns, null, null, null, null, StringDecoder.decode("", ""));
        ArrayList list = new ArrayList();

        try {
            // moveToNext starts before the first row and returns false once none remain, so an
            // empty result yields an empty list.
            while (cursor.moveToNext()) {
                list.add(new ItemStore(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        } finally {
            // The cursor is closed even if building an item throws, but db stays open after this
            // method returns.
            cursor.close();
        }

        return list;
    }

    // Fills the table with its default rows when the query returns nothing.
    public void seedIfEmpty() {
        // The count SQL is the decoded prefix with the table name appended.
        String SQL_COUNT = StringDecoder.decode("", "") + table;
        openDatabase();
        Cursor cursor = db.rawQuery(SQL_COUNT, null);
        // getCount is the number of rows in the result, so seeding runs only when the query
        // returns none.
        if (cursor.getCount() == 0) {
            // All 27 inserts share one transaction, so they are written together rather than
            // committed one row at a time.
            db.beginTransaction();
            try {
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // Reached only if every insertRow call returned without throwing; endTransaction
                // then commits the batch, and otherwise it rolls the whole batch back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // The cursor and the database are closed whether or not seeding ran, which is why queryAll
        // reopens the database afterwards.
        cursor.close();
        db.close();
    }

    /**
     * Uses the current db handle, so openDatabase, or the open inside seedIfEmpty, must come
     * first. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
     * one failed row does not abort the seeding transaction.
     */
    public void insertRow(String id, String url, String title, String author, String summary, String imagePath, String updated) {
        ContentValues values = new ContentValues();

        values.put(StringDecoder.decode("", ""), id);
        values.put(StringDecoder.decode("", ""), url);
        values.put(StringDecoder.decode("", ""), title);
        values.put(StringDecoder.decode("", ""), author);
        values.put(StringDecoder.decode("", ""), summary);
        values.put(StringDecoder.decode("", ""), imagePath);
        values.put(StringDecoder.decode("", ""), updated);

        db.insert(table, null, values);
    }

    public void clearAll() {
        // A null whereClause and null arguments delete every row in the table; db must already be
        // open.
        db.delete(table, null, null);
    }

    /**
     * These getters return the fields of a record built by the seven-argument constructor; on a
     * Context-built instance they return null.
     */
    public String getUrl() {
        return url_this;
    }

    public String getAuthor() {
        return author_this;
    }

    public String getSummary() {
        return summary_this;
    }

    public String getImagePath() {
        return imagePath_this;
    }

    public String getUpdated() {
        return updated_this;
    }

    @Override
    public void onUpdateResult(String xmlText, String xmlVersion) {

    }
}
