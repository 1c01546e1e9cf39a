package com.ralvomex.thinktank.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;

import org.robolectric.Robolectric;

/** Helpers of the own-lists tests: the app's start, list rows, side-menu entries. */
public abstract class MineTestCase extends AppTestCase {

	/** Starts the app as a launcher does and waits for the first channel's headlines. */
	protected MainActivity launch() {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		waitUntil(() -> list(main).getAdapter() != null && position(list(main), "n101") >= 0);
		return main;
	}

	/** The activity's lv_content as a plain ListView. */
	protected static ListView list(Activity activity) {
		View v = activity.findViewById(R.id.lv_content);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	protected static int count(Activity activity) {
		ListView lv = list(activity);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list position of the news row with this id (NewsSimpleInfo or a bean with newsId), or -1. */
	protected static int position(AdapterView<?> lv, String newsId) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof NewsSimpleInfo && newsId.equals(((NewsSimpleInfo) item).newsId)) {
				return i;
			}
		}
		return -1;
	}

	protected static String newsId(AdapterView<?> lv, int position) {
		return ((NewsSimpleInfo) lv.getItemAtPosition(position)).newsId;
	}

	/** Taps the row at the position as the user would. */
	protected static void tap(AdapterView<?> lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Taps a side-menu entry of the main screen and starts the screen it asks for. */
	protected static <T extends Activity> T menu(MainActivity main, int id, Class<T> type) {
		main.findViewById(id).performClick();
		return startNext(main, type);
	}

	/** The news id the next started activity of this class was given. */
	protected static String opened(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("news_id");
	}
}
