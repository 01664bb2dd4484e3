/*
 * Reads rows of the `area` table from a private SQLite database file opened by name.
 * `queryChildren` returns the direct children of one parent id. `getChildIdGroups` builds on
 * `queryChildren(0)` to collect, for every top-level row, the ids of that row's children. Both
 * methods expect the columns `area_id`, `title` and `pid`.
 */
package com.norreza.kubeijie.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norreza.kubeijie.android.model.AreaBrief;

public class AreaChildDao {
    private SQLiteDatabase database;

    public AreaChildDao(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public AreaBrief[] queryChildren(int pId) {
        Cursor c = database.rawQuery("SELECT * from area where pid=?", new String[]{pId + ""});
        // The array is sized from the cursor's row count before iterating, so each row fills
        // exactly one slot. A parent with no children gives a zero-length array.
        AreaBrief[] children = new AreaBrief[c.getCount()];
        int index = 0;
        while (c.moveToNext()) {
            int areaId = c.getInt(c.getColumnIndex("area_id"));
            String title = c.getString(c.getColumnIndex("title"));
            int parentId = c.getInt(c.getColumnIndex("pid"));
            AreaBrief area = new AreaBrief(areaId, title, parentId);
            children[index] = area;
            index++;
        }
        c.close();

        return children;
    }

    /**
     * Entry i of the result holds the child ids of the i-th top-level row, in the order that
     * queryChildren(0) returned them. At least one row with pid 0 must exist, because parents[0]
     * is read before the loop.
     */
    public int[][] getChildIdGroups() {
        AreaBrief[] parents = queryChildren(0);

        Cursor cursor = database.rawQuery("SELECT * from area where pid=?", new String[]{parents[0].getAreaId() + ""});
        int[][] results = new int[parents.length][];
        results[0] = new int[cursor.getCount()];
        int index = 0, pId;
        while (cursor.moveToNext()) {
            pId = cursor.getInt(cursor.getColumnIndex("area_id"));
            results[0][index] = pId;
            index++;
        }

        cursor.close();

        for (int i = 1; i < parents.length; i++) {
            cursor = database.rawQuery("SELECT * from area where pid=?", new String[]{parents[i].getAreaId() + ""});
            results[i] = new int[cursor.getCount()];
            index = 0;
            while (cursor.moveToNext()) {
                pId = cursor.getInt(cursor.getColumnIndex("area_id"));
                results[i][index] = pId;
                index++;
            }
            cursor.close();
        }
        return results;
    }
}
