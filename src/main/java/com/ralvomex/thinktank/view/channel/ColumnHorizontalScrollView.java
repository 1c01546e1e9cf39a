/*
 * Channel tab strip that scrolls sideways and shows a shade at each end where tabs are still
 * hidden. setParam hands over the tab row and both shades; until it is called, layout and
 * scrolling leave the shades alone. The shades are checked again after every layout and every
 * scroll change.
 */
package com.ralvomex.thinktank.view.channel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 频道栏：横向滚动的频道标签，左右两端的阴影表示那一侧还有标签。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mShadeLeft;
	private ImageView mShadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * content is the tab row inside this view; the shades are shown or hidden as it scrolls. The
	 * more button and the column bar stay where the layout puts them.
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, ImageView more, RelativeLayout column) {
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showShade();
	}

	/** 左边还有标签时显示左阴影，右边还有标签时显示右阴影 */
	private void showShade() {
		if (mContent == null) {
			return;
		}
		// The scroll offset at which the right end of the content comes into view. When the
		// content is narrower than the view this value is negative, so both shades stay hidden at
		// scroll 0.
		int maxScroll = mContent.getWidth() - getWidth();
		mShadeLeft.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		mShadeRight.setVisibility(getScrollX() < maxScroll ? View.VISIBLE : View.INVISIBLE);
	}
}
