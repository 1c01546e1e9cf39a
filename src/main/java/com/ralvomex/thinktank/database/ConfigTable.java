/*
 * Stores string settings as key/value rows in config_table and reads or writes them through the
 * shared TDatabaseHelper instance. onCreateTable builds the table when the helper creates the
 * database. queryKeyForValue and updateKeyForValue then find rows by the key column, passing the
 * key as a bound argument. A write first checks whether the key already has a row and updates it,
 * otherwise inserts one, so keys written only through this class end up with one row each. No
 * content-change notification is sent from here.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.database.base.TDatabaseHelper;
import com.ralvomex.thinktank.database.base.TTable;

public class ConfigTable implements TTable {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.ralvomex.thinktank/config");
    public static final String TABLE_NAME = "config_table";
    public static final String _ID = "_id";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public String getTableName() {
        return TABLE_NAME;
    }

    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer sbuf = new StringBuffer();
        // The schema is an autoincrement id plus key and value as TEXT, with no unique constraint
        // on key, so one row per key depends on updateKeyForValue. IF NOT EXISTS makes a repeated
        // call harmless.
        sbuf.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
                .append(" ( ");
        sbuf.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbuf.append(KEY).append(" TEXT, ");
        sbuf.append(VALUE).append(" TEXT");
        sbuf.append(" ) ");
        db.execSQL(sbuf.toString());

    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the value of the first row whose key matches, or an empty string when none does, so
     * a missing key and a stored empty value look the same to callers.
     */
    public String queryKeyForValue(String key) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();

        String value = "";
        String selection = KEY + "=? ";
        Cursor cursor = null;
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + selection;
        cursor = db.rawQuery(sql, new String[] { key });
        if (cursor != null && cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(VALUE));
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Upsert by key: when a row already matches, every matching row gets the new key and value;
     * otherwise exactly one row is inserted.
     */
    public void updateKeyForValue(String key, String value) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = KEY + "=? ";
        String selectionArgs[] = new String[] { key };
        boolean isInsert = true;
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, selection, selectionArgs,
                    null, null, null);
            // A count of zero means the key is new, so the insert branch is taken.
            if (cursor != null && cursor.getCount() != 0) {
                isInsert = false;
            }
            ContentValues values = new ContentValues();
            values.put(KEY, key);
            values.put(VALUE, value);
            if (isInsert) {
                db.insert(getTableName(), null, values);
            } else {
                db.update(getTableName(), values, selection, selectionArgs);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Uri getUri() {
        return getContentUri();
    }

	@Override
	public void notifyDataChanged() {
		
	}

}
