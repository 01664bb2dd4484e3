/*
 * Gives each subclass a DatabaseHelper for the file "norreza.db" at schema version 2.
 */
package com.norreza.kubeijie.android.database;

import android.content.Context;

public abstract class BaseDao {
    private DatabaseHelper helper;

    public BaseDao(Context context) {
        helper = new DatabaseHelper(context, "norreza.db", null, 2);
        // This runs inside the superclass constructor, before the subclass constructor body
        // executes.
        bindHelper(helper);
    }

    protected abstract void bindHelper(DatabaseHelper helper);
}
