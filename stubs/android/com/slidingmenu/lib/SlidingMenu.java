// Working replacement for SlidingMenu (com.slidingmenu.lib.SlidingMenu, jfeinstein10): a FrameLayout that takes
// over the activity's content and holds the menu layout behind it. No sliding or animation: showMenu shows the
// menu full width in place of the content, showContent hides it again; the listeners fire on each change.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent;
	private View mMenu;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Ignored; in the library the mode sets the menu's side.
	 */
	public void setMode(int mode) {
	}

	/**
	 * Ignored; no swipe opens the menu here, unlike the library.
	 */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * Ignored; the library fades the menu by this degree.
	 */
	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content view into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored; the library's SLIDING_WINDOW would take over the whole window
		// instead.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		if (mContent != null) {
			parent.removeView(mContent);
			addView(mContent);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		addView(mMenu, 0);
	}

	public void showMenu() {
		show(true);
	}

	public void showContent() {
		show(false);
	}

	public void showContent(boolean animate) {
		show(false);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** There is never a secondary (right) menu. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	private void show(boolean menu) {
		if (menu == mMenuShowing) {
			return;
		}
		mMenuShowing = menu;
		if (mMenu != null) {
			mMenu.setVisibility(menu ? VISIBLE : INVISIBLE);
		}
		if (mContent != null) {
			mContent.setVisibility(menu ? INVISIBLE : VISIBLE);
		}
		if (menu && mOpenedListener != null) {
			mOpenedListener.onOpened();
		} else if (!menu && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}
}
