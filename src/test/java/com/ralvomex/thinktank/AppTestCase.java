/*
 * Base class for app tests under Robolectric. Before each test it starts a BackendServer and puts
 * its address in a system property. After each test it drains outstanding requests, resets the
 * app's static singletons and stops the server. Tests drive screens through helpers that build
 * activities, follow the intents those activities send and tap list rows. They wait with
 * waitUntil, which runs the main looper and sleeps in turn so request threads can deliver their
 * results.
 */
package com.ralvomex.thinktank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.database.base.TDatabaseHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/** Runs the app under Robolectric against the backend replacement, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so no server state carries over from the previous one.
		server = new BackendServer(0).start();
		// Cleared again in stopServer once the server has stopped.
		System.setProperty("thinktank.server", server.address());
	}

	@After
	public void stopServer() throws Exception {
		// The app's CrashHandler would end the test JVM; each test's TApplication installs it anew.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The last requests finish first, so none of them lands in the next test.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !requestsDone();) {
			// Each round lets posted results reach the main looper; after 5 s the loop gives up
			// and the reset goes ahead anyway.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// The app's singletons outlive the test's application: a request still running would never
		// report back to the next test's looper, and the database would carry one test's rows into the
		// next. Both start anew, as in a new process, and the image size limit the app shrinks at each start
		// goes back to its first value.
		resetSingleton(RequestManager.class, "gRequestManager");
		// The helper is closed before its static field is cleared, so its open database is
		// released before the next test's helper is built.
		TDatabaseHelper.instance().close();
		resetSingleton(TDatabaseHelper.class, "gInstance");
		CacheManager.MAX_IMAGE_SIZE = 480;
		server.stop();
		System.clearProperty("thinktank.server");
	}

	private static void resetSingleton(Class<?> type, String name) throws Exception {
		// Writes null into the named private static field by reflection; a wrong field name throws
		// NoSuchFieldException and the teardown fails.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** True when the app's RequestManager has no request queued or running. */
	public static boolean requestsDone() throws Exception {
		RequestManager m = RequestManager.getInstance();
		Field queued = RequestManager.class.getDeclaredField("mRequests");
		Field working = RequestManager.class.getDeclaredField("mWorkRequests");
		queued.setAccessible(true);
		working.setAccessible(true);
		// A request counts as pending while it is in either list, so both lists must be empty.
		return ((List<?>) queued.get(m)).isEmpty() && ((List<?>) working.get(m)).isEmpty();
	}

	/** Waits until every request sent has been answered and handled. */
	public static void settle() {
		waitUntil(() -> requestsDone());
	}

	/** Lets the main looper and the request threads run until the condition holds (20 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		// The deadline is checked only while the condition is false, so a condition that already
		// holds returns on the first call.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is an Error, so it passes the catch below
					// unchanged.
					fail("timed out waiting");
				}
				// Running the main looper's due messages delivers request results, and the short
				// sleep gives the request threads time to work.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or from the sleep become test failures, so callers
			// need not declare checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** Signs the phone in on the login screen, through the server's login, and waits until the screen closes. */
	protected void login(String phone, String password) throws Exception {
		// setup takes the screen through create, start and resume, so its views are ready to be
		// filled in.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> login.isFinishing());
		// The login screen is torn down so it doesn't outlive this helper.
		controller.pause().stop().destroy();
		// Checks the user id the app saved against the user record the server keeps for this
		// phone.
		assertEquals(server.user(phone).getString("userid"), TApplication.getLoginUserId());
	}

	/** Starts the app as a launcher does: StartActivity, then the MainActivity its splash opens. */
	public static ActivityController<MainActivity> launchApp() {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A one-element array, because the lambda can only capture effectively final locals;
		// getNextStartedActivity also removes the intent, so it has to be kept here.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// MainActivity is built from the exact intent the splash sent, so that intent's extras
		// reach it.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	/** Starts the activity of the next intent the given activity sent, checking its class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// This removes the intent, so the next call sees the intent started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the row at this list position as a finger does: brought into view, touched down and up at its middle. */
	public static void touch(AbsListView list, int position) {
		// setSelection brings the row into view, and the looper run lets the list lay out its
		// children before one is looked up.
		list.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Children are numbered from the first visible row, so the position is shifted by that
		// row's position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event at the same point; the looper run
		// afterwards lets the posted click run.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the TextViews under the view, in order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		if (view instanceof TextView) {
			list.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth-first, so the texts come out in the order of the view tree.
				list.addAll(texts(group.getChildAt(i)));
			}
		}
		return list;
	}
}
