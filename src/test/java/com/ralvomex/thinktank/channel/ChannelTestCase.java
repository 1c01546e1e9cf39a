/*
 * Helpers shared by the channel tests, which read the running app through its views rather than
 * its internals. launch() starts the app, keeps the main screen's controller in mainController and
 * waits until the first page has news. The other helpers find the tab strip, the pager and each
 * page's pull-to-refresh list on that screen. rows() turns a list into titles, with "banner" for
 * rows that carry no NewsSimpleInfo, and row(), tap() and pull() then work by those titles and
 * indexes.
 */
package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.ChannelFragmentPagerAdapter;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's start and its main screen, read as the user sees them. */
abstract class ChannelTestCase extends AppTestCase {

	/**
	 * getDeclaredField sees only fields declared on type itself, so the class that declares the
	 * field must be passed, not a subclass; the caller still passes the instance to get().
	 */
	static Field field(Class<?> type, Object o, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The intent of the next activity the given one starts, once it starts one. */
	static Intent next(final Activity from) {
		// A one-element array lets the lambda store the intent it found, since a lambda may
		// capture only effectively final locals; getNextStartedActivity also takes the intent off
		// the shadow's queue, so a later call sees only newer starts.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The main screen the last launch() opened. */
	static ActivityController<MainActivity> mainController;

	/** Starts the app as a launcher does and returns the main screen once its first list shows news. */
	static MainActivity launch() {
		mainController = launchApp();
		final MainActivity main = mainController.get();
		// With no tabs there is no first page to wait on, so the wait is skipped; otherwise more
		// than two rows, such as the banner plus two titles, is taken as news having arrived.
		if (tabs(main).size() > 0) {
			waitUntil(() -> rows(list(main, 0)).size() > 2);
		}
		return main;
	}

	static List<String> tabs(MainActivity main) {
		return texts(main.findViewById(R.id.ll_radiogroup_content));
	}

	static View tab(MainActivity main, int i) {
		return ((LinearLayout) main.findViewById(R.id.ll_radiogroup_content)).getChildAt(i);
	}

	static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.vp_fragment_content);
	}

	/** The list of the channel page at this index. */
	static PullToRefreshListView list(MainActivity main, int page) {
		ChannelFragmentPagerAdapter a = (ChannelFragmentPagerAdapter) pager(main).getAdapter();
		// Relies on the fragment that getItem returns already having its view, so the page must
		// have been created by the pager before this is called.
		return (PullToRefreshListView) a.getItem(page).getView().findViewById(R.id.lv_content);
	}

	/** Each row of the list: "banner" for the banner row, else the title of the news behind it. */
	static List<String> rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Positions run from after the header views to before the footer views, so the pull
		// headers and footers are not counted; for example 2 headers, 1 footer and a count of 8
		// read positions 2 to 6, five rows, and a list with no adapter yet gives an empty result.
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			NewsSimpleInfo info = (NewsSimpleInfo) lv.getItemAtPosition(i);
			// An item that is not a news entry reads as null here, and that is what marks the
			// banner row.
			rows.add(info == null ? "banner" : info.title);
		}
		return rows;
	}

	/** The row with this title as drawn (its list position after the pull headers). */
	static View row(PullToRefreshListView ptr, String title) {
		// The index is into rows(), which skips the headers, so the header count is added back to
		// reach the adapter position; the view is built fresh, with no recycled view.
		int i = rows(ptr).indexOf(title);
		assertTrue(title + " not in " + rows(ptr), i >= 0);
		ListView lv = ptr.getRefreshableView();
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Taps the row at this index of rows() with a finger. */
	static void tap(PullToRefreshListView ptr, int row) {
		// Turns a rows() index into a ListView position by adding the header count, so row 0 with
		// 2 headers is touched at position 2.
		touch(ptr.getRefreshableView(), row + ptr.getRefreshableView().getHeaderViewsCount());
	}

	static void tap(PullToRefreshListView ptr, String title) {
		// Checking first makes a missing title fail with the current rows in the message, instead
		// of tapping index -1.
		assertTrue(title + " not in " + rows(ptr), rows(ptr).contains(title));
		tap(ptr, rows(ptr).indexOf(title));
	}

	/** What the list's pull from the top (down) or from the end (up) does once released. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView ptr, boolean down) throws Exception {
		// The listener is read from the library's private mOnRefreshListener2 field and called
		// directly, so the refresh runs as on release without any drag gesture; down picks the top
		// pull, otherwise the end pull.
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) field(
				PullToRefreshBase.class, ptr, "mOnRefreshListener2").get(ptr);
		if (down) {
			l.onPullDownToRefresh(ptr);
		} else {
			l.onPullUpToRefresh(ptr);
		}
	}

	static int color(View row) {
		// The colour the row's title is drawn in right now, for comparison with a resource colour
		// from color(Activity, int).
		return ((TextView) row.findViewById(R.id.tv_news_title)).getCurrentTextColor();
	}

	static int color(Activity a, int id) {
		// The value of a colour resource, for comparison with what color(View) reads from a row.
		return a.getResources().getColor(id);
	}
}
