package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.mine.BrowsingHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MyListsTest extends MineTestCase {

	@Test
	public void historyListsOpenedNewsNewestFirstOpensEditsAndClears() {
		MainActivity main = launch();
		ListView channel = list(main);
		tap(channel, position(channel, "n201"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(channel, position(channel, "v401"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		final BrowsingHistoryActivity history = menu(main, R.id.tv_lm_history, BrowsingHistoryActivity.class);
		final ListView lv = list(history);
		assertEquals(2, count(history));
		assertEquals("v401", newsId(lv, 0));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("视频：三分钟看懂降准"));

		tap(lv, 1);
		assertEquals("n201", opened(history, NewsDetailActivity.class));
		waitUntil(() -> "n201".equals(newsId(lv, 0)));
		tap(lv, 1);
		assertEquals("v401", opened(history, VideoDetailActivity.class));
		waitUntil(() -> "v401".equals(newsId(lv, 0)));

		TextView right = (TextView) history.findViewById(R.id.right_btn);
		right.performClick();
		assertEquals("完成", right.getText().toString());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_clear).getVisibility());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_news_delete).performClick();
		waitUntil(() -> count(history) == 1);
		assertEquals("n201", newsId(lv, 0));

		history.findViewById(R.id.tv_clear).performClick();
		waitUntil(() -> count(history) == 0);
		assertEquals("", right.getText().toString());
		assertEquals(View.GONE, history.findViewById(R.id.tv_clear).getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_empty).getVisibility());
	}
}
