/*
 * Shared helpers of the account tests, all working on live activities. Typing and tapping act on
 * views found by id, while toast() and closes() poll with waitUntil, because server answers arrive
 * asynchronously. bind() chains them to finish the bind screen a third-party sign-in opens,
 * reading the sent SMS code straight from the test server.
 */
package com.ralvomex.thinktank.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.login.BindActivity;
import com.ralvomex.thinktank.wxapi.WXEntryActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: typing, tapping, toasts and binding a phone. */
public abstract class LoginTestCase extends AppTestCase {

	/** Login screens of earlier tests were closed but never destroyed, so they still wait for a WeChat answer. */
	@Before
	public void forgetClosedLoginScreens() throws Exception {
		// The field is static, so set() ignores its first argument; clearing it keeps a leftover
		// listener from taking this test's WeChat answer.
		Field f = WXEntryActivity.class.getDeclaredField("mUrlListener");
		f.setAccessible(true);
		f.set(null, null);
	}

	static String str(int id, Object... args) {
		// Format arguments go to getString, so with none the plain resource text comes back.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the toast with this text, then forgets the toasts shown. */
	static void toast(int id) {
		// The reset makes the next toast() wait for a new toast instead of matching this one
		// again.
		waitUntil(() -> str(id).equals(lastToast()));
		ShadowToast.reset();
	}

	static void closes(Activity a) {
		// isFinishing turns true as soon as finish() is called, before the activity is destroyed.
		waitUntil(() -> a.isFinishing());
	}

	/** Waits until the screen closes, then lets it be destroyed as the system does. */
	static void closes(ActivityController<?> c) {
		closes(c.get());
		// Pause, stop, destroy is the order the lifecycle requires.
		c.pause().stop().destroy();
	}

	String userId(String phone) throws Exception {
		return server.user(phone).getString("userid");
	}

	/** On the bind screen the sign-in opened: gets the SMS code for the phone, enters it and binds. */
	BindActivity bind(Activity from, String phone) {
		// startNext takes the next intent the given screen started, which has to be the bind
		// screen.
		BindActivity bind = startNext(from, BindActivity.class);
		type(bind, R.id.et_phone, phone);
		tap(bind, R.id.tv_get_code);
		toast(R.string.sms_is_send);
		// The code is read only after the sent toast shows the server has made it.
		type(bind, R.id.et_code, server.lastSmsCode(phone));
		tap(bind, R.id.btn_bind);
		return bind;
	}
}
