/*
 * Shared base for news-list tables that hold summary rows keyed by news id and channel id.
 * Subclasses give a table name and URI. This class builds the schema, drops and recreates it on
 * upgrade, reads a channel's rows, inserts with per-channel de-duplication, updates comment count
 * and read state, and deletes by channel. Each write registers the table with the TDatabaseHelper
 * singleton and then reports a result, which fires notifyDataChanged. The static
 * mProcessingChannelId decides which URI that notification uses.
 */
package com.ralvomex.thinktank.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;

import java.util.List;

public abstract class BaseSimpleTable implements TTable {
	public abstract String getTableName();

	public abstract Uri getContentUri();

	public final static String NEWS_ID = "news_id";
	public final static String CHANNEL_ID = "channel_id";
	public final static String TITLE = "title";
	public final static String IMGS = "imgs";
	public final static String TAG = "tag";
	public final static String MEMBERTYPE="membertype";
	public final static String TIME = "time";
	public final static String LAYOUT = "layout";
	public final static String DURATION = "duration";
	public final static String COMMENT_COUNT = "comment_count";
	public final static String INDEX = "position";
	public final static String HASREAD = "hasread";
	public final static String _ID = "_id";
	public final static String ADTAGIMG="adtagimg";

	/**
	 * Static, so all subclasses share it. It holds the channel last written or cleared, or "ALL"
	 * after a full clear, and is appended to the notify URI. It is never reset after the
	 * notification.
	 */
	public static String mProcessingChannelId = "";

	@Override
	public Uri getUri() {
		return getContentUri();
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append(" ( ").append(_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(CHANNEL_ID).append(" TEXT, ").append(NEWS_ID)
				.append(" TEXT, ").append(TITLE).append(" TEXT, ").append(IMGS)
				.append(" TEXT, ").append(TAG).append(" TEXT, ").append(MEMBERTYPE)
				.append(" INTEGER, ").append(TIME).append(" TEXT, ")
				.append(LAYOUT).append(" INTEGER, ").append(HASREAD)
				.append(" INTEGER, ").append(COMMENT_COUNT).append(" INTEGER, ")
				.append(DURATION).append(" INTEGER, ")
				.append(ADTAGIMG).append(" TEXT, ")
				.append(INDEX)
				.append(" INTEGER ")
				.append(" ) ");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			StringBuffer sql = new StringBuffer();
			sql.append("DROP TABLE IF EXISTS ").append(getTableName());
			db.execSQL(sql.toString());

			onCreateTable(db);
		}
	}

	@Override
	public void notifyDataChanged() {
		Uri uri = getUri();
		// An empty channel id notifies the plain table URI. For example, channel "c1" notifies the
		// table URI plus "/c1", and a full clear notifies the table URI plus "/ALL".
		if (!mProcessingChannelId.isEmpty()) {
			uri = Uri.parse(getUri().toString() + "/" + mProcessingChannelId);
		}

		TApplication.getInst().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Returns an open cursor that the caller must close; rows are ordered by the TEXT time column
	 * in descending order.
	 */
	public Cursor getChannelSimpleNews(String channelId) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String sql = "SELECT * FROM " + getTableName()
				+ " WHERE channel_id=? ORDER BY time DESC";
		return db.rawQuery(sql, new String[] { channelId });
	}

	public void insertAll(List<NewsSimpleInfo> infos, String channelId) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		databaseHelper.addNotifyChangeTable(this);

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Each inner insert sees an open transaction, so it skips its own commit and notification;
		// the helper then notifies once for the whole batch.
		db.beginTransaction();
		for (NewsSimpleInfo info : infos) {
			insert(info, channelId);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.notifyTableChangeResult(true);
	}

	public boolean insert(NewsSimpleInfo info, String channelId) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// Only insert news not yet stored for this channel
		Cursor cursor = db.query(getTableName(), null, NEWS_ID
				+ "=? and " + CHANNEL_ID + "=?",
				new String[] { "" + info.newsId, channelId }, null, null, null);

		// A news id already stored under this channel returns true without writing, so a repeat
		// counts as success. The same news id under another channel is stored as a separate row.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			// Set before the write so that the notification, whether sent here or by insertAll,
			// targets this channel's sub-URI.
			mProcessingChannelId = channelId;
			databaseHelper.addNotifyChangeTable(this);

			databaseHelper.addNotifyChangeTable(this);
			boolean isTransaction = db.inTransaction();
			if (!isTransaction) {
				db.beginTransaction();
			}

			ContentValues values = new ContentValues();
			values.put(CHANNEL_ID, channelId);

			values.put(NEWS_ID, info.newsId);
			values.put(TITLE, info.title);
			
			// Image URLs are joined with ';' and the trailing separator is cut off. For example,
			// ["a","b"] gives "a;b;" and then "a;b". An empty list gives "", endIndex is raised
			// from -1 to 0, and substring(0,0) stays empty.
			String img = "";
			for(String url : info.imgUrls){
				img += url + ";";
			}
			int endIndex = img.length() - 1;
			endIndex = endIndex < 0 ? 0 : endIndex;
			img = img.substring(0, endIndex);
			values.put(IMGS, img);
			values.put(TAG, info.tag);
			values.put(MEMBERTYPE, info.membertype);
			values.put(TIME, info.time);
			values.put(LAYOUT, info.layout);
			values.put(DURATION, info.duration);
			values.put(COMMENT_COUNT, info.commentCount);
			values.put(HASREAD, info.hasread);
			
			values.put(ADTAGIMG, info.adtagimg);

			values.put(INDEX, info.index);
			// On success the generated row id goes back into info.recordId. Only a transaction
			// begun in this call is committed or rolled back and reported here.
			long id = db.insert(getTableName(), null, values);
			if (id != -1) {
				info.recordId = id;
				if (!isTransaction) {
					db.setTransactionSuccessful();
					db.endTransaction();
					databaseHelper.notifyTableChangeResult(true);
				}
			} else {
				if (!isTransaction) {
					db.endTransaction();
					databaseHelper.notifyTableChangeResult(false);
				}
			}
			return id == -1?false:true;
		}
		cursor.close();
		return true;
	}

	public void deleteAllNewsByChannelId(String channelId) {
		deleteAllNewsByChannelId(channelId, true);
	}
	
	public void updateNewsCommentNum(String newsId,int count){
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		databaseHelper.addNotifyChangeTable(this);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COMMENT_COUNT, count);
		String where = "news_id = ?";
		// Updates every row with this news id, in all channels; a notification fires only if at
		// least one row changed.
		int num = db.update(getTableName(), values, where, new String[] { String.valueOf(newsId) });
		databaseHelper.notifyTableChangeResult(num != 0);
	}
	
	/**
	 * Same as updateNewsCommentNum, but stores the given value in the hasread column.
	 */
	public void updateNewsReadState(String newsId,int readState){
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		databaseHelper.addNotifyChangeTable(this);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(HASREAD, readState);
		String where = "news_id = ?";
		int num = db.update(getTableName(), values, where, new String[] { String.valueOf(newsId) });
		databaseHelper.notifyTableChangeResult(num != 0);
	}
	
	/**
	 * With isNotify false, the result passed to the helper is always true, so observers are
	 * notified even when nothing was deleted. With isNotify true, they are notified only when rows
	 * were removed.
	 */
	public void deleteAllNewsByChannelId(String channelId, boolean isNotify) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		databaseHelper.addNotifyChangeTable(this);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		int affectRows = 0;
		// The literal "ALL" deletes every row regardless of channel, and the notify URI then ends
		// in "/ALL".
		if (channelId.equals("ALL")) {
			mProcessingChannelId = "ALL";
			affectRows = db.delete(getTableName(), null, null);
		} else {
			mProcessingChannelId = channelId;
			affectRows = db.delete(getTableName(), CHANNEL_ID + "=?",
					new String[] { channelId });
		}
		databaseHelper.notifyTableChangeResult(affectRows != 0 || !isNotify);
	}

}
