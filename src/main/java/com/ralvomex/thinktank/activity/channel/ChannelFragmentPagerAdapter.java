/*
 * Feeds a ViewPager from a list of fragments that the caller can swap as a whole: setFragments
 * clears the old fragments out of the manager, takes the new list and makes the pager rebuild
 * every page.
 */
package com.ralvomex.thinktank.activity.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 首页频道页的适配器。MainActivity 编辑频道后会清空并重填传进来的同一个列表，所以这里另存一份
 * 旧页面，换页时先把它们从 FragmentManager 中移除，再让 ViewPager 重建全部页面。
 */
public class ChannelFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments;
	private ArrayList<Fragment> mOldFragments;

	public ChannelFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragmentManager = fm;
		mFragments = fragments;
		mOldFragments = new ArrayList<Fragment>(fragments);
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		// The pager tags its pages by position, so the old pages must go or they would be found
		// again under the new tabs.
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Fragment f : mOldFragments) {
			// FragmentPagerAdapter detaches pages that leave the screen instead of removing them,
			// so detached ones are removed as well; a fragment that was never shown is neither
			// added nor detached and is skipped.
			if (f.isAdded() || f.isDetached()) {
				ft.remove(f);
			}
		}
		ft.commit();
		// Runs the removals now, so the rebuild started below cannot find the old fragments under
		// their position tags.
		mFragmentManager.executePendingTransactions();
		mFragments = fragments;
		// Copied because the caller may clear and refill the same list, which would otherwise lose
		// the record of what to remove next time.
		mOldFragments = new ArrayList<Fragment>(fragments);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE for every object makes notifyDataSetChanged destroy and re-create all
		// pages.
		return POSITION_NONE;
	}
}
