/*
 * Tests the video detail screen: its title, time length and play button, the recommended and
 * new-comment rows, and opening a recommended article. It also checks that playing off Wi-Fi first
 * asks in a dialog. The dialog count is recorded before pausing and switching to Wi-Fi, so the
 * last assertion proves neither step showed another dialog.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class VideoTest extends DetailTestCase {

	@Test
	public void videoDetailCommentsAndPlayOffWifi() throws Exception {
		VideoDetailActivity v = openVideo("v401");
		assertEquals("视频：三分钟看懂降准", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("0:03:05", ((TextView) v.findViewById(R.id.tv_video_time_len)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ib_play).getVisibility());
		String rows = rowTexts(v);
		// No newline sits between splendid_recommend and the first recommended title, so they
		// share a row with one empty text between them.
		assertTrue(rows, rows.startsWith(str(R.string.splendid_recommend) + "||多地出台楼市新政"));
		assertTrue(rows.contains(str(R.string.new_comment) + " (1)|智库小编|赞|3|"));
		row(v, "多地出台楼市新政").performClick();
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The recommended item opens the article screen with its own id under news_id.
		assertEquals("n601", next.getStringExtra("news_id"));

		// Off Wi-Fi the player asks first: cancel plays nothing, OK plays.
		VideoView video = (VideoView) v.findViewById(R.id.vv_video);
		View play = v.findViewById(R.id.ib_play);
		play.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Cancel closes the dialog, and the video stays stopped.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(video.isPlaying());
		play.performClick();
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(video.isPlaying());
		// The URI is built from the server address and the id, which proves the right file was set
		// on the player.
		assertEquals("http://" + server.address() + "/ThinkTank/video/v401.mp4", shadowOf(video).getVideoURIString());
		// Pausing does not ask; on Wi-Fi playing does not ask either.
		int asked = ShadowDialog.getShownDialogs().size();
		play.performClick();
		assertFalse(video.isPlaying());
		ConnectivityManager cm = (ConnectivityManager) v.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is swapped on the shadowed ConnectivityManager for a connected Wi-Fi
		// one, which the next play tap must honour.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(asked, ShadowDialog.getShownDialogs().size());
	}
}
