/*
 * Robolectric tests of signing in: with phone and password from the side menu, through WeChat, QQ
 * or Weibo with a phone bound on first use, and the error toasts of the login and bind screens.
 * Each test drives real activities with the LoginTestCase helpers and waits for toasts or for
 * screens to finish, because the server's answers arrive asynchronously. Results are checked in
 * the app's stored login state (TApplication, preferences, the push alias) against the records of
 * the shared test server.
 */
package com.ralvomex.thinktank.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.login.BindActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

public class LoginTest extends LoginTestCase {

	@Test
	public void phoneSignInShowsUserInSideMenu() throws Exception {
		// Membership ends one day after now (86400000 ms is 24 hours), so the login_member
		// preference checked below should read 1.
		server.setMember("13800138000", System.currentTimeMillis() + 86400000L);
		// setup() runs create, start and resume, so the side menu is laid out and still shows the
		// not-signed-in text before the click.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView menuLogin = (TextView) main.get().findViewById(R.id.tv_lm_login);
		assertEquals(str(R.string.l_m_login_now), menuLogin.getText().toString());
		menuLogin.performClick();
		LoginActivity login = startNext(main.get(), LoginActivity.class);
		type(login, R.id.et_username, "13800138000");
		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		// Waiting for the screen to finish gives the sign-in answer time to arrive before the
		// stored login state is read.
		closes(login);
		assertEquals(userId("13800138000"), TApplication.getLoginUserId());
		assertEquals(server.user("13800138000").getString("token"), TApplication.getToken());
		assertEquals(userId("13800138000"), JPushInterface.getAlias());
		assertEquals(1, Utils.getIntPreference("login_member", 0));
		// Pausing and resuming lets the main screen refresh its side menu; the nickname shows up
		// asynchronously, hence the polling wait.
		main.pause().resume();
		waitUntil(() -> "智库小编".equals(menuLogin.getText().toString()));
		assertEquals("13800138000", text(main.get(), R.id.tv_phone));
	}

	@Test
	public void phoneSignInTellsEmptyFieldsWrongPasswordAndUnknownPhone() throws Exception {
		// Each toast() call resets the shown toasts, so every check can only match the toast of
		// the tap just before it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btn_login);
		toast(R.string.hint_input_username);
		type(login, R.id.et_username, "13800138000");
		tap(login, R.id.btn_login);
		toast(R.string.hint_input_password);
		// This password is not the account's, so only the password toast may come; the next step
		// keeps it and changes the phone to one with no account.
		type(login, R.id.et_password, "12345");
		tap(login, R.id.btn_login);
		toast(R.string.login_password_error);
		type(login, R.id.et_username, "13700137000");
		tap(login, R.id.btn_login);
		toast(R.string.login_no_user_error);
		// Every failed attempt keeps the screen open and leaves the user id empty rather than
		// null.
		assertFalse(login.isFinishing());
		assertEquals("", TApplication.getLoginUserId());
	}

	/** Each service's first sign-in opens the bind screen; once bound, the same sign-in goes straight in. */
	@Test
	public void qqWeChatAndWeiboSignInBindUnknownIdsThenSignIn() throws Exception {
		// The buttons and phones pair up by index: the WeChat sign-in is bound to the first phone,
		// QQ to the second, Weibo to the third.
		int[] buttons = {R.id.tv_weixin_login, R.id.tv_qq_login, R.id.tv_weibo_login};
		String[] phones = {"13900139000", "13700137001", "13700137002"};
		for (int i = 0; i < 3; i++) {
			for (int round = 0; round < 2; round++) {
				// Clearing the stored login makes each round start signed out, so the user id
				// checks below come only from that round.
				Utils.clearLoginData();
				ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
				tap(login.get(), buttons[i]);
				// WeChat passes through WXEntryActivity first; taking that started intent here
				// also means round 1's check for no further started screen is not fooled by it.
				if (buttons[i] == R.id.tv_weixin_login) {
					startNext(login.get(), WXEntryActivity.class);
				}
				closes(login);
				// Round 0 meets an unbound service id and has to bind; round 1 reuses the same id,
				// now bound, and must sign in without a bind screen.
				if (round == 0) {
					BindActivity bind = bind(login.get(), phones[i]);
					closes(bind);
				} else {
					assertNull(shadowOf(login.get()).getNextStartedActivity());
				}
				assertEquals(userId(phones[i]), TApplication.getLoginUserId());
				assertEquals(phones[i], TApplication.getLoginUserName());
				// Only the WeChat account brings a nickname; the QQ and Weibo sign-ins leave it
				// empty.
				assertEquals(i == 0 ? "老王看市" : "", TApplication.getLoginNickName());
			}
		}
	}

	@Test
	public void bindTellsEmptyFieldsWrongCodeAndAlreadyBoundPhone() throws Exception {
		// The phone is already bound to a different account for the type passed as 3, so this QQ
		// sign-in can only fail at the final bind step.
		server.bind("13900139000", 3, "another-qq-account");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.tv_qq_login);
		closes(login);
		BindActivity bind = startNext(login, BindActivity.class);
		// Asking for a code with the phone field empty must be refused first.
		tap(bind, R.id.tv_get_code);
		toast(R.string.input_phone);
		type(bind, R.id.et_phone, "13900139000");
		tap(bind, R.id.btn_bind);
		toast(R.string.input_sms_code);
		tap(bind, R.id.tv_get_code);
		toast(R.string.sms_is_send);
		String code = server.lastSmsCode("13900139000");
		// Picks a code sure to differ from the one sent: if the sent one is 123456 it types
		// 654321, else 123456.
		type(bind, R.id.et_code, code.equals("123456") ? "654321" : "123456");
		tap(bind, R.id.btn_bind);
		toast(R.string.sms_error);
		// Now the code is right, so the only error left is the phone being taken.
		type(bind, R.id.et_code, code);
		tap(bind, R.id.btn_bind);
		toast(R.string.phone_used_error);
		assertFalse(bind.isFinishing());
		assertEquals("", TApplication.getLoginUserId());
	}
}
