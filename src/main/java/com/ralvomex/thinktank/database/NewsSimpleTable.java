/*
 * Caches news summaries per channel in newssimple_table, with columns and inserts from
 * BaseSimpleTable. Two lookups return one item by news id: one takes rows in no set order, the
 * other takes the newest by time. queryAllToDownloadDetail checks newsdetail_table to find
 * summaries in a channel whose details are not stored yet.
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

public class NewsSimpleTable extends BaseSimpleTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + NewsSimpleTable.TABLE_NAME);
    public static final String TABLE_NAME = "newssimple_table";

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
        Cursor cursor = db.query(this.getTableName(), null, "news_id=?",
                new String[] { newsId + "" }, null, null, null);
        NewsSimpleInfo info = null;
        // Takes the first row SQLite returns, with no ordering; the result is null when the id is
        // absent.
        if (cursor.moveToNext()) {
            info = NewsSimpleInfo.createFromCursor(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Unlike queryNewsById, this sorts by the TEXT time column descending, so the latest copy wins
     * when an id appears more than once; the result is null when nothing matches.
     */
    public NewsSimpleInfo getNewsInfo(String newsId) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "news_id=?";
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + selection
                + " ORDER BY time DESC";
        Cursor cursor = db.rawQuery(sql, new String[] { newsId });
        NewsSimpleInfo info = cursor.moveToNext() ? NewsSimpleInfo.createFromCursor(cursor)
                : null;
        cursor.close();
        return info;
    }

    public List<NewsSimpleInfo> queryAllToDownloadDetail(String channelId) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Picks the channel's rows whose news_id has no row in newsdetail_table. For example, if
        // the channel holds ids 1, 2 and 3 and only 2 has a detail row, the result is 1 and 3.
        // Under SQL NOT IN rules, a NULL news_id anywhere in newsdetail_table makes the test match
        // nothing, which yields an empty list.
        String sql = "select * from " + TABLE_NAME + " where news_id"
                + " not in (" + "select news_id from "
                + NewsDetailTable.TABLE_NAME + ") " + "and channel_id"
                + " =?";
        Cursor cursor = db.rawQuery(sql, new String[] { channelId });
        List<NewsSimpleInfo> list = new ArrayList<NewsSimpleInfo>();
        // Rows arrive in SQLite's own order because no ORDER BY is given.
        while (cursor.moveToNext()) {
            NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
            list.add(info);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
