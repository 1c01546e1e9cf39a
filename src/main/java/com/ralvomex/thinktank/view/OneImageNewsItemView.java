/*
 * A list row with a title, a time, a comment count and an optional cover image, inflated from
 * list_item_one_image. Its widgets are injected into public fields so callers can restyle them
 * after filling. initView and initVideoView fill the same widgets; the video variant also shows a
 * tag with the duration formatted by dealTime. A row with no image URL hides its cover area, and
 * setIsModify toggles the delete button.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/** 一行一图新闻样式 */
public class OneImageNewsItemView extends LinearLayout {

	/** 内容标题 */
	@ViewInject(R.id.tv_news_title)
	public TextView mTvTitle;
	/** 新闻时间 */
	@ViewInject(R.id.tv_news_time)
	public TextView mTvNewsTime;
	/** 新闻标签类型 */
	@ViewInject(R.id.tv_news_type)
	public TextView mTvType;
	@ViewInject(R.id.tv_news_type_1)
	public TextView mTvType1;
	/** 评论数 */
	@ViewInject(R.id.tv_comment_count)
	public TextView mTvCommentCount;
	@ViewInject(R.id.iv_news_cover)
	public ImageView mIvCover;
	@ViewInject(R.id.tv_time)
	public TextView mTvVideoTime;
	@ViewInject(R.id.ll_video_tag)
	public View mllVideoTag;
	@ViewInject(R.id.rl_news_cover)
	public View mRlCover;
	@ViewInject(R.id.iv_news_delete)
	public ImageButton mIbDelete;
	private Context mContext;

	public OneImageNewsItemView(Context context) {
		this(context, null);

	}

	public OneImageNewsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OneImageNewsItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		inflate(context, R.layout.list_item_one_image, this);
		// Injection must follow inflate, since the annotated ids live in the inflated layout.
		ViewUtils.inject(this, this);
	}

	/** 初始化视频数据内容 */
	public void initVideoView(String title, List<String> imgUrls,
			String newsType, String newsTime, int commentCount, long videotime) {
		mTvTitle.setText(title);

		// Only the first URL is loaded. The video tag and duration appear only when there is a
		// cover, and a null or empty list hides the whole cover area.
		if (imgUrls != null && imgUrls.size() > 0) {
			new ImageDownloadHelper(mContext, mIvCover, imgUrls.get(0),
					R.drawable.default_img).run();
			mllVideoTag.setVisibility(View.VISIBLE);
			mTvVideoTime.setText(dealTime(videotime));
		} else {
			mRlCover.setVisibility(View.GONE);
		}
		this.mTvNewsTime.setText(newsTime);
		// A zero or negative count hides the label with INVISIBLE, so its space in the row is
		// kept.
		if (commentCount > 0) {
			mTvCommentCount.setVisibility(View.VISIBLE);
			mTvCommentCount.setText(commentCount + "");
		} else {
			mTvCommentCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Formats seconds as [h:]mm:ss, with hours only when nonzero and never padded. For example, 65
	 * gives "01:05", and 3725 gives h=1, m=2, s=5, so "1:02:05".
	 */
	private String dealTime(long time) { // 秒数转化为时分秒
		int h = (int) ((time / 60) / 60);
		int m = (int) ((time / 60) % 60);
		int s = (int) (time % 60);
		String strTime = "";
		strTime += (h > 0) ? h + ":" : "";
		strTime += m > 9 ? m : "0" + m;
		strTime += ":";
		strTime += s > 9 ? s : "0" + s;
		return strTime;
	}

	/** 初始化数据内容 */
	public void initView(String title, List<String> imgUrls, String newsType,
			String newsTime, int commentCount) {
		mTvTitle.setText(title);
		// Same filling as initVideoView, but without the video tag or duration.
		if (imgUrls != null && imgUrls.size() > 0) {
			new ImageDownloadHelper(mContext, mIvCover, imgUrls.get(0),
					R.drawable.default_img).run();
		} else {
			mRlCover.setVisibility(View.GONE);
		}
		this.mTvNewsTime.setText(newsTime);
		if (commentCount > 0) {
			mTvCommentCount.setVisibility(View.VISIBLE);
			mTvCommentCount.setText(commentCount + "");
		} else {
			mTvCommentCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the row reflows when the delete button is hidden.
	 */
	public void setIsModify(boolean isModify) {
		if (isModify) {
			mIbDelete.setVisibility(View.VISIBLE);
		} else {
			mIbDelete.setVisibility(View.GONE);
		}
	}
}
