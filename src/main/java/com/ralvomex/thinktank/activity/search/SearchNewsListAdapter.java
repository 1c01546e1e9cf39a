/*
 * Lists search results and leaves each row's view to NewsListViewHelper, chosen by the item's
 * layout; initData replaces the list and refreshes.
 */
package com.ralvomex.thinktank.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表适配器
 * Rows come from NewsListViewHelper, so every news layout, video included, gets its own row.
 */
public class SearchNewsListAdapter extends BaseAdapter {

	private Context mContext;

	/** Holds the caller's list itself; null is taken as an empty list. */
	private List<NewsSimpleInfo> mNewsInfos;

	public SearchNewsListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	/**
	 * 初始化数据
	 * @param newsInfos
	 */
	public void initData(List<NewsSimpleInfo> newsInfos) {
		// Keeps the reference, so later changes to the caller's list show after the next
		// notifyDataSetChanged.
		mNewsInfos = newsInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNewsInfos == null ? 0 : mNewsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a fresh row through the helper.
		View view = NewsListViewHelper.getItemView(mContext, mNewsInfos.get(position));
		// An unknown layout gives no row, so an empty TextView stands in for it.
		return view == null ? new TextView(mContext) : view;
	}
}
