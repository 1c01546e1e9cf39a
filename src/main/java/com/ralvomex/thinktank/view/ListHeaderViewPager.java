/*
 * Banner header for a list: a ViewPager of images built from BannerInfo entries, a title, an
 * "n/total" counter, and a Handler that advances the page every 3000 ms. setBannerInfos rebuilds
 * the images and the adapter and starts the timer. Page changes from the timer or from swipes land
 * in onPageSelected, which updates selectIndex, the title and the counter and restarts the delay.
 * Dragging and detaching stop the timer, and attaching restarts it. Tapping a banner opens a
 * detail activity chosen by the banner's layout.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.SpecialDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.BannerInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/** 列表头视图 */
public class ListHeaderViewPager extends RelativeLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/** 图片集合 */
	private List<ImageView> mImageViews;
	@ViewInject(R.id.vp_list_header)
	private ViewPager mVpImage;
	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.tv_count)
	private TextView mTvCount;
	private List<BannerInfo> mBannerInfos;
	private Context mContext;
	/**
	 * Index of the banner on screen. The timer advances it, and onPageSelected overwrites it with
	 * the pager's real position.
	 */
	private int selectIndex = 0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick moves to the next banner and wraps: with 3 banners, index 2 becomes 3 and
			// then 0. setCurrentItem fires onPageSelected, and the tick clears any queued message
			// before rescheduling, so at most one stays pending.
			selectIndex++;
			if (selectIndex >= mBannerInfos.size()) {
				selectIndex = 0;
			}
			if (mVpImage.getCurrentItem() != selectIndex) {
				mVpImage.setCurrentItem(selectIndex);
			}
			this.removeMessages(0);
			this.sendEmptyMessageDelayed(0, 3000);
		}
	};
	
	
	public ListHeaderViewPager(Context context) {
		this(context, null);
	}

	public ListHeaderViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListHeaderViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		inflate(context, R.layout.list_header_viewpager, this);
		ViewUtils.inject(this, this);
	}

	/**
	 * Serves the prebuilt mImageViews. instantiateItem adds the stored view at that position and
	 * returns it as the page key, isViewFromObject matches keys by identity, and destroyItem
	 * removes the view by position.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews != null ? mImageViews.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = new ImageView(mContext);
			((ViewPager) container).addView(mImageViews.get(position));
			return mImageViews.get(position);
		}
	}

	/**
	 * The list must hold at least one banner, since initView reads its first entry.
	 */
	public void setBannerInfos(List<BannerInfo> bannerInfos) {
		this.mBannerInfos = bannerInfos;
		// The new adapter starts at the first page.
		selectIndex = 0;
		initView();
	}

	/**
	 * Images are rebuilt before the adapter is set, because getCount reads mImageViews. The title
	 * and counter are filled here for the first banner, for example "1/4" with four banners.
	 */
	private void initView() {
		initImageView();
		mVpImage.setAdapter(new MyPagerAdapter());
		mVpImage.setOnPageChangeListener(this);
		mTvTitle.setText(mBannerInfos.get(selectIndex).title);
		mTvCount.setText(selectIndex + 1 + "/" + mBannerInfos.size());
		// The timer starts only with more than one banner; a single banner stays still.
		if (mBannerInfos.size() > 1) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/** 初始化图片 */
	private void initImageView() {
		// The same list object is reused and cleared, so the previous views are dropped before new
		// ones are made. Each new view shows default_img until its download runs, is stretched
		// with FIT_XY, and uses this view as its click listener.
		if (mImageViews == null) {
			mImageViews = new ArrayList<ImageView>();
		} else {
			mImageViews.clear();
		}
		if (this.mBannerInfos != null && mBannerInfos.size() > 0) {
			for (int i = 0; i < mBannerInfos.size(); i++) {
				BannerInfo bannerInfo = mBannerInfos.get(i);
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(R.drawable.default_img);
				new ImageDownloadHelper(mContext, iv, bannerInfo.imageUrl,
						R.drawable.default_img).run();
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(this);
				mImageViews.add(iv);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-advance stops while detached and starts again when the view is shown again.
		if (mBannerInfos != null && mBannerInfos.size() > 1) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending ticks are dropped so the handler does not page a detached pager.
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// State 1 is dragging: auto-advance stops while the user swipes, and onPageSelected
		// restarts it, or the return to idle (state 0) when the drag ends on the same page.
		case ViewPager.SCROLL_STATE_IDLE:
			if (mBannerInfos.size() > 1 && !mHandler.hasMessages(0)) {
				mHandler.sendEmptyMessageDelayed(0, 3000);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			mHandler.removeMessages(0);
			break;
		case ViewPager.SCROLL_STATE_SETTLING:

			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Any page change, automatic or manual, pushes the next tick a full 3000 ms away.
		if (mBannerInfos.size() > 1) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
		this.selectIndex = position;
		mTvTitle.setText(mBannerInfos.get(selectIndex).title);
		mTvCount.setText(selectIndex + 1 + "/" + mBannerInfos.size());
	}

	@Override
	public void onClick(View v) {
		// The banner comes from the pager's current item, not from the view that was clicked.
		BannerInfo info = mBannerInfos.get(mVpImage.getCurrentItem());
		// Layouts not listed below fall back to the news detail screen. Every target receives the
		// banner's newsId as the "news_id" extra.
		Intent news_intent = new Intent(mContext, NewsDetailActivity.class);
		switch (info.layout) {
		case NewsSimpleInfo.TYPE_VIDEO:
			news_intent = new Intent(mContext, VideoDetailActivity.class);
			break;
		case NewsSimpleInfo.TYPE_SPECIAL:
			news_intent = new Intent(mContext, SpecialDetailActivity.class);
			break;
		case NewsSimpleInfo.TYPE_ADVERTISEMENT:
		case NewsSimpleInfo.TYPE_AD_IMAGE:
			news_intent = new Intent(mContext, AdverDetailActivity.class);
			break;
		}
		news_intent.putExtra("news_id", info.newsId);
		mContext.startActivity(news_intent);
	}

}
