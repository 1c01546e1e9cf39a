/*
 * Turns a pushed custom message into a PushMessageInfo and stores it in the message table.
 * Non-news messages are stored at once. For a news message the item is first fetched with
 * NewsItemRequest and saved to the notice table, and the message is stored only in that success
 * callback. A failed fetch therefore leaves nothing stored.
 */
package com.ralvomex.thinktank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvomex.thinktank.bean.PushMessageInfo;
import com.ralvomex.thinktank.database.MyNewsNoticeTable;
import com.ralvomex.thinktank.database.PushMessageTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.news.NewsItemRequest;
import com.ralvomex.thinktank.utils.TLog;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息 (附加字段EXTRA_EXTRA为消息json), 存入消息表.
 * 新闻通知先取回新闻条目存入通知表, 再存消息, 通知页才有可显示的条目.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		final PushMessageInfo info;
		try {
			// A missing extra or malformed JSON ends up in the catch, and the message is dropped
			// after a warning.
			info = PushMessageInfo.createFromJson(new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
		} catch (Exception e) {
			TLog.w(TAG, "bad push message: " + e);
			return;
		}
		if (info.type != PushMessageInfo.TYPE_NEWS) {
			new PushMessageTable().insertPushMessageInfo(info);
			return;
		}
		NewsItemRequest request = new NewsItemRequest(new NewsItemRequest.OnNewsItemRequestListener() {
			@Override
			public void onGetNewsItem(NewsItemRequest request) {
				new MyNewsNoticeTable().insert(request.repSimpleNewsInfo);
				new PushMessageTable().insertPushMessageInfo(info);
			}

			@Override
			public void onRequestError(RequestBase request) {
				TLog.w(TAG, "news of push message not loaded: " + info.newsid);
			}
		});
		// Must be set before sendRequest hands the request to RequestManager.
		request.reqNewsId = info.newsid;
		RequestManager.getInstance().sendRequest(request);
	}
}
