/*
 * Process-wide SQLiteOpenHelper for thinktank.db that creates and upgrades each listed table and
 * batches change notifications. When the database is first created, onCreate asks each listed
 * table to create itself; a version change calls each table's onUpgradeTable. Table classes
 * register themselves with addNotifyChangeTable while writing and then call
 * notifyTableChangeResult. That call notifies every registered table on success and empties the
 * list in both cases.
 */
package com.ralvomex.thinktank.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.database.BannerTable;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.database.ConfigTable;
import com.ralvomex.thinktank.database.MyCommentTable;
import com.ralvomex.thinktank.database.MyDownloadTable;
import com.ralvomex.thinktank.database.MyFavouriteTable;
import com.ralvomex.thinktank.database.MyHistoryTable;
import com.ralvomex.thinktank.database.MyNewsNoticeTable;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.database.PushMessageTable;
import com.ralvomex.thinktank.database.ResearchDetailTable;
import com.ralvomex.thinktank.database.ResearchSimpleTable;
import com.ralvomex.thinktank.database.TopicSimpleTable;

import java.util.ArrayList;
import java.util.List;

public class TDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	/**
	 * Created lazily on the first instance() call, using the application context from
	 * TApplication.
	 */
	private static TDatabaseHelper gInstance = null;

	/**
	 * Tables awaiting notification. The list is shared by all writers, so a result reported by one
	 * operation also covers tables that another operation registered before it.
	 */
	private List<TTable> mNotifyTableList = new ArrayList<TTable>();

	public static TDatabaseHelper instance() {
		if (gInstance == null) {
			gInstance = new TDatabaseHelper(TApplication.getInst(),
					"thinktank.db", null, VERSION);
		}
		return gInstance;
	}

	public TDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A table class left out of this array gets no table on a fresh database; onUpgrade holds
		// an identical list so that each table also gets its upgrade step.
		TTable[] tables = { new BannerTable(), new ChannelTable(),
				new NewsSimpleTable(), new NewsDetailTable(),
				new ResearchSimpleTable(), new ResearchDetailTable(),
				new MyHistoryTable(), new MyFavouriteTable(),
				new MyDownloadTable(), new MyCommentTable(), new PushMessageTable(),
				new MyNewsNoticeTable(),new ConfigTable(), new TopicSimpleTable()};
		for (int i = 0; i < tables.length; i++) {
			tables[i].onCreateTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TTable[] tables = { new BannerTable(), new ChannelTable(),
				new NewsSimpleTable(), new NewsDetailTable(),
				new ResearchSimpleTable(), new ResearchDetailTable(),
				new MyHistoryTable(), new MyFavouriteTable(),
				new MyDownloadTable(), new MyCommentTable(), new PushMessageTable(),
				new MyNewsNoticeTable(), new ConfigTable(),new TopicSimpleTable()};

		for (int i = 0; i < tables.length; i++) {
			tables[i].onUpgradeTable(db, oldVersion, newVersion);
		}
	}

	public void addNotifyChangeTable(TTable table) {
		// The contains check keeps each table once, so repeated registration during a batch still
		// yields one notification per table.
		if (!mNotifyTableList.contains(table)) {
			mNotifyTableList.add(table);
		}
	}

	public void notifyTableChangeResult(boolean isSuccess) {
		if (isSuccess) {
			for (TTable table : mNotifyTableList) {
				table.notifyDataChanged();
			}
		}
		mNotifyTableList.clear();
	}
}
