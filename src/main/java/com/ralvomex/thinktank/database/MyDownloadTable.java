/*
 * Records downloaded news items in my_download_table, including video URL, download state, local
 * file path and size. Writes go through the shared TDatabaseHelper: each write method registers
 * this table with addNotifyChangeTable and then reports the outcome with notifyTableChangeResult.
 * insert and updateInfo open their own transaction only when none is active. This lets insertAll
 * wrap many inserts in one transaction and send one notification at the end. Rows are found by
 * news_id through getDownloadNews, and the recordId it returns is the key for updates.
 */
package com.ralvomex.thinktank.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvomex.thinktank.bean.DownloadNewsInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载存储表
 */
public class MyDownloadTable extends BaseSimpleTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + MyDownloadTable.TABLE_NAME);
    public static final String TABLE_NAME = "my_download_table";
    public static final String VIDEO_URL = "video_url";
    public static final String STATE = "state";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "fize_size";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The schema repeats the simple news columns and adds the four download columns; duration
        // and file size are stored as integers.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
                .append(" ( ");
        sbuf.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbuf.append("channel_id").append(" TEXT, ");
        sbuf.append("news_id").append(" TEXT, ");
        sbuf.append("title").append(" TEXT, ");
        sbuf.append("imgs").append(" TEXT, ");
        sbuf.append("tag").append(" TEXT, ");
        sbuf.append("membertype").append(" INTEGER, ");
        sbuf.append("time").append(" TEXT, ");
        sbuf.append("layout").append(" INTEGER, ");
        sbuf.append("duration").append(" INTEGER, ");
        sbuf.append(VIDEO_URL).append(" TEXT, ");
        sbuf.append(STATE).append(" INTEGER, ");
        sbuf.append(FILE_PATH).append(" TEXT, ");
        sbuf.append(FILE_SIZE).append(" INTEGER ");
        sbuf.append(" ) ");
        db.execSQL(sbuf.toString());
    }
    
    /**
     * Inserts every item inside one transaction. isOnly is false, so an item whose newsId is
     * already stored is added again rather than skipped. Because insert sees the open transaction,
     * it neither commits nor notifies, which leaves both to this method.
     */
    public void insertAll(List<DownloadNewsInfo> infoList){
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (DownloadNewsInfo info : infoList) {
            insert(info,false);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        helper.notifyTableChangeResult(true);
    }

    public boolean insert(DownloadNewsInfo info,boolean isOnly) {     
        DownloadNewsInfo downloadNewsInfo = getDownloadNews(info.newsId);
        // With isOnly set, an existing row for this newsId makes the call return false without
        // writing anything.
        if(downloadNewsInfo!=null&&isOnly){
            return false;
        }
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);
        // Remembers whether an outer transaction is active; if one is, committing, ending and
        // notifying are left to whoever opened it.
        boolean intrans = db.inTransaction();
        if (!intrans) {
            db.beginTransaction();
        }
        ContentValues values = new ContentValues();
        // channel_id is always stored empty, the same value getDownloadNewsList passes to the base
        // query.
        values.put("channel_id", "");
        values.put("news_id", info.newsId);
        values.put("title", info.title);
        // Joins the image URLs with ";" and drops the trailing separator. For example,
        // ["a.jpg","b.jpg"] builds "a.jpg;b.jpg;" of length 12, which is cut to 11 characters,
        // "a.jpg;b.jpg". An empty list gives "", and the clamp to 0 keeps substring from getting
        // -1.
        String imgStr = "";
        for (String temp : info.imgUrls) {
            imgStr += temp + ";";
        }
        int imgLength = imgStr.length() - 1;
        if (imgLength < 0) {
            imgLength = 0;
        }
        imgStr = imgStr.substring(0, imgLength);
        values.put("imgs", imgStr);
        values.put("tag", info.tag);
        values.put("membertype", info.membertype);
        values.put("time", info.time);
        values.put("layout", info.layout);
        values.put("duration", Long.valueOf(info.duration));
        values.put(VIDEO_URL, info.videoUrl);
        values.put(STATE, info.state);
        values.put(FILE_PATH, info.filePath);
        values.put(FILE_SIZE, Long.valueOf(info.fileSize));
        // insert returns the new row id, or -1 when the row could not be written.
        long id = db.insert(getTableName(), null, values);
        if (id != -1) {
            // Copies the new row id into the caller's object so later code can address the row by
            // _id.
            info.recordId = id;
            if (!intrans) {
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.notifyTableChangeResult(true);
            }
        } else {
            if (!intrans) {
                // Ending without setTransactionSuccessful rolls the transaction back, and the
                // failure is reported to listeners.
                db.endTransaction();
                helper.notifyTableChangeResult(false);
            }
        }
        return id != -1;
    }
    
    /**
     * Changes state and file size of the stored row for newsId. Returns false without writing when
     * there is no such row.
     */
    public boolean updateInfo(String newsId,int state,long fileSize){
        // The stored row is looked up first because its recordId selects the row to update.
        DownloadNewsInfo info = getDownloadNews(newsId);
        if(info==null){
            return false;
        }
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);
        boolean intrans = db.inTransaction();
        if (!intrans) {
            db.beginTransaction();
        }
        ContentValues values = new ContentValues();
        values.put(STATE, state);
        values.put(FILE_SIZE, fileSize);
        // update returns the number of rows changed, so 0 means no row had that _id.
        long id = db.update(TABLE_NAME, values, "_id=?", new String[]{info.recordId+""});
        if (id != 0) {
            info.recordId = id;
            if (!intrans) {
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.notifyTableChangeResult(true);
            }
        } else {
            if (!intrans) {
                db.endTransaction();
                helper.notifyTableChangeResult(false);
            }
        }
        return id != 0;
    }

    public DownloadNewsInfo getDownloadNews(String newsId) {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getReadableDatabase();

        String selection = "news_id=?";
        // Newest row first by the time column; because time is TEXT, the ordering is by string
        // comparison. Only the first row becomes an object, and the result is null when nothing
        // matches.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + selection
                + " ORDER BY time DESC";
        Cursor cursor = db.rawQuery(sql, new String[] { newsId });
        DownloadNewsInfo info = cursor.moveToNext() ? DownloadNewsInfo.createFromCursor(cursor)
                : null;
        cursor.close();
        return info;
    }
    
    public List<DownloadNewsInfo> getDownloadNewsList(){
        List<DownloadNewsInfo> infos = new ArrayList<DownloadNewsInfo>();
        // Reads rows through the base query with an empty string, converts each one, then closes
        // the cursor; an empty table gives an empty list.
        Cursor cursor =super.getChannelSimpleNews("");
        while (cursor.moveToNext()) {
            DownloadNewsInfo info = DownloadNewsInfo.createFromCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        return infos;
    }
    
    public boolean delete(String newsId){
        TDatabaseHelper helper = TDatabaseHelper.instance();
        helper.addNotifyChangeTable(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);
        String selection = "news_id =?";
        // Removes every row with this newsId and notifies with whether any row was removed; the
        // same flag is returned.
        int i = db.delete(TABLE_NAME, selection, new String[]{newsId});
        helper.notifyTableChangeResult(i != 0);
        return i != 0;
    }

}
