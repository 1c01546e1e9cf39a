/*
 * Robolectric tests of the user's own lists reached from the side menu: browsing history,
 * favourites, guessed news and own comments. Each test fills the list through the test server or
 * by opening news, then checks the row order, paging by pulling from the end, opening details from
 * rows and, where offered, the edit mode that deletes rows. The MineTestCase helpers account for
 * header rows, so every position used is an adapter position.
 */
package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.ShareActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.mine.BrowsingHistoryActivity;
import com.ralvomex.thinktank.activity.mine.MyCommentActivity;
import com.ralvomex.thinktank.activity.mine.MyFavoriteActivity;
import com.ralvomex.thinktank.activity.mine.MyGuessActivity;
import com.ralvomex.thinktank.bean.CommentNewsInfo;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.users.ChangeFavouriteRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyListsTest extends MineTestCase {

	@Test
	public void historyListsOpenedNewsNewestFirstOpensEditsAndClears() {
		MainActivity main = launch();
		ListView channel = list(main);
		tap(channel, position(channel, "n201"));
		// Letting a second pass between the two taps gives the visits different times, so the
		// history order below is fixed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(channel, position(channel, "v401"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		final BrowsingHistoryActivity history = menu(main, R.id.tv_lm_history, BrowsingHistoryActivity.class);
		final ListView lv = list(history);
		// Only the two opened news are in the history, the video last opened on top.
		assertEquals(2, count(history));
		assertEquals("v401", newsId(lv, 0));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("视频：三分钟看懂降准"));

		// opening a row counts as a fresh visit: it moves to the top
		tap(lv, 1);
		assertEquals("n201", opened(history, NewsDetailActivity.class));
		waitUntil(() -> "n201".equals(newsId(lv, 0)));
		// After the move, row 1 is the video again, so tapping it brings it back to the top.
		tap(lv, 1);
		assertEquals("v401", opened(history, VideoDetailActivity.class));
		waitUntil(() -> "v401".equals(newsId(lv, 0)));

		TextView right = (TextView) history.findViewById(R.id.right_btn);
		// The right button switches to edit mode, shows "完成" and brings up the clear button.
		right.performClick();
		assertEquals("完成", right.getText().toString());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_clear).getVisibility());
		// getView builds a fresh row for position 0, and its delete button removes that row's
		// news.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_news_delete).performClick();
		waitUntil(() -> count(history) == 1);
		assertEquals("n201", newsId(lv, 0));

		history.findViewById(R.id.tv_clear).performClick();
		waitUntil(() -> count(history) == 0);
		// Once empty, the right button shows no text and the empty view replaces the clear button.
		assertEquals("", right.getText().toString());
		assertEquals(View.GONE, history.findViewById(R.id.tv_clear).getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_empty).getVisibility());
	}

	@Test
	public void favouritesPageOpenAndRemoveInEditMode() throws Exception {
		login("13800138000", "123456");
		final String userId = server.user("13800138000").getString("userid");
		final String[] ids = {"n101", "n102", "n201", "n202", "n203", "n204", "n301", "n302", "n303", "n304",
				"v401", "v402", "v403", "v404", "n501", "n502"};
		for (String id : ids) {
			// Sending the requests directly with reqOpt 1 makes all 16 ids favourites on the
			// server, as the wait below confirms.
			ChangeFavouriteRequest request = new ChangeFavouriteRequest(null);
			request.reqUserId = userId;
			request.reqNewsId = id;
			request.reqOpt = 1;
			RequestManager.getInstance().sendRequest(request);
		}
		waitUntil(() -> server.favourites(userId).size() == ids.length);

		final MyFavoriteActivity fav = menu(main(), R.id.rl_favourite, MyFavoriteActivity.class);
		// The first page holds 15 rows, and one pull brings the 16th.
		waitUntil(() -> count(fav) == 15);
		pullUp(fav);
		waitUntil(() -> count(fav) == 16);
		// The rows follow the server's order of favourites.
		assertEquals(server.favourites(userId), rowIds(fav));
		pullUp(fav);
		// A third page is empty, so the pull ends in the no-more toast and the count stays 16.
		waitUntil(() -> "没有更多了".equals(lastToast()));
		assertEquals(16, count(fav));

		ListView lv = list(fav);
		// Position includes header rows, the same position getView takes below.
		int video = position(lv, "v401");
		tap(lv, video);
		assertEquals("v401", opened(fav, VideoDetailActivity.class));
		tap(lv, position(lv, "n101"));
		assertEquals("n101", opened(fav, NewsDetailActivity.class));

		TextView right = (TextView) fav.findViewById(R.id.right_btn);
		right.performClick();
		// Here edit mode shows "取消", unlike the history screen's "完成".
		assertEquals("取消", right.getText().toString());
		lv.getAdapter().getView(video, null, lv).findViewById(R.id.iv_news_delete).performClick();
		// Deleting the video removes it both from the list and from the server's favourites.
		waitUntil(() -> count(fav) == 15);
		assertEquals(-1, position(lv, "v401"));
		assertFalse(server.favourites(userId).contains("v401"));
	}

	@Test
	public void guessListPagesAndOpens() throws Exception {
		login("13800138000", "123456");
		final MyGuessActivity guess = menu(main(), R.id.tv_lm_guess, MyGuessActivity.class);
		// Page 2 must be appended after the 15 rows of page 1 without reordering them.
		waitUntil(() -> count(guess) == 15);
		List<String> first = rowIds(guess);
		pullUp(guess);
		waitUntil(() -> count(guess) > 15);
		assertEquals(first, rowIds(guess).subList(0, 15));
		// the news the user commented on is not guessed
		assertEquals(-1, position(list(guess), "n101"));
		// total holds the data rows only, so the last data row sits at the header count plus total
		// minus 1.
		int total = count(guess);
		pullUp(guess);
		waitUntil(() -> "没有更多了".equals(lastToast()));
		assertEquals(total, count(guess));

		// The first and last data rows each have to open the right detail screen.
		tapOpens(guess, list(guess).getHeaderViewsCount());
		tapOpens(guess, list(guess).getHeaderViewsCount() + total - 1);
	}

	@Test
	public void myCommentsListOpensAndShares() throws Exception {
		login("13900139000", "654321");
		final MyCommentActivity mine = menu(main(), R.id.tv_lm_comment, MyCommentActivity.class);
		// This user has exactly two commented news, n101 then n102.
		waitUntil(() -> count(mine) == 2);
		ListView lv = list(mine);
		int row = lv.getHeaderViewsCount();
		CommentNewsInfo first = (CommentNewsInfo) lv.getItemAtPosition(row);
		assertEquals("n101", first.newsId);
		assertEquals("n102", ((CommentNewsInfo) lv.getItemAtPosition(row + 1)).newsId);
		View view = lv.getAdapter().getView(row, null, lv);
		Date date = new Date(first.time);
		assertEquals("央行宣布全面降准0.5个百分点", text(view, R.id.tv_title));
		// The date texts are built from the comment's time with the default time zone and locale,
		// the same way the check here builds them.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(date), text(view, R.id.tv_year));
		assertEquals(new SimpleDateFormat("dd").format(date), text(view, R.id.tv_day));

		tap(lv, row);
		assertEquals("n101", opened(mine, NewsDetailActivity.class));

		view.findViewById(R.id.ib_share).performClick();
		// The lambda cannot assign a local variable, so the started intent is kept in a
		// one-element array.
		final Intent[] share = new Intent[1];
		// The share screen starts only after a delay, so the started intent is polled for.
		waitUntil(() -> (share[0] = shadowOf(mine).getNextStartedActivity()) != null);
		assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
		NewsDetailInfo detail = (NewsDetailInfo) share[0].getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO);
		assertEquals("央行宣布全面降准0.5个百分点", detail.title);

		pullUp(mine);
		waitUntil(() -> "没有更多了".equals(lastToast()));
	}

	/**
	 * Collects the news ids of the data rows, from the first row after the headers through count()
	 * rows.
	 */
	private static List<String> rowIds(android.app.Activity activity) {
		ListView lv = list(activity);
		List<String> ids = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + count(activity); i++) {
			ids.add(newsId(lv, i));
		}
		return ids;
	}
}
