/*
 * Shows locally stored push messages in one list with two tabs. Tab 1 lists TYPE_MSG rows through
 * MyMessageAdapter and tab 2 lists TYPE_NEWS rows through MyMsgNotifyAdapter. initData queries
 * PushMessageTable for the logged-in user according to mCurrentTab and attaches the matching
 * adapter. A content observer on PushMessageTable.CONTENT_URI, registered in onCreate and removed
 * in onDestroy, reruns initData whenever that table changes.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.PushMessageInfo;
import com.ralvomex.thinktank.database.PushMessageTable;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	private MyMessageAdapter mMsgAdapter;
	private MyMsgNotifyAdapter mNotifyAdapter;
	@ViewInject(R.id.rl_empty)
	private View mRlEmpty;
	@ViewInject(R.id.tv_message)
	private TextView mCbMessage;
	@ViewInject(R.id.tv_notification)
	private TextView mCbNotification;
	@ViewInject(R.id.lv_content)
	private ListView mLvContent;
	/**
	 * 1 is the message tab and 2 the notification tab; any other value makes initData and
	 * onItemClick do nothing.
	 */
	private int mCurrentTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.my_message);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		// Matches the starting value of mCurrentTab, which is the message tab.
		mCbMessage.setSelected(true);
		mTvLeft.setOnClickListener(this);
		mCbMessage.setOnClickListener(this);
		mCbNotification.setOnClickListener(this);
		mMsgAdapter = new MyMessageAdapter(this);
		mNotifyAdapter = new MyMsgNotifyAdapter(this);
		mLvContent.setAdapter(mMsgAdapter);
		mLvContent.setEmptyView(mRlEmpty);
		mLvContent.setOnItemClickListener(this);

		// Registered with descendants included, so changes under child URIs of the table also
		// trigger a reload.
		TApplication.getInst()
				.getContentResolver()
				.registerContentObserver(PushMessageTable.CONTENT_URI, true,
						mContentObserver);
		initData();
	}

	public void initData() {
		PushMessageTable pushMsgTable = new PushMessageTable();
		List<PushMessageInfo> infos;
		switch (mCurrentTab) {
		case 1:
			infos = pushMsgTable.queryMsg(PushMessageInfo.TYPE_MSG, TApplication.getLoginUserId());
			mMsgAdapter.initData(infos);
			// The adapter is set again on each reload, so the list is bound to whichever adapter
			// matches mCurrentTab.
			mLvContent.setAdapter(mMsgAdapter);
			break;
		case 2:
			infos = pushMsgTable.queryMsg(PushMessageInfo.TYPE_NEWS, TApplication.getLoginUserId());
			mNotifyAdapter.initData(infos);
			mLvContent.setAdapter(mNotifyAdapter);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are cast by the current tab, so mCurrentTab must match the adapter attached to the
		// list.
		switch (mCurrentTab) {
		case 1:
			PushMessageInfo info = (PushMessageInfo) parent
					.getItemAtPosition(position);
			if (info.layout == PushMessageInfo.LAYOUT_VIDEO) {
				Intent intent = new Intent(this, VideoDetailActivity.class);
				intent.putExtra("news_id", info.newsid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NewsDetailActivity.class);
				intent.putExtra("news_id", info.newsid);
				startActivity(intent);
			}
			break;
		case 2:
			// Items on this tab are read as NewsSimpleInfo; TYPE_VIDEO opens the video screen and
			// any other layout opens the news screen.
			NewsSimpleInfo newsinfo = (NewsSimpleInfo) parent
					.getItemAtPosition(position);
			if (newsinfo.layout == NewsSimpleInfo.TYPE_VIDEO) {
				Intent intent = new Intent(this, VideoDetailActivity.class);
				intent.putExtra("news_id", newsinfo.newsId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NewsDetailActivity.class);
				intent.putExtra("news_id", newsinfo.newsId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_message:
		// Both tab buttons share one path; setType tells them apart by id.
		case R.id.tv_notification:
			setType(v.getId());
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Updates the selection states and mCurrentTab before initData, because initData reads the tab
	 * to choose both the query type and the adapter.
	 */
	public void setType(int id) {

		switch (id) {
		case R.id.tv_message:
			mCbMessage.setSelected(true);
			mCbNotification.setSelected(false);
			mCurrentTab = 1;
			break;
		case R.id.tv_notification:
			mCbMessage.setSelected(false);
			mCbNotification.setSelected(true);
			mCurrentTab = 2;
			break;
		}
		initData();
	}

	@Override
	public void onDestroy() {
		// Unregistering here keeps table changes from calling initData on a destroyed activity.
		TApplication.getInst().getContentResolver()
				.unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}

	/**
	 * The Handler is created while the activity is constructed, on the main thread, so onChange
	 * runs there and may update views.
	 */
	ContentObserver mContentObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Reloading is handled by the URI variant below
		}

		// The framework delivers changes through this two-argument overload, whose default would
		// forward to the one-argument version; overriding it puts the reload here.
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			initData();
		}
	};
}
