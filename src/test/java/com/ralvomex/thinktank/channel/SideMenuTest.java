/*
 * Tests of the main screen's side menu. As a guest, each entry must start its own screen, while
 * the personal lists start the login screen with a need-login toast. For a logged-in member, the
 * header must show the name and phone the server returns in place of the stored nickname, and the
 * personal entries open their own screens. assertOpens clicks an entry and checks the class of the
 * next started activity; back sends a back key-down event straight to onKeyDown.
 */
package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.login.AccountActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.mine.BrowsingHistoryActivity;
import com.ralvomex.thinktank.activity.mine.MyCommentActivity;
import com.ralvomex.thinktank.activity.mine.MyFavoriteActivity;
import com.ralvomex.thinktank.activity.mine.MyGuessActivity;
import com.ralvomex.thinktank.activity.mine.MyMessageActivity;
import com.ralvomex.thinktank.activity.mine.OutLineDownloadActivity;
import com.ralvomex.thinktank.activity.setting.FeedbackActivity;
import com.ralvomex.thinktank.activity.setting.SettingActivity;
import com.ralvomex.thinktank.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends ChannelTestCase {

	@Test
	public void menuOpensEachScreenAndBackLeavesTheApp() throws Exception {
		MainActivity main = launch();
		View login = main.findViewById(R.id.tv_lm_login);
		// The menu starts closed, so its login entry is hidden until tv_menu is clicked.
		assertFalse(login.isShown());
		main.findViewById(R.id.tv_menu).performClick();
		assertTrue(login.isShown());
		assertEquals(main.getString(R.string.l_m_login_now), ((TextView) login).getText().toString());
		// A guest's header shows the login prompt and hides the phone row.
		assertEquals(View.GONE, main.findViewById(R.id.tv_phone).getVisibility());

		assertOpens(main, R.id.tv_lm_login, LoginActivity.class);
		assertOpens(main, R.id.rl_offline, OutLineDownloadActivity.class);
		assertOpens(main, R.id.tv_lm_history, BrowsingHistoryActivity.class);
		assertOpens(main, R.id.tv_lm_message, MyMessageActivity.class);
		assertOpens(main, R.id.rl_feedback, FeedbackActivity.class);
		assertOpens(main, R.id.rl_setting, SettingActivity.class);
		// A guest's own lists ask for a login.
		for (int id : new int[] {R.id.rl_favourite, R.id.tv_lm_comment, R.id.tv_lm_guess}) {
			// The reset before each click means lastToast sees only the toast from that click.
			ShadowToast.reset();
			assertOpens(main, id, LoginActivity.class);
			assertEquals(main.getString(R.string.need_login), lastToast());
		}

		// Back closes the menu; then back twice within 2 s leaves, a slower second back does not.
		ShadowToast.reset();
		// With the menu open, the first back only closes it and shows no toast.
		back(main);
		assertFalse(login.isShown());
		assertNull(lastToast());
		back(main);
		assertEquals(main.getString(R.string.pressed_again_exit), lastToast());
		// 2.1 s of real time, just past the 2 s window, so the next back counts as a new first
		// press and does not leave; the back right after it does.
		Thread.sleep(2100); // the app reads the wall clock
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuHeaderShowsTheUserAsTheServerHasIt() throws Exception {
		// The server marks the account as a member until one day from now, so isMember must be
		// true once the header has refreshed.
		server.setMember("13800138000", System.currentTimeMillis() + 86400000L);
		login("13800138000", "123456");
		// A stale nickname is stored first, so the wait below shows the header took the server's
		// name over the stored one.
		Utils.setStringPreferences("login_nickname", "旧昵称");
		MainActivity main = launch();
		main.findViewById(R.id.tv_menu).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_lm_login);
		waitUntil(() -> "智库小编".equals(name.getText().toString()));
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
		assertTrue(TApplication.isMember());
		assertOpens(main, R.id.tv_lm_login, AccountActivity.class);
		assertOpens(main, R.id.rl_favourite, MyFavoriteActivity.class);
		assertOpens(main, R.id.tv_lm_comment, MyCommentActivity.class);
		assertOpens(main, R.id.tv_lm_guess, MyGuessActivity.class);
	}

	private static void assertOpens(MainActivity main, int entry, Class<?> screen) {
		main.findViewById(entry).performClick();
		// next() waits for the start and removes its intent, so each call checks only what this
		// click started.
		assertEquals(screen.getName(), next(main).getComponent().getClassName());
	}

	private static void back(MainActivity main) {
		// Called on onKeyDown directly, with no ACTION_UP following.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
