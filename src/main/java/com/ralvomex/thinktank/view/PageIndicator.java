package com.ralvomex.thinktank.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total
 * views number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 *            初始位置
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * 支持系统 PagerAdapter 在运行时改变视图总量的功能.
	 * </p>
	 */
	public void notifyDataSetChanged();

	/**
	 * 在指定项目上设置当前页面.
	 * 
	 * @param item
	 *            Item index
	 */
	public void setCurrentItem(int item);

	/**
	 * InputFaceView tracks its current emoji page through this listener rather than registering
	 * one on the pager directly.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
