/*
 * Feeds the news detail list with one row of prebuilt news content, optional ad rows, recommended
 * and related news rows, hot and new comment rows, and a placeholder row whose tap calls the
 * activity's sendComment. The owning activity pushes data in through setData, setNewsData,
 * setAdData and setCommentData in any order. Nothing shows until setData supplies the detail and
 * the content view, and each other setter refreshes the list only once it has. getCount,
 * getItemViewType, getItem and getView each rebuild the row layout from the same fields with a
 * running position counter, so a change to one must be matched in all four. Praise taps send a
 * UserPraiseRequest with this adapter as the listener, and a success reply updates the matching
 * comments in place.
 */
package com.ralvomex.thinktank.activity.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.users.UserPraiseRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.NewsListViewHelper;
import com.ralvomex.thinktank.utils.TLog;
import com.ralvomex.thinktank.utils.Utils;

import java.util.List;

/**
 * Adapter for the news detail list. Rows run in a fixed order: the news content, ad1, recommended
 * news, related news, ad2, hot comments, new comments, then one placeholder row when comments have
 * loaded and there are no new comments. getCount, getItemViewType and getView must all walk this
 * same order.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailAdapter extends BaseAdapter implements
		UserPraiseRequest.OnUserPraiseListener {

	PullToRefreshListView mListView;
	private LayoutInflater mInflater;
	private NewsDetailInfo mNewsDetail;
	/**
	 * Used to inflate layouts, read strings, start the detail screens and call sendComment from
	 * the placeholder row.
	 */
	private NewsDetailActivity mActivity;
	private List<NewsSimpleInfo> mRecommendNewsInfos;
	private List<NewsSimpleInfo> mRelatedNewsInfos;
	private List<CommentInfo> mNewCommentInfos;
	private List<CommentInfo> mHotCommentInfos;
	private View mNewsView;
	private WebView mWvNewsInfo;
	private String mNewsId;
	/**
	 * Shown in the new comment header in place of the number of new comment rows loaded.
	 */
	private int mTotalCommentCount;
	/**
	 * Each ad adds exactly one row, and only while it is non-null.
	 */
	private NewsSimpleInfo mAdNews1;
	private NewsSimpleInfo mAdNews2;
	private boolean mIsGetComment = false;

	public NewsDetailAdapter(NewsDetailActivity activity, String newsId,
			PullToRefreshListView listView) {
		mActivity = activity;
		mNewsId = newsId;
		mListView = listView;

		mInflater = LayoutInflater.from(activity);
	}

	public void setNewsData(List<NewsSimpleInfo> recommendNewsInfos,
			List<NewsSimpleInfo> relatedNewsInfos) {
		mRecommendNewsInfos = recommendNewsInfos;
		mRelatedNewsInfos = relatedNewsInfos;

		// Until setData has run, getCount is zero, so refreshing earlier would change nothing; the
		// stored lists appear on setData's own refresh.
		if (mNewsDetail != null) {
			notifyDataSetChanged();
		}
	}

	public void setAdData(NewsSimpleInfo ad1, NewsSimpleInfo ad2) {
		mAdNews1 = ad1;
		mAdNews2 = ad2;

		if (mNewsDetail != null) {
			notifyDataSetChanged();
		}
	}

	public void setData(NewsDetailInfo newsDetail, View newsView) {
		mNewsDetail = newsDetail;
		mNewsView = newsView;
		// Always refreshes, since this is the call that lets getCount rise above zero.
		notifyDataSetChanged();
	}

	/**
	 * mIsGetComment stays true from here on. It lets getCount and getItemViewType add the placeholder
	 * row only after comments have been loaded at least once.
	 */
	public void setCommentData(List<CommentInfo> hotCommentInfos,
			List<CommentInfo> newCommentInfos, int totalCommentCount) {
		mTotalCommentCount = totalCommentCount;
		mHotCommentInfos = hotCommentInfos;
		mNewCommentInfos = newCommentInfos;
		mIsGetComment = true;
		if (mNewsDetail != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Example: ad1, 2 recommended, 3 related, no ad2, 2 hot, an empty new list and comments
		// loaded gives 1+1+2+3+2+0+1 = 10 rows.
		int count = 0;

		// With no detail the list stays empty, whatever other data has already arrived.
		if (mNewsDetail == null) {
			return count;
		}
		// news content:1
		count = 1;

		// ad1:1
		if (mAdNews1 != null) {
			count += 1;
		}

		// recommend:size
		if (mRecommendNewsInfos != null) {
			count += mRecommendNewsInfos.size();
		}

		// related:size
		if (mRelatedNewsInfos != null) {
			count += mRelatedNewsInfos.size();
		}

		// ad2:1
		if (mAdNews2 != null) {
			count += 1;
		}

		// hot comment:size
		if (mHotCommentInfos != null) {
			count += mHotCommentInfos.size();
		}

		// new comment:size
		if (mNewCommentInfos != null) {
			count += mNewCommentInfos.size();
		}

		// no new comment:1, once comments have been loaded
		if ((mNewCommentInfos == null || mNewCommentInfos.size() <= 0) && mIsGetComment) {
			count += 1;
		}

		TLog.d("count", "count=" + count);
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the eight values 0 to 7 that getItemViewType returns; ListView needs every type
		// to be below this count.
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (position <= 0) {
			return type;
		} else {
			// count holds the position just past the last section examined; each section adds its
			// size, then tests position < count.
			int count = 1;

			// ad1
			if (mAdNews1 != null) {
				// Pre-increment adds the single ad row before comparing, so with ad1 present only
				// position 1 returns 1.
				if (position < ++count) {
					return 1;
				}
			}

			if (mRecommendNewsInfos != null) {
				count += mRecommendNewsInfos.size();
				if (position < count) {
					return 2;
				}
			}
			// In the getCount example, position 5 passes ad1 (count 2) and recommended (count 4),
			// then related raises count to 7 and 5 < 7 returns 3.
			if (mRelatedNewsInfos != null) {
				count += mRelatedNewsInfos.size();
				if (position < count) {
					return 3;
				}
			}

			// ad2
			if (mAdNews2 != null) {
				// Same pre-increment as ad1, so only the one position right after the related rows
				// returns 4.
				if (position < ++count) {
					return 4;
				}
			}

			if (mHotCommentInfos != null) {
				count += mHotCommentInfos.size();
				if (position < count) {
					return 5;
				}
			}
			if (mNewCommentInfos != null) {
				count += mNewCommentInfos.size();
				if (position < count) {
					return 6;
				}
			}
			// Reached only past every filled section; in the example position 9 fails the hot test
			// (count 9) and lands here, returning 7. getCount() > 1 requires rows beyond the
			// content row alone.
			if ((mNewCommentInfos == null || mNewCommentInfos.size() <= 0)
					&& getCount() > 1 && mIsGetComment) {
				return 7;
			}
		}
		// Any position that matches no section falls back to type 0, the content row.
		return type;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return mNewsDetail;
		} else {
			int count = 1;
			if (mAdNews1 != null && position < ++count) {
				return mAdNews1;
			}
			if (mRecommendNewsInfos != null) {
				count += mRecommendNewsInfos.size();
				if (position < count) {
					// Subtracting count and adding back the size turns the list position into an
					// index inside this section.
					return mRecommendNewsInfos.get(position - count
							+ mRecommendNewsInfos.size());
				}

			}
			if (mRelatedNewsInfos != null) {
				count += mRelatedNewsInfos.size();
				if (position < count) {
					// In the example, position 5 with count 7 and size 3 gives related index 5 - 7
					// + 3 = 1.
					return mRelatedNewsInfos.get(position - count
							+ mRelatedNewsInfos.size());
				}
			}
			if (mAdNews2 != null && position < ++count) {
				return mAdNews2;
			}

			if (mHotCommentInfos != null) {
				count += mHotCommentInfos.size();
				if (position < count) {
					return mHotCommentInfos.get(position - count
							+ mHotCommentInfos.size());
				}
			}

			if (mNewCommentInfos != null) {
				count += mNewCommentInfos.size();
				if (position < count) {
					return mNewCommentInfos.get(position - count
							+ mNewCommentInfos.size());
				}
			}

			if (mNewCommentInfos != null && mNewCommentInfos.size() > 0) {
				return 0;
			}
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		TLog.d("position", "position=" + position);
		// The type picks the section; each case then subtracts the rows of every earlier section
		// to get an index inside that section's list.
		int type = getItemViewType(position);
		// rows are always built fresh; the recycled view is not reused
		switch (type) {
		case 0:
			view = getNewsContentView(position, null, parent);
			break;

		case 1:
			int i = position - 1;
			// Ad rows reuse the shared news item view; tapping its list_bg opens
			// AdverDetailActivity with the ad's news id.
			view = NewsListViewHelper.getItemView(mActivity, mAdNews1);

			LinearLayout list_bg = (LinearLayout) view
					.findViewById(R.id.list_bg);
			list_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							AdverDetailActivity.class);
					intent.putExtra("news_id", mAdNews1.newsId);
					mActivity.startActivity(intent);
				}
			});

			break;

		case 2:
			// Subtracts the content row and, when present, the ad1 row; with ad1 present, position
			// 2 gives index 0, the first recommended item, which also carries the section header.
			i = position - 1;
			if (mAdNews1 != null) {
				i -= 1;
			}
			view = getRecommendNewsView(i, null, parent);
			break;

		case 3:
			// Related rows also skip the recommended rows: in the example, position 5 gives 5 - 1
			// - 1 - 2 = 1.
			i = position - 1;
			if (mAdNews1 != null) {
				i -= 1;
			}
			if (mRecommendNewsInfos != null) {
				i -= mRecommendNewsInfos.size();
			}
			view = getRelatedNewsView(i, null, parent);
			break;

		case 4:
			i = position - 1;
			// Built like the ad1 row, but the click handler is attached only when list_bg is
			// found.
			view = NewsListViewHelper.getItemView(mActivity, mAdNews2);

			LinearLayout list_bg2 = (LinearLayout) view
					.findViewById(R.id.list_bg);
			if (list_bg2 != null) {
				list_bg2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								AdverDetailActivity.class);
						intent.putExtra("news_id", mAdNews2.newsId);
						mActivity.startActivity(intent);
					}
				});
			}

			break;

		case 5:
			// Hot comments sit after ad2 too, so both ad rows are subtracted along with both news
			// lists; in the example, position 7 gives 7 - 1 - 1 - 2 - 3 = 0, the first hot
			// comment.
			i = position - 1;
			if (mAdNews1 != null) {
				i -= 1;
			}
			if (mAdNews2 != null) {
				i -= 1;
			}
			if (mRecommendNewsInfos != null) {
				i -= mRecommendNewsInfos.size();
			}
			if (mRelatedNewsInfos != null) {
				i -= mRelatedNewsInfos.size();
			}
			view = getHotCommentView(i, null, parent);
			break;

		case 6:
			// New comments also skip every hot comment row on top of what the hot case subtracts.
			i = position - 1;
			if (mAdNews1 != null) {
				i -= 1;
			}
			if (mAdNews2 != null) {
				i -= 1;
			}
			if (mRecommendNewsInfos != null) {
				i -= mRecommendNewsInfos.size();
			}
			if (mRelatedNewsInfos != null) {
				i -= mRelatedNewsInfos.size();
			}
			if (mHotCommentInfos != null) {
				i -= mHotCommentInfos.size();
			}

			view = getNewCommentView(i, null, parent);
			break;

		case 7:
			// Placeholder row: tapping its text calls the activity's sendComment.
			view = mInflater.inflate(R.layout.news_detail_textview, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_no_comment);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.sendComment();
				}
			});

		default:
			break;
		}

		return view;
	}

	public View getNewsContentView(int position, View convertView,
			ViewGroup parent) {
		// Ignores its arguments and returns the view handed to setData, so row 0 is always that
		// same view object.
		return mNewsView;
	}

	public View getRecommendNewsView(int position, View convertView,
			ViewGroup parent) {

		// Inflates only when no view is passed, and getView always passes null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		TLog.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		// Only the section's first item shows the tag header, which labels the whole recommended
		// block.
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.splendid_recommend);
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final NewsSimpleInfo info = mRecommendNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView
				.findViewById(R.id.ll_content);
		// Clears the container before adding the item view, so a passed-in view never holds two
		// items.
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Video items open the video screen and anything else opens another news detail
				// screen, both keyed by the item's news id.
				Intent intent = new Intent(mActivity, info.layout == NewsSimpleInfo.TYPE_VIDEO ? VideoDetailActivity.class : NewsDetailActivity.class);

				intent.putExtra("news_id", info.newsId);
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	public View getRelatedNewsView(int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		TLog.d("====", convertView.toString());

		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		// Same layout and header rule as the recommended rows, with the related label.
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.related_recommend);
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final NewsSimpleInfo info = mRelatedNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView
				.findViewById(R.id.ll_content);
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, info.layout == NewsSimpleInfo.TYPE_VIDEO ? VideoDetailActivity.class : NewsDetailActivity.class);

				intent.putExtra("news_id", info.newsId);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public View getHotCommentView(int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_detail_item3, null);
		}

		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
		// The hot header shows how many hot comments are loaded.
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(mActivity.getString(R.string.hot_comment) + " ("
					+ mHotCommentInfos.size() + ")");
		} else {
			taglayout.setVisibility(View.GONE);
		}
		final CommentInfo info = mHotCommentInfos.get(position);
		ImageView mIvCover = (ImageView) convertView
				.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView) convertView
				.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView) convertView
				.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView) convertView.findViewById(R.id.tv_com_reply);

		ImageDownloadHelper imageDownloadHelper = null;
		// Starts loading the commenter's header image into the cover view, passing the
		// user_default drawable.
		imageDownloadHelper = new ImageDownloadHelper(mActivity, mIvCover,
				info.header, R.drawable.user_default);
		imageDownloadHelper.run();

		mTvName.setText(info.name);
		// An empty name is replaced with the anonymity string.
		if (info.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}
		mTvTime.setText(Utils.getNewsDate(info.time));
		// getFontMetrics(null) returns the font's recommended line spacing, which is passed to the
		// conversion together with the comment text.
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(
				mActivity, info.content, true, fontHeight));
		// ispraise == 1 shows the praise view as selected; the count is shown as plain text.
		mTvPraise.setSelected(info.ispraise == 1 ? true : false);
		mTvPraise.setText(info.praiseNum + "");
		mTvPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An already praised comment only gets a toast and sends no request.
				if (info.ispraise == 1) {
					Toast.makeText(mActivity, R.string.is_praised,
							Toast.LENGTH_SHORT).show();
					return;
				}

				sendPraise(info.commentId);
			}
		});

		// The reply label is the reply string followed directly by the reply count.
		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						CommentDetailActivity.class);
				// The comment detail screen receives the whole comment plus this screen's news id.
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	public View getNewCommentView(int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_detail_item3, null);
		}
		TLog.d("====", convertView.toString());

		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			// Unlike the hot header, this one shows the total from setCommentData rather than the
			// number of rows loaded.
			tv_tag.setText(mActivity.getString(R.string.new_comment) + " ("
					+ mTotalCommentCount + ")");
		} else {
			taglayout.setVisibility(View.GONE);
		}
		// From here the row is bound exactly like a hot comment, reading from the new comment
		// list.
		final CommentInfo info = mNewCommentInfos.get(position);

		ImageView mIvCover = (ImageView) convertView
				.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView) convertView
				.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView) convertView
				.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView) convertView.findViewById(R.id.tv_com_reply);

		ImageDownloadHelper imageDownloadHelper = null;
		imageDownloadHelper = new ImageDownloadHelper(mActivity, mIvCover,
				info.header, R.drawable.user_default);
		imageDownloadHelper.run();

		mTvName.setText(info.name);
		if (info.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}
		mTvTime.setText(Utils.getNewsDate(info.time));
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(
				mActivity, info.content, true, fontHeight));
		mTvPraise.setSelected(info.ispraise == 1 ? true : false);
		mTvPraise.setText(info.praiseNum + "");
		mTvPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (info.ispraise == 1) {
					Toast.makeText(mActivity, R.string.is_praised,
							Toast.LENGTH_SHORT).show();
					return;
				}

				sendPraise(info.commentId);
			}
		});

		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	private void sendPraise(String commentId) {
		// The adapter itself is the listener, so the reply arrives in onUserPraise or
		// onRequestError.
		UserPraiseRequest request = new UserPraiseRequest(this);
		request.reqNewsId = mNewsId;
		request.reqCommentId = commentId;
		// The praise is sent under the logged-in user's id together with this news id and the
		// comment id.
		request.reqUserId = TApplication.getLoginUserId();
		RequestManager.getInstance().sendRequest(request);

		// A praise action is recorded for the news detail page right after sending, whatever the
		// reply turns out to be.
		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
				DataReportManager.Action.ActionPraise, commentId);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Failures go to the shared error handler, and no comment is marked praised.
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onUserPraise(UserPraiseRequest request) {
		// Result 0 counts as success and updates local data; IS_PRAISE shows a toast and
		// refreshes; any other result changes nothing.
		if (request.repResult == 0) {
			setCommentPraise(request.reqCommentId);
		} else if (request.repResult == UserPraiseRequest.IS_PRAISE) {
			Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT)
					.show();
			notifyDataSetChanged();
		}
	}

	/**
	 * The comment is marked in the hot list and in the new list, where it may show twice. Each loop
	 * stops at the first matching id.
	 */
	public void setCommentPraise(String commentId) {
		for (int i = 0; mHotCommentInfos != null && i < mHotCommentInfos.size(); i++) {
			final CommentInfo info = mHotCommentInfos.get(i);
			if (info.commentId.equals(commentId)) {
				// The count is raised locally instead of reloading comments, so the shown number
				// is the old count plus one.
				info.praiseNum++;
				info.ispraise = 1;
				notifyDataSetChanged();
				break;
			}
		}
		for (int i = 0; mNewCommentInfos != null && i < mNewCommentInfos.size(); i++) {
			final CommentInfo info = mNewCommentInfos.get(i);
			if (info.commentId.equals(commentId)) {
				mNewCommentInfos.get(i).praiseNum++;
				mNewCommentInfos.get(i).ispraise = 1;
				notifyDataSetChanged();
				break;
			}
		}
	}

}
