/*
 * Shows pushed messages as a news list: initData swaps in the list of PushMessageInfo, and each
 * row looks up the matching NewsSimpleInfo in MyNewsNoticeTable by the message's newsid and hands
 * it to NewsListViewHelper to build the row view.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.PushMessageInfo;
import com.ralvomex.thinktank.database.MyNewsNoticeTable;
import com.ralvomex.thinktank.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMsgNotifyAdapter extends BaseAdapter {

	private Context mContext;
	private List<PushMessageInfo> mPushMessageInfos;
	private MyNewsNoticeTable mTable;

	public MyMsgNotifyAdapter(Context context) {
		mContext = context;
		mPushMessageInfos = new ArrayList<PushMessageInfo>();
		mTable = new MyNewsNoticeTable();
	}

	/**
	 * Keeps the caller's list by reference, not a copy, then asks the list view to redraw.
	 */
	public void initData(List<PushMessageInfo> newsInfos) {
		mPushMessageInfos = newsInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPushMessageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		PushMessageInfo info = mPushMessageInfos.get(position);
		mTable.queryNewsById(info.newsid);
		return mTable.queryNewsById(info.newsid);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on queryNewsById returning a NewsSimpleInfo; convertView is never
		// reused, so every row is built anew.
		NewsSimpleInfo newsInfo = (NewsSimpleInfo) getItem(position);
		return NewsListViewHelper.getItemView(mContext, newsInfo);
	}

}
