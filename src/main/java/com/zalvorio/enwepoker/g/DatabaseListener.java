/*
 * Callbacks for database creation, and for upgrades between two version numbers.
 */
package com.zalvorio.enwepoker.g;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseListener {

    public void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int old, int latest);

}
