package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends ChannelTestCase {

	static final String[] MINE = {"最新", "宏观", "科技", "视频", "专栏", "热点"};

	@Test
	public void firstStartFetchesTheChannelsAndOpensTheMainScreen() {
		MainActivity main = launch();

		assertEquals(Arrays.asList(MINE), tabs(main));
		assertEquals(MINE.length, pager(main).getAdapter().getCount());
		assertEquals("banner", rows(list(main, 0)).get(0));
		assertEquals("央行宣布全面降准0.5个百分点", rows(list(main, 0)).get(1));
		// What the splash fetched is kept: server times, all channels, sensitive words.
		assertEquals(1700000000000L, Utils.getLongPreference("get_all_channel_time", -1));
		assertEquals(1700000000000L, Utils.getLongPreference("get_my_channel_time", -1));
		assertEquals("国际", new ChannelTable().getChannels(false).get(0).name);
		assertTrue(Utils.getStringSetPreference("sensitive_words", null).contains("赌博"));
	}

	@Test
	public void startAdSkipsOpensItsPageOrWaitsItsTime() {
		// First start: the ad shows once the channels are in, so skipping at once finds all the tabs.
		StartActivity start = showAd();
		start.findViewById(R.id.tv_skip).performClick();
		MainActivity main = startNext(start, MainActivity.class);
		assertTrue(start.isFinishing());
		assertEquals(Arrays.asList(MINE), tabs(main));

		// Tapping the cover opens the ad's page; the dwell time does not open the main screen over it.
		start = showAd();
		final View cover = start.findViewById(R.id.iv_adver_cover);
		waitUntil(() -> cover.getAnimation() instanceof TranslateAnimation);
		cover.performClick();
		Intent ad = shadowOf(start).peekNextStartedActivityForResult().intent;
		assertEquals(1001, shadowOf(start).getNextStartedActivityForResult().requestCode);
		assertEquals("http://" + server.address() + "/ThinkTank/page/ad0", ad.getStringExtra(AdverDetailActivity.ADVER_URL));
		AdverDetailActivity page = Robolectric.buildActivity(AdverDetailActivity.class, ad).setup().get();
		assertEquals(ad.getStringExtra("adver_url"), shadowOf((WebView) page.findViewById(R.id.wv_adver)).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
		// Coming back from the ad's page goes on to the main screen.
		shadowOf(start).receiveResult(ad, Activity.RESULT_CANCELED, null);
		startNext(start, MainActivity.class);

		// Left alone, the ad stays for its dwell time (3 s), then the main screen opens.
		start = showAd();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
	}

	private static StartActivity showAd() {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> start.findViewById(R.id.rl_adver).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(start).getNextStartedActivity());
		return start;
	}

	@Test
	public void withoutNetworkOrServerOnlyCachedChannelsOpenTheMainScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull("nothing cached: the splash stays", shadowOf(start).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		System.setProperty("thinktank.server", "127.0.0.1:1");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> lastToast() != null);
		assertEquals(start.getString(R.string.request_error_connect), lastToast());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());

		System.setProperty("thinktank.server", server.address());
		launch();
		shadowOf(cm).setActiveNetworkInfo(null);
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertNull("the splash keeps its minimum time", shadowOf(start).getNextStartedActivity());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		MainActivity main = startNext(start, MainActivity.class);
		assertEquals(Arrays.asList(MINE), tabs(main));
	}
}
