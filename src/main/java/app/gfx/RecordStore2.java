/*
 * Keeps nine-field text records in one SQLite table through an Android DatabaseHelper, and the
 * same class also serves as the record value that reads return. An instance built with a Context
 * calls openDatabase, which sets the shared dbHelper and database fields that insertRow, deleteAll
 * and close then rely on. loadAll first runs populateIfEmpty, which adds 27 fixed rows in one
 * transaction when the table has no rows and then closes the database. loadAll therefore reopens
 * the database before it queries and turns each result row into a record instance. The table name,
 * the column names and the seeded values all come from StringDecoder.decode calls.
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

/**
 * Registers as an UpdateChecker.UpdateListener, but the callback at the end of the class ignores
 * both values it receives.
 */
public class RecordStore2 implements UpdateChecker.UpdateListener {

  /**
   * Read only by openDatabase; instances built with the nine-argument constructor leave it null.
   */
  public Context context;

  /**
   * Filled only by the nine-argument constructor; loadAll passes cursor columns 0 to 8 in this
   * same order, so the column array and the parameter order must stay aligned.
   */
  public String source, language, tags, summary, date, author, title, url,
      notes;

  /**
   * Static, so every instance and every query in the class shares one table name, decoded once
   * when the class loads.
   */
  public static String tableName = StringDecoder.decode("", "");

  /**
   * Null until openDatabase runs; close calls through it.
   */
  public DatabaseHelper dbHelper;

  /**
   * Null until openDatabase runs, so insertRow and deleteAll fail with a NullPointerException if
   * either is called first.
   */
  public SQLiteDatabase database;

  /**
   * Builds a row holder that has no context, helper or database; loadAll creates one of these for
   * each row it reads.
   */
  public RecordStore2(String source, String language, String tags,
      String summary, String date, String author, String title, String url,
      String notes) {
    this.source = source;
    this.language = language;
    this.tags = tags;
    this.summary = summary;
    this.notes = notes;
    this.date = date;
    this.author = author;
    this.title = title;
    this.url = url;

  }

  /**
   * Builds the store side of the class; no database is opened until a method calls openDatabase.
   */
  public RecordStore2(Context con) {
    // context
    this.context = con;

  }

  /*
   * open database
   */
  public RecordStore2 openDatabase() {
    // Each call creates a new helper and overwrites both fields, so close only reaches the helper
    // from the most recent call.
    dbHelper = new DatabaseHelper(context);
    database = dbHelper.getWritableDatabase();
    // Returns this so that a caller can chain a method call directly after opening.
    return this;
  }

  /**
   * Requires an open database; the nine values are stored under nine decoded column keys, in the
   * same order that the constructor and loadAll use.
   */
  public void insertRow(String source, String language, String tags,
      String summary, String date, String author, String title, String url,
      String notes) {
    // The key for each put is decoded separately, so a change to a column name must be matched in
    // the column array of loadAll.
    ContentValues temp = new ContentValues();
    temp.put(StringDecoder.decode("", ""), source);
    temp.put(StringDecoder.decode("", ""), language);
    temp.put(StringDecoder.decode("", ""), tags);
    temp.put(StringDecoder.decode("", ""), summary);
    temp.put(StringDecoder.decode("", ""), date);
    temp.put(StringDecoder.decode("", ""), author);
    temp.put(StringDecoder.decode("", ""), title);
    temp.put(StringDecoder.decode("", ""), url);
    temp.put(StringDecoder.decode("", ""), notes);

    // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the result is ignored
    // here, so a rejected row is dropped without notice.
    database.insert(tableName, null, temp);
  }

  /**
   * Returns a raw list of RecordStore2 row holders, each built with the nine-argument constructor.
   */
  public ArrayList loadAll() {
    // fill the table if it is empty
    populateIfEmpty();

    // open database
    openDatabase();

    // run query
    String[] columns = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("",
        ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            "")};

    // Passes no selection, grouping or having, so every row is read; the last argument is the
    // order-by clause, which sets the order of the list.
    Cursor cursor = database.query(tableName, columns,
        null, null, null, null, StringDecoder.decode("",
            ""));

    // list of the loaded records
    ArrayList outList = new ArrayList();
    // The try/finally closes the cursor even if building a record throws partway through the rows.
    try {
      // The cursor starts before the first row, so an empty result skips the loop and returns an
      // empty list.
      while (cursor.moveToNext()) {
        // create custom object to be added to array list
        RecordStore2 temp = new RecordStore2(cursor.getString(0),
            cursor.getString(1), cursor.getString(2),
            cursor.getString(3), cursor.getString(4),
            cursor.getString(5), cursor.getString(6),
            cursor.getString(7), cursor.getString(8));
        // Rows are added in cursor order, so the list keeps the sort order of the query.
        outList.add(temp);
      }
    } finally {
      // close cursor
      cursor.close();
    }
    // The database opened above stays open after this returns, so deleteAll or insertRow can
    // follow, and close releases it.
    return outList;

  }

  /*
   * If the table has no rows, fill it with the built-in rows.
   */
  public void populateIfEmpty() {
    // Reads the static name into a local that is used only to build the query below.
    String table = tableName;
    // The query text is a decoded prefix with the table name appended directly to it.
    String qry = StringDecoder.decode("", "") + table;

    // open database
    openDatabase();

    // query statement
    Cursor cursor = database.rawQuery(qry, null);

    // Seeding happens only when the query returns zero rows; any existing row, including one a
    // user added, skips all the inserts.
    if (cursor.getCount() == 0) {
      // start transaction
      database.beginTransaction();
      // All 27 inserts share one transaction; if an exception escapes, setTransactionSuccessful is
      // never reached, endTransaction rolls the inserts back, and the table stays empty for the
      // next call.
      try {

        // insert the built-in rows
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("",
            ""), StringDecoder.decode(
            "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        insertRow(StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("",
                ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""));
        insertRow(StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("",
                ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        insertRow(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode(
                "", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        /* Successful Transaction */
        database.setTransactionSuccessful();
      } finally {
        // end transaction
        database.endTransaction();
      }
    }

    // The cursor is closed whether or not seeding ran, and the database is then closed, so a
    // caller must call openDatabase again before doing more work, as loadAll does.
    cursor.close();
    // close the database
    database.close();
  }

  /**
   * Closes through the helper from the latest openDatabase, which needs that method to have run
   * first.
   */
  public void close() {
    dbHelper.close();
  }

  /**
   * A null where clause makes SQLiteDatabase.delete remove every row; requires an open database,
   * and a later populateIfEmpty would then seed the table again.
   */
  public void deleteAll() {
    // delete all rows
    database.delete(tableName, null, null);
  }

  // getters
  public String getLanguage() {
    // The record getters read the fields set by the nine-argument constructor; source and tags
    // have no getter.
    return language;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Returns the notes field.
   */
  public String getNote() {
    return notes;
  }

  /**
   * Returns the date as stored text; nothing parses it.
   */
  public String getDate() {
    return date;
  }

  public String getAuthor() {
    return author;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Returns the url as stored text, unvalidated.
   */
  public String getUrl() {
    return url;
  }

  // UpdateListener callback, unused here
  @Override
  public void onUpdateResult(String first, String second) {
  }
}
