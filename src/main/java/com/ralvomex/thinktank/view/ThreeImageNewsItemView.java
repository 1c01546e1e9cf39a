/*
 * List row for a news item with one title and three thumbnails. The constructors inflate the
 * layout and let xUtils fill the annotated fields. initView pads the image list to three entries,
 * loads each thumbnail with a default_img placeholder, and sets the time and the comment count.
 * setIsModify shows or removes the delete button.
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

/**
 * 有一个标题和三个图片的新闻
 * 
 */
public class ThreeImageNewsItemView extends LinearLayout {
	@ViewInject(R.id.tv_news_title)
	public TextView mTvTitle; // 新闻标题
	@ViewInject(R.id.iv_news_delete)
	public ImageButton mIbDelete; // 新闻删除按钮
	@ViewInject(R.id.iv_news_cover1)
	public ImageView mIvCover1; // 缩略图
	@ViewInject(R.id.iv_news_cover2)
	public ImageView mIvCover2; // 缩略图
	@ViewInject(R.id.iv_news_cover3)
	public ImageView mIvCover3; // 缩略图
	@ViewInject(R.id.tv_news_type)
	public TextView mTvType; // 新闻类型
	@ViewInject(R.id.tv_news_type_1)
	public TextView mTvType1; // 新闻类型
	@ViewInject(R.id.tv_news_time)
	public TextView mTvNewsTime;
	@ViewInject(R.id.tv_comment_count)
	public TextView mTvCommentCount;
	private Context mContext;
	
	public ThreeImageNewsItemView(Context context) {
		this(context, null);
	}

	public ThreeImageNewsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThreeImageNewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.list_item_three_image, this);
		ViewUtils.inject(this, this);
	}
	
	public void initView(String title, List<String> images, String type, String createTime, int commentCount) {
		mTvTitle.setText(title);
		// Pads the caller's list in place, so it must be modifiable. For example, ["a"] becomes
		// ["a","",""], and the two empty strings are passed as URLs.
		while (images.size()<3) {
			images.add("");
		}
		new ImageDownloadHelper(mContext, mIvCover1, images.get(0), R.drawable.default_img).run();
		new ImageDownloadHelper(mContext, mIvCover2, images.get(1), R.drawable.default_img).run();
		new ImageDownloadHelper(mContext, mIvCover3, images.get(2), R.drawable.default_img).run();
		mTvNewsTime.setText(createTime);
		if(commentCount >0){
			mTvCommentCount.setVisibility(View.VISIBLE);
			// The int is concatenated to a String because setText(int) would treat it as a string
			// resource id.
			mTvCommentCount.setText(commentCount+"");
		} else {
			// INVISIBLE keeps the count's space in the layout, while the delete button below uses
			// GONE to remove its space.
			mTvCommentCount.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 是否可修改状态
	 * @param isModify
	 */
	public void setIsModify(boolean isModify) {
		if (isModify) {
			mIbDelete.setVisibility(View.VISIBLE);
		} else {
			mIbDelete.setVisibility(View.GONE);
		} 
		
	}
}
