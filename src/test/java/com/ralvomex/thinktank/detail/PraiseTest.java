/*
 * Tests praising comments on the article, video and comment-detail screens. A user can praise a
 * comment once, and the count and selected state show in every section that lists it. The server's
 * praiseNum rises by exactly one. praiseTwice holds the tap, the repeat tap and the is_praised
 * toast check shared by all three screens, and praiseOnServer reads the stored count back.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.CommentDetailActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PraiseTest extends DetailTestCase {

	private int praiseOnServer(String content) throws Exception {
		// Looks the comment up by exact content among all comments the server holds. The first
		// match wins, and no match fails with the content as the message.
		for (JSONObject c : server.comments()) {
			if (c.getString("content").equals(content)) {
				return c.getInt("praiseNum");
			}
		}
		throw new AssertionError(content);
	}

	/** Praises the comment in its last row (the new list), then again; returns the count shown between. */
	private static String praiseTwice(Activity a, String content) {
		// A comment shown in both the hot and the new section matches two rows; the last one is
		// taken as the new section. The row is built again after settle so its view shows the
		// answered state.
		rows(a, content).get(rows(a, content).size() - 1).findViewById(R.id.tv_com_praise).performClick();
		settle();
		TextView praise = (TextView) rows(a, content).get(rows(a, content).size() - 1).findViewById(R.id.tv_com_praise);
		assertTrue(praise.isSelected());
		// Clearing toasts first makes sure the is_praised toast comes from the second tap and not
		// from an earlier one.
		ShadowToast.reset();
		praise.performClick();
		assertEquals(str(R.string.is_praised), lastToast());
		return praise.getText().toString();
	}

	@Test
	public void praiseInArticleOnceOnly() throws Exception {
		login("13900139000", "654321");
		NewsDetailActivity a = openArticle("n101");
		// The count shown after the single praise must match the server's, and the repeat tap must
		// leave it unchanged.
		assertEquals("2", praiseTwice(a, "对楼市和股市都是利好。"));
		settle();
		assertEquals(2, praiseOnServer("对楼市和股市都是利好。"));

		// The same comment in the hot section shows the praise too, and is not praised again.
		TextView hot = (TextView) rows(a, "对楼市和股市都是利好。").get(0).findViewById(R.id.tv_com_praise);
		assertEquals("2", hot.getText().toString());
		assertTrue(hot.isSelected());
		ShadowToast.reset();
		hot.performClick();
		waitUntil(() -> str(R.string.is_praised).equals(lastToast()));
		assertEquals(2, praiseOnServer("对楼市和股市都是利好。"));
	}

	@Test
	public void praiseInVideoAndReplies() throws Exception {
		login("13900139000", "654321");
		// Praised in the hot section, the comment shows it there and in the new section.
		VideoDetailActivity v = openVideo("v401");
		row(v, "讲得很清楚，适合入门。").findViewById(R.id.tv_com_praise).performClick();
		settle();
		TextView hot = (TextView) row(v, "讲得很清楚，适合入门。").findViewById(R.id.tv_com_praise);
		assertEquals("4", hot.getText().toString());
		assertTrue(hot.isSelected());
		// Praising in the hot section also selects the new-section copy. praiseTwice's first tap
		// there is therefore already a repeat, and the count stays at 4 both on screen and on the
		// server.
		assertEquals("4", praiseTwice(v, "讲得很清楚，适合入门。"));
		assertEquals(4, praiseOnServer("讲得很清楚，适合入门。"));

		NewsDetailActivity a = openArticle("n101");
		// Tapping the matching comment row opens CommentDetailActivity, where a reply is praised
		// with the same steps.
		row(a, "降准落地").performClick();
		CommentDetailActivity d = startNext(a, CommentDetailActivity.class);
		settle();
		assertEquals("1", praiseTwice(d, "关键还要看信贷需求能否跟上。"));
		assertEquals(1, praiseOnServer("关键还要看信贷需求能否跟上。"));
	}
}
