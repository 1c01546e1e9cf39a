/*
 * Shared helpers of the tests of the user's own lists. They start the main screen, read list rows
 * while skipping header and footer rows, imitate a pull from the list's end by calling the refresh
 * listener directly, and follow the intents started from taps and side-menu entries. Positions
 * handed to tap() and newsId() are adapter positions, so they include header rows.
 */
package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Helpers of the own-lists tests: the app's start, list rows, side-menu entries. */
public abstract class MineTestCase extends AppTestCase {

	/** Starts the app as a launcher does and waits for the first channel's headlines. */
	protected MainActivity launch() {
		final MainActivity main = launchApp().get();
		// The row n101 has to show before the launch counts as done, so tests can tap channel rows
		// at once.
		waitUntil(() -> list(main).getAdapter() != null && position(list(main), "n101") >= 0);
		return main;
	}

	/** The main screen as the splash opens it (no channels stored yet). */
	protected static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Does what the user's pull from the list's end does: the refresh listener runs while the list shows refreshing. */
	@SuppressWarnings("unchecked")
	protected static void pullUp(Activity activity) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_content);
		// Fails the test if the list currently offers no pull from its end.
		assertTrue("pull from end not offered", ptr.getMode().showFooterLoadingLayout());
		// The refresh listener is private to the library class, so it is read by reflection.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		// The list is put into its refreshing state first, as a real pull does, then the listener
		// is called directly.
		ptr.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity's lv_content as a plain ListView. */
	protected static ListView list(Activity activity) {
		View v = activity.findViewById(R.id.lv_content);
		// The pull-to-refresh view wraps the real ListView, and that inner list holds the adapter
		// and headers.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	protected static int count(Activity activity) {
		ListView lv = list(activity);
		// The adapter count includes header and footer rows; with 1 header, 15 news and 1 footer
		// it reports 17, and this returns 15.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list position of the news row with this id, or -1. */
	protected static int position(AdapterView<?> lv, String newsId) {
		// The adapter is checked on each pass, so a list with no adapter yields -1; rows that are
		// not news, such as headers, are skipped.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof NewsSimpleInfo && newsId.equals(((NewsSimpleInfo) item).newsId)) {
				return i;
			}
		}
		return -1;
	}

	protected static String newsId(AdapterView<?> lv, int position) {
		// Throws ClassCastException if the row at that position is not a news row.
		return ((NewsSimpleInfo) lv.getItemAtPosition(position)).newsId;
	}

	/** Taps the row at the position as the user would. */
	protected static void tap(AdapterView<?> lv, int position) {
		touch((AbsListView) lv, position);
	}

	/** Taps the news row at the position and checks the detail screen it opens: video for layout 3, else news. */
	protected static void tapOpens(Activity activity, int position) {
		ListView lv = list(activity);
		NewsSimpleInfo info = (NewsSimpleInfo) lv.getItemAtPosition(position);
		tap(lv, position);
		// The news id the detail screen received must be the tapped row's, whichever of the two
		// screens the layout chose.
		assertEquals(info.newsId, opened(activity, info.layout == NewsSimpleInfo.TYPE_VIDEO ? VideoDetailActivity.class : NewsDetailActivity.class));
	}

	/** Taps a side-menu entry of the main screen and starts the screen it asks for. */
	protected static <T extends Activity> T menu(MainActivity main, int id, Class<T> type) {
		main.findViewById(id).performClick();
		return startNext(main, type);
	}

	/** The news id the next started activity of this class was given. */
	protected static String opened(Activity from, Class<?> type) {
		// Reading the next started intent removes it, so each start can be checked once; if
		// nothing started the component lookup throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("news_id");
	}
}
