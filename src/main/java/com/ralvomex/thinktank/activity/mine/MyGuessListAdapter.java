/*
 * Backs the guess list with news summaries and lets each row's delete button send a
 * ChangeFavouriteRequest for its item. getView creates a fresh item view per row according to the
 * item's layout value and tags its delete button with the item. When the request succeeds,
 * onChangeFavourite removes the matching item and keeps the scroll position. MyGuessActivity
 * passes its own mGuessList to initData, so a removal here also shortens that list and changes
 * which newsId the next page is fetched after.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.users.ChangeFavouriteRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.OneImageNewsItemView;
import com.ralvomex.thinktank.view.ThreeImageNewsItemView;

import java.util.ArrayList;
import java.util.List;

public class MyGuessListAdapter extends BaseAdapter implements
		ChangeFavouriteRequest.OnChangeFavouriteListener {

	private Context mContext;
	private List<NewsSimpleInfo> mNewsInfos;
	/**
	 * Forwarded to every row view; setIsModify invalidates the data set so each row is rebuilt
	 * with the new value.
	 */
	private boolean mIsModify = false;
	/**
	 * Must be set through setListView before a request succeeds, since onChangeFavourite
	 * dereferences it.
	 */
	private ListView mListView;

	public MyGuessListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	/**
	 * Stores the given list by reference; this adapter and the caller then share one list.
	 */
	public void initData(List<NewsSimpleInfo> newsInfos) {
		mNewsInfos = newsInfos;
		notifyDataSetChanged();
	}

	public void setIsModify(boolean value) {
		mIsModify = value;
		notifyDataSetInvalidated();
	}

	public void setListView(ListView listview) {
		mListView = listview;
	}

	@Override
	public int getCount() {
		return mNewsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new view is built each time; an unmatched layout value
		// returns convertView unchanged.
		NewsSimpleInfo newsInfo = mNewsInfos.get(position);
		switch (newsInfo.layout) {
		// Text rows use the one-image view with no image URLs.
		case NewsSimpleInfo.LAYOUT_TEXT:
			OneImageNewsItemView itemView = new OneImageNewsItemView(mContext);
			itemView.initView(newsInfo.title, null, newsInfo.tag,
					Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
			itemView.setIsModify(mIsModify);
			itemView.mIbDelete.setOnClickListener(mClickListener);
			itemView.mIbDelete.setTag(newsInfo);
			convertView = itemView;
			break;
		case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
			OneImageNewsItemView oneItemView = new OneImageNewsItemView(mContext);
			oneItemView.initView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount);
			oneItemView.setIsModify(mIsModify);
			oneItemView.mIbDelete.setOnClickListener(mClickListener);
			oneItemView.mIbDelete.setTag(newsInfo);
			convertView = oneItemView;
			break;
		case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
			ThreeImageNewsItemView threeItemView = new ThreeImageNewsItemView(
					mContext);
			threeItemView.initView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount);
			threeItemView.setIsModify(mIsModify);
			threeItemView.mIbDelete.setOnClickListener(mClickListener);
			threeItemView.mIbDelete.setTag(newsInfo);
			convertView = threeItemView;
			break;
		// Video rows are recognised by TYPE_VIDEO and get the duration through initVideoView.
		case NewsSimpleInfo.TYPE_VIDEO:
			OneImageNewsItemView videoItemView = new OneImageNewsItemView(
					mContext);
			videoItemView.initVideoView(newsInfo.title, newsInfo.imgUrls,
					newsInfo.tag, Utils.getNewsDate(newsInfo.time),
					newsInfo.commentCount, newsInfo.duration);
			videoItemView.setIsModify(mIsModify);
			videoItemView.mIbDelete.setOnClickListener(mClickListener);
			videoItemView.mIbDelete.setTag(newsInfo);
			convertView = videoItemView;
			break;
		}
		return convertView;
	}

	private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The item tagged onto the button in getView supplies the news id; the user id comes
			// from the logged-in session.
			NewsSimpleInfo info = (NewsSimpleInfo) v.getTag();
			ChangeFavouriteRequest changeRequest = new ChangeFavouriteRequest(
					MyGuessListAdapter.this);
			changeRequest.reqNewsId = info.newsId;
			changeRequest.reqUserId = TApplication.getLoginUserId();
			changeRequest.reqOpt = 0;
			RequestManager.getInstance().sendRequest(changeRequest);
		}
	};

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		// Stops at the first item whose newsId matches; with no match nothing is removed, yet the
		// list is still refreshed.
		for (int i = 0; i < mNewsInfos.size(); i++) {
			if (mNewsInfos.get(i).newsId.equals(request.reqNewsId)) {
				mNewsInfos.remove(i);
				break;
			}
		}
		// The first visible position is captured before the refresh and restored after it, so
		// removing a row does not move the list back to the top.
		int index = mListView.getFirstVisiblePosition();
		notifyDataSetChanged();
		mListView.setSelection(index);
	}
}
