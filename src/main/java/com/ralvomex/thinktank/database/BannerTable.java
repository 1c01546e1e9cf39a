/*
 * Stores banner entries per channel in SQLite and tells content observers when a channel's banners
 * change. replaceAllBannerInfo compares the incoming list with what is stored. Only when they
 * differ does it delete the channel's rows and insert the new ones inside a transaction. The
 * channel being processed is kept in a static field so notifyDataChanged can address a
 * channel-specific URI. Reads return rows in insertion order.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.BannerInfo;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;
import com.ralvomex.thinktank.database.base.TTable;

import java.util.ArrayList;
import java.util.List;

public class BannerTable implements TTable {

	public static final String TABLE_NAME = "banner_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/banner_table");

	public static final String _ID = "_id";
	public static final String CATALOG_ID = "catalog_id";
	public static final String NEWS_ID = "news_id";
	public static final String IMAGE_URL = "image_url";
	public static final String TITLE = "title";
	public static final String LAYOUT = "layout";

	/**
	 * Shared by all instances, it holds the last channel written or deleted, or "ALL" after a full
	 * delete, and is used to build the notification URI.
	 */
	private static String mProcessingChannelId = "";

	@Override
	public void onCreateTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append("IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" ( ");
		sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
		sb.append(CATALOG_ID).append(" TEXT").append(", ");
		sb.append(NEWS_ID).append(" TEXT").append(", ");
		sb.append(IMAGE_URL).append(" TEXT").append(", ");
		sb.append(TITLE).append(" TEXT").append(", ");
		sb.append(LAYOUT).append(" INTEGER ");
		sb.append(" ) ");
		database.execSQL(sb.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, discarding the stored banners.
		if (oldVersion != newVersion) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreateTable(database);
		}

	}

	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public void notifyDataChanged() {
		Uri uri = getUri();
		if (!mProcessingChannelId.isEmpty()) {
			uri = Uri.parse(getUri().toString() + "/" + mProcessingChannelId);
		}
		TApplication.getInst().getContentResolver().notifyChange(uri, null);
	}

	public boolean replaceAllBannerInfo(List<BannerInfo> infoList, String channel_id) {
		List<BannerInfo> oldInfoList = getBannerInfoList(channel_id);
		// Writing is skipped only when both lists have the same size and every new newsId is found
		// among the stored ones. For example, new ids a,b against stored b,a counts as unchanged.
		// Two empty lists still fall through to the delete and insert step.
		if (infoList != null && oldInfoList != null && infoList.size() == oldInfoList.size()) {
			boolean hasSame = false;
			for (int i = 0; i < infoList.size(); i++) {
				BannerInfo newInfo = infoList.get(i);
				hasSame = false;
				for (int j = 0; j < oldInfoList.size(); j++) {
					BannerInfo oldInfo = oldInfoList.get(j);
					if (newInfo.newsId.equals(oldInfo.newsId)) {
						hasSame = true;
						break;
					}
				}
				// The loop stops at the first new id that has no stored match, leaving hasSame
				// false.
				if (!hasSame) {
					break;
				}
			}
			if (hasSame) {//与数据库里现有的新闻列表相比没有差异不改变数据库内容
				return false;
			}
		}

		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getWritableDatabase();
		helper.addNotifyChangeTable(this);
		mProcessingChannelId = channel_id;
		// If a caller's transaction is already open, this joins it and leaves the commit and the
		// helper notification to that caller.
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(TABLE_NAME);
		sql.append(" WHERE ").append(CATALOG_ID).append("=?");
		database.execSQL(sql.toString(), new String[] { channel_id });

		for (BannerInfo info : infoList) {
			insertBannerInfo(database, info, channel_id);
		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			helper.notifyTableChangeResult(true);
		}
		return true;
	}

	private void insertBannerInfo(SQLiteDatabase database, BannerInfo info, String channel_id) {
		mProcessingChannelId = channel_id;
		ContentValues values = new ContentValues();
		values.put(CATALOG_ID, channel_id);
		values.put(NEWS_ID, info.newsId);
		values.put(IMAGE_URL, info.imageUrl);
		values.put(TITLE, info.title);
		values.put(LAYOUT, info.layout);
		database.insert(TABLE_NAME, null, values);
	}

	public List<BannerInfo> getBannerInfoList(String channel_id) {
		List<BannerInfo> infoList = new ArrayList<BannerInfo>();
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getReadableDatabase();
		// Ordering by _ID returns banners in the order they were inserted.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + CATALOG_ID + "=? ORDER BY " + _ID;

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, new String[] { channel_id });
			while (cursor.moveToNext()) {
				BannerInfo info = BannerInfo.createFromCursor(cursor);
				infoList.add(info);
			}
			return infoList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteAllBannerByChannelId(String channelId) {
		deleteAllBannerByChannelId(channelId, true);
	}

	public void deleteAllBannerByChannelId(String channelId, boolean isRefresh) {
		TDatabaseHelper helper = TDatabaseHelper.instance();
		helper.addNotifyChangeTable(this);
		SQLiteDatabase database = helper.getReadableDatabase();
		int ret;
		// "ALL" clears the banners of every channel instead of matching a channel id.
		if (channelId.equals("ALL")) {
			mProcessingChannelId = "ALL";
			ret = database.delete(TABLE_NAME, null, null);
		} else {
			mProcessingChannelId = channelId;
			ret = database.delete(TABLE_NAME, CATALOG_ID + "=?", new String[] { channelId });
		}
		// The helper is told there was no change only when nothing was deleted and isRefresh is
		// true. For example, ret 0 with isRefresh false still reports true.
		helper.notifyTableChangeResult(!(ret == 0 && isRefresh));
	}
}
