/*
 * Fills one list on the video detail screen with four stacked sections: recommended news, related
 * news, hot comments and new comments. When the new-comment list is null or empty, a trailing hint
 * row is added. getCount, getItemViewType, getItem and getView all walk the sections in that same
 * order, adding each non-null list's size to a running offset, so the order must match in all
 * four. The activity supplies data through setNewsData and setCommentData, and each call triggers
 * a redraw. Tapping an unpraised comment's praise label sends a UserPraiseRequest, whose callback
 * marks that comment in both comment lists and redraws.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.users.UserPraiseRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.NewsListViewHelper;
import com.ralvomex.thinktank.utils.TLog;
import com.ralvomex.thinktank.utils.Utils;

import java.util.List;

public class VideoDetailAdapter extends BaseAdapter implements UserPraiseRequest.OnUserPraiseListener {
	
	private LayoutInflater mInflater;
	private List<NewsSimpleInfo> mRecommendNewsInfos;
	private List<NewsSimpleInfo> mRelatedNewsInfos;
	private List<CommentInfo> mHotCommentInfos;
	private List<CommentInfo> mNewCommentInfos;
	private VideoDetailActivity mActivity;
	/**
	 * Shown in the new-comment header instead of that list's size, so the header can report more
	 * comments than there are rows.
	 */
	private int mTotalCommentCount;
	
	/**
	 * Sent with each praise request and passed to CommentDetailActivity, so it must be the id of
	 * the news shown on this screen.
	 */
	private String mNewsId;
	
	public VideoDetailAdapter(VideoDetailActivity activity, String newsId) {
		mActivity = activity;
		mNewsId = newsId;
		mInflater = LayoutInflater.from(activity);
	}
	
	public void setNewsData(List<NewsSimpleInfo> recommendNewsInfos,
							List<NewsSimpleInfo> relatedNewsInfos) {
		mRecommendNewsInfos = recommendNewsInfos;
		mRelatedNewsInfos = relatedNewsInfos;
		notifyDataSetChanged();
	}
	
	public void setCommentData(List<CommentInfo> hotCommentInfos,
							List<CommentInfo> newCommentInfos, int totalCount) {
		mTotalCommentCount = totalCount;
		mHotCommentInfos = hotCommentInfos;
		mNewCommentInfos = newCommentInfos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Null lists count as zero. For example, 3 recommended, 2 related, no hot and null new
		// comments gives 5 rows plus the hint row, so 6.
		int count = 0;
		if(mRecommendNewsInfos != null) count += mRecommendNewsInfos.size();
		if(mRelatedNewsInfos != null) count += mRelatedNewsInfos.size();
		if(mHotCommentInfos != null) count += mHotCommentInfos.size();
		if(mNewCommentInfos != null) count += mNewCommentInfos.size();
		// extra row for the "no comment" hint
		if(mNewCommentInfos == null || mNewCommentInfos.size() <= 0) count++;
		TLog.d("count", "count=" + count);
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Five matches the codes 0 to 4 that getItemViewType returns: the four sections and the
		// hint row.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each section covers a range of rows that starts where the earlier sections end. With
		// sizes 3, 2, 4 and 5, rows 0–2 give type 0, rows 3–4 type 1, rows 5–8 type 2 and rows
		// 9–13 type 3.
		int count = 0;
		if(mRecommendNewsInfos != null) {
			count += mRecommendNewsInfos.size();
			if(position < count) return 0;
		}
		if(mRelatedNewsInfos != null) {
			count += mRelatedNewsInfos.size();
			if(position < count) return 1;
		}
		if(mHotCommentInfos != null) {
			count += mHotCommentInfos.size();
			if(position < count) return 2;
		}
		if(mNewCommentInfos != null) {
			count += mNewCommentInfos.size();
			if(position < count) return 3;
		}
		// The hint row is the one position past all list rows, and it exists only when there are
		// no new comments, matching the extra row in getCount.
		if(mNewCommentInfos == null || mNewCommentInfos.size() <= 0) return 4;
		return 0;
	}

	@Override
	public Object getItem(int position) {
		int count = 0;
		if(mRecommendNewsInfos != null) {
			count += mRecommendNewsInfos.size();
			if(position < count) return mRecommendNewsInfos.get(position);
		}
		if(mRelatedNewsInfos != null) {
			count += mRelatedNewsInfos.size();
			// Subtracting count and adding back the size leaves the position minus the rows before
			// this section. With 3 recommended and 2 related, position 4 gives count 5, and 4 - 5
			// + 2 = 1.
			if(position < count) return mRelatedNewsInfos.get(position - count + mRelatedNewsInfos.size());
		}
		if(mHotCommentInfos != null) {
			count += mHotCommentInfos.size();
			if(position < count) return mHotCommentInfos.get(position - count + mHotCommentInfos.size());
		}
		if(mNewCommentInfos != null) {
			count += mNewCommentInfos.size();
			if(position < count) return mNewCommentInfos.get(position - count + mNewCommentInfos.size());
		}
		if(mNewCommentInfos != null && mNewCommentInfos.size() > 0) return 0;
		// The hint row has no backing item, so it yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row index is the id, so an id names a position and not a particular news item or
		// comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not passed on, so each helper below receives null and inflates a new row
		// on every call.
		View view = null;
		TLog.d("position", "position=" + position);
		switch(getItemViewType(position)){
		case 0:
			view = getRecommendNewsView(position, view, parent);
			break;
		case 1:
			// Each case subtracts the sizes of the earlier sections so that the helper gets an
			// index into its own list. With 3 recommended and 2 related, position 6 becomes hot
			// comment index 1.
			if(mRecommendNewsInfos != null) position -= mRecommendNewsInfos.size();
			view = getRelatedNewsView(position, view, parent);
			break;
		case 2:
			if(mRecommendNewsInfos != null) position -= mRecommendNewsInfos.size();
			if(mRelatedNewsInfos != null) position -= mRelatedNewsInfos.size();
			view = getHotCommentView(position, view, parent);
			break;
		case 3:
			if(mRecommendNewsInfos != null) position -= mRecommendNewsInfos.size();
			if(mRelatedNewsInfos != null) position -= mRelatedNewsInfos.size();
			if(mHotCommentInfos != null) position -= mHotCommentInfos.size();
			view = getNewCommentView(position, view, parent);
			break;
		case 4:
			// Tapping the hint text hands control to the activity's sendComment.
			view = mInflater.inflate(R.layout.news_detail_textview, null);
			TextView tv = (TextView)view.findViewById(R.id.tv_no_comment);
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mActivity.sendComment();
				}
				
			});
			break;
			
		}
		
		return view;
	}
	
	public View getRecommendNewsView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		TLog.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView)convertView.findViewById(R.id.tv_tag);
		// Only the section's first row shows the header, and every other row hides it, so a reused
		// row never keeps a header it was given earlier.
		if(position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.splendid_recommend);
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final NewsSimpleInfo info = mRecommendNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
		// Old content is cleared before the item view is added, so a reused row holds only the
		// current item.
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				// A video item opens VideoDetailActivity, and every other layout opens
				// NewsDetailActivity. Both get the item's id under "news_id".
				switch (info.layout) {
				case NewsSimpleInfo.TYPE_VIDEO:
					intent = new Intent(mActivity, VideoDetailActivity.class);
					break;
				default:
					break;
				}
				intent.putExtra("news_id", info.newsId);
            	mActivity.startActivity(intent);
			}
			
		});
		return convertView;
	}
	
	public View getRelatedNewsView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		TLog.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView)convertView.findViewById(R.id.tv_tag);
		// position is already local to the related list because getView subtracted the recommended
		// rows.
		if(position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.related_recommend);
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final NewsSimpleInfo info = mRelatedNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				switch (info.layout) {
				case NewsSimpleInfo.TYPE_VIDEO:
					intent = new Intent(mActivity, VideoDetailActivity.class);
					break;
				default:
					break;
				}
				intent.putExtra("news_id", info.newsId);
            	mActivity.startActivity(intent);
			}
			
		});
		return convertView;
	}
	
	public View getHotCommentView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.news_detail_item3, null);
		}
		TLog.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView)convertView.findViewById(R.id.tv_com_tag);
		if(position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			// The hot header counts the rows in the hot list itself.
			tv_tag.setText(mActivity.getString(R.string.hot_comment) + " (" + mHotCommentInfos.size() + ")");
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final CommentInfo info = mHotCommentInfos.get(position);
		ImageView mIvCover = (ImageView)convertView.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView)convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView)convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView)convertView.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView)convertView.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView)convertView.findViewById(R.id.tv_com_reply);
		
		// The avatar load starts with user_default as its fallback image.
		new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
		mTvName.setText(info.name);
		// info.name must not be null here. An empty name is replaced with the anonymity string.
		if(info.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}
		mTvTime.setText(Utils.getNewsDate(info.time));
		// The content view's own font height is passed on, so the spannable conversion gets the
		// line height this view uses.
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content, true, fontHeight));
		// The selected state mirrors ispraise == 1. A tap on a praised comment only shows a toast,
		// while an unpraised one sends a request.
		mTvPraise.setSelected(info.ispraise == 1);
		mTvPraise.setText("" + info.praiseNum);
		mTvPraise.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(info.ispraise == 1) {
					Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
				} else{
					sendPraise(info.commentId);
				}
			}
			
		});
		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap anywhere else on the row opens CommentDetailActivity with the whole
				// CommentInfo and the current news id.
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
			
		});
		return convertView;
	}
	
	public View getNewCommentView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.news_detail_item3, null);
		}
		TLog.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView)convertView.findViewById(R.id.tv_com_tag);
		if(position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			// Unlike the hot header, this one uses the server total from setCommentData rather
			// than the number of rows loaded.
			tv_tag.setText(mActivity.getString(R.string.new_comment) + " (" + mTotalCommentCount + ")");
		} else {
			taglayout.setVisibility(View.GONE);
		}
		// position is local to the new-comment list because getView subtracted the three sections
		// above it.
		final CommentInfo info = mNewCommentInfos.get(position);
		ImageView mIvCover = (ImageView)convertView.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView)convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView)convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView)convertView.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView)convertView.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView)convertView.findViewById(R.id.tv_com_reply);
		
		new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
		mTvName.setText(info.name);
		if(info.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}
		mTvTime.setText(Utils.getNewsDate(info.time));
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content, true, fontHeight));
		mTvPraise.setSelected(info.ispraise == 1);
		mTvPraise.setText("" + info.praiseNum);
		mTvPraise.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(info.ispraise == 1) {
					Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
				} else {
					sendPraise(info.commentId);
				}
			}
			
		});
		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
			
		});
		return convertView;
	}
	
	private void sendPraise(String commentId) {
		// The adapter is the request's listener, so the reply arrives in onUserPraise or
		// onRequestError.
		UserPraiseRequest request = new UserPraiseRequest(this);
		request.reqNewsId = mNewsId;
		request.reqCommentId = commentId;
		// The praising user is whoever TApplication reports as logged in.
		request.reqUserId = TApplication.getLoginUserId();
		RequestManager.getInstance().sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Failures go to the shared error handler, and no local comment data is changed.
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onUserPraise(UserPraiseRequest request) {
		// A result of 0 means the praise was recorded, so the local copies are updated. IS_PRAISE
		// only shows a toast and redraws without touching the data. Any other result is ignored.
		if(request.repResult == 0) {
			setCommentPraise(request.reqCommentId);
		} else if(request.repResult == UserPraiseRequest.IS_PRAISE){
			Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The comment is marked in the hot list and in the new list, where it may show twice; in each
	 * list only the first matching id is updated.
	 */
	public void setCommentPraise(String commentId) {
		// The null check in the loop condition skips a missing list without throwing.
		for(int i = 0; mHotCommentInfos != null && i < mHotCommentInfos.size(); i++) {
			CommentInfo info = mHotCommentInfos.get(i);
			if(info.commentId.equals(commentId)) {
				// Raising the count and setting ispraise locally makes the next redraw show the
				// new number in the selected state, and a later tap on this comment only shows the
				// toast.
				info.praiseNum++;
				info.ispraise = 1;
				notifyDataSetChanged();
				break;
			}
		}
		for(int i = 0; mNewCommentInfos != null && i < mNewCommentInfos.size(); i++) {
			CommentInfo info = mNewCommentInfos.get(i);
			if(info.commentId.equals(commentId)) {
				// The same update as in the hot list, so a comment that appears in both lists
				// shows the same count and state in each.
				mNewCommentInfos.get(i).praiseNum++;
				mNewCommentInfos.get(i).ispraise = 1;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
}
