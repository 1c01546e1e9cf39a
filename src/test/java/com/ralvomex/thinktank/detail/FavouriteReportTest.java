/*
 * Tests the favourite star and the report flow on the detail screens against the test server.
 * While nobody is signed in, both actions show the need_login toast and start LoginActivity. After
 * login, the favourite test toggles the star on an article and on a video, checking the server's
 * favourite list each time. The report test fills the NewsAccusationActivity form and checks the
 * single accusation the server keeps.
 */
package com.ralvomex.thinktank.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsAccusationActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FavouriteReportTest extends DetailTestCase {

	/** Taps the star and waits for the answer; returns whether it is lit. */
	private static boolean tapFavourite(Activity a, int toast) {
		// Waiting for the given toast first means the star's selected state is read after the
		// server has answered, not right after the click.
		a.findViewById(R.id.ib_favorite).performClick();
		waitUntil(() -> str(toast).equals(lastToast()));
		return a.findViewById(R.id.ib_favorite).isSelected();
	}

	@Test
	public void favouriteFromArticleAndVideo() throws Exception {
		NewsDetailActivity out = openArticle("n101");
		out.findViewById(R.id.ib_favorite).performClick();
		assertEquals(str(R.string.need_login), lastToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login("13800138000", "123456");
		String me = server.user("13800138000").getString("userid");
		for (String id : Arrays.asList("n101", "v401")) {
			// Ids starting with v open the video screen and the others open the article screen.
			// Both screens use the same star id.
			Activity a = id.startsWith("v") ? openVideo(id) : openArticle(id);
			assertFalse(a.findViewById(R.id.ib_favorite).isSelected());
			assertTrue(tapFavourite(a, R.string.favorite_success));
			// get(0) holds because the user's list starts empty, and each round removes its entry
			// before the next id.
			assertEquals(id, server.favourites(me).get(0));
			// Opened again, the screen reads the state from the server, so the star now removes it.
			Activity again = id.startsWith("v") ? openVideo(id) : openArticle(id);
			assertTrue(again.findViewById(R.id.ib_favorite).isSelected());
			assertFalse(tapFavourite(again, R.string.cancel_favorite));
			assertEquals(Collections.emptyList(), server.favourites(me));
		}
	}

	@Test
	public void reportArticle() throws Exception {
		NewsDetailActivity a = openArticle("n101");
		a.findViewById(R.id.ib_inform).performClick();
		assertEquals(str(R.string.need_login), lastToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("13800138000", "123456");
		a.findViewById(R.id.ib_inform).performClick();
		NewsAccusationActivity r = startNext(a, NewsAccusationActivity.class);
		// Committing with nothing checked is refused with a toast. The server keeps nothing from
		// it, as the count of one below shows.
		r.findViewById(R.id.btn_commit).performClick();
		assertEquals(str(R.string.please_check_reason), lastToast());
		CheckBox first = (CheckBox) r.findViewById(R.id.cb_reason_1);
		CheckBox third = (CheckBox) r.findViewById(R.id.cb_reason_3);
		first.performClick();
		third.performClick();
		// Checking the other box reveals the free-text field.
		r.findViewById(R.id.cb_other).performClick();
		EditText other = (EditText) r.findViewById(R.id.et_input);
		assertEquals(View.VISIBLE, other.getVisibility());
		other.setText("标题党");
		r.findViewById(R.id.btn_commit).performClick();
		waitUntil(() -> str(R.string.commit_success).equals(lastToast()));
		assertEquals(1, server.accusations().size());
		JSONObject kept = server.accusations().get(0);
		// The kept reason is the checked boxes' own labels in order, joined by commas, followed by
		// the typed text. Box 2 was left unchecked and must not appear.
		assertEquals(first.getText() + "," + third.getText() + ",标题党", kept.getString("reason"));
		assertEquals("n101", kept.getString("newsid"));
		assertEquals(server.user("13800138000").getString("userid"), kept.getString("userid"));
		// The report screen stays open after a successful commit.
		assertFalse(r.isFinishing());
	}
}
