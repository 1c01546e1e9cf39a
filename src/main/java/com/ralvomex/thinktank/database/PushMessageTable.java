/*
 * Stores push messages in one SQLite table and reads them back as PushMessageInfo lists. The
 * shared TDatabaseHelper singleton supplies the database. onCreateTable builds the schema when the
 * helper creates the database. insertPushMessageInfo writes one row and then broadcasts a content
 * change on CONTENT_URI so that observers of that URI can reload. queryMsg filters by type and
 * adds a user filter only for the TYPE_MSG kind.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.PushMessageInfo;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;
import com.ralvomex.thinktank.database.base.TTable;

import java.util.ArrayList;
import java.util.List;

public class PushMessageTable implements TTable {

	public static final String TABLE_NAME = "push_msg_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/push_msg_table");

	public final static String _ID = "_id";
	public final static String NEWSID = "newsid";
	public final static String LAYOUT = "layout";
	public final static String TYPE = "type";
	public final static String TIME = "time";
	public final static String MSG = "msg";
	public final static String USERID = "userid";

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append(" ( ").append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(NEWSID).append(" TEXT, ").append(LAYOUT)
				.append(" INTEGER, ").append(TYPE).append(" INTEGER, ")
				.append(TIME).append(" INTEGER, ").append(MSG)
				.append(" TEXT, ").append(USERID).append(" TEXT ")
				.append(" ) ");
		db.execSQL(sql.toString());
	}

	/**
	 * Upgrades leave this table and its rows as they are, whereas BaseDetailTable and
	 * BaseSimpleTable drop and recreate their tables.
	 */
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ignore
	}

	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public void notifyDataChanged() {
		TApplication.getInst().getContentResolver()
				.notifyChange(getUri(), null);
	}

	public void insertPushMessageInfo(PushMessageInfo info) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(NEWSID, info.newsid);
		values.put(LAYOUT, info.layout);
		values.put(TYPE, info.type);
		values.put(TIME, info.time);
		values.put(MSG, info.msg);
		values.put(USERID, info.userid);
		// The notification is sent directly here, not through the helper's pending-table list, and
		// it goes out whether or not insert returned -1.
		db.insert(TABLE_NAME, null, values);
		TApplication.getInst().getContentResolver()
				.notifyChange(getUri(), null);
	}
	
	public List<PushMessageInfo> queryMsg(int type,String userid){
		List<PushMessageInfo> infos = new ArrayList<PushMessageInfo>();
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		// TYPE_MSG messages are per user, so both type and userid must match; other types are
		// returned for every user. Rows come back sorted by the INTEGER time column in ascending
		// order, the ORDER BY default.
		if(type == PushMessageInfo.TYPE_MSG){
			cursor = db.query(TABLE_NAME, null, TYPE + " = ? and " + USERID + " = ? ",
					new String[]{type+"",userid}, null, null, TIME);		
		}else { 
			cursor = db.query(TABLE_NAME, null,TYPE + "=?", new String[]{type+""}, null, null, TIME);						
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PushMessageInfo info = PushMessageInfo.createFromCursor(cursor);
				infos.add(info);
			}
			cursor.close();
			return infos;
		}
		return infos;
	}
}
