/*
 * Shows hot search keywords as centred single-line TextViews built in code; initData swaps in a
 * new list and refreshes, and a null list simply shows nothing.
 */
package com.ralvomex.thinktank.activity.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 热门搜索关键字适配器
 * One text cell per keyword, in list order, since the caller reads its own list by position.
 */
public class SearchKeyWordsAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mKeyWords;

	public SearchKeyWordsAdapter(Context context, List<String> keyWords) {
		mContext = context;
		mKeyWords = keyWords;
	}

	public void initData(List<String> keyWords) {
		mKeyWords = keyWords;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return mKeyWords == null ? 0 : mKeyWords.size();
	}

	@Override
	public String getItem(int position) {
		return mKeyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter only ever creates TextViews, so a recycled convertView can be cast and just
		// relabelled.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			// 8dp converted with the screen density and truncated: density 1.5 gives 12px on each
			// side.
			int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(padding, padding, padding, padding);
		}
		view.setText(getItem(position));
		return view;
	}
}
