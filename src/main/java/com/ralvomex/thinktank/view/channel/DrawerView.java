/*
 * Builds a left-edge sliding menu over the activity's content and places the given fragment inside
 * the menu layout. The constructor only stores the activity and fragment, so nothing is shown
 * until initSlidingMenu is called.
 */
package com.ralvomex.thinktank.view.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ralvomex.thinktank.R;
import com.slidingmenu.lib.SlidingMenu;

public class DrawerView {

	private final FragmentActivity mActivity;
	private final Fragment mFragment;
	
	/**
	 * Null until initSlidingMenu runs, which creates a new menu on each call.
	 */
	SlidingMenu slidingMenu;
	
	public DrawerView(FragmentActivity activity,Fragment fragment) {
		this.mActivity = activity;
		this.mFragment = fragment;
	}

	/**
	 * 初始化侧滑菜单
	 */
	public SlidingMenu initSlidingMenu(){
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(mActivity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Opening by swipe only starts from the screen margin.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);

		slidingMenu.setMenu(R.layout.left_drawer_view);

		// This comes after setMenu so that the ll_left_root container can come from the menu
		// layout. The commit is scheduled rather than run at once.
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ll_left_root, mFragment);
		ft.commit();
		
		// Both listeners are empty, so opening or closing the menu triggers nothing here.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
			}
		});
		return slidingMenu;
	}
}
