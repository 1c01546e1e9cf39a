/*
 * Tests editing the channel list from start to end. openEditor opens the editor from the main
 * screen and pauses the main screen, tapChannel clicks or long-presses a channel in a grid by its
 * name, and backTo hands the editor's result back and resumes the main screen. mEditorIntent
 * carries the intent from each openEditor to the matching backTo, so the two must come in pairs.
 * The edited list is then checked in the table notification, the tabs, the pager, the stored
 * preferences and two later launches.
 */
package com.ralvomex.thinktank.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.ContentObserver;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.channel.ModifyChannelActivity;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.utils.Utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class EditChannelsTest extends ChannelTestCase {

	/**
	 * The intent of the editor last opened by openEditor; backTo needs it to deliver the result
	 * against the right request.
	 */
	private Intent mEditorIntent;

	@Test
	public void editedChannelsShowSaveAndComeBackAtTheNextLaunch() throws Exception {
		login("13800138000", "123456");
		final MainActivity main = launch();

		// Edit mode, remove the video channel, back: the saved channels are announced.
		final boolean[] announced = new boolean[1];
		// Registered before the editor opens, with descendants included, so any change notified
		// under the channel table URI sets the flag; with a null handler onChange runs on the
		// thread that notifies.
		TApplication.getInst().getContentResolver().registerContentObserver(ChannelTable.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				announced[0] = true;
			}
		});
		ModifyChannelActivity editor = openEditor(main);
		// right_btn switches the editor into edit mode, where a click on one of the user's
		// channels removes it.
		editor.findViewById(R.id.right_btn).performClick();
		tapChannel(editor, R.id.gv_mine, "视频", false);
		editor.onBackPressed();
		assertTrue(announced[0]);
		backTo(main, editor);
		assertEquals(Arrays.asList("最新", "宏观", "科技", "专栏", "热点"), tabs(main));

		// Add an other channel, move one forward, then choose the new one.
		editor = openEditor(main);
		tapChannel(editor, R.id.gv_other, "国际", false);
		// A long press moves a channel forward: 热点 goes from after 专栏 to before it, as the
		// expected list below shows.
		tapChannel(editor, R.id.gv_mine, "热点", true);
		tapChannel(editor, R.id.gv_mine, "国际", false);
		backTo(main, editor);
		List<String> mine = Arrays.asList("最新", "宏观", "科技", "热点", "专栏", "国际");
		assertEquals(mine, tabs(main));
		// 国际 is index 5 of the six tabs, and choosing it must both turn the pager there and select
		// its tab.
		waitUntil(() -> pager(main).getCurrentItem() == 5 && tab(main, 5).isSelected());
		// The strip scrolls the chosen tab into sight.
		final HorizontalScrollView strip = (HorizontalScrollView) main.findViewById(R.id.hsv_column);
		// The tab counts as in sight once the strip has scrolled and the tab's right edge is no
		// further than the scroll offset plus the strip width.
		waitUntil(() -> strip.getScrollX() > 0 && tab(main, 5).getRight() <= strip.getScrollX() + strip.getWidth());
		// This channel type shows its banner above all its news.
		waitUntil(() -> rows(list(main, 5)).equals(Arrays.asList("banner", "美联储维持利率不变 暗示年内降息",
				"欧洲央行启动降息周期", "国际油价震荡 能源股分化", "日元汇率跌至三十年低位")));

		// The server keeps the list; its new time is the app's.
		waitUntil(() -> !Utils.getBooleanPreference("need_save_channel", true));
		// Only after need_save_channel turns false is the stored time of the user's channels
		// checked.
		assertTrue(Utils.getLongPreference("get_my_channel_time", 0) > 1700000000000L);

		// The next launch shows the same list, also when the server's channel list changed since.
		Utils.setLongPreferences("get_all_channel_time", 1);
		assertEquals(mine, tabs(launch()));
		// And so does a start that fetches both lists anew for the same account.
		Utils.setLongPreferences("get_all_channel_time", -1);
		Utils.setLongPreferences("get_my_channel_time", -1);
		assertEquals(mine, tabs(launch()));
	}

	private ModifyChannelActivity openEditor(MainActivity main) {
		main.findViewById(R.id.iv_more_columns).performClick();
		// peek reads the started intent and its request code 0 without removing them, so startNext
		// can still start the editor from them.
		mEditorIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(0, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		ModifyChannelActivity editor = startNext(main, ModifyChannelActivity.class);
		// The main screen is paused while the editor is in front, as on a device, so the resume in
		// backTo matches a real return.
		mainController.pause();
		return editor;
	}

	private void backTo(MainActivity main, ModifyChannelActivity editor) {
		// The editor must have finished itself on back before its result is passed on.
		assertTrue(editor.isFinishing());
		// receiveResult matches the recorded intent to its request and calls the main screen's
		// onActivityResult with the editor's result code and data.
		shadowOf(main).receiveResult(mEditorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		mainController.resume();
	}

	private static void tapChannel(ModifyChannelActivity editor, int grid, String name, boolean longPress) {
		GridView gv = (GridView) editor.findViewById(grid);
		// Finds the first channel with that name in the grid's adapter; the view is passed as null
		// and the position is also used as the id, and a name not found fails the test.
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if (name.equals(((ChannelInfo) gv.getAdapter().getItem(i)).name)) {
				if (longPress) {
					gv.getOnItemLongClickListener().onItemLongClick(gv, null, i, i);
				} else {
					gv.performItemClick(null, i, i);
				}
				return;
			}
		}
		throw new AssertionError(name + " not in the grid");
	}
}
