/*
 * Creates orders.db at schema version 1 with a single categories table keyed by id. insertcate
 * upserts one row from a map, and getcatedata reads every row back in id order as maps with the
 * same "id", "name" and "image" keys. Any version bump drops the table and creates it again, which
 * empties the cache until rows are inserted again.
 */
package syon.com.orders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local cache of the service categories that Splash fetches and OurServices shows.
 */
public class DBController extends SQLiteOpenHelper {

    public DBController(Context context) {
        // Version 1 is the schema version. Raising it makes SQLite call onUpgrade on the next
        // open.
        super(context, "orders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping discards every cached category, and onCreate then builds the empty table again.
        // Only a later insertcate, such as Splash's fetch, fills it.
        db.execSQL("DROP TABLE IF EXISTS categories");
        onCreate(db);
    }

    /** Stores one category row; a row with the same id is replaced. */
    public void insertcate(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        // Values are stored as strings. Because the id column is INTEGER PRIMARY KEY, SQLite
        // stores "3" as the integer 3, and a null id makes SQLite assign a new rowid.
        values.put("id", map.get("id"));
        values.put("name", map.get("name"));
        values.put("image", map.get("image"));
        // CONFLICT_REPLACE deletes the old row with that id before inserting, so fetching again
        // updates a category instead of failing on the key.
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor selectAllcate() {
        // The column order id, name, image is what getcatedata's getString(0..2) relies on. The
        // caller owns the returned cursor and must close it.
        return getReadableDatabase().rawQuery("SELECT id, name, image FROM categories ORDER BY id", null);
    }

    public ArrayList<HashMap<String, String>> getcatedata() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor cursor = selectAllcate();
        // The cursor starts before the first row, so the first moveToNext lands on row 0. An empty
        // table gives an empty list.
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // getString on the integer id returns its text form, e.g. 3 becomes "3".
            map.put("id", cursor.getString(0));
            map.put("name", cursor.getString(1));
            map.put("image", cursor.getString(2));
            list.add(map);
        }
        cursor.close();
        return list;
    }
}
