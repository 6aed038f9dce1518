/*
 * Contract for a check that answers whether an SQLite database is valid.
 */
package com.zalvorio.enwepoker.g;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseChecker {

    public boolean isValid(SQLiteDatabase db);

}
