/*
 * Adapter for the member news list that builds a new item view for every row. In delete mode, each
 * row's delete button sends a favourite-change request for that item. The list given to initData
 * is stored as is, so removals after a successful request change the caller's list too.
 * setListView must be called before any delete succeeds, since onChangeFavourite uses that list
 * view to keep the scroll position.
 */
package com.ralvomex.thinktank.activity.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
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

public class MemberListAdapter extends BaseAdapter implements ChangeFavouriteRequest.OnChangeFavouriteListener {
	private List<NewsSimpleInfo> mNewsInfos;
	private Context mContext;
	/**
	 * When true, rows are built with their delete controls shown; changed only through
	 * setIsModify.
	 */
	private boolean mIsModify = false;
	private ListView mListView;
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped button carries its item as its tag, set in getView. The request is sent
			// with reqOpt 0 for the logged-in user, and its reply comes back to onChangeFavourite.
			NewsSimpleInfo newsInfo = (NewsSimpleInfo) v.getTag();
			ChangeFavouriteRequest request = new ChangeFavouriteRequest(MemberListAdapter.this);
			request.reqNewsId = newsInfo.newsId;
			request.reqUserId = TApplication.getLoginUserId();
			request.reqOpt = 0;
			RequestManager.getInstance().sendRequest(request);
		}
	};

	public MemberListAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<NewsSimpleInfo>();
	}

	/**
	 * Keeps the given list itself rather than a copy, then refreshes the rows.
	 */
	public void initData(List<NewsSimpleInfo> datas) {
		mNewsInfos = datas;
		notifyDataSetChanged();
	}

	public void setIsModify(boolean isModify) {
		mIsModify = isModify;
		// Invalidates rather than just notifying, so every row is rebuilt with the new delete
		// mode.
		notifyDataSetInvalidated();
	}

	public void setListView(ListView listView) {
		mListView = listView;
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
		// Row ids are just positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsSimpleInfo newsInfo = mNewsInfos.get(position);
		switch (newsInfo.layout) {
		case NewsSimpleInfo.LAYOUT_TEXT:
			// Text-only items use the one-image view with no image URLs.
			OneImageNewsItemView view = new OneImageNewsItemView(mContext);
			view.initView(newsInfo.title, null, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
			view.setIsModify(mIsModify);
			view.mIbDelete.setOnClickListener(mClickListener);
			view.mIbDelete.setTag(newsInfo);
			convertView = view;
			// Items with membertype 1 get a VIP badge in their type label.
			if (newsInfo.membertype == 1) {
				initVipTag(mContext, (TextView) convertView.findViewById(R.id.tv_news_type));
			}
			break;
		case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
			OneImageNewsItemView oneView = new OneImageNewsItemView(mContext);
			oneView.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
			oneView.setIsModify(mIsModify);
			oneView.mIbDelete.setOnClickListener(mClickListener);
			oneView.mIbDelete.setTag(newsInfo);
			convertView = oneView;
			if (newsInfo.membertype == 1) {
				initVipTag(mContext, (TextView) convertView.findViewById(R.id.tv_news_type));
			}
			break;
		case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
			ThreeImageNewsItemView threeView = new ThreeImageNewsItemView(mContext);
			threeView.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
			threeView.setIsModify(mIsModify);
			threeView.mIbDelete.setOnClickListener(mClickListener);
			threeView.mIbDelete.setTag(newsInfo);
			convertView = threeView;
			if (newsInfo.membertype == 1) {
				initVipTag(mContext, (TextView) convertView.findViewById(R.id.tv_news_type));
			}
			break;
		case NewsSimpleInfo.TYPE_VIDEO:
			OneImageNewsItemView videoView = new OneImageNewsItemView(mContext);
			// Video items also show their duration.
			videoView.initVideoView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount,
					newsInfo.duration);
			videoView.setIsModify(mIsModify);
			videoView.mIbDelete.setOnClickListener(mClickListener);
			videoView.mIbDelete.setTag(newsInfo);
			convertView = videoView;
			if (newsInfo.membertype == 1) {
				initVipTag(mContext, (TextView) convertView.findViewById(R.id.tv_news_type));
			}
			break;
		}
		return convertView;
	}
	/**
	 * Turns the given label into a visible badge reading VIP, with white text on the VIP
	 * background.
	 */
	private static void initVipTag(Context context, TextView tvVip) {
		tvVip.setVisibility(View.VISIBLE);
		tvVip.setText("VIP");
		tvVip.setTextColor(context.getResources().getColor(
				R.color.white));
		tvVip.setBackgroundResource(R.drawable.shape_tag_vip_bg);
	}
	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		for (int i = 0; i < mNewsInfos.size(); i++) {
			NewsSimpleInfo newsInfo = mNewsInfos.get(i);
			if (newsInfo.newsId.equals(request.reqNewsId)) {
				mNewsInfos.remove(i);
				break;
			}
		}
		int index = mListView.getFirstVisiblePosition();
		notifyDataSetChanged();
		mListView.setSelection(index);
	}
}
