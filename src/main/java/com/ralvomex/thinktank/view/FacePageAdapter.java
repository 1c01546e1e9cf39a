/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the pager
 * when the page is shown, and the same instance is removed when the pager drops it.
 */
package com.ralvomex.thinktank.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages of the face panel: one face grid a page, in the order given.
 */
public class FacePageAdapter extends PagerAdapter {
	private List<View> mViews;

	public FacePageAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		return mViews.get(position);
	}
}
