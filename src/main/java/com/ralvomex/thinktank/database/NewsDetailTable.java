/*
 * Holds full news details in newsdetail_table, with columns defined by BaseDetailTable. It adds
 * one operation that replaces the video URL of a stored detail found by news id.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.database.base.BaseDetailTable;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;

public class NewsDetailTable extends BaseDetailTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + NewsDetailTable.TABLE_NAME);

    public static final String TABLE_NAME = "newsdetail_table";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Returns the number of rows changed, or -1 when no detail exists for newsId. Callers can
     * therefore tell an unknown id apart from an update that changed 0 rows.
     */
    public int updateVideoUrl(String newsId,String url){
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        NewsDetailInfo info = null;
        String sql = "SELECT * FROM " + getTableName() + " WHERE news_id=?";
        // The first matching row is read only to learn its recordId. The cursor is closed in the
        // finally block before the write happens.
        Cursor cursor = db.rawQuery(sql, new String[] { newsId });
        try{
            if (cursor.moveToNext()) {
                info = NewsDetailInfo.createFromCursor(cursor);
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        if(info != null){
            ContentValues values = new ContentValues();
            values.put("video_url", url);
            // Updating by _id changes just that one row, even when several rows share the news id.
            String where = "_id=?";
            String[] selectionArgs = new String[] { info.recordId
                    + "" };
            return db.update(getTableName(), values, where, selectionArgs);
        } else {
            return -1;
        }
    }
    
}
