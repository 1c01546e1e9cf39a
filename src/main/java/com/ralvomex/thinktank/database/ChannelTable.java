/*
 * Keeps the user's channel list in SQLite, with each row marked as mine or not and sorted by an
 * order value. Each write registers the table with TDatabaseHelper and opens a transaction only
 * when none is active; when it finishes, it reports success or failure to the helper. Inside an
 * outer transaction, writes leave the commit and reporting to the caller. notifyDataChanged uses
 * the table's fixed URI, with no per-channel suffix as in BannerTable.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;
import com.ralvomex.thinktank.database.base.TTable;
import com.ralvomex.thinktank.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelTable implements TTable {
	private static final String TAG = "ChannelTable";
	public static final String TABLE_NAME = "channel_table";
	public static final Uri CONTENT_URI = Uri.parse("content://com.wenchou.client/channel_table");

	public static final String _ID = "_id";
	public static final String CHANNEL_ID = "channelid";
	public static final String NAME = "name";
	public static final String ORDER_ID = "order_id"; // 值越小，频道越靠前
	public static final String FIXED = "fixed";
	public static final String TYPE = "type";
	public static final String IS_MINE = "is_mine";
	public static final String IMG = "img";// 图片
	public static final String SUMMARY = "summary";// 简介

	public static final int ChannelTypeNormal = 0;
	public static final int ChannelTypeVideo = 1;
	public static final int ChannelTypeThreeBoard = 2;

	@Override
	public void onCreateTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append("IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" ( ");
		sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
		sb.append(CHANNEL_ID).append(" TEXT").append(", ");
		sb.append(NAME).append(" TEXT").append(", ");
		sb.append(IMG).append(" TEXT").append(", ");
		sb.append(SUMMARY).append(" TEXT").append(", ");
		sb.append(ORDER_ID).append(" INTEGER").append(", ");
		sb.append(FIXED).append(" INTEGER").append(", ");
		sb.append(TYPE).append(" INTEGER").append(", ");
		sb.append(IS_MINE).append(" INTEGER");
		sb.append(" ) ");
		database.execSQL(sb.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public void notifyDataChanged() {
		TApplication.getInst().getContentResolver().notifyChange(getUri(), null);
	}

	/**
	 * On success, the new row id is written back to info.recordId, which update later needs.
	 */
	public boolean insert(ChannelInfo info) {
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getWritableDatabase();
		helper.addNotifyChangeTable(this);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		// Columns are copied from info as they are; recordId is not written because SQLite assigns
		// _ID.
		ContentValues values = new ContentValues();
		values.put(CHANNEL_ID, info.channelId);
		values.put(NAME, info.name);
		values.put(ORDER_ID, info.orderId);
		values.put(FIXED, info.fixed);
		values.put(TYPE, info.type);
		values.put(IS_MINE, info.isMine);
		values.put(IMG, info.img);
		values.put(SUMMARY, info.summary);
		long ret = database.insert(TABLE_NAME, null, values);

		// SQLite's insert returns -1 on failure. The transaction is then ended without being
		// marked successful, which rolls back anything done in it.
		if (ret != -1) {
			info.recordId = ret;
			if (!inTransaction) {
				database.setTransactionSuccessful();
				database.endTransaction();
				helper.notifyTableChangeResult(true);
			}
		} else {
			if (!inTransaction) {
				database.endTransaction();
				helper.notifyTableChangeResult(false);
			}
		}

		return ret != -1 ? true : false;
	}

	public void insertAll(List<ChannelInfo> infoList) {
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getWritableDatabase();
		// Because this transaction is open, each insert call sees inTransaction as true and
		// neither commits nor notifies. All rows therefore commit together, and the helper is told
		// once at the end.
		database.beginTransaction();
		for (ChannelInfo info : infoList) {
			insert(info);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		helper.notifyTableChangeResult(true);
	}

	public boolean update(ChannelInfo info) {
		// Rows are matched by recordId, so 0 is rejected before the database is touched.
		if (info.recordId == 0) {
			TLog.w(TAG, "update error, info.recordId=0");
			return false;
		}

		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getWritableDatabase();
		helper.addNotifyChangeTable(this);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		ContentValues values = new ContentValues();
		values.put(NAME, info.name);
		values.put(ORDER_ID, info.orderId);
		values.put(FIXED, info.fixed);
		values.put(TYPE, info.type);
		values.put(IS_MINE, info.isMine);
		values.put(IMG, info.img);
		values.put(SUMMARY, info.summary);
		// channelId is not among the updated columns; only the row's other fields change.
		int ret = database.update(TABLE_NAME, values, _ID + "=?", new String[] { info.recordId + "" });

		// Zero rows affected, for example a recordId with no matching row, ends the transaction
		// without success and returns false.
		if (ret != 0) {
			if (!inTransaction) {
				database.setTransactionSuccessful();
				database.endTransaction();
				helper.notifyTableChangeResult(true);
			}
			return true;
		} else {
			if (!inTransaction) {
				database.endTransaction();
				helper.notifyTableChangeResult(false);
			}
			return false;
		}
	}

	public List<ChannelInfo> getChannels(boolean isMine) {
		List<ChannelInfo> infoList = new ArrayList<ChannelInfo>();
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getReadableDatabase();
		// isMine true becomes the argument "1" and false becomes "0". Results come in ascending
		// order_id, so the smallest order value is first.
		Cursor cursor = database.query(TABLE_NAME, null, IS_MINE + "=?", new String[] { (isMine ? 1 : 0) + "" }, null, null, ORDER_ID + " asc");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChannelInfo info = ChannelInfo.createFromCursor(cursor);
				infoList.add(info);
			}
			cursor.close();
		}
		return infoList;
	}

	public boolean deleteAll() {
		return deleteAll(true);
	}

	public boolean deleteAll(boolean isNotify) {
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getWritableDatabase();
		helper.addNotifyChangeTable(this);
		boolean inTransaction = database.inTransaction();

		if (!inTransaction) {
			database.beginTransaction();
		}
		int ret = database.delete(TABLE_NAME, null, null);
		// An already empty table counts as failure: nothing is deleted, false is returned, and
		// isNotify is not consulted.
		if (ret == 0) {
			if (!inTransaction) {
				database.endTransaction();
				helper.notifyTableChangeResult(false);
			}
			return false;
		} else {
			if (!inTransaction) {
				database.setTransactionSuccessful();
				database.endTransaction();
				// With isNotify false, the helper is told false even though rows were deleted.
				helper.notifyTableChangeResult(isNotify);
			}
			return true;
		}
	}

	public boolean isMineChannel(String channelId) {
		ChannelInfo info = null;
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getReadableDatabase();
		// Several rows may share a channel id; true is returned as soon as any of them has isMine
		// equal to 1.
		Cursor cursor = database.query(TABLE_NAME, null, CHANNEL_ID + "=?", new String[] { channelId + "" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				info = ChannelInfo.createFromCursor(cursor);
				if (info != null && info.isMine == 1) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}

	public ChannelInfo getChannelInfo(String channelId) {
		ChannelInfo info = null;
		TDatabaseHelper helper = TDatabaseHelper.instance();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, CHANNEL_ID + "=?", new String[] { channelId + "" }, null, null, null);
		if (cursor != null) {
			// Returns the info from the first matching row, or null when no row has that channel
			// id.
			while (cursor.moveToNext()) {
				info = ChannelInfo.createFromCursor(cursor);
				cursor.close();
				if (info != null) {
					return info;
				}
			}
			cursor.close();
		}
		return null;
	}

}
