/*
 * Contract each table class meets so that TDatabaseHelper can create, upgrade and notify it
 * uniformly.
 */
package com.ralvomex.thinktank.database.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface TTable {
	void onCreateTable(SQLiteDatabase db);

	void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

	Uri getUri();

	void notifyDataChanged();

}
