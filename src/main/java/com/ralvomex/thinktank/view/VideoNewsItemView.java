/*
 * Row for a single video showing a cover thumbnail, a title and the play length. The constructors
 * inflate the layout and let xUtils fill the annotated fields. initView loads the cover, sets the
 * title and turns a length in seconds into text with dealTime.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 一行显示一个视频视图
 * 
 *
 */
public class VideoNewsItemView extends RelativeLayout {
	@ViewInject(R.id.iv_cover)
	public ImageView mIvCover; // 缩略图
	@ViewInject(R.id.tv_title)
	public TextView mTvTitle; // 标题
	@ViewInject(R.id.tv_time)
	public TextView mTvTime; // 播放时长
	@ViewInject(R.id.ib_play)
	public ImageButton mIbPlay; // 播放按钮
	private Context mContext;

	public VideoNewsItemView(Context context) {
		this(context, null);
	}

	public VideoNewsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoNewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.list_item_video, this);
		ViewUtils.inject(this, this);
	}

	public void initView(String coverUrl, String title, long time) {
		new ImageDownloadHelper(mContext, mIvCover, coverUrl,
				R.drawable.default_img).run();
		mTvTitle.setText(title);
		mTvTime.setText(dealTime(time));
	}
	
	/** 
	 * 调整时间
	   */
	private String dealTime(long time) {
		// Splits a count of seconds into parts; 3725 gives hour 1, min 2, sec 5.
		int hour = (int) (time/60/60);
		int min = (int) (time/60%60);
		int sec = (int) (time%60);
		// Minutes and seconds are padded to two digits and the hour is shown only when positive
		// and never padded. So 3725 gives "1:02:05" and 125 gives "02:05".
		return new StringBuilder().append(hour > 0 ? hour + ":" : "").append(min >9? min : ("0" + min)).append(":").append(sec >9? sec :("0"+sec)).toString();
	}
}
