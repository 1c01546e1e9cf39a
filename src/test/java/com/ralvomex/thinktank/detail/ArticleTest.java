/*
 * Tests of the article screen NewsDetailActivity: the HTML its web view loads, the rows of its
 * list (ad, recommendations, hot and new comments), where tapping rows leads, comment paging on
 * pull-up, and an article kept in the detail table that the server does not know. assertOpens
 * checks the next started intent's class and its news_id extra. count() counts the times a text
 * occurs in rowTexts output, which is how the number of comment rows is checked.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleTest extends DetailTestCase {

	private static void assertOpens(NewsDetailActivity a, Class<?> type, String newsId) {
		// getNextStartedActivity removes the intent, so each check sees only the start caused by
		// the click just before it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(newsId, i.getStringExtra("news_id"));
	}

	@Test
	public void articleFromServerThenFromTable() throws Exception {
		NewsDetailActivity a = openArticle("n101");
		String html = shadowOf(webView(a)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<div class=\"title\">央行宣布全面降准0.5个百分点</div>"));
		String rows = rowTexts(a);
		assertTrue(rows, rows.startsWith("机构研究报告订阅"));
		// Each recommendation heading must come directly before the item named after it.
		assertTrue(rows.contains(str(R.string.splendid_recommend) + "||一季度GDP同比增长5.3%"));
		assertTrue(rows.contains(str(R.string.related_recommend) + "||芯片制造迎来新突破"));
		assertTrue(rows.contains("线下闭门研讨会报名中"));
		assertTrue(rows.contains(str(R.string.hot_comment) + " (2)|老王看市|赞|8|"));
		assertTrue(rows.contains(str(R.string.new_comment) + " (2)|智库小编|赞|1|"));

		row(a, "一季度GDP").performClick();
		assertOpens(a, NewsDetailActivity.class, "n201");
		row(a, "视频：三分钟看懂降准").performClick();
		assertOpens(a, VideoDetailActivity.class, "v401");
		// The ad row reacts to clicks on its list_bg child, so the click goes there rather than to
		// the row.
		row(a, "机构研究报告订阅").findViewById(R.id.list_bg).performClick();
		assertOpens(a, AdverDetailActivity.class, "ad3");

		// The detail was stored: an id the server does not know opens from the table.
		NewsDetailInfo info = new NewsDetailTable().getNewsDetailInfo("n101");
		info.newsId = "local1";
		info.title = "本地保存的文章";
		new NewsDetailTable().insert(info);
		// Until its page and comments have loaded, the article is the list's only row.
		NewsDetailActivity early = Robolectric.buildActivity(NewsDetailActivity.class,
				detailIntent(NewsDetailActivity.class, "local1")).setup().get();
		settle();
		// Built and settled without openArticle, the screen still shows an empty list, not even
		// the ad or the no-comment row.
		assertEquals("", rowTexts(early));
		NewsDetailActivity b = openArticle("local1");
		assertTrue(shadowOf(webView(b)).getLastLoadDataWithBaseURL().data.contains("本地保存的文章"));
		String rows2 = rowTexts(b);
		// With no comments, the list ends in the ad row and then the no-comment row.
		assertTrue(rows2, rows2.endsWith("线下闭门研讨会报名中|广告|\n" + str(R.string.detail_no_comment) + "\n"));
		// A pull-up with nothing more to load only shows the no-more toast.
		pullUp(b);
		waitUntil(() -> str(R.string.no_more_comment).equals(lastToast()));
		// As a guest, tapping the no-comment row shows the need-login toast and starts
		// LoginActivity.
		row(b, str(R.string.detail_no_comment)).performClick();
		assertEquals(str(R.string.need_login), lastToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreCommentsOnPullUp() throws Exception {
		login("13900139000", "654321");
		// The heading counts 17 while only 16 are posted here, so n102 already has one comment.
		// The first page shows 15, a pull-up brings the other 2, and a second pull-up adds none.
		postComments("n102", 16);
		NewsDetailActivity a = openArticle("n102");
		String rows = rowTexts(a);
		assertTrue(rows.contains(str(R.string.new_comment) + " (17)"));
		assertEquals(15, count(rows, "|回复 0"));
		pullUp(a);
		settle();
		rows = rowTexts(a);
		assertEquals(17, count(rows, "|回复 0"));
		assertTrue(rows.contains("大模型越来越卷了。"));
		pullUp(a);
		waitUntil(() -> str(R.string.no_more_comment).equals(lastToast()));
		assertEquals(17, count(rowTexts(a), "|回复 0"));
	}

	@Test
	public void titleWithSignsAndMissingArticle() throws Exception {
		// The title holds a $ sign and a backslash, characters with meaning in regex replacement
		// strings, and the page must show them as written.
		server.addNews(new JSONObject().put("id", "n900").put("t", "涨幅$1 路径C:\\盘").put("l", 1).put("ch", "c2")
				.put("txt", "正文"));
		NewsDetailActivity a = openArticle("n900");
		assertTrue(shadowOf(webView(a)).getLastLoadDataWithBaseURL().data.contains(">涨幅$1 路径C:\\盘</div>"));

		NewsDetailActivity b = Robolectric.buildActivity(NewsDetailActivity.class,
				detailIntent(NewsDetailActivity.class, "gone")).setup().get();
		// An id the server does not have gives the 内容不存在 toast and leaves the list with no rows at
		// all.
		waitUntil(() -> "内容不存在".equals(lastToast()));
		assertEquals(0, adapter(b).getCount());
	}

	private static int count(String s, String part) {
		// The -1 limit keeps trailing empty pieces, so the piece count minus one is the match
		// count even when part ends the string: "a|b|" split on a quoted "|" gives 3 pieces, 2
		// matches. Pattern.quote makes part a literal.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
