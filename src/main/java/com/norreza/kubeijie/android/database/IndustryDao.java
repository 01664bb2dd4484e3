/*
 * Keeps a single industry JSON text and its version number in the `indus` table. `saveIndustry`
 * deletes every row before inserting one, so the table holds at most one row. The readers walk all
 * rows and keep the value from the last one. With an empty table they return 0 and an empty
 * string. `helper` is set by `bindHelper` while the `BaseDao` constructor runs.
 */
package com.norreza.kubeijie.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IndustryDao extends BaseDao {
    private DatabaseHelper helper;

    public IndustryDao(Context context) {
        super(context);
    }

    public int getVersion() {
        SQLiteDatabase db = helper.getReadableDatabase();
        int version = 0;
        Cursor cursor = db.query("indus", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The indus_ver column is declared TEXT, so SQLite converts the stored value when
            // getInt reads it.
            version = cursor.getInt(cursor.getColumnIndex("indus_ver"));
        }
        cursor.close();
        return version;
    }

    @Override
    protected void bindHelper(DatabaseHelper helper) {
        this.helper = helper;
    }

    public void saveIndustry(String json, int version) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first replaces any earlier data and version rather than adding to them.
        db.delete("indus", null, null);
        ContentValues values = new ContentValues();
        values.put("indus_data", json);
        values.put("indus_ver", version);
        db.insert("indus", null, values);
        db.close();
    }

    public String getIndustry() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String json = "";
        Cursor cursor = db.query("indus", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            json = cursor.getString(cursor.getColumnIndex("indus_data"));
        }
        cursor.close();
        return json;
    }
}
