/*
 * Keeps favourited news summaries in my_favourite_table on top of BaseSimpleTable, always passing
 * an empty string to the base insert and query. Favourites are added through the base insert and
 * checked or removed by news_id. They are listed by turning each row of the base query into a
 * NewsSimpleInfo. Deletion registers the table first and then notifies with whether any row was
 * removed.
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

/**
 * 
 * 我的收藏
 * 
 */
public class MyFavouriteTable extends BaseSimpleTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + MyFavouriteTable.TABLE_NAME);
    public static final String TABLE_NAME = "my_favourite_table";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    public boolean insert(NewsSimpleInfo newsSimpleInfo) {
        return super.insert(newsSimpleInfo, "");
    }

    public void insertAll(List<NewsSimpleInfo> list) {
        super.insertAll(list, "");
    }

    /**
     * Deletes every row with this news id. The notification result is false when nothing matched,
     * for example for an id that was never added.
     */
    public void deleteFavourite(String id) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        int i = db.delete(getTableName(), "news_id=?", new String[] { id });
        helper.notifyTableChangeResult(i != 0);
    }

    /**
     * True as soon as at least one row with this news id exists.
     */
    public boolean isFavourite(String id) {
        String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=? ";
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { id });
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
     * Builds the list from the base cursor and closes the cursor once every row is read; an empty
     * table gives an empty list.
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
