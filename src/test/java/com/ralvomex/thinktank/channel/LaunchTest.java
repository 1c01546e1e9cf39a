/*
 * Tests of the splash screen StartActivity: what a first start fetches and stores, the start ad
 * with its skip, cover tap and dwell time, a retry after a failed fetch of the user's channels,
 * and starts with no network, no server or a server that never answers. Network behaviour is
 * shaped by adding Apache HttpClient request interceptors to the app's shared client:
 * SlowMyChannels delays and FailingMyChannels fails requests ending in /news/channellist. Each
 * interceptor is removed in a finally block, so later tests get the plain client. run() drives the
 * main looper task by task while moving the Robolectric clock with the wall clock, because the
 * splash reads both, and showAd() uses it to reach the shown ad.
 */
package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.request.base.HttpClientHelper;
import com.ralvomex.thinktank.utils.Utils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LaunchTest extends ChannelTestCase {

	/**
	 * The tabs a fresh start must show, in order; the first-start, ad and offline tests all
	 * compare against it.
	 */
	static final String[] MINE = {"最新", "宏观", "科技", "视频", "专栏", "热点"};

	@Test
	public void firstStartFetchesTheChannelsAndOpensTheMainScreen() {
		MainActivity main = launch();

		assertEquals(Arrays.asList(MINE), tabs(main));
		// One pager page per tab.
		assertEquals(MINE.length, pager(main).getAdapter().getCount());
		assertEquals("banner", rows(list(main, 0)).get(0));
		assertEquals("央行宣布全面降准0.5个百分点", rows(list(main, 0)).get(1));
		// What the splash fetched is kept: server times, all channels, sensitive words.
		assertEquals(1700000000000L, Utils.getLongPreference("get_all_channel_time", -1));
		assertEquals(1700000000000L, Utils.getLongPreference("get_my_channel_time", -1));
		// The first channel the table returns for getChannels(false) must be 国际, which shows the
		// splash wrote the all-channels list to the table.
		assertEquals("国际", new ChannelTable().getChannels(false).get(0).name);
		assertTrue(Utils.getStringSetPreference("sensitive_words", null).contains("赌博"));
	}

	@Test
	public void startAdSkipsOpensItsPageOrWaitsItsTime() throws Exception {
		// First start, the user's channels slow to come: the ad waits for them, so skipping at once
		// finds all the tabs.
		AbstractHttpClient client = (AbstractHttpClient) HttpClientHelper.getHttpClient();
		// Every request ending in /news/channellist sleeps 2 s, so the ad is up while the user's
		// channels are still on their way.
		client.addRequestInterceptor(new SlowMyChannels());
		try {
			final StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
			// Runs only until the ad is visible, so the skip below comes as soon as the ad
			// appears.
			run(() -> first.findViewById(R.id.rl_adver).getVisibility() == View.VISIBLE);
			first.findViewById(R.id.tv_skip).performClick();
			assertTrue(first.isFinishing());
			// startNext builds the main screen from the splash's started intent; all six tabs must
			// be there, which holds only if the skip waited for the slow fetch.
			assertEquals(Arrays.asList(MINE), tabs(startNext(first, MainActivity.class)));
		} finally {
			// Removing by class takes out every SlowMyChannels added, so later requests are no
			// longer delayed.
			client.removeRequestInterceptorByClass(SlowMyChannels.class);
		}

		// Tapping the cover opens the ad's page; the dwell time does not open the main screen over it.
		StartActivity start = showAd();
		final View cover = start.findViewById(R.id.iv_adver_cover);
		// The cover's animation starts some time after the ad shows, so the looper is run until
		// one is recorded.
		run(() -> !shadowOf(cover).getAnimations().isEmpty());
		assertTrue(shadowOf(cover).getAnimations().get(0) instanceof TranslateAnimation);
		cover.performClick();
		Intent adPage = shadowOf(start).getNextStartedActivity();
		// The ad's page is started for a result, so that its return reaches the splash's
		// onActivityResult.
		assertEquals(1001, shadowOf(start).getNextStartedActivityForResult().requestCode);
		// The expected URL is built from server.address(), the same host and port the app sends
		// its requests to.
		String url = "http://" + server.address() + "/ThinkTank/page/ad0";
		assertEquals(url, adPage.getStringExtra(AdverDetailActivity.ADVER_URL));
		AdverDetailActivity page = Robolectric.buildActivity(AdverDetailActivity.class, adPage).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_adver)).getLastLoadedUrl());
		// Four seconds of looper time, past the 3 s dwell, must start nothing while the ad's page
		// is open.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
		// Coming back from the ad's page goes on to the main screen.
		shadowOf(start).receiveResult(adPage, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// Left alone, the ad stays for its dwell time (3 s), then the main screen opens.
		final StartActivity last = showAd();
		// The private mHandler must hold a message of what 1 while the ad stays, and run() then
		// goes on until a start is queued.
		assertTrue(((Handler) field(StartActivity.class, last, "mHandler").get(last)).hasMessages(1));
		// peek leaves the intent queued, so the next line can read and remove it.
		run(() -> shadowOf(last).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}

	static class SlowMyChannels implements HttpRequestInterceptor {
		@Override
		public void process(HttpRequest request, HttpContext context) throws IOException {
			try {
				// Only the user-channels request is held up; others pass at once. An interrupt
				// during the sleep is rethrown as IOException, the only checked exception process
				// may throw.
				if (request.getRequestLine().getUri().endsWith("/news/channellist")) {
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	@Test
	public void myChannelsThatFailAreAskedForAgainAfterAPause() throws Exception {
		launch();
		// The user's channels changed since the last start, and fetching them fails for a while.
		Utils.setLongPreferences("get_my_channel_time", -1);
		FailingMyChannels failing = new FailingMyChannels();
		AbstractHttpClient client = (AbstractHttpClient) HttpClientHelper.getHttpClient();
		client.addRequestInterceptor(failing);
		StartActivity start;
		try {
			start = Robolectric.buildActivity(StartActivity.class).setup().get();
			waitUntil(() -> failing.count.get() > 0);
			// Half a second of the app's work with its clock held: no new attempt.
			for (int i = 0; i < 10; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			assertEquals(1, failing.count.get());
		} finally {
			// Removed before waiting, so the next attempt reaches the server and succeeds.
			client.removeRequestInterceptorByClass(FailingMyChannels.class);
		}
		// The next attempt gets them, and the main screen opens.
		assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
	}

	static class FailingMyChannels implements HttpRequestInterceptor {
		/**
		 * An AtomicInteger, since the test thread reads the count while requests may run on other
		 * threads.
		 */
		final AtomicInteger count = new AtomicInteger();

		@Override
		public void process(HttpRequest request, HttpContext context) throws IOException {
			if (request.getRequestLine().getUri().endsWith("/news/channellist")) {
				count.incrementAndGet();
				// Throwing fails the request the way a lost connection would, before it is sent.
				throw new IOException("network lost");
			}
		}
	}

	/** Starts the app and lets it run until its ad shows. */
	private static StartActivity showAd() {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		run(() -> start.findViewById(R.id.rl_adver).getVisibility() == View.VISIBLE);
		// The ad must be up with nothing started yet; getNextStartedActivity would also remove a
		// started intent, so null here leaves the queue empty for the caller.
		assertNull(shadowOf(start).getNextStartedActivity());
		return start;
	}

	/**
	 * Runs the app's main-thread tasks one at a time, its clock at the pace of the wall clock (which
	 * the splash also reads), until the condition holds.
	 */
	private static void run(Callable<Boolean> condition) {
		// Each round either runs one queued main-thread task or, when the looper is idle, moves
		// the Robolectric clock and the wall clock on by 10 ms together, so delayed tasks fall due
		// at real pace; after 10 s of wall time the assert fails. Exceptions thrown by the
		// condition are rethrown as AssertionError.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		try {
			for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				if (looper.isIdle()) {
					ShadowSystemClock.advanceBy(Duration.ofMillis(10));
					Thread.sleep(10);
				} else {
					looper.runOneTask();
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void withoutNetworkOnlyCachedChannelsOpenTheMainScreen() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline; the old info is kept to bring the
		// network back later.
		shadowOf(cm).setActiveNetworkInfo(null);
		long started = System.currentTimeMillis();
		ActivityController<StartActivity> offline = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = offline.get();
		Intent intent = next(start);
		// Even offline with cached channels, more than 2.5 s must pass before the main screen is
		// started.
		assertTrue("the splash keeps its minimum time", System.currentTimeMillis() - started > 2500);
		assertEquals(Arrays.asList(MINE), tabs(Robolectric.buildActivity(MainActivity.class, intent).setup().get()));
		// The closed splash, once destroyed, no longer watches the channel table.
		offline.pause().stop().destroy();
		assertFalse(shadowOf(start.getContentResolver()).getContentObservers(ChannelTable.CONTENT_URI)
				.contains(field(StartActivity.class, start, "mContentObserver").get(start)));

		// Without the server, the splash says so and stays, cache or not.
		shadowOf(cm).setActiveNetworkInfo(network);
		// An address on the loopback where no server listens, so every connection is refused.
		System.setProperty("thinktank.server", "127.0.0.1:1");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		final String noServer = start.getString(R.string.request_error_connect);
		waitUntil(() -> ShadowToast.showedToast(noServer));
		// Five more seconds of looper time must still start nothing: the splash stays on the
		// error.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());

		// A server that takes the connection and never answers: the config request times out, and the
		// stored channels open the main screen.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("thinktank.server", "127.0.0.1:" + silent.getLocalPort());
			start = Robolectric.buildActivity(StartActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
		}

		// Offline with nothing kept from a sync, it stays too.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again, with the user's channel time reset to -1, so nothing kept from a sync
		// counts and even 5 s later nothing starts.
		Utils.setLongPreferences("get_my_channel_time", -1);
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
