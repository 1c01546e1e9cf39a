/*
 * Empties several locally cached tables in one pass and lets the helper send a single change
 * notification covering all of them.
 */
package com.ralvomex.thinktank.database;

import android.database.sqlite.SQLiteDatabase;

import com.ralvomex.thinktank.database.base.TDatabaseHelper;

public class DBUtils {
    
    /**
     * 
     * 删除本地库里缓存的新闻、研究、推送及通知信息，返回数据库页大小
     * 
     */
    public long clearCache() {
        TDatabaseHelper helper = TDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.getPageSize();
        String tableName[] = {NewsDetailTable.TABLE_NAME, "researchsimple_table", "researchdetail_table", "push_msg_table",MyNewsNoticeTable.TABLE_NAME};  
        // Every table is registered before any row is deleted, so the one
        // notifyTableChangeResult(true) call below reaches each of them.
        helper.addNotifyChangeTable(new NewsDetailTable());
        helper.addNotifyChangeTable(new ResearchSimpleTable());
        helper.addNotifyChangeTable(new ResearchDetailTable());
        helper.addNotifyChangeTable(new MyDownloadTable());
        helper.addNotifyChangeTable(new PushMessageTable());
        helper.addNotifyChangeTable(new MyNewsNoticeTable());
        new BannerTable().deleteAllBannerByChannelId("ALL");
        new NewsSimpleTable().deleteAllNewsByChannelId("ALL");
        // A null where clause removes every row of each named table.
        for (int i = 0; i < tableName.length; i++) {
            db.delete(tableName[i], null, null);
        }
        helper.notifyTableChangeResult(true);
        // getPageSize reports the database page size in bytes.
        return db.getPageSize();
    }
}
