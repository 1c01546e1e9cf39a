/*
 * Keeps reading history as news summaries in my_history_table, built on BaseSimpleTable. The
 * overridden insert keeps one entry per news id. A repeat visit only refreshes that row's time. A
 * first visit stores the item stamped with the current time, and if its tag is empty, the supplied
 * type becomes its tag. Single and bulk deletes register the table and notify with whether rows
 * were removed; hasHistory and getSimpleNewsList read back what was stored.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史表
 */
public class MyHistoryTable extends BaseSimpleTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + MyHistoryTable.TABLE_NAME);
    public static final String TABLE_NAME = "my_history_table";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public boolean insert(NewsSimpleInfo newsSimpleInfo, String type) {
        boolean result = false;
        // For an existing entry only the time column is rewritten, with the current epoch
        // milliseconds as text; the other stored fields stay as they were.
        if (hasHistory(newsSimpleInfo.newsId)) {
            TDatabaseHelper helper = TDatabaseHelper.instance();
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis() + "");
            helper.addNotifyChangeTable(this);
            db.update(getTableName(), values,
                    "news_id = ?", new String[] { newsSimpleInfo.newsId });
            helper.notifyTableChangeResult(true);
            // The update count is not checked, so this branch returns true.
            result = true;
        } else {
            // The type argument only fills an empty tag; the base insert itself receives an empty
            // string.
            if(newsSimpleInfo.tag.isEmpty()){
                newsSimpleInfo.tag = type;
            }
            // A new entry is stamped with the current time in milliseconds, stored as text.
            newsSimpleInfo.time = System.currentTimeMillis() + "";
            result = super.insert(newsSimpleInfo, "");
        }
        return result;
    }

    public void insertAll(List<NewsSimpleInfo> list) {
        super.insertAll(list, "");
    }

    // 删除一条历史记录
    public void delete(String newsId) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        int i = db.delete(getTableName(), "news_id=?", new String[] { newsId });
        helper.notifyTableChangeResult(i != 0);
    }

    /**
     * Removes all history rows; the notification result is false when the table was already empty.
     */
    public void deleteAll() {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        int i = db.delete(getTableName(), null, null);
        helper.notifyTableChangeResult(i != 0);
    }

    /**
     * True when at least one row has this news id; insert uses it to choose between refreshing a
     * row and adding one.
     */
    public boolean hasHistory(String newsId) {
        String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ";
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { newsId });
        boolean result = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns one NewsSimpleInfo per row of the base query, closing the cursor afterwards.
     */
    public List<NewsSimpleInfo> getSimpleNewsList() {
        List<NewsSimpleInfo> infos = new ArrayList<NewsSimpleInfo>();
        Cursor cursor = super.getChannelSimpleNews("");
        while (cursor.moveToNext()) {
            NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        return infos;
    }
}
