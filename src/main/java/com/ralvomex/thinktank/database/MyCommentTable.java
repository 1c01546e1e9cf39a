/*
 * Keeps the user's own comments as news summaries, with columns and queries taken from
 * BaseSimpleTable. Each method here passes an empty string to the base method it wraps, so all
 * rows share that one value.
 */
package com.ralvomex.thinktank.database;

import android.database.Cursor;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;

import java.util.List;

/**
 * 
 *我发表的评论  
 * 
 */
public class MyCommentTable extends BaseSimpleTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/"
            + MyCommentTable.TABLE_NAME);
    public static final String TABLE_NAME = "my_comment_table";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
    
    public boolean insert(NewsSimpleInfo info){
        return super.insert(info, "");
    }
    
    public void insertAll(List<NewsSimpleInfo> list){
        super.insertAll(list, "");
    }
    
    /**
     * Returns an open cursor, which the caller must close after reading, as the list methods in
     * the sibling tables do.
     */
    public Cursor getSimpleNewsCursor(){
        return super.getChannelSimpleNews("");
    }
    
     
}
