/*
 * Robolectric tests of registration and password changes. Registration runs over three screens
 * (login, phone entry, then nickname, code and password) that close one after another by passing
 * results back; the error test walks the checks of each screen in turn. The password tests cover
 * the reset reached from the login screen by SMS code and the change from the account screen by
 * old password, each ending with a sign-in using the new password.
 */
package com.ralvomex.thinktank.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.AgreementActivity;
import com.ralvomex.thinktank.activity.login.AccountActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.login.Register2Activity;
import com.ralvomex.thinktank.activity.login.RegisterActivity;
import com.ralvomex.thinktank.activity.login.ResetPasswordActivity;
import com.ralvomex.thinktank.utils.Utils;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registration and passwords. */
public class RegisterTest extends LoginTestCase {

	@Test
	public void registerSignsInAndClosesAllThreeScreens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btn_register);
		RegisterActivity reg = startNext(login, RegisterActivity.class);
		tap(reg, R.id.agreement);
		// Starting the agreement screen takes its intent off the queue, so the next startNext
		// finds the second registration screen.
		AgreementActivity agreement = startNext(reg, AgreementActivity.class);
		assertEquals("电子注册协议", text(agreement, R.id.header_title));
		type(reg, R.id.et_phone, "13700137000");
		// The box has to be checked before registering, otherwise the read-agreement toast comes,
		// as the next test shows.
		tap(reg, R.id.cb_read);
		tap(reg, R.id.btn_register);
		Register2Activity reg2 = startNext(reg, Register2Activity.class);
		// The SMS code is sent as the second screen opens, and its text names the phone.
		toast(R.string.sms_is_send);
		assertEquals(str(R.string.hassendtext, "13700137000"), text(reg2, R.id.tv_hassendtext));
		type(reg2, R.id.et_nickname, "新读者");
		type(reg2, R.id.et_code, server.lastSmsCode("13700137000"));
		type(reg2, R.id.et_password, "pass01");
		tap(reg2, R.id.btn_register);
		closes(reg2);
		// Results are not passed between activities here, so each screen's result code is handed
		// back by hand; the screen below then finishes, and the same is done one level down for
		// the login screen.
		shadowOf(reg).receiveResult(reg2.getIntent(), shadowOf(reg2).getResultCode(), null);
		closes(reg);
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
		closes(login);
		assertEquals(userId("13700137000"), TApplication.getLoginUserId());
		assertEquals("新读者", TApplication.getLoginNickName());
		assertEquals("新读者", server.user("13700137000").getString("nickname"));
	}

	@Test
	public void registerTellsAgreementPhoneRegisteredRepeatedCodeSensitiveNameAndWrongCode() throws Exception {
		// The stored sensitive words make a nickname containing that word unacceptable.
		Utils.setStringSetPreferences("sensitive_words", Collections.singleton("赌博"));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone, "13700137000");
		tap(reg, R.id.btn_register);
		toast(R.string.read_agreement_tip);
		tap(reg, R.id.cb_read);
		// Ten digits, one short, must be refused with the phone hint and start nothing.
		type(reg, R.id.et_phone, "1370013700");
		tap(reg, R.id.btn_register);
		toast(R.string.phone_hint);
		assertNull(shadowOf(reg).getNextStartedActivity());
		type(reg, R.id.et_phone, "13800138000");
		tap(reg, R.id.btn_register);
		// A registered phone still opens the second screen before its toast; taking that intent
		// keeps it from being mistaken for the next one.
		startNext(reg, Register2Activity.class);
		toast(R.string.phone_is_registed);
		// A new phone gets its code; going back and on again asks for another one too soon.
		type(reg, R.id.et_phone, "13700137000");
		tap(reg, R.id.btn_register);
		Register2Activity reg2 = startNext(reg, Register2Activity.class);
		toast(R.string.sms_is_send);
		tap(reg2, R.id.left_btn);
		closes(reg2);
		tap(reg, R.id.btn_register);
		reg2 = startNext(reg, Register2Activity.class);
		// The second request is refused as too soon, so the code of the first request is the one
		// still in force.
		toast(R.string.try_after_60_second);
		String code = server.lastSmsCode("13700137000");
		type(reg2, R.id.et_nickname, "赌博达人");
		type(reg2, R.id.et_code, code);
		type(reg2, R.id.et_password, "pass01");
		tap(reg2, R.id.btn_register);
		// No toast is awaited for the rejected nickname; settle() lets pending work run out before
		// checking that no account was made.
		settle();
		assertNull(server.user("13700137000"));
		type(reg2, R.id.et_nickname, "新读者");
		// Same choice of a surely wrong code as in the bind test.
		type(reg2, R.id.et_code, code.equals("123456") ? "654321" : "123456");
		tap(reg2, R.id.btn_register);
		toast(R.string.sms_error);
		assertNull(server.user("13700137000"));
	}

	@Test
	public void forgottenPasswordIsSetBySmsCodeAndTheNewOneSignsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.tv_forget);
		ResetPasswordActivity reset = startNext(login, ResetPasswordActivity.class);
		// Opened from the login screen, the code row shows and et_according takes the phone.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_code).getVisibility());
		type(reset, R.id.et_according, "13900139000");
		tap(reset, R.id.tv_get_code);
		toast(R.string.sms_is_send);
		type(reset, R.id.et_code, server.lastSmsCode("13900139000"));
		type(reset, R.id.et_password, "newpass1");
		// Different passwords in the two fields must be refused before anything is sent.
		type(reset, R.id.et_password_again, "newpass2");
		tap(reset, R.id.btn_complete);
		toast(R.string.hint_dif_password);
		type(reset, R.id.et_password_again, "newpass1");
		tap(reset, R.id.btn_complete);
		toast(R.string.modify_success);
		closes(reset);
		type(login, R.id.et_username, "13900139000");
		// The password from before the reset must no longer work.
		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login);
		toast(R.string.login_password_error);
		type(login, R.id.et_password, "newpass1");
		tap(login, R.id.btn_login);
		closes(login);
		assertEquals(userId("13900139000"), TApplication.getLoginUserId());
	}

	@Test
	public void passwordIsChangedFromAccountScreenWithTheOldOne() throws Exception {
		login("13800138000", "123456");
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		tap(account, R.id.tv_modify_psw);
		ResetPasswordActivity reset = startNext(account, ResetPasswordActivity.class);
		// Opened from the account screen, the code row is hidden and et_according takes the old
		// password.
		assertEquals(View.GONE, reset.findViewById(R.id.ll_code).getVisibility());
		type(reset, R.id.et_according, "123456");
		// A new password equal to the old one is refused before the old one is checked.
		type(reset, R.id.et_password, "123456");
		type(reset, R.id.et_password_again, "123456");
		tap(reset, R.id.btn_complete);
		toast(R.string.hint_need_dif_password);
		// A wrong old password is caught only after the new ones pass, here "abcdef" in both
		// fields.
		type(reset, R.id.et_according, "654321");
		type(reset, R.id.et_password, "abcdef");
		type(reset, R.id.et_password_again, "abcdef");
		tap(reset, R.id.btn_complete);
		toast(R.string.old_psw_error);
		type(reset, R.id.et_according, "123456");
		tap(reset, R.id.btn_complete);
		toast(R.string.modify_success);
		closes(reset);
		// Clearing the stored login lets the next sign-in use the new password from a signed-out
		// state.
		Utils.clearLoginData();
		login("13800138000", "abcdef");
	}
}
