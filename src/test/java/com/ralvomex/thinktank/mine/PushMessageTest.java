/*
 * Drives pushed payloads through the app's receiver and checks what the messages screen shows and
 * opens. push sends the broadcast the push service would and runs the main looper, so the receiver
 * has handled the payload before the test goes on. message builds the JSON extra that the receiver
 * reads. Type 1 payloads name a user and appear in that user's messages tab, while type 2 notices
 * appear in the notification tab. The second test also reads PushMessageTable directly to see
 * which payloads were stored and under which user.
 */
package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.mine.MyMessageActivity;
import com.ralvomex.thinktank.database.PushMessageTable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

public class PushMessageTest extends MineTestCase {

	/** Sends the push service's message broadcast, as the service delivers one to the app. */
	private static void push(String extra) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// The receiver runs on the main looper, so idling it here stores the payload before push
		// returns, and later assertions can read it at once.
		ShadowLooper.idleMainLooper();
	}

	private static String message(int type, String newsId, int layout, String alert, String content, long time,
			String userId) throws Exception {
		// content travels as Base64 of its UTF-8 bytes, so the texts checked on screen also prove
		// that the receiver decodes it back.
		return new JSONObject().put("push_type", type).put("newsid", newsId).put("layout", layout).put("alert", alert)
				.put("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)))
				.put("time", time).put("userid", userId).toString();
	}

	@Test
	public void pushedMessagesAndNoticesShowInTheirTabsAndOpen() throws Exception {
		login("13800138000", "123456");
		String me = server.user("13800138000").getString("userid");
		long time = System.currentTimeMillis();
		push(message(1, "n101", 1, "您的评论有新回复", "关键还要看信贷需求", time, me));

		final MyMessageActivity msg = menu(main(), R.id.tv_lm_message, MyMessageActivity.class);
		final ListView lv = list(msg);
		assertEquals(1, count(msg));
		View row = lv.getAdapter().getView(0, null, lv);
		// The row joins the alert and the decoded content with a newline.
		assertEquals("您的评论有新回复\n关键还要看信贷需求", text(row, R.id.tv_content));
		// Only the day is shown, formatted from the same milliseconds in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)), text(row, R.id.tv_time));
		tap(lv, 0);
		assertEquals("n101", opened(msg, NewsDetailActivity.class));

		msg.findViewById(R.id.tv_notification).performClick();
		assertTrue(msg.findViewById(R.id.tv_notification).isSelected());
		// Nothing of type 2 has been pushed yet, so this tab starts empty.
		assertEquals(0, count(msg));
		// a notice arriving while the tab is open shows its news
		push(message(2, "v402", 3, "视频快讯", "", time, ""));
		waitUntil(() -> count(msg) == 1);
		// The row shows a title that is not in the payload, so it comes from the news v402 itself.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("视频：新能源汽车工厂探访"));
		tap(lv, 0);
		assertEquals("v402", opened(msg, VideoDetailActivity.class));
	}

	@Test
	public void messagesOfOthersBadOnesAndNoticesOfMissingNewsAreNotShown() throws Exception {
		login("13800138000", "123456");
		String me = server.user("13800138000").getString("userid");
		long time = System.currentTimeMillis();
		push(message(1, "n101", 1, "给别人的消息", "", time, "u9999"));
		push("not json");
		push(message(2, "gone", 1, "已删除的新闻", "", time, ""));
		push(message(2, "n102", 2, "大模型", "", time, ""));
		settle();
		PushMessageTable table = new PushMessageTable();
		// Of the four pushes only the message for u9999 and the n102 notice are kept: the invalid
		// JSON and the notice for the news "gone" store nothing.
		assertEquals(0, table.queryMsg(1, me).size());
		assertEquals(1, table.queryMsg(1, "u9999").size());
		assertEquals(1, table.queryMsg(2, "").size());
		assertEquals("n102", table.queryMsg(2, "").get(0).newsid);

		MyMessageActivity msg = menu(main(), R.id.tv_lm_message, MyMessageActivity.class);
		assertEquals(0, count(msg));
		assertEquals(View.VISIBLE, msg.findViewById(R.id.rl_empty).getVisibility());
		msg.findViewById(R.id.tv_notification).performClick();
		assertEquals(1, count(msg));
	}
}
