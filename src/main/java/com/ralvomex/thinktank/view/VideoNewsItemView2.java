/*
 * Row showing two videos, each with a cover, a title and a play length. The constructors inflate
 * the layout and let xUtils fill the annotated fields. initView always fills the first slot. It
 * shows the second slot only when coverUrl2 is not null and otherwise hides it, for a trailing odd
 * video. dealTime formats each length.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 一行显示两个视频视图
 * 
 * 
 */
public class VideoNewsItemView2 extends RelativeLayout {
	@ViewInject(R.id.iv_cover1)
	public ImageView mIvCover1; // 缩略图
	@ViewInject(R.id.tv_title1)
	public TextView mTvTitle1; // 标题
	@ViewInject(R.id.tv_time1)
	public TextView mTvTime1; // 播放时长
	@ViewInject(R.id.ib_play1)
	public ImageButton mIbPlay1; // 播放按钮
	@ViewInject(R.id.iv_cover2)
	public ImageView mIvCover2; // 缩略图
	@ViewInject(R.id.tv_title2)
	public TextView mTvTitle2; // 标题
	@ViewInject(R.id.tv_time2)
	public TextView mTvTime2; // 播放时长
	@ViewInject(R.id.ib_play2)
	public ImageButton mIbPlay2; // 播放按钮
	@ViewInject(R.id.layout_video2)
	public View mLayoutVideo2; // 第2条视频
	private Context mContext;

	public VideoNewsItemView2(Context context) {
		this(context, null);
	}

	public VideoNewsItemView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoNewsItemView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.list_item_video2, this);
		ViewUtils.inject(this, this);
	}

	public void initView(String coverUrl1, String title1, long time1,
			String coverUrl2, String title2, long time2) {
		new ImageDownloadHelper(mContext, mIvCover1, coverUrl1,
				R.drawable.default_img).run();
		mTvTitle1.setText(title1);
		mTvTime1.setText(dealTime(time1));
		
		// Only coverUrl2 decides this; title2 and time2 are ignored when it is null. INVISIBLE,
		// unlike GONE, keeps the second slot's space in the layout.
		if (coverUrl2 == null) { // 只有一条视频
			mLayoutVideo2.setVisibility(View.INVISIBLE);
		} else { // 两条视频
			mLayoutVideo2.setVisibility(View.VISIBLE);
			// When the slot was hidden on an earlier call, its views kept their old contents,
			// which are overwritten here.
			new ImageDownloadHelper(mContext, mIvCover2, coverUrl2,
					R.drawable.default_img).run();
			mTvTitle2.setText(title2);
			mTvTime2.setText(dealTime(time2));
		}
	}

	/**
	 * 将秒数格式化为 [时:]分:秒
	 */
	private String dealTime(long time) {
		// Same formatting as the single-video row: 59 gives "00:59" and 3600 gives "1:00:00".
		int hour = (int) (time/60/60);
		int min = (int) (time/60%60);
		int sec = (int) (time%60);
		return new StringBuilder().append(hour > 0 ? hour + ":" : "").append(min >9? min : ("0" + min)).append(":").append(sec >9? sec :("0"+sec)).toString();
	}
}
