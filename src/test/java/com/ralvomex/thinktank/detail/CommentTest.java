/*
 * Tests of writing comments and replies: a comment with a face from the face panel, the login,
 * empty-text and sensitive-word rules, the replies to one comment in CommentDetailActivity and a
 * reply written there, and paging of replies on pull-up. Each outcome is checked both on screen
 * and in server.comments(), where lastComment takes the newest entry. openReplies opens article
 * n101, taps its 降准落地 comment row and lets the reply screen settle before returning it.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.channel.CommentDetailActivity;
import com.ralvomex.thinktank.activity.channel.NewsCommentActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.request.users.CommentCommentRequest;
import com.ralvomex.thinktank.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;

public class CommentTest extends DetailTestCase {

	private static JSONObject lastComment(List<JSONObject> all) {
		// Takes the last element, which the tests use as the newest comment; an empty list throws.
		return all.get(all.size() - 1);
	}

	@Test
	public void writeCommentWithFace() throws Exception {
		login("13800138000", "123456");
		NewsDetailActivity a = openArticle("n102");
		a.findViewById(R.id.ib_comment).performClick();
		// The request is read before startNext, so its intent can be handed back with
		// receiveResult once the comment screen finishes.
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		NewsCommentActivity c = startNext(a, NewsCommentActivity.class);
		EditText input = (EditText) c.findViewById(R.id.et_input);
		View faces = c.findViewById(R.id.ifv_face);
		c.findViewById(R.id.tv_face).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		final ViewPager pager = (ViewPager) faces.findViewById(R.id.face_pager);
		// The face pager fills its pages after the panel shows, so the test waits for the first
		// page before clicking.
		waitUntil(() -> pager.getChildCount() > 0);
		GridView page = (GridView) pager.getChildAt(0);
		// Position 1 of the first page types its face as the bracketed text [撇嘴].
		page.performItemClick(null, 1, 1);
		assertEquals("[撇嘴]", input.getText().toString());
		page.performItemClick(null, TApplication.FACES_PER_PAGE, TApplication.FACES_PER_PAGE); // the delete key takes the whole face
		assertEquals("", input.getText().toString());
		// The face is typed again and text appended after it, so the content sent starts with the
		// face.
		page.performItemClick(null, 1, 1);
		input.getText().append("说得好");
		c.findViewById(R.id.tv_commit).performClick();
		waitUntil(c::isFinishing);
		assertEquals(str(R.string.commit_success), lastToast());
		JSONObject kept = lastComment(server.comments());
		assertEquals("[撇嘴]说得好", kept.getString("content"));
		// The stored comment must carry the userid the server holds for the logged-in account.
		assertEquals(server.user("13800138000").getString("userid"), kept.getString("userid"));

		// Passes the comment screen's result back to the article; the new comment must then head
		// the new comments, with the comment_is_verify text after it, counted as 1.
		shadowOf(a).receiveResult(sent.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		String rows = rowTexts(a);
		assertTrue(rows, rows.contains(str(R.string.new_comment) + " (1)|智库小编|赞|0|刚刚|[撇嘴]说得好" + str(R.string.comment_is_verify)));
		// The new comment must come before the older comment already under n102.
		assertTrue(rows.indexOf("说得好") < rows.indexOf("大模型越来越卷了。"));
	}

	@Test
	public void commentRules() throws Exception {
		NewsDetailActivity a = openArticle("n102");
		a.findViewById(R.id.ib_comment).performClick();
		// As a guest, the comment button shows the need-login toast and starts LoginActivity.
		assertEquals(str(R.string.need_login), lastToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The start screen fetches the sensitive words.
		Robolectric.buildActivity(StartActivity.class).setup();
		waitUntil(() -> !Utils.getStringSetPreference("sensitive_words", new HashSet<String>()).isEmpty());
		login("13800138000", "123456");
		a.findViewById(R.id.ib_comment).performClick();
		NewsCommentActivity c = startNext(a, NewsCommentActivity.class);
		int before = server.comments().size();
		c.findViewById(R.id.tv_commit).performClick();
		// Committing with nothing typed shows the empty-content toast.
		assertEquals(str(R.string.content_empty), lastToast());
		((EditText) c.findViewById(R.id.et_input)).setText("这里有赌博广告");
		c.findViewById(R.id.tv_commit).performClick();
		assertEquals(str(R.string.content_has_sensitive), lastToast());
		// settle() lets any request run before the server's count is compared, so a comment that
		// had gone out would show up here.
		settle();
		assertEquals(before, server.comments().size());
		assertFalse(c.isFinishing());
	}

	private CommentDetailActivity openReplies() throws Exception {
		NewsDetailActivity a = openArticle("n101");
		row(a, "降准落地").performClick();
		CommentDetailActivity d = startNext(a, CommentDetailActivity.class);
		settle();
		return d;
	}

	@Test
	public void repliesAndReply() throws Exception {
		login("13900139000", "654321");
		CommentDetailActivity d = openReplies();
		assertEquals("央行宣布全面降准0.5个百分点", ((TextView) d.findViewById(R.id.tv_news_title)).getText().toString());
		assertEquals("降准落地，流动性会宽松不少。", ((TextView) d.findViewById(R.id.tv_com_content)).getText().toString());
		assertTrue(rowTexts(d).startsWith("智库小编|赞|0|"));
		assertTrue(rowTexts(d).contains("关键还要看信贷需求能否跟上。"));

		((EditText) d.findViewById(R.id.et_input)).setText("同意楼上");
		d.findViewById(R.id.btn_commit).performClick();
		settle();
		// After the reply, the reply count reads the reply text followed by 2, and the new reply
		// is the first row.
		assertEquals(str(R.string.reply) + 2, ((TextView) d.findViewById(R.id.tv_com_reply)).getText().toString());
		assertTrue(rowTexts(d).startsWith("老王看市|赞|0|刚刚|同意楼上" + str(R.string.comment_is_verify)));
		JSONObject kept = lastComment(server.comments());
		assertEquals("同意楼上", kept.getString("content"));
		// The reply's parent must be the first comment on the server, the one openReplies opens.
		assertEquals(server.comments().get(0).getString("commentid"), kept.getString("parent"));
	}

	@Test
	public void moreRepliesOnPullUp() throws Exception {
		login("13900139000", "654321");
		String parent = server.comments().get(0).getString("commentid");
		// Fifteen replies are sent before the screen opens. Together with the reply already there,
		// the first page shows 15 and a pull-up brings the 16th, the older reply.
		CommentCommentRequest[] replies = new CommentCommentRequest[15];
		for (int i = 0; i < replies.length; i++) {
			// Each request is built with a null argument and given the parent comment id and its
			// own text before send() sends them all.
			replies[i] = new CommentCommentRequest(null);
			replies[i].reqCommentId = parent;
			replies[i].reqContent = "回复" + i;
		}
		send(replies);
		CommentDetailActivity d = openReplies();
		assertEquals(15, adapter(d).getCount());
		pullUp(d);
		settle();
		assertEquals(16, adapter(d).getCount());
		assertTrue(rowTexts(d).contains("关键还要看信贷需求能否跟上。"));
		pullUp(d);
		waitUntil(() -> str(R.string.no_more_comment).equals(lastToast()));
		assertEquals(16, adapter(d).getCount());
	}
}
