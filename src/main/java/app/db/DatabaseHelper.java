/*
 * Creates and rebuilds the app's SQLite schema through Android's SQLiteOpenHelper, with every SQL
 * statement and the database name obtained from StringDecoder.decode. onCreate runs nine
 * statements in order on a new database, and onUpgrade runs its own nine statements and then calls
 * onCreate, so an upgrade rebuilds the schema from scratch.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.strings.StringDecoder;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Decoded once, when the class is first loaded.
     */
    public static final String VALUE = StringDecoder.decode("", "");

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));
        db.execSQL(StringDecoder.decode("", ""));

        // Running onCreate after the statements above recreates the schema at the current version.
        onCreate(db);
    }

    public DatabaseHelper(Context context) {
        // The null factory selects the default cursor factory, and raising the version above 1 is
        // what makes SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, StringDecoder.decode("", ""), null, 1);
    }

}
