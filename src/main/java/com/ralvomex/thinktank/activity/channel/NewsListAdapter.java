/*
 * Feeds a channel's news ListView in one of two modes chosen by the type set through initData. In
 * sub-column mode each row is a subtitle block built from mSubcloumList. In news mode rows mix an
 * optional banner header, cursor rows and topic entries. In news mode getCount fixes the row total
 * and the banner offset mTopCount, then getItem maps a list position back to a topic or a cursor
 * row by subtracting that offset and the topics placed before it. getView builds a new view for
 * each row and ignores the recycled convertView. Once a cursor is handed in, a later initData
 * closes it.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.BannerInfo;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.SubcloumInfo;
import com.ralvomex.thinktank.request.news.NewsListRequest;
import com.ralvomex.thinktank.utils.NewsListViewHelper;
import com.ralvomex.thinktank.view.ListHeaderViewPager;
import com.ralvomex.thinktank.view.VideoNewsItemView;
import com.ralvomex.thinktank.view.VideoNewsItemView2;

import java.util.List;

public class NewsListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Cursor of news rows; its position is shared by every reader here, so each one moves it to
	 * the wanted row before building a NewsSimpleInfo.
	 */
	private Cursor mNewsCursor;
	/**
	 * When non-empty, the banners take list position 0 as a header row, except for the video
	 * channel in news mode.
	 */
	private List<BannerInfo> mBannerInfos;
	/**
	 * Each topic's index is its slot among news plus topics, not counting the banner row.
	 */
	private List<NewsSimpleInfo> mTopicList;
	private ChannelInfo mChannelInfo;
	/**
	 * The banner-row offset last set by getCount; insertTopic and getNewsPosition read it.
	 */
	private int mTopCount = 0;
	
	/**
	 * NewsListRequest.CHANNEL_SUB selects sub-column mode; any other value selects the
	 * cursor-backed news list.
	 */
	private int type = 0;
	public List<SubcloumInfo> mSubcloumList;

	public NewsListAdapter(Context context, ChannelInfo channelInfo) {
		mContext = context;
		mChannelInfo = channelInfo;
		mNewsCursor = null;
	}

	/**
	 * Switches to sub-column mode; banners still come from the last call to the other initData, if
	 * any.
	 */
	public void initData(int type, List<SubcloumInfo> subList) {
		this.type = type;
		mSubcloumList = subList;
		notifyDataSetChanged();
	}

	public void initData(List<BannerInfo> bannerInfos, Cursor newsCursor, List<NewsSimpleInfo> topicList) {
		mBannerInfos = bannerInfos;
		// Closes the cursor being replaced so only the newest one stays open.
		if (mNewsCursor != null && !mNewsCursor.isClosed())
			mNewsCursor.close();
		mNewsCursor = newsCursor;
		mTopicList = topicList;
		// Must run after both fields are set, since it reads the cursor count and the topic list;
		// neither may be null here.
		checkTopicIndex();
		notifyDataSetChanged();
	}
	
	/**
	 * Clamps topic indexes so that they fall within the combined length of news and topics.
	 */
	private void checkTopicIndex(){
		int length = mNewsCursor.getCount() + mTopicList.size();
		// Walking from the last topic back, an index past the end is pulled to the last free slot
		// and the end shrinks by one, so late topics stack at the tail. With 3 news and topics at
		// 7 and 10 in that order, length is 5, then 10 becomes 4 and 7 becomes 3.
		for (int i = mTopicList.size() - 1; i >= 0; i--) {
			if (mTopicList.get(i).index + 1 > length) {
				mTopicList.get(i).index = length - 1;
				--length;
			}
		}
	}
	
	public String getFirstInfoId(){
		// Moves the shared cursor; an empty string means no cursor or no rows.
		if (mNewsCursor != null && mNewsCursor.getCount() > 0 && mNewsCursor.moveToPosition(0)) {
			NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(mNewsCursor);
			return info.newsId;
		}
		return "";
	}
	
	public String getLastInfoId() {
		if (mNewsCursor != null && mNewsCursor.getCount() > 0 && mNewsCursor.moveToPosition(mNewsCursor.getCount() - 1)) {
			NewsSimpleInfo info = NewsSimpleInfo.createFromCursor(mNewsCursor);
			return info.newsId;
		}
		return "";
	}

	@Override
	public int getCount() {
		int count = 0;
		// One row per sub-column plus one banner row when banners exist; mTopCount is not touched
		// in this mode.
		if (type == NewsListRequest.CHANNEL_SUB) {
			count = mSubcloumList == null ? 0 : mSubcloumList.size();
			if (mBannerInfos != null && mBannerInfos.size() > 0)
				count++;
		} else {
			// Reset on each call so the offset follows the current banner list.
			mTopCount = 0;
			count = mNewsCursor == null ? 0 : mNewsCursor.getCount();
			count += mTopicList == null ? 0 : mTopicList.size();
			
			int tempType;
			// Every channel type but video (2) adds a banner row to the count, as getView draws it.
			switch (mChannelInfo.type) {
			case ChannelInfo.COMMON_CHANNEL:
			case ChannelInfo.NEWEST_CHANNEL:
			case ChannelInfo.HOT_CHANNEL:
				tempType = mChannelInfo.type;
				break;
			default:
				// Video maps to -1, which matches no case below and so adds no banner row; any
				// unlisted type counts as the common channel.
				tempType = mChannelInfo.type == ChannelInfo.VIDEO_CHANNEL ? -1 : ChannelInfo.COMMON_CHANNEL;
				break;
			}
			
			switch (tempType) {
			case ChannelInfo.COMMON_CHANNEL:
			case ChannelInfo.NEWEST_CHANNEL:
			case ChannelInfo.HOT_CHANNEL:
				if (mBannerInfos != null && mBannerInfos.size() > 0) {
					count++;
					mTopCount++;
				}
				break;
			}
		}
		return count;
	}
	
	/**
	 * 判断position是否有专题
	 */
	private NewsSimpleInfo insertTopic(int position) {
		// Turns the list position into a slot among news and topics; with a banner row, list
		// position 3 is slot 2.
		int pos = position - mTopCount;
		for (int i = 0; i < mTopicList.size(); i++) {
			if (mTopicList.get(i).index == pos) {
				return mTopicList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 根据position确定新闻中的索引
	 */
	private int getNewsPosition(int position){
		int pos = 0;
		for (int i = 0; i < mTopicList.size(); i++) {
			// Counts topics in earlier slots. With a banner and topics at slots 0 and 2, position
			// 4 is slot 3 and two topics precede it, so getItem gets 4 - 2 = 2 and then removes
			// the banner row to read cursor row 1.
			if (mTopicList.get(i).index < position - mTopCount) {
				pos++;
			}
		}
		return pos;
	}

	@Override
	public Object getItem(int position) {
		NewsSimpleInfo info = null;
		if (type == NewsListRequest.CHANNEL_SUB) {
			if (mBannerInfos != null && mBannerInfos.size() > 0) {
				position--;
			}
			// Position 0 is then the banner row, which has no item.
			info = position < 0 ? null : mSubcloumList.get(position).news;
		} else {
			// A topic at this slot is returned as is; otherwise the position is turned into a
			// cursor row below.
			if (null != (info = insertTopic(position)))
				return info;
			
			position -= getNewsPosition(position);
			int tempType;
			switch (mChannelInfo.type) {
			case ChannelInfo.COMMON_CHANNEL:
			case ChannelInfo.NEWEST_CHANNEL:
			case ChannelInfo.HOT_CHANNEL:
				tempType = mChannelInfo.type;
				break;
			default:
				tempType = mChannelInfo.type == ChannelInfo.VIDEO_CHANNEL ? -1 : ChannelInfo.COMMON_CHANNEL;
				break;
			}
			switch (tempType) {
			case ChannelInfo.COMMON_CHANNEL:
			case ChannelInfo.NEWEST_CHANNEL:
			case ChannelInfo.HOT_CHANNEL:
				if (mBannerInfos != null && mBannerInfos.size() > 0) {
					// Removes the banner row; -1 is the banner itself and yields null, as does a
					// row the cursor cannot reach.
					position--;
					if (position < 0)
						return null;
					else if (mNewsCursor.moveToPosition(position))
						info = NewsSimpleInfo.createFromCursor(mNewsCursor);
					else
						return null;
					return info;
				}
				break;
			}
			
			// Video channel: there is no banner row, so the adjusted position is the cursor row;
			// info stays null if it is out of range.
			if (mNewsCursor.moveToPosition(position))
				info = NewsSimpleInfo.createFromCursor(mNewsCursor);
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		int pos = position;
		int tempType;
		switch (mChannelInfo.type) {
		case ChannelInfo.COMMON_CHANNEL:
		case ChannelInfo.NEWEST_CHANNEL:
		case ChannelInfo.HOT_CHANNEL:
			tempType = mChannelInfo.type;
			break;
		default:
			tempType = mChannelInfo.type == ChannelInfo.VIDEO_CHANNEL ? -1 : ChannelInfo.COMMON_CHANNEL;
			break;
		}
		switch (tempType) {
		case ChannelInfo.COMMON_CHANNEL:
		case ChannelInfo.NEWEST_CHANNEL:
		case ChannelInfo.HOT_CHANNEL:
			if (mBannerInfos != null && mBannerInfos.size() > 0) {
				pos -= 1;
			}
			break;
		}

		// Only the banner row is subtracted. The row number is returned if the cursor can reach
		// it, else 0; for example the banner row gives -1, which fails moveToPosition.
		return ((mNewsCursor != null && mNewsCursor.moveToPosition(pos)) ? pos : 0);
	}
	
	public View getSubView(int position, View convertView, ViewGroup parent) {
		// position is a sub-column index; getView has already removed the banner row.
		View mConvertView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_subview, null);
		LinearLayout subView = (LinearLayout) mConvertView.findViewById(R.id.itemlayout);
		final SubcloumInfo sInfo = mSubcloumList.get(position);
		TextView subTitle = (TextView) mConvertView.findViewById(R.id.tv_subtitle);
		subTitle.setText(sInfo.subtitle);
		View view = NewsListViewHelper.getItemView(mContext, sInfo.news);
		subView.addView(view);
		
		view = mConvertView.findViewById(R.id.more);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start(sInfo);
			}
		});
		return mConvertView;
	}
	
	private void start(SubcloumInfo sInfo) {
		Intent intent = new Intent(mContext, ChannelActivity.class);
		// Hands the sub-column's subtitle and itemId to ChannelActivity under channel_title and
		// channel_id.
		intent.putExtra("channel_title", sInfo.subtitle);
		intent.putExtra("channel_id", sInfo.itemId);
		mContext.startActivity(intent);
	}
	
	public View getVideoView(int position, View convertView, ViewGroup parent) {
		// Row 0 shows the first cursor row as one large video item, using the first URL in
		// imgUrls.
		if (position == 0) {
			NewsSimpleInfo info = null;
			if (mNewsCursor.moveToFirst()) {
				info = NewsSimpleInfo.createFromCursor(mNewsCursor);
				
			}
			VideoNewsItemView videoItemView = new VideoNewsItemView(mContext);
			videoItemView.initView(info.imgUrls.get(0), info.title, info.duration);
			convertView = videoItemView;
			if (info.hasread == 1) {
				videoItemView.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.isread_text_color));
			} else {
				videoItemView.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
			}
		} else {
			NewsSimpleInfo info1 = null;
			NewsSimpleInfo info2 = null;
			// Later rows pair videos: row p reads cursor rows 2p-1 and 2p, so row 1 shows rows 1
			// and 2 and row 3 shows rows 5 and 6. Without the first of the pair, convertView is
			// returned unchanged.
			if (mNewsCursor.moveToPosition((position - 1) * 2 + 1)) {
					info1 = NewsSimpleInfo.createFromCursor(mNewsCursor);
			} else {
				return convertView;
			}
			VideoNewsItemView2 videoItemView2 = new VideoNewsItemView2(mContext);
			if (mNewsCursor.moveToPosition((position - 1) * 2 + 2)) {
				info2 = NewsSimpleInfo.createFromCursor(mNewsCursor);
			}
			// A lone last video leaves the second half empty, with nulls and a zero duration.
			if (info2 == null) {
				videoItemView2.initView(
						info1.imgUrls.get(0), info1.title, info1.duration, null, null, 0L);
			} else {
				videoItemView2.initView(
						info1.imgUrls.get(0), info1.title, info1.duration, info2.imgUrls.get(0), info2.title, info2.duration);
			}
			convertView = videoItemView2;
		}
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (type == NewsListRequest.CHANNEL_SUB) {
			if (mBannerInfos != null && position == 0 && mBannerInfos.size() > 0) {
				ListHeaderViewPager headerView = new ListHeaderViewPager(mContext);
				view = headerView;
				headerView.setBannerInfos(mBannerInfos);
			} else {
				// Shifts every row after the banner back by one so getSubView gets a sub-column
				// index.
				int pos = (mBannerInfos == null || mBannerInfos.size() <= 0) ? position : position - 1;
				view = getSubView(pos, convertView, parent);
			}
		} else {
			NewsSimpleInfo info;
			switch (mChannelInfo.type) {
			case ChannelInfo.COMMON_CHANNEL:
			case ChannelInfo.SUB_TOPIC:
			case ChannelInfo.NEWEST_CHANNEL:
			case ChannelInfo.HOT_CHANNEL:
				// Records whether the banner header was built for this row.
				boolean isHeader = true;
				if (mBannerInfos != null && position == 0 && mBannerInfos.size() > 0) {
					ListHeaderViewPager headerView = new ListHeaderViewPager(mContext);
					convertView = headerView;
					headerView.setBannerInfos(mBannerInfos);
				} else {
					isHeader = false;
				}
				if (!isHeader) {
					// getItem applies the banner and topic offsets, so the helper receives either
					// a topic or a cursor row.
					info = (NewsSimpleInfo) getItem(position);
					convertView = NewsListViewHelper.getItemView(
							mContext, info);
				}
				break;
			case ChannelInfo.VIDEO_CHANNEL:
				// Every row is one video item and there is no banner row, matching getCount.
				info = (NewsSimpleInfo) getItem(position);
				VideoNewsItemView videoItemView = new VideoNewsItemView(mContext);
				videoItemView.initView(info.imgUrls.get(0), info.title, info.duration);
				convertView = videoItemView;
				break;
			default :
				boolean isHeader1 = true;
				if (mBannerInfos != null && position == 0 && mBannerInfos.size() > 0) {
					ListHeaderViewPager headerView = new ListHeaderViewPager(mContext);
					convertView = headerView;
					headerView.setBannerInfos(mBannerInfos);
				} else {
					isHeader1 = false;
				}
				if (!isHeader1) {
					info = (NewsSimpleInfo) getItem(position);
					convertView = NewsListViewHelper.getItemView(
							mContext, info);
				}
				break;
			}
			
			// Falls back to an empty TextView so getView never returns null.
			view = convertView == null ? new TextView(mContext) : convertView;
		}
		return view;
	}
}
