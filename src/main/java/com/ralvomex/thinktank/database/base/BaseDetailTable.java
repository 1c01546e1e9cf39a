/*
 * Shared base for news-detail tables. Subclasses supply only a table name and a content URI. They
 * inherit the schema, an upgrade that drops and recreates the table, a lookup by news id, and
 * inserts. insert registers this table with the TDatabaseHelper singleton and runs in its own
 * transaction unless one is already open; when it finishes, it asks the helper to notify every
 * registered table. insertAll wraps many inserts in one transaction and notifies once at the end.
 */
package com.ralvomex.thinktank.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.NewsDetailInfo;

import java.util.List;

public abstract class BaseDetailTable implements TTable {

	/**
	 * Names the SQLite table; it is read on every create, drop, query and insert, so it must stay
	 * constant for an instance.
	 */
	public abstract String getTableName();

	public abstract Uri getContentUri();

	public final static String NEWS_ID = "news_id";
	public final static String TITLE = "title";
	public final static String TAG = "tag";
	public final static String TIME = "time";
	public final static String CONTENT = "content";
	public final static String NEWS_URL = "news_url";
	public final static String VIDEO_URL = "video_url";
	public final static String MEMBERTYPE="membertype";
	public final static String VIDEO_TIME = "video_time";
	public final static String VIDEO_COVER_URL = "video_cover_url";
	public final static String DESCRIPTION = "description";
	public final static String EDITOR = "editor";
	public final static String AUTHOR = "author";
	public final static String SOURCE = "source";
	public final static String FILEPATH="filepath";
	public final static String TYPE="type";
	@Override
	public Uri getUri() {
		return getContentUri();
	}

	public final static String _ID = "_id";

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
		sql.append(" ( ").append(_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(NEWS_ID)
				.append(" TEXT, ").append(TITLE).append(" TEXT, ").append(TAG)
				.append(" TEXT, ").append(TIME).append(" TEXT, ")
				.append(CONTENT).append(" TEXT, ").append(NEWS_URL)
				.append(" TEXT, ").append(VIDEO_URL).append(" TEXT, ").append(MEMBERTYPE)
				.append(" INTEGER, ").append(VIDEO_TIME)
				.append(" INTEGER, ").append(VIDEO_COVER_URL)
				.append(" TEXT, ").append(DESCRIPTION).append(" TEXT, ")
				.append(AUTHOR).append(" TEXT, ").append(SOURCE)
				.append(" TEXT, ").append(EDITOR).append(" TEXT, ")
				.append(FILEPATH).append(" TEXT, ")
				.append(TYPE).append(" INTEGER ")
				.append(" ) ");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards stored details: the table is dropped and rebuilt empty.
		if (oldVersion != newVersion) {
			StringBuffer sql = new StringBuffer();
			sql.append("DROP TABLE IF EXISTS ").append(getTableName());
			db.execSQL(sql.toString());
			onCreateTable(db);
		}
	}

	@Override
	public void notifyDataChanged() {
		TApplication.getInst().getContentResolver()
				.notifyChange(getUri(), null);
	}

	public NewsDetailInfo getNewsDetailInfo(String newsId) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// When several rows share a news id, ordering by the TEXT time column picks the smallest
		// string. The finally block closes the cursor even if reading throws.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + NEWS_ID
				+ "=? ORDER BY time";
		NewsDetailInfo detailInfo = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { newsId });
			if (cursor.moveToNext()) {
				detailInfo = NewsDetailInfo.createFromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailInfo;
	}

	public void insertAll(List<NewsDetailInfo> details) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Each inner insert sees inTransaction as true, so it neither commits nor notifies, and
		// one notification follows the whole batch. A row whose insert returns -1 does not undo
		// the others, because setTransactionSuccessful is still called.
		db.beginTransaction();
		for (NewsDetailInfo detail : details) {
			insert(detail);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.notifyTableChangeResult(true);
	}

	public boolean insert(NewsDetailInfo detail) {
		TDatabaseHelper databaseHelper = TDatabaseHelper.instance();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Registers before writing so that whoever ends the transaction, this call or insertAll,
		// notifies this table's URI.
		databaseHelper.addNotifyChangeTable(BaseDetailTable.this);

		boolean isTransaction = db.inTransaction();
		if (!isTransaction) {
			db.beginTransaction();
		}
		ContentValues values = new ContentValues();
		values.put(NEWS_ID, detail.newsId);
		values.put(TITLE, detail.title);
		values.put(TAG, detail.tag);
		values.put(TIME, detail.time);
		values.put(CONTENT, detail.content);
		values.put(NEWS_URL, detail.newsUrl);
		values.put(MEMBERTYPE,detail.membertype);
		values.put(VIDEO_URL, detail.videoUrl);
		values.put(VIDEO_TIME, detail.videoDuration);
		values.put(VIDEO_COVER_URL, detail.videoCover);
		values.put(TYPE, detail.type);
		values.put(DESCRIPTION, detail.description);

		values.put(EDITOR, detail.editor);
		values.put(AUTHOR, detail.author);
		values.put(SOURCE, detail.source);
		values.put(FILEPATH, detail.filepath);
		
		// insert returns -1 on failure; on success the new row id is written back to
		// detail.recordId.
		long id = db.insert(getTableName(), null, values);
		if (id != -1) {
			detail.recordId = id;
			if (!isTransaction) {
				db.setTransactionSuccessful();
				db.endTransaction();
				databaseHelper.notifyTableChangeResult(true);
			}
		} else {
			// Ending without setTransactionSuccessful rolls back the transaction opened here, and
			// passing false clears the pending tables without notifying them.
			if (!isTransaction) {
				db.endTransaction();
				databaseHelper.notifyTableChangeResult(false);
			}
		}
		return id == -1 ? false : true;
	}

}
