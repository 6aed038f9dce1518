/*
 * Wraps an SQLite database behind cached open, insert, delete, update, query and transaction
 * helpers, and passes schema create and upgrade events to an optional listener. The same database
 * field is reused between calls and reopened writable or readable as each method needs. close()
 * releases the last query cursor together with the database, so a caller using autoClose or
 * close() must be finished with any cursor it got from queryRows.
 */
package com.zalvorio.enwepoker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvorio.enwepoker.g.DatabaseChecker;
import com.zalvorio.enwepoker.g.DatabaseListener;

public class DatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	/**
	 * Holds only the most recent queryRows cursor; close() closes that one, and an earlier cursor
	 * stops being tracked once it is replaced.
	 */
	private Cursor cursor;

	private DatabaseListener callback;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, DatabaseListener DatabaseHelpers) {
		super(context, name, null, version);
		callback = DatabaseHelpers;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (callback != null)
			callback.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (callback != null)
			callback.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * A downgrade is passed to the listener's onUpgrade with the same old and new versions.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (callback != null)
			callback.onUpgrade(db, oldVersion, newVersion);
	}

	public SQLiteDatabase openWritable() {
		// Reopens when nothing is cached or the cached handle is read-only; a writable handle is
		// returned as is.
		if (database == null || database.isReadOnly()) {
			database = getWritableDatabase();
		}
		return database;
	}

	public SQLiteDatabase openReadable() {
		// Calls getReadableDatabase() whenever the cached handle is writable, so alternating read
		// and write calls keep replacing the field.
		if (database == null || !database.isReadOnly()) {
			database = getReadableDatabase();
		}
		return database;
	}

	public long insertRow(boolean autoClose, String tableName, String[] columns, String[] values) {
		long result = -1;
		// Mismatched arrays return -1 before any database work; for example, two columns and one
		// value give -1.
		if (columns.length != values.length)
			return result;

		if (database == null || database.isReadOnly()) {
			database = getWritableDatabase();
		}
		if (database.isOpen()) {
			ContentValues args = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				args.put(columns[i], values[i]);
			}
			// insert also returns -1 when the insert fails; autoClose applies only when the
			// database was open.
			result = openWritable().insert(tableName, null, args);
			if(autoClose)
				close();
		}
		return result;
	}

	public void deleteRows(boolean autoClose, String tableName, String where, String[] whereArgs) {
		if (database == null || database.isReadOnly()) {
			database = getWritableDatabase();
		}

		if (database.isOpen()) {
			openWritable().delete(tableName, where, whereArgs);
		}
		// Unlike insertRow, autoClose here runs even when the database was not open.
		if(autoClose)
			close();
	}

	public boolean updateRows(boolean autoClose, String tableName, String[] columns, String[] values,
			String where, String[] whereArgs) {
		boolean result = false;
		if (columns.length != values.length)
			return result;

		if (database == null || database.isReadOnly()) {
			database = getWritableDatabase();
		}

		if (database.isOpen()) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				cv.put(columns[i], values[i]);
			}
			openWritable().update(tableName, cv, where, whereArgs);
			// Becomes true once update returns, whatever number of changed rows it reports.
			result = true;
			if(autoClose)
			close();
		}

		return result;
	}

	public Cursor queryRows(String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// The caller must read the cursor before close() or any autoClose call on this helper,
		// since both close it.
		cursor = openReadable().query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		return cursor;
	}

	public boolean runInTransaction(boolean autoClose, DatabaseChecker checker) {
		boolean result = false;
		if (database == null || database.isReadOnly()) {
			database = getWritableDatabase();
		}

		if (database.isOpen()) {
			database.beginTransaction();
			try {
				// The checker does its work inside the transaction and it commits only if the
				// checker returns true; endTransaction in finally rolls back on false or on an
				// exception, and an exception also skips the autoClose step.
				result = checker.isValid(database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} finally {
				database.endTransaction();
			}
			if(autoClose)
				close();
		}
		return result;
	}

	public void clearTable(boolean autoClose, String tableName) {
		openWritable().execSQL("delete from " + tableName);
		if(autoClose)
		close();
	}

	@Override
	public void close() {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		if (database != null && database.isOpen()) {
			database.close();
			// Clearing the field makes the next open call fetch a fresh handle instead of reusing
			// a closed one.
			database = null;
		}
		super.close();
	}
}
