/*
 * Draws one small circle per page of a bound ViewPager. The current page's circle is filled and
 * the others are outlined. setViewPager makes this view the pager's page-change listener, so a
 * page selection updates mCurrentPage and redraws. Every callback is then passed on to the
 * listener given by setOnPageChangeListener. Measuring and drawing both read the page count from
 * the pager's adapter each time, so notifyDataSetChanged only has to ask for a new layout and a
 * redraw after the count changes.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码：每页一个小圆，当前页实心。它把自己设为 ViewPager 的翻页监听，再把翻页转给
 * setOnPageChangeListener 给的监听。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Radius of 3 dp in pixels; at density 2 it is 6 px, which gives a 2 px outline and 24 px
	 * between circle centres.
	 */
	private final float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.DKGRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintStroke.setColor(Color.GRAY);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// ViewPager keeps a single listener here, so this replaces any listener already set on the
		// pager; other code hears page changes only through setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// A new pager may have a different page count, so the width is measured again, not only
		// redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Set directly as well as on the pager, so the filled circle matches item right after this
		// call.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// This is the only callback that changes what is drawn; scroll offsets are passed on but
		// never shown.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no pager or no adapter yet the count is 0, so the width is just the padding while
		// the height stays one row of circles.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Each circle takes a slot four radii wide: 5 pages at a 6 px radius need 120 px plus
		// padding, and resolveSize then fits this to the parent's limits.
		int width = (int) (count * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// 圆心间距为 4 倍半径，整排居中
		float step = mRadius * 4;
		// Centre of the first circle: with width 200, 5 pages and step 24 it is (200 - 120) / 2 +
		// 12 = 52, so the centres fall at 52, 76, 100, 124 and 148.
		float left = (getWidth() - count * step) / 2 + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}
}
