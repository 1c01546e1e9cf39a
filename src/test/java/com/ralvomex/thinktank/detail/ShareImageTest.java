/*
 * Tests sharing from the detail screens and viewing and saving an article image. The share
 * button's intent carries the NewsDetailInfo into ShareActivity. share replays that intent, taps
 * one target and feeds back the answer that target gives, then checks the success toast and that
 * the sheet finishes. The image test calls the page's JavaScript interface as a tap on the image
 * would, then saves the image under its MD5 name in the public pictures directory.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.ShareActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.ShowWebImageActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.utils.MD5;
import com.ralvomex.thinktank.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class ShareImageTest extends DetailTestCase {

	/** Opens the share sheet with the intent the screen sent and taps one target. */
	private static ShareActivity share(Intent sent, int target) {
		// A fresh sheet is built from the same sent intent for every target, so each share starts
		// clean. Toasts are reset so lastToast can only come from this share.
		ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, sent).setup();
		ShadowToast.reset();
		c.get().findViewById(target).performClick();
		// QQ gets no answer step: its success toast must show without one.
		if (target == R.id.tv_share_wb) {
			// Weibo answers the sheet with a new intent.
			c.newIntent(shadowOf(c.get()).getNextStartedActivity());
		} else if (target != R.id.tv_share_qq) {
			// WeChat answers through the app's own WXEntryActivity.
			Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
			Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		}
		assertEquals(str(R.string.errcode_success), lastToast());
		assertTrue(c.get().isFinishing());
		return c.get();
	}

	private static String lastWeChatScene() {
		// Reads only the newest entry under the WXAPI tag, so it reflects the share just made. It
		// throws when nothing was logged under that tag.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void shareFromArticleAndVideo() throws Exception {
		NewsDetailActivity a = openArticle("n101");
		a.findViewById(R.id.ib_share).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("央行宣布全面降准0.5个百分点",
				((NewsDetailInfo) sent.getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO)).title);
		share(sent, R.id.tv_share_qq);
		// tv_share_wx and tv_share_wx1 are told apart here only by the scene logged: 1 for the
		// first, 0 for the second.
		share(sent, R.id.tv_share_wx);
		assertEquals("share to scene 1", lastWeChatScene());
		share(sent, R.id.tv_share_wx1);
		assertEquals("share to scene 0", lastWeChatScene());
		share(sent, R.id.tv_share_wb);

		VideoDetailActivity v = openVideo("v401");
		v.findViewById(R.id.ib_share).performClick();
		sent = shadowOf(v).getNextStartedActivity();
		assertEquals("视频：三分钟看懂降准",
				((NewsDetailInfo) sent.getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO)).title);
		share(sent, R.id.tv_share_wx);
	}

	@Test
	public void articleImageOpensAndSaves() throws Exception {
		NewsDetailActivity a = openArticle("n101");
		String src = "http://" + server.address() + "/ThinkTank/img/body/n101.png";
		// The body HTML passed to loadDataWithBaseURL must hold an img tag with the full server
		// URL. The same string is then passed to openImage and hashed for the file name.
		assertTrue(shadowOf(webView(a)).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + src + "\""));
		((NewsDetailActivity.JavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("imagelistner")).openImage(src);
		// openImage, called here as the page's script would call it, must start
		// ShowWebImageActivity for that URL.
		ShowWebImageActivity s = startNext(a, ShowWebImageActivity.class);
		settle();
		assertNotNull(((ImageView) s.findViewById(R.id.ziv_image)).getDrawable());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The directory is created up front so the expected path can be checked. The file name is
		// the MD5 of the URL plus .jpg, so the same URL always maps to the same file.
		dir.mkdirs();
		File saved = new File(dir, MD5.getMD5Str(src) + ".jpg");
		s.findViewById(R.id.ib_save).performClick();
		assertTrue(saved.length() > 0);
		assertEquals(str(R.string.image_is_save, saved.getPath()), lastToast());
		// A second save of the same URL is answered with image_is_saved instead of the toast with
		// the path.
		s.findViewById(R.id.ib_save).performClick();
		assertEquals(str(R.string.image_is_saved), lastToast());

		// An image that never came is not saved.
		String missing = "http://" + server.address() + "/ThinkTank/img/none/x.png";
		// The viewer is started directly with the image extra set to a URL the server never
		// delivers, so saving must write no file.
		ShowWebImageActivity m = Robolectric.buildActivity(ShowWebImageActivity.class,
				new Intent().putExtra("image", missing)).setup().get();
		settle();
		m.findViewById(R.id.ib_save).performClick();
		assertFalse(new File(dir, MD5.getMD5Str(missing) + ".jpg").exists());
	}
}
