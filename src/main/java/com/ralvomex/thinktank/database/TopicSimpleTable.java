/*
 * Keeps topic list rows in topic_table using the BaseSimpleTable schema, and adds lookups of one
 * row by news id and of a channel's rows as a list. Each reader takes the helper's readable
 * database, builds NewsSimpleInfo objects from the cursor and closes the cursor before returning.
 */
package com.ralvomex.thinktank.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicSimpleTable extends BaseSimpleTable {

	public static final String TABLE_NAME = "topic_table";

	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/topic_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	public NewsSimpleInfo queryNewsById(String newsId) {

		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// Matches on news id alone, across all channels, and takes the first row in SQLite's
		// unspecified order; returns null when nothing matches.
		Cursor cursor = db.query(getTableName(), null, NEWS_ID
				+ "=?",
				new String[] {""+newsId}, null, null, null);

		NewsSimpleInfo info = null;
		if (cursor.moveToNext()) {
			info = NewsSimpleInfo.createFromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}

	public NewsSimpleInfo getNewsInfo(String newsId) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Same lookup as queryNewsById, but sorted by time descending. Because time is a TEXT
		// column, "newest" here means the largest string.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + NEWS_ID
				+ "=? ORDER BY time DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { newsId });
		if (cursor.moveToNext()) {
			NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
			cursor.close();
			return info;
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return null;
		}
	}

	public List<NewsSimpleInfo> getChannelSimpleNewsList(String channelId) {

		List<NewsSimpleInfo> infoList = new ArrayList<NewsSimpleInfo>();

		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Sorts by the position column in ascending order, which keeps the list order saved at
		// insert time; an unknown channel yields an empty list.
		String sql = "SELECT * FROM " + getTableName()
				+ " WHERE channel_id=? ORDER BY " + INDEX + " ASC";
		Cursor cursor = db.rawQuery(sql, new String[] { channelId });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
				infoList.add(info);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return infoList;
		} else {
			return infoList;
		}
	}
}
