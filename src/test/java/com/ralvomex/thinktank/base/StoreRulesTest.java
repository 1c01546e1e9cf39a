/*
 * Checks the channel table and the login state directly, below any screen. The channel test
 * inserts rows with different order ids and mine flags, then reads them back by flag and by id and
 * updates them. The login test signs in through the server and checks that the member flag follows
 * the server's membership record, including its expiry.
 */
package com.ralvomex.thinktank.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.utils.Utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on: the channel table as it keeps and orders rows, the login state as the preferences hold it. */
public class StoreRulesTest extends AppTestCase {

	/**
	 * Builds a video channel named after its id; orderId and isMine are the fields that the reads
	 * below sort and filter on.
	 */
	private static ChannelInfo channel(String id, int order, int mine) {
		ChannelInfo info = new ChannelInfo();
		info.channelId = id;
		info.name = "频道" + id;
		info.orderId = order;
		info.isMine = mine;
		info.type = ChannelTable.ChannelTypeVideo;
		return info;
	}

	@Test
	public void channelTableKeepsOrderAndMine() {
		ChannelTable table = new ChannelTable();
		// Clears rows left from earlier use; the second call then finds nothing to delete and must
		// return false.
		table.deleteAll(false);
		assertFalse(table.deleteAll(false));
		table.insertAll(Arrays.asList(channel("c1", 2, 1), channel("c2", 0, 1), channel("c3", 1, 0)));

		// Only c1 and c2 are mine, and they come back by order id: c2 (order 0) before c1 (order
		// 2).
		List<ChannelInfo> mine = table.getChannels(true);
		assertEquals(2, mine.size());
		assertEquals("c2", mine.get(0).channelId);
		assertEquals("c1", mine.get(1).channelId);
		assertEquals(2, mine.get(1).orderId);
		assertEquals(ChannelTable.ChannelTypeVideo, mine.get(1).type);
		assertEquals("c3", table.getChannels(false).get(0).channelId);

		// A row read back and updated keeps its place; an unsaved one can't be updated.
		ChannelInfo c3 = table.getChannelInfo("c3");
		c3.isMine = 1;
		c3.orderId = 5;
		assertTrue(table.update(c3));
		assertEquals(5, table.getChannelInfo("c3").orderId);
		// c9 was never inserted, so update returns false and adds no row.
		assertFalse(table.update(channel("c9", 0, 1)));
		assertNull(table.getChannelInfo("c9"));
		assertTrue(table.deleteAll());
		assertTrue(table.getChannels(true).isEmpty());
	}

	@Test
	public void loginStateAsThePreferencesHoldIt() throws Exception {
		// A new application starts with an empty user id and no membership.
		assertEquals("", TApplication.getLoginUserId());
		assertFalse(TApplication.isMember());

		login("13800138000", "123456");
		assertEquals("13800138000", TApplication.getLoginUserName());
		// Membership is bought: nothing but the server's record grants it.
		assertFalse(TApplication.isMember());
		// Membership set one day ahead; the login that follows must make isMember true.
		server.setMember("13800138000", System.currentTimeMillis() + 86400000L);
		login("13800138000", "123456");
		assertTrue(TApplication.isMember());
		Utils.clearLoginData();
		assertEquals("", TApplication.getLoginUserId());
		assertEquals("", TApplication.getToken());
		assertFalse(TApplication.isMember());

		// A membership past its end is no membership.
		server.setMember("13800138000", System.currentTimeMillis() + 3000L);
		login("13800138000", "123456");
		assertTrue(TApplication.isMember());
		// The membership ends 3 s after it was set, and waitUntil polls for up to 20 s for
		// isMember to turn false.
		waitUntil(() -> !TApplication.isMember());
	}
}
