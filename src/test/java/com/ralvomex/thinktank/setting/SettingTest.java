/*
 * Each test reaches its screen mostly through fromMenu, which builds MainActivity once and reuses
 * it. Because of that, the requests the main screen sends as it opens, such as the upgrade check
 * and the usage reports, also reach the test server. Results are read back from preferences, the
 * app's tables, Robolectric shadows of the WebView, DownloadManager and dialogs, from toasts, and
 * from what the server recorded. Two tests build their screen alone instead, to keep the main
 * screen's own requests out of the way.
 */
package com.ralvomex.thinktank.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.AgreementActivity;
import com.ralvomex.thinktank.activity.ShareActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.setting.AboutUsActivity;
import com.ralvomex.thinktank.activity.setting.FeedbackActivity;
import com.ralvomex.thinktank.activity.setting.SetTextSizeActivity;
import com.ralvomex.thinktank.activity.setting.SettingActivity;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.utils.CommonDialog;
import com.ralvomex.thinktank.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/** Settings, text size, cache, about/disclaimer/share, upgrade, feedback and usage reports against the server. */
public class SettingTest extends AppTestCase {

	/**
	 * Built on first use and then reused within a test, so screens reached through the menu share
	 * one main screen. JUnit gives each test a new instance, so every test starts with none.
	 */
	private MainActivity main;

	/** Opens the main screen and taps a side-menu entry, as the user reaches settings and feedback. */
	private <T extends Activity> T fromMenu(int entry, Class<T> type) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		main.findViewById(entry).performClick();
		return startNext(main, type);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first usage report item with this page and action, or null. */
	private JSONObject report(String page, String action) throws Exception {
		for (JSONObject body : server.reports()) {
			// Each recorded body is matched by its first data item only, and the whole body is
			// returned so that callers can also read its device fields.
			JSONObject item = body.getJSONArray("data").getJSONObject(0);
			if (item.getString("page").equals(page) && item.getString("action").equals(action)) {
				return body;
			}
		}
		return null;
	}

	@Test
	public void pushSwitchIsKeptAndStopsOrResumesPush() throws Exception {
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		CheckBox push = (CheckBox) setting.findViewById(R.id.cb_news_push);
		// Push starts switched on.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(push.isChecked());
		assertFalse(Utils.getBooleanPreference("open_news_push", true));
		// Unchecking both keeps false under open_news_push and stops push.
		assertTrue(JPushInterface.isPushStopped(setting));
		// A newly built settings screen reads the kept choice rather than the default.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_news_push)).isChecked());
		// The switch's report may reach the server after the click returns, hence the wait; its
		// detail is OFF.
		waitUntil(() -> report("PageAccount", "ActionNewsPush") != null);
		assertEquals("OFF", report("PageAccount", "ActionNewsPush").getJSONArray("data").getJSONObject(0).getString("detail"));

		push.performClick();
		assertTrue(push.isChecked());
		assertTrue(Utils.getBooleanPreference("open_news_push", false));
		assertFalse(JPushInterface.isPushStopped(setting));
	}

	@Test
	public void textSizeIsKeptAndUsedByTheArticle() {
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		setting.findViewById(R.id.tv_main_textsize).performClick();
		SetTextSizeActivity sizes = startNext(setting, SetTextSizeActivity.class);
		int[] ids = { R.id.tv_size_1, R.id.tv_size_2, R.id.tv_size_3, R.id.tv_size_4, R.id.tv_size_5 };
		float[] values = { 0.7f, 1f, 1.2f, 1.5f, 2f };
		for (int i = 0; i < ids.length; i++) {
			sizes.findViewById(ids[i]).performClick();
			// Each size keeps its own scale, from 0.7 up to 2.
			assertEquals(values[i], Utils.getFloatPreference("text_size", 0), 0);
			for (int j = 0; j < ids.length; j++) {
				// Only the chosen row shows a drawable at its right, which is index 2 of
				// getCompoundDrawables.
				assertEquals(i == j, ((TextView) sizes.findViewById(ids[j])).getCompoundDrawables()[2] != null);
			}
		}
		// 1.5 is left chosen for the article below, and a newly built screen marks it again.
		sizes.findViewById(R.id.tv_size_4).performClick();
		SetTextSizeActivity again = Robolectric.buildActivity(SetTextSizeActivity.class).setup().get();
		assertNotNull(((TextView) again.findViewById(R.id.tv_size_4)).getCompoundDrawables()[2]);

		// The article renders its body at 17px times the chosen scale.
		final NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra(NewsDetailActivity.NEWS_ID, "n101")).setup().get();
		waitUntil(() -> article.findViewById(R.id.wv_news_info) != null
				&& shadowOf((WebView) article.findViewById(R.id.wv_news_info)).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf((WebView) article.findViewById(R.id.wv_news_info)).getLastLoadDataWithBaseURL().data;
		// With scale 1.5, 17 × 1.5 = 25.5, which the page states as 26px.
		assertTrue(html.contains(".content { font-size: 26px;"));
		assertTrue(html.contains("央行宣布全面降准0.5个百分点"));
	}

	@Test
	public void clearingTheCacheEmptiesImagesAndTablesAndTellsTheSize() throws Exception {
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		Context app = RuntimeEnvironment.getApplication();
		// A 4 KB file in the external image cache, a 300 KB file in the internal webview cache and
		// a row in NewsDetailTable give three kinds of cache to clear.
		File image = new File(app.getExternalCacheDir(), "imagecache/cover");
		image.getParentFile().mkdirs();
		File web = new File(app.getCacheDir(), "webview/page");
		web.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[4096]);
		out.close();
		out = new FileOutputStream(web);
		out.write(new byte[300 * 1024]);
		out.close();
		NewsDetailInfo info = new NewsDetailInfo();
		info.newsId = "n101";
		info.title = "cached";
		new NewsDetailTable().insert(info);

		setting.findViewById(R.id.tv_clear_cache).performClick();
		assertFalse(image.exists());
		assertFalse(web.exists());
		assertNull(new NewsDetailTable().getNewsDetailInfo("n101"));
		// The %d of cache_is_clear becomes a capture group, so the size told can be read back as a
		// number.
		Matcher m = Pattern.compile(app.getString(R.string.cache_is_clear).replace("%d", "(\\d+)")).matcher(lastToast());
		assertTrue(lastToast(), m.matches());
		// At least 300, because the 300 KB file alone amounts to that many KB.
		assertTrue(Integer.parseInt(m.group(1)) >= 300);
	}

	@Test
	public void aboutDisclaimerAndShareOpenTheirPages() {
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		setting.findViewById(R.id.tv_about_us).performClick();
		AboutUsActivity about = startNext(setting, AboutUsActivity.class);
		assertEquals(setting.getString(R.string.set_about_us), text(about, R.id.header_title));

		setting.findViewById(R.id.tv_disclaimer).performClick();
		// peekNextStartedActivity leaves the intent queued, so the following startNext still finds
		// it.
		Intent intent = shadowOf(setting).peekNextStartedActivity();
		assertEquals("http://203.0.113.10/info/225.jspx", intent.getStringExtra("url"));
		AgreementActivity disclaimer = startNext(setting, AgreementActivity.class);
		assertEquals("免责声明", text(disclaimer, R.id.header_title));

		setting.findViewById(R.id.tv_share_friend).performClick();
		// Sharing from settings carries no news detail.
		assertNull(shadowOf(setting).peekNextStartedActivity().getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO));
		ShareActivity share = startNext(setting, ShareActivity.class);
		share.findViewById(R.id.tv_share_qq).performClick();
		// The QQ share reports success at once and closes the share screen.
		assertEquals(share.getString(R.string.errcode_success), lastToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void newVersionIsOfferedAtStartAndByHand() {
		String apk = "http://" + server.address() + "/ThinkTank/app.apk";
		// The server now offers version 99 at this apk address with these notes, so the version
		// check finds a newer one.
		server.setUpgrade(99, "2.0", apk, "修复若干问题");
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		// The main screen asked by itself as it opened.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		// Confirming queues exactly one download.
		assertEquals(1, downloads.getRequestCount());
		// The id kept under the download preference finds that request, which must fetch the apk
		// over Wi-Fi only into thinktank_update.apk, titled with the app name.
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(Utils.getLongPreference("download", -1)));
		assertEquals(apk, request.getUri().toString());
		assertEquals(main.getString(R.string.app_name), request.getTitle());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertTrue(request.getDestination().toString().endsWith("/thinktank_update.apk"));

		// By hand in the settings; cancel queues nothing.
		setting.findViewById(R.id.tv_check_version).performClick();
		// Waiting for a dialog other than the first keeps the start-up dialog from satisfying this
		// check.
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof CommonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Cancel leaves the count at the one earlier download.
		assertEquals(1, downloads.getRequestCount());

		// Version 0 is not newer, so this check ends in the isnews toast.
		server.setUpgrade(0, "", "", "");
		setting.findViewById(R.id.tv_check_version).performClick();
		waitUntil(() -> setting.getString(R.string.isnews).equals(lastToast()));
	}

	@Test
	public void checkingForAVersionWithoutTheServerTellsWhy() {
		// Opened alone: the main screen's own requests would race the stop.
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		server.stop();
		setting.findViewById(R.id.tv_check_version).performClick();
		// The request's own connection error is told (which of the two depends on the HTTP library's exception).
		waitUntil(() -> setting.getString(R.string.request_error_connect).equals(lastToast())
				|| setting.getString(R.string.request_error_net).equals(lastToast()));
		// No upgrade dialog appears when the request fails.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void feedbackIsSentAndTheFieldEmptied() throws Exception {
		login("13800138000", "123456");
		final FeedbackActivity feedback = fromMenu(R.id.rl_feedback, FeedbackActivity.class);
		final EditText input = (EditText) feedback.findViewById(R.id.et_input);
		feedback.findViewById(R.id.btn_commit).performClick();
		assertEquals(feedback.getString(R.string.input_feedback), lastToast());

		input.setText("希望增加夜间模式");
		feedback.findViewById(R.id.btn_commit).performClick();
		waitUntil(() -> feedback.getString(R.string.commit_success).equals(lastToast()));
		assertEquals("", input.getText().toString());
		assertEquals(1, server.feedbacks().size());
		assertEquals("希望增加夜间模式", server.feedbacks().get(0).getString("feedback"));
		assertEquals(server.user("13800138000").getString("userid"), server.feedbacks().get(0).getString("userid"));
	}

	@Test
	public void feedbackFromASessionEndedElsewhereAsksToLogInAgain() throws Exception {
		login("13800138000", "123456");
		// A token the server does not know stands for a session ended elsewhere.
		Utils.setStringPreferences("login_token", "stale");
		// Opened alone: the side menu's own user-info request would also meet the stale session.
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_input)).setText("意见");
		feedback.findViewById(R.id.btn_commit).performClick();
		waitUntil(() -> feedback.getString(R.string.message_error_relogin).equals(lastToast()));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The relogin path opens LoginActivity from the application context.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The typed text stays and nothing reaches the server, so the user can send it again after
		// logging in.
		assertEquals("意见", ((EditText) feedback.findViewById(R.id.et_input)).getText().toString());
		assertTrue(server.feedbacks().isEmpty());
	}

	@Test
	public void usageIsReportedWithTheDeviceAndClient() throws Exception {
		// A fixed ANDROID_ID, so the deviceid that is sent can be compared.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01");
		long before = System.currentTimeMillis();
		SettingActivity setting = fromMenu(R.id.rl_setting, SettingActivity.class);
		setting.findViewById(R.id.tv_share_friend).performClick();
		// Both the share tap and the page opening are reported; waiting for both keeps the loop
		// below from missing the opening report.
		waitUntil(() -> report("PageSetting", "ActionShareNews") != null && report("Page", "ActionEnterPage") != null);
		JSONObject body = report("PageSetting", "ActionShareNews");
		assertEquals("5f2b9c01", body.getString("deviceid"));
		assertEquals(Build.MODEL, body.getString("client_name"));
		assertEquals("android " + Build.VERSION.RELEASE, body.getString("client_os"));
		// Each body carries a single item.
		assertEquals(1, body.getJSONArray("data").length());
		JSONObject item = body.getJSONArray("data").getJSONObject(0);
		// The share action carries an empty detail.
		assertEquals("", item.getString("detail"));
		// The item time is in milliseconds, between the test's start and now.
		assertTrue(item.getLong("time") >= before && item.getLong("time") <= System.currentTimeMillis());
		// Every screen reports its opening with its own name.
		boolean opened = false;
		for (JSONObject b : server.reports()) {
			JSONObject it = b.getJSONArray("data").getJSONObject(0);
			// The settings screen's opening is found by the activity's simple class name in
			// detail.
			opened |= it.getString("action").equals("ActionEnterPage") && it.getString("detail").equals("SettingActivity");
		}
		assertTrue(opened);
	}
}
