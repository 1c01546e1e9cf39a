/*
 * Drives the main screen's channel pages against the server's fixture news. It covers tab and
 * pager switching, loading and refreshing a channel list, the screen each row layout opens, read
 * marks, members-only news, sub-column channels, banners and special topics. Rows are looked up by
 * the fixture titles held in the constants. Each test launches the app afresh and taps rows
 * through ChannelTestCase helpers, then follows the intents the activity sends. waitUntil covers
 * every step that depends on a server reply.
 */
package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.activity.channel.ChannelActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.SpecialDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.login.MemberActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.MyHistoryTable;
import com.ralvomex.thinktank.view.ListHeaderViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChannelListTest extends ChannelTestCase {

	/**
	 * Fixture titles used by several tests; for example N101 and V401 are the rows expected to
	 * open the news n101 and the video v401.
	 */
	static final String N101 = "央行宣布全面降准0.5个百分点", N301 = "芯片制造迎来新突破 国产设备加速替代",
			SP1 = "专题：聚焦两会 政策信号全解读", N601 = "多地出台楼市新政 首付比例下调", N102 = "国产大模型密集发布 人工智能应用提速",
			AD1 = "智库年度会员 限时八折", V401 = "视频：三分钟看懂降准", N204 = "会员专享：下半年货币政策展望",
			SUB1 = "首席观点：资产配置的新逻辑", SUB2 = "产业研究：光伏行业出清进行时";

	@Test
	public void tabsAndPagesFollowEachOther() {
		final MainActivity main = launch();
		final ViewPager pager = pager(main);
		// A tap on the third tab must move the pager, and that page must then load its own list.
		tab(main, 2).performClick();
		waitUntil(() -> pager.getCurrentItem() == 2 && rows(list(main, 2)).contains(N301));
		assertTrue(tab(main, 2).isSelected());
		assertFalse(tab(main, 0).isSelected());

		pager.setCurrentItem(5); // where a swipe to the last page ends
		final HorizontalScrollView strip = (HorizontalScrollView) main.findViewById(R.id.hsv_column);
		waitUntil(() -> tab(main, 5).isSelected() && rows(list(main, 5)).contains(N601));
		assertFalse(tab(main, 2).isSelected());
		// The strip scrolls after the tab is selected, so the scroll is awaited on its own before
		// its extent is checked.
		waitUntil(() -> strip.getScrollX() > 0);
		assertTrue("the selected tab is scrolled into view", tab(main, 5).getRight() <= strip.getScrollX() + strip.getWidth());
	}

	@Test
	public void channelListLoadsPagesAndOpensEachLayout() throws Exception {
		final MainActivity main = launch();
		final PullToRefreshListView list = list(main, 0);
		// Banners on top, the special topic and the ad at their slots, one row per layout.
		assertEquals(Arrays.asList("banner", N101, N301, SP1, N601, N102, AD1, V401), rows(list).subList(0, 8));
		// 18 rows on the first load, the banner row included.
		assertEquals(18, rows(list).size());
		// The video row shows its video tag, and the three-image row has its third cover view.
		assertEquals(View.VISIBLE, row(list, V401).findViewById(R.id.ll_video_tag).getVisibility());
		assertNotNull(row(list, N102).findViewById(R.id.iv_news_cover3));

		// Passing false appends the next page, which takes the list from 18 rows to 29.
		pull(list, false);
		waitUntil(() -> rows(list).size() == 29);
		assertEquals("产业研究：医药创新出海提速", rows(list).get(28));

		// The reminders of the pages loaded so far hide first (2 s, then a 0.5 s fade), so their hide
		// messages can't fall on the next one.
		TextView remind = (TextView) ((View) list.getParent()).findViewById(R.id.tv_remind);
		// 3 s covers the 2 s delay plus the 0.5 s fade.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, remind.getVisibility());
		// A news item added on the server after the first load must appear on refresh at row 1,
		// just under the banner.
		server.addNews(new JSONObject().put("id", "n901").put("t", "快讯：新一期数据发布").put("l", 0));
		pull(list, true);
		waitUntil(() -> rows(list).get(1).equals("快讯：新一期数据发布"));
		// The reminder counts only the one new item.
		assertEquals("为您更新了1条新闻", remind.getText().toString());
		assertEquals(View.VISIBLE, remind.getVisibility());

		// Each layout opens its screen; what was opened turns grey, and news goes into the history.
		assertOpens(main, list, N101, NewsDetailActivity.class, "n101");
		assertOpens(main, list, V401, VideoDetailActivity.class, "v401");
		assertOpens(main, list, SP1, SpecialDetailActivity.class, "sp1");
		assertOpens(main, list, AD1, AdverDetailActivity.class, "ad1");
		// Of the four items opened, only the news and the video went into the history; the topic
		// and the ad did not.
		List<String> history = new ArrayList<String>();
		for (NewsSimpleInfo info : new MyHistoryTable().getSimpleNewsList()) {
			history.add(info.newsId);
		}
		assertEquals(2, history.size());
		assertTrue(history.containsAll(Arrays.asList("n101", "v401")));
		// So does a row of the video channel.
		tab(main, 3).performClick();
		waitUntil(() -> rows(list(main, 3)).contains("视频：新能源汽车工厂探访"));
		tap(list(main, 3), "视频：新能源汽车工厂探访");
		// The video channel's row opens VideoDetailActivity with the id v402.
		Intent video = next(main);
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("v402", video.getStringExtra("news_id"));

		// Members-only news is for members.
		PullToRefreshListView macro = list(main, 1);
		tap(macro, N204);
		// A non-member's tap shows the member tip and opens MemberActivity instead of the news.
		assertEquals(main.getString(R.string.member_tip), lastToast());
		assertEquals(MemberActivity.class.getName(), next(main).getComponent().getClassName());
		// The row keeps the normal text colour, because the news itself was not opened.
		assertEquals(color(main, R.color.common_text_color), color(row(macro, N204)));
	}

	/**
	 * Taps the row and checks that the next intent opens the expected screen with this news id,
	 * then checks that the row now has the read colour.
	 */
	private static void assertOpens(MainActivity main, PullToRefreshListView list, String title, Class<?> screen, String id) {
		tap(list, title);
		Intent intent = next(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("news_id"));
		assertEquals(color(main, R.color.isread_text_color), color(row(list, title)));
	}

	@Test
	public void readMarksCommentCountsAndMembershipHoldOnReload() throws Exception {
		final MainActivity main = launch();
		final PullToRefreshListView list = list(main, 0);
		// The topic is only sent as an intent, but n101's screen is really started, so its
		// requests run before settle returns.
		tap(list, SP1);
		next(main);
		tap(list, N101);
		startNext(main, NewsDetailActivity.class);
		settle();
		// The next reload shows the article's comment count, and the topic keeps its read mark.
		pull(list, true);
		// Polls the reloaded row until its comment count shows 2.
		waitUntil(() -> "2".equals(((TextView) row(list, N101).findViewById(R.id.tv_comment_count)).getText().toString()));
		assertEquals(color(main, R.color.isread_text_color), color(row(list, SP1)));

		// A day of membership and a new login let the same members-only tap open n204 itself.
		server.setMember("13800138000", System.currentTimeMillis() + 86400000L);
		login("13800138000", "123456");
		tap(list(main, 1), N204);
		assertEquals("n204", next(main).getStringExtra("news_id"));
	}

	@Test
	public void subColumnChannelOpensEachColumn() {
		final MainActivity main = launch();
		tab(main, 4).performClick();
		// The sub-column channel lists one row per column, each headed by the column's name and
		// showing one of its news.
		waitUntil(() -> rows(list(main, 4)).equals(Arrays.asList(SUB1, SUB2)));
		View column1 = row(list(main, 4), SUB1);
		assertEquals("首席观点", ((TextView) column1.findViewById(R.id.tv_subtitle)).getText().toString());
		assertEquals(SUB1, ((TextView) column1.findViewById(R.id.tv_news_title)).getText().toString());
		// The more button sends the column to ChannelActivity as channel s1.
		column1.findViewById(R.id.more).performClick();
		// peek leaves the intent in place, so startNext below can still take it.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals("s1", intent.getStringExtra("channel_id"));
		final ChannelActivity column = startNext(main, ChannelActivity.class);
		assertEquals("首席观点", ((TextView) column.findViewById(R.id.header_title)).getText().toString());
		final PullToRefreshListView list = (PullToRefreshListView) column.findViewById(R.id.lv_content);
		// The column screen loads the column's own list, three rows here.
		waitUntil(() -> rows(list).equals(Arrays.asList("首席观点：资产配置的新逻辑", "首席观点：消费复苏的节奏与结构", "会员专享：首席策略月报")));
		// Tapping the first row opens its news, n501.
		tap(list, 0);
		assertEquals("n501", next(column).getStringExtra("news_id"));
	}

	@Test
	public void bannersFollowTheServerForEachChannel() throws Exception {
		final MainActivity main = launch();
		tab(main, 5).performClick();
		waitUntil(() -> rows(list(main, 5)).contains(N601) && rows(list(main, 5)).get(0).equals("banner"));
		// c6 is left with no banners, while c5 gets a single banner for n501.
		server.setBanners("c6");
		server.setBanners("c5", "n501");
		// The sub-column channel shows its banner above the columns; a tap on it opens the banner's news only.
		tab(main, 4).performClick();
		waitUntil(() -> rows(list(main, 4)).equals(Arrays.asList("banner", SUB1, SUB2)) && rows(list(main, 3)).size() > 0);
		tap(list(main, 4), 0);
		assertEquals("n501", next(main).getStringExtra("news_id"));
		// The banner tap started exactly one activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Banners taken off a channel leave its list at its next reload.
		pull(list(main, 5), true);
		waitUntil(() -> !rows(list(main, 5)).contains("banner"));
		// With the banner gone, the list starts with the first news.
		assertEquals(N601, rows(list(main, 5)).get(0));
	}

	@Test
	public void bannersAdvanceUntilTheScreenCloses() {
		final MainActivity main = launch();
		settle();
		// The banner pager sits in a header view of the inner ListView, so the list's children are
		// searched for it.
		ListView lv = list(main, 0).getRefreshableView();
		ListHeaderViewPager header = null;
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) instanceof ListHeaderViewPager) {
				header = (ListHeaderViewPager) lv.getChildAt(i);
			}
		}
		final ViewPager banners = (ViewPager) header.findViewById(R.id.vp_list_header);
		// The banners turn every 3 s while shown, and stop once the screen is closed.
		waitUntil(() -> banners.getCurrentItem() == 1);
		mainController.pause().stop().destroy();
		// 4 s is longer than the 3 s turn, so a timer still running would have moved the pager.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(1, banners.getCurrentItem());
	}

	@Test
	public void imagesAtHttpsAddressesLoad() throws Exception {
		// An ad's tag image named by an https address shows once loaded.
		server.useHttpsImages();
		final MainActivity main = launch();
		// A bitmap 32 px wide shows that the image served over https has arrived and been set.
		final ImageView adTag = (ImageView) row(list(main, 0), AD1).findViewById(R.id.iv_news_type);
		waitUntil(() -> adTag.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) adTag.getDrawable()).getBitmap().getWidth() == 32);
	}

	@Test
	public void specialTopicShowsItsHeaderAndNewsByTag() {
		final MainActivity main = launch();
		tap(list(main, 0), SP1);
		final SpecialDetailActivity topic = startNext(main, SpecialDetailActivity.class);
		final ListView lv = (ListView) topic.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		ListAdapter a = lv.getAdapter();
		// Row 0 is the header and is read by its title; other rows are read by their news title,
		// or by their first text when they have none, as the tag rows do.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			View t = v.findViewById(i == 0 ? R.id.tv_title : R.id.tv_news_title);
			rows.add(texts(t == null ? v : t).get(0));
		}
		assertEquals(Arrays.asList(SP1, "一季度GDP同比增长5.3% 开局良好", "财政部：今年将发行超长期特别国债", "财政",
				"三月CPI同比上涨0.1% 物价温和回升", N204, "货币", N101, V401), rows);
		View header = a.getView(0, null, lv);
		assertEquals("梳理政府工作报告中的关键目标与政策信号。", ((TextView) header.findViewById(R.id.tv_des)).getText().toString());
		GridView tags = (GridView) header.findViewById(R.id.gv_tag);
		assertEquals("货币", tags.getAdapter().getItem(1));
		// Clicking that tag scrolls the list away from the top, and ib_top then brings it back.
		tags.performItemClick(null, 1, 1);
		waitUntil(() -> lv.getFirstVisiblePosition() > 0);
		topic.findViewById(R.id.ib_top).performClick();
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);

		// Row 8 is V401, which opens the video screen.
		a.getView(8, null, lv).performClick();
		Intent intent = next(topic);
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v401", intent.getStringExtra("news_id"));
		topic.findViewById(R.id.ib_back).performClick();
		// The back button finishes the topic screen.
		assertTrue(topic.isFinishing());
	}

	@Test
	public void specialTopicWithARepeatedTagScrollsToItsEnd() throws Exception {
		// Both sections share one tag: n203 and n204 under the first, n101 under the second.
		server.addNews(new JSONObject().put("id", "sp9").put("l", 4).put("t", "专题：标签重复").put("sections",
				new JSONArray("[{tag:'财政',news:['n203','n204']},{tag:'财政',news:['n101']}]")));
		// Opened straight from an intent carrying the topic's id, without going through a list.
		SpecialDetailActivity topic = Robolectric.buildActivity(SpecialDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class).putExtra("news_id", "sp9")).setup().get();
		final ListView lv = (ListView) topic.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		// After scrolling to the end, the last row must hold the second section's news, n101.
		lv.setSelection(lv.getCount() - 1);
		waitUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		View last = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals(N101, ((TextView) last.findViewById(R.id.tv_news_title)).getText().toString());
	}
}
