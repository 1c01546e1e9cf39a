/*
 * Binds the BaseSimpleTable schema to researchsimple_table. Its channel-based methods are exposed
 * with the channel id fixed to the empty string, so every research row is stored and read under
 * that one channel.
 */
package com.ralvomex.thinktank.database;

import android.database.Cursor;
import android.net.Uri;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.base.BaseSimpleTable;

import java.util.List;

public class ResearchSimpleTable extends BaseSimpleTable {

	public static final String TABLE_NAME = "researchsimple_table";

	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/researchsimple_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
	public Cursor getSimpleNewsCursor() {
		return super.getChannelSimpleNews("");
	}

	public boolean insert(NewsSimpleInfo info) {
		return super.insert(info,"");
	}

	public void insertAll(List<NewsSimpleInfo> infos) {
		super.insertAll(infos,"");
	}
}
