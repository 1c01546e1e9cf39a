/*
 * Tests the account screen, avatar and nickname changes, logout and account switching, and the
 * member page, all against the test server and the stored login. The avatar test answers the
 * camera, crop and album intents itself by writing images of known sizes where each intent asks.
 * The width of the shown bitmap then tells which image reached the screen. The member test seeds
 * fifteen news items, pages through them by calling the list's refresh listener through
 * reflection, then opens and deletes one in edit mode.
 */
package com.ralvomex.thinktank.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.login.AccountActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.login.MemberActivity;
import com.ralvomex.thinktank.activity.login.ModifyNameActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.utils.CacheManager;
import com.ralvomex.thinktank.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The account screen, profile changes, logout and the member page. */
public class AccountTest extends LoginTestCase {

	@Test
	public void accountScreenFromSideMenuShowsPhoneAndNickname() throws Exception {
		login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While signed in, the side menu's login entry opens AccountActivity rather than
		// LoginActivity.
		tap(main, R.id.tv_lm_login);
		AccountActivity account = startNext(main, AccountActivity.class);
		assertEquals("13800138000", text(account, R.id.tv_user_id));
		assertEquals("智库小编", text(account, R.id.tv_user_name));
		// With nobody signed in, the screen closes at once.
		Utils.clearLoginData();
		assertTrue(Robolectric.buildActivity(AccountActivity.class).setup().get().isFinishing());
	}

	@Test
	public void avatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws Exception {
		// The camera path needs mounted storage and the MediaStore authority served by
		// MediaScanner below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// Each test's application shrinks this static again; a process does it once.
		CacheManager.MAX_IMAGE_SIZE = 480;
		login("13800138000", "123456");
		// The controller is kept so the screen can be recreated while the camera is out.
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = controller.get();
		Intent camera = pick(account, R.id.tv_photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The system recreates the screen while the camera is open.
		account = controller.recreate().get();
		// The 40-pixel photo is written to the camera's output Uri, and the screen must hand that
		// same Uri to the crop intent as its data.
		Uri photo = answer(account, camera, 40);
		Intent crop = shadowOf(account).getNextStartedActivity();
		assertEquals(photo, crop.getData());
		// Only the cropped 16-pixel image may show, so a width of 16 proves the crop result, not
		// the raw photo, became the avatar.
		answer(account, crop, 16);
		toast(R.string.modify_success);
		avatarShown(account, 16);
		Intent album = pick(account, R.id.tv_photo_album);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album intent is answered the same way, writing where its EXTRA_OUTPUT points, and no
		// crop intent is answered afterwards.
		answer(account, album, 24);
		toast(R.string.modify_success);
		avatarShown(account, 24);
		// The account screen opened again shows the avatar kept.
		avatarShown(Robolectric.buildActivity(AccountActivity.class).setup().get(), 24);
	}

	/**
	 * The system's media store as far as the camera intent needs it: Android turns a file:// output of
	 * an app targeting below API 30 into the Uri the media scanner gives for the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other provider methods hold nothing: queries and type lookups give null, and changes
		 * report zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the avatar, waits for the choice sheet and taps camera or album; returns the intent sent. */
	private static Intent pick(Activity account, int id) {
		tap(account, R.id.riv_cover);
		// waitUntil polls until the sheet is visible before the choice is tapped.
		// getNextStartedActivity then returns, and takes off the queue, the intent that choice
		// started.
		waitUntil(() -> account.findViewById(R.id.rl_select_picture).getVisibility() == View.VISIBLE);
		tap(account, id);
		return shadowOf(account).getNextStartedActivity();
	}

	/** Answers the camera or crop intent as the system app does: a size x size image written where asked. */
	private static Uri answer(Activity account, Intent request, int size) throws Exception {
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file is written at the EXTRA_OUTPUT path before the result is delivered, so it
		// exists when the screen handles the result. The result carries no data intent. A request
		// without EXTRA_OUTPUT throws NullPointerException at getPath.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
		return out;
	}

	private void avatarShown(Activity account, int size) throws Exception {
		// The server's stored image URL must equal the app's login cover. The ImageView is then
		// polled until it holds a bitmap of the expected width, which tells the 40, 16 and 24
		// pixel images apart.
		String url = server.user("13800138000").getString("image");
		assertEquals(url, TApplication.getLoginUserCover());
		ImageView cover = (ImageView) account.findViewById(R.id.riv_cover);
		waitUntil(() -> {
			Drawable d = cover.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == size;
		});
	}

	@Test
	public void nicknameIsChangedAndShownOnAccountScreen() throws Exception {
		login("13800138000", "123456");
		// Kept as a controller so pause and resume can run later.
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
		tap(account.get(), R.id.tv_user_name);
		ModifyNameActivity modify = startNext(account.get(), ModifyNameActivity.class);
		type(modify, R.id.et_input, "智库老读者");
		tap(modify, R.id.right_btn);
		toast(R.string.modify_success);
		closes(modify);
		assertEquals("智库老读者", server.user("13800138000").getString("nickname"));
		// The name is checked only after pause and resume, which runs the screen's resume path
		// again.
		account.pause().resume();
		assertEquals("智库老读者", text(account.get(), R.id.tv_user_name));
	}

	@Test
	public void nicknameIsAtMostTenCharactersNotEmptyAndWithoutSensitiveWord() throws Exception {
		// The sensitive word list is stored in preferences before the screen opens.
		Utils.setStringSetPreferences("sensitive_words", Collections.singleton("赌博"));
		login("13800138000", "123456");
		ModifyNameActivity modify = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
		type(modify, R.id.et_input, "一二三四五六七八九十十一");
		// Twelve characters typed are cut to the first ten by the input field.
		assertEquals("一二三四五六七八九十", text(modify, R.id.et_input));
		type(modify, R.id.et_input, "");
		tap(modify, R.id.right_btn);
		// Empty and sensitive names are each refused with their own toast, and the server's
		// nickname stays as it was.
		toast(R.string.modify_name_empty);
		type(modify, R.id.et_input, "赌博高手");
		tap(modify, R.id.right_btn);
		toast(R.string.nick_has_sensitive);
		assertEquals("智库小编", server.user("13800138000").getString("nickname"));
	}

	@Test
	public void logoutAndSwitchAccountClearTheLogin() throws Exception {
		login("13800138000", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView menuLogin = (TextView) main.get().findViewById(R.id.tv_lm_login);
		// The menu entry is first awaited showing the nickname, so the check after logout sees a
		// real change.
		waitUntil(() -> "智库小编".equals(menuLogin.getText().toString()));
		menuLogin.performClick();
		AccountActivity account = startNext(main.get(), AccountActivity.class);
		tap(account, R.id.tv_logout);
		closes(account);
		// Logout leaves the stored user id and token as empty strings, not null.
		assertEquals("", TApplication.getLoginUserId());
		assertEquals("", TApplication.getToken());
		main.pause().resume();
		// After pause and resume, the menu shows l_m_login_now again.
		assertEquals(str(R.string.l_m_login_now), menuLogin.getText().toString());
		login("13900139000", "654321");
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		tap(account, R.id.tv_switch_account);
		closes(account);
		// Switching account also clears the login, closes the screen and starts LoginActivity.
		startNext(account, LoginActivity.class);
		assertEquals("", TApplication.getLoginUserId());
	}

	@Test
	public void memberPageShowsEndDateAndPagesOpensAndRemovesMemberNews() throws Exception {
		for (int i = 0; i < 15; i++) {
			// Fifteen items, m0 to m14, are added to channel c2, each with m set to 1.
			server.addNews(new JSONObject().put("id", "m" + i).put("t", "会员快讯" + i).put("l", 0).put("m", 1)
					.put("ch", new JSONArray().put("c2")));
		}
		// Membership ends one day (86400000 ms) after now, so the page shows the end date and
		// hides the open-member panel.
		server.setMember("13800138000", System.currentTimeMillis() + 86400000L);
		login("13800138000", "123456");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		tap(account, R.id.tv_member);
		MemberActivity member = startNext(account, MemberActivity.class);
		// The expected date uses the server's stored endtime, formatted with the yyyy-MM-dd
		// pattern in the default time zone.
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(server.user("13800138000").getLong("endtime")));
		assertEquals(str(R.string.member_end_time, end), text(member, R.id.endTime));
		assertEquals(View.GONE, member.findViewById(R.id.open_member).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) member.findViewById(R.id.lv_content);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> items(list) == 15);
		// The first page holds all 15 items, with m14, the last added, on top. One pull adds 3
		// more, and the next pull gets no_more.
		assertEquals("m14", item(list, 0).newsId);
		pullFromEnd(pull);
		waitUntil(() -> items(list) == 18);
		pullFromEnd(pull);
		toast(R.string.no_more);
		// In edit mode, with its delete buttons shown, a row still opens its news.
		assertEquals(str(R.string.edit), text(member, R.id.right_btn));
		tap(member, R.id.right_btn);
		// ListView positions include header views, so the first item sits at
		// getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		touch(list, first);
		assertEquals("m14", startNext(member, NewsDetailActivity.class).getIntent().getStringExtra("news_id"));
		// The delete button comes from a freshly built view of the first item. Clicking it removes
		// m14, leaving 17 items with m13 first.
		View delete = list.getAdapter().getView(first, null, list).findViewById(R.id.iv_news_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitUntil(() -> items(list) == 17);
		assertEquals("m13", item(list, 0).newsId);
	}

	private static int items(ListView list) {
		// Counts only the items: header and footer views are taken off the adapter count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static NewsSimpleInfo item(ListView list, int i) {
		// i counts items from 0 and is shifted past the headers.
		return (NewsSimpleInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** Ends a pull from the list's end as the library does: its refresh listener runs. */
	@SuppressWarnings("unchecked")
	private static void pullFromEnd(PullToRefreshListView pull) throws Exception {
		// The field is looked up on PullToRefreshBase, where it is declared, because
		// getDeclaredField does not search superclasses.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(pull)).onRefresh(pull);
	}

	@Test
	public void expiredMemberIsShownHowToBecomeOne() throws Exception {
		// With an end time one minute in the past, the membership is expired, so open_member shows
		// and open_member_2 stays hidden.
		server.setMember("13900139000", System.currentTimeMillis() - 60000);
		login("13900139000", "654321");
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		assertEquals(View.VISIBLE, member.findViewById(R.id.open_member).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.open_member_2).getVisibility());
		// btn_open shows a dialog with the openmember text, and OK in it closes the member page.
		tap(member, R.id.btn_open);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.openmember), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		closes(member);
	}
}
