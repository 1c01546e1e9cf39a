/*
 * Binds the news-detail schema, queries and inserts of BaseDetailTable to researchdetail_table and
 * its content URI.
 */
package com.ralvomex.thinktank.database;

import android.net.Uri;

import com.ralvomex.thinktank.database.base.BaseDetailTable;

public class ResearchDetailTable extends BaseDetailTable {
	public static final String TABLE_NAME = "researchdetail_table";

	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvomex.thinktank/researchdetail_table");

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
}
