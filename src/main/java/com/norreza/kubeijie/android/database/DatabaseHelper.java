/*
 * Manages the `indus` table. It is created when the database is first made. An upgrade whose
 * target is version 2 drops the table and creates it again, which discards any stored rows.
 */
package com.norreza.kubeijie.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private String createTableSql = "create table indus(indus_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,indus_data TEXT NOT NULL,indus_ver TEXT NOT NULL)";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Version 2 is the only case handled, so an upgrade to any other version leaves the
            // schema unchanged.
            switch (newVersion) {
                case 2:
                    db.execSQL("drop table indus");
                    db.execSQL(createTableSql);
                    break;
            }
        }
    }
}
