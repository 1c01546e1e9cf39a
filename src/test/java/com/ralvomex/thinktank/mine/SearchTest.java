/*
 * Exercises the search screen as the main screen opens it: keyword search over headlines and over
 * topics, loading more rows by pulling up, narrowing by chosen tags, the hot-keyword grid and the
 * header layout. open waits until both the five hot keywords and TApplication.mTagList are in,
 * since the tests tap the grid and the tag panel right away. shows settles pending work, then
 * checks the total the screen reports against the rows it lists. cell finds a grid item by its
 * text.
 */
package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.search.SearchActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

public class SearchTest extends MineTestCase {

	/** The search screen as the main screen opens it, once the hot keywords and the tag tree are in. */
	private static SearchActivity open() {
		MainActivity main = main();
		main.findViewById(R.id.tv_search).performClick();
		final SearchActivity search = startNext(main, SearchActivity.class);
		waitUntil(() -> hot(search).getAdapter().getCount() == 5 && TApplication.mTagList != null);
		return search;
	}

	private static GridView hot(SearchActivity search) {
		return (GridView) search.findViewById(R.id.gv_hot_search);
	}

	private static void search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.et_search)).setText(word);
		search.findViewById(R.id.tv_search).performClick();
	}

	private static void shows(final SearchActivity search, final int total, final int rows) throws Exception {
		settle();
		// The remind line gives the server's total, while count gives the rows loaded so far: a
		// search for 国内 reports 18 but lists 15 until a pull-up brings in the other 3.
		assertEquals("共搜索到" + total + "条结果", text(search.getWindow().getDecorView(), R.id.tv_remind));
		assertEquals(rows, count(search));
	}

	/** The text_item of the grid's cell with this text. */
	private static View cell(SearchActivity search, int grid, String text) {
		GridView g = (GridView) search.findViewById(grid);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Each cell is built anew through the adapter with no view to reuse, so the view
			// returned is not the one on screen.
			View item = g.getAdapter().getView(i, null, g).findViewById(R.id.text_item);
			if (text.equals(((TextView) item).getText().toString())) {
				return item;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static int visibility(SearchActivity search, int id) {
		return search.findViewById(id).getVisibility();
	}

	@Test
	public void searchesHeadlinesAndTopicsPagesFiltersByTagsAndOpens() throws Exception {
		SearchActivity s = open();
		search(s, "国内");
		shows(s, 18, 15);
		assertEquals(View.VISIBLE, visibility(s, R.id.tag_view));
		pullUp(s);
		shows(s, 18, 18);
		// List positions count header views, so the header count plus 17 is the 18th and last
		// loaded row.
		tapOpens(s, list(s).getHeaderViewsCount() + 17);

		// tags of one group: choose two, remove one, apply
		((LinearLayout) s.findViewById(R.id.tag_layout)).getChildAt(0).findViewById(R.id.text_item).performClick();
		assertEquals(View.VISIBLE, visibility(s, R.id.layout_tag_item));
		cell(s, R.id.tag_item, "金融").performClick();
		cell(s, R.id.tag_item, "科技").performClick();
		// Chosen tags collect in search_tag_list, and tapping one there removes it, leaving 金融
		// alone.
		assertEquals(2, ((GridView) s.findViewById(R.id.search_tag_list)).getAdapter().getCount());
		cell(s, R.id.search_tag_list, "科技").performClick();
		assertEquals(1, ((GridView) s.findViewById(R.id.search_tag_list)).getAdapter().getCount());
		s.findViewById(R.id.btn_ok).performClick();
		// Applying 金融 narrows the 18 results to 8, all on one page.
		shows(s, 8, 8);
		s.findViewById(R.id.btn_reset).performClick();
		assertEquals(0, ((GridView) s.findViewById(R.id.search_tag_list)).getAdapter().getCount());
		s.findViewById(R.id.btn_ok).performClick();
		// With no tag chosen, applying gives back the unfiltered 18, with a first page of 15.
		shows(s, 18, 15);

		s.findViewById(R.id.tv_search_topic).performClick();
		// The tag filter belongs to headline search only, so topic mode hides it and keeps it
		// hidden after a search.
		assertEquals(View.GONE, visibility(s, R.id.tag_view));
		search(s, "芯片");
		shows(s, 1, 1);
		assertEquals("sp2", ((NewsSimpleInfo) list(s).getItemAtPosition(list(s).getHeaderViewsCount())).newsId);
		assertEquals(View.GONE, visibility(s, R.id.tag_view));
	}

	/** Text is measured with real fonts here. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headerTabsStayClearOfTheBackLabelOnA320dpScreen() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View tabs = (View) s.findViewById(R.id.tv_search_news).getParent();
		// The back label's right edge may not reach past the left edge of the row that holds the
		// tabs.
		assertTrue(s.findViewById(R.id.tv_back).getRight() <= tabs.getLeft());
	}

	@Test
	public void hotKeywordsSearchTheirWordAreKeptAndAnEmptyWordSearchesNothing() throws Exception {
		SearchActivity s = open();
		// Hot keywords are kept as one preference, joined by semicolons in grid order.
		assertEquals("降准;人工智能;新能源汽车;美联储;芯片", Utils.getStringPreference("search_key_word", ""));
		search(s, "国内");
		shows(s, 18, 15);
		GridView grid = hot(s);
		tap(grid, 4);
		// Tapping a hot keyword fills the field and searches at once; 芯片 gives 2 rows.
		assertEquals("芯片", ((EditText) s.findViewById(R.id.et_search)).getText().toString());
		shows(s, 2, 2);
		// paging and the tag filter go on with the tapped word
		pullUp(s);
		settle();
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.lv_content);
		// With both results already listed, the pull-up ends its refresh without adding rows.
		assertFalse(ptr.isRefreshing());
		assertEquals(2, count(s));
		// Applying the empty tag filter searches the tapped word again rather than the earlier 国内,
		// hence 2 results and not 18.
		s.findViewById(R.id.btn_ok).performClick();
		shows(s, 2, 2);

		s.findViewById(R.id.ib_cancel).performClick();
		assertEquals(0, count(s));
		// Cancel clears the rows and turns pulling off, so no further page can be requested.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
		s.findViewById(R.id.tv_search).performClick();
		settle();
		assertEquals(0, count(s));

		// the hot keywords are shown at once on the next opening, even with the server gone
		server.stop();
		MainActivity main = main();
		main.findViewById(R.id.tv_search).performClick();
		// The count is read right after startNext, with no wait and with the server stopped, so
		// the grid must come from the kept preference.
		assertEquals(5, hot(startNext(main, SearchActivity.class)).getAdapter().getCount());
	}
}
