/*
 * Robolectric tests of offline download: chosen channels are downloaded through the cache service,
 * and a cached detail then opens with the server stopped. The test plays the system's part in
 * binding the service, registers its own callback on the service to record each progress step next
 * to the screen text it finds, and changes the channel choice while the download runs. The
 * expected step counts come from the database rows still waiting for download before the start.
 */
package com.ralvomex.thinktank.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.mine.OutLineDownloadActivity;
import com.ralvomex.thinktank.aidl.CacheDetailServiceBinder;
import com.ralvomex.thinktank.aidl.CacheDetailServiceCallBack;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.services.CacheDetailService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineDownloadTest extends MineTestCase {

	/**
	 * Each call builds the rows again through getView, so the check box returned is bound to the
	 * adapter's state for that channel.
	 */
	private static CheckBox channel(OutLineDownloadActivity out, String name) {
		ListView lv = list(out);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			CheckBox box = (CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_channel);
			if (name.equals(box.getText().toString())) {
				return box;
			}
		}
		// Fails the test when no row's check box carries that channel name.
		throw new AssertionError("no channel " + name);
	}

	private static int checked(OutLineDownloadActivity out) {
		ListView lv = list(out);
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Counts checked boxes over every adapter row, freshly built.
			n += ((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_channel)).isChecked() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void downloadsChosenChannelsWhichThenOpenWithTheServerStopped() throws Exception {
		MainActivity main = launch();
		// the host's part of binding: the service, created as the system does, answers bindService
		Application app = RuntimeEnvironment.getApplication();
		// setupService creates the service through its lifecycle; registering its binder makes the
		// activity's bindService receive it.
		IBinder binder = Robolectric.setupService(CacheDetailService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheDetailService.class), binder);
		// the user opens 宏观 too, so its list is stored
		((LinearLayout) main.findViewById(R.id.ll_radiogroup_content)).getChildAt(1).performClick();
		// The second channel's rows reach the database asynchronously after its tab opens.
		waitUntil(() -> new NewsSimpleTable().queryAllToDownloadDetail("c2").size() > 0);
		Set<String> first = new HashSet<String>();
		for (NewsSimpleInfo info : new NewsSimpleTable().queryAllToDownloadDetail("c1")) {
			first.add(info.newsId);
		}
		// latest counts the first channel's news waiting for download.
		int latest = first.size();
		int macro = 0;
		for (NewsSimpleInfo info : new NewsSimpleTable().queryAllToDownloadDetail("c2")) {
			// News found in both channels are not counted again for the second, so with 3 in c1
			// and 4 in c2 sharing 1, macro is 3.
			macro += first.contains(info.newsId) ? 0 : 1;
		}
		assertTrue(macro > 0);

		final OutLineDownloadActivity out = menu(main, R.id.rl_offline, OutLineDownloadActivity.class);
		final TextView shown = (TextView) out.findViewById(R.id.tv_progress);
		// another client of the service: it records each step and what the screen showed for the one before
		final List<String> progress = new ArrayList<String>(), screen = new ArrayList<String>();
		CacheDetailServiceBinder.Stub.asInterface(binder).addServerCallback(new CacheDetailServiceCallBack() {
			public void onProgress(String channelId, int done, int all) {
				// The screen text is read before this step is recorded, so screen.get(k) shows the
				// screen after step k-1.
				screen.add(shown.getText().toString());
				progress.add(channelId + " " + done + "/" + all);
				if (progress.size() == 1) {
					// the user changes the choice while the download runs: the started one goes on as chosen
					channel(out, "最新").performClick();
				}
			}

			public void onComplete() {
				screen.add(shown.getText().toString());
				progress.add("complete");
			}

			public IBinder asBinder() {
				return null;
			}
		});
		TextView all = (TextView) out.findViewById(R.id.tv_clear_all);
		int channels = list(out).getAdapter().getCount();
		// Every channel starts checked, so the label offers to uncheck all.
		assertEquals(channels, checked(out));
		assertEquals("我的频道(点击全不选)", all.getText().toString());
		all.performClick();
		assertEquals(0, checked(out));
		assertEquals("我的频道(点击全选)", all.getText().toString());
		// Starting with nothing chosen is refused with a toast.
		out.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择要下载的频道", lastToast());
		all.performClick();
		assertEquals(channels, checked(out));
		// Unchecking one channel turns the label back to check-all.
		channel(out, "宏观").performClick();
		assertEquals("我的频道(点击全选)", all.getText().toString());
		// The first click checks all, the second unchecks all, leaving none checked for the choice
		// below.
		all.performClick();
		all.performClick();

		channel(out, "最新").performClick();
		channel(out, "宏观").performClick();
		assertEquals(2, checked(out));
		out.findViewById(R.id.right_btn).performClick();
		waitUntil(() -> progress.contains("complete"));
		// The channel unchecked during the first step stays unchecked after the download.
		assertEquals(1, checked(out));
		// With latest 3 and macro 2, steps 0 to 3 are c1 0/3 to 3/3, steps 4 to 6 are c2 0/2 to
		// 2/2, step 7 is complete, and screen.get(5) shows step 4.
		assertEquals("正在下载 最新0/" + latest, screen.get(1));
		assertEquals("正在下载 宏观0/" + macro, screen.get(latest + 2));
		assertEquals("正在下载 宏观" + macro + "/" + macro, screen.get(latest + macro + 2));
		assertEquals("下载完成", shown.getText().toString());
		assertEquals(View.INVISIBLE, out.findViewById(R.id.pb_progress).getVisibility());
		assertEquals("c1 0/" + latest, progress.get(0));
		assertEquals("c1 " + latest + "/" + latest, progress.get(latest));
		assertEquals("c2 0/" + macro, progress.get(latest + 1));
		assertEquals("c2 " + macro + "/" + macro, progress.get(latest + macro + 1));
		// Each channel reports one more step than its count, plus one for completion: latest + 1 +
		// macro + 1 + 1.
		assertEquals(latest + macro + 3, progress.size());
		// Nothing is left waiting for download in either channel.
		assertEquals(0, new NewsSimpleTable().queryAllToDownloadDetail("c1").size());
		assertEquals(0, new NewsSimpleTable().queryAllToDownloadDetail("c2").size());

		// The server is stopped so the detail can only come from the downloaded cache.
		server.stop();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_fragment_content);
		// Page 1 of the pager is the second channel's fragment, whose list holds n203.
		ListView headlines = ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
				.findViewById(R.id.lv_content)).getRefreshableView();
		tap(headlines, position(headlines, "n203"));
		NewsDetailActivity detail = startNext(main, NewsDetailActivity.class);
		// The web view is private, so it is read by reflection; its shadow records the data last
		// loaded with a base URL.
		Field web = NewsDetailActivity.class.getDeclaredField("mWvNewsInfo");
		web.setAccessible(true);
		assertTrue(shadowOf((WebView) web.get(detail)).getLastLoadDataWithBaseURL().data.contains("三月份全国居民消费价格同比上涨0.1%"));
	}
}
