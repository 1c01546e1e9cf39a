/*
 * Stores news and topic notices as news summaries in newsnotice_table, with BaseSimpleTable
 * columns, and inserts them with an empty string as the base argument. queryNewsById reads back
 * one notice by its news id.
 */
package com.ralvomex.thinktank.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;

/**
 * 新闻、专题通知表
 */
public class MyNewsNoticeTable extends BaseSimpleTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + MyNewsNoticeTable.TABLE_NAME);

    public static final String TABLE_NAME = "newsnotice_table";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
    
    /**
     * 查询当前新闻详情信息
     * 
     * @param newsId
     *            新闻id
     * @return 入库的新闻详情信息，null表示没有相关信息
     */
    public NewsSimpleInfo queryNewsById(String newsId) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Appending "" turns the id into a String, so a null newsId is bound as the four-character
        // text "null" instead of as null.
        Cursor cursor = db.query(this.getTableName(), null, "news_id=?",
                new String[] { newsId + "" }, null, null, null);
        NewsSimpleInfo info = null;
        // Only the first matching row is converted; with no ORDER BY, SQLite decides which row
        // comes first when an id repeats.
        if (cursor.moveToNext()) {
            info = NewsSimpleInfo.createFromCursor(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
        return info;
    }
    
    public boolean insert(NewsSimpleInfo info) {
        return super.insert(info, "");
    }

}
