/*
 * Shows a paged list of news summaries fetched with GetMyGuessRequest, loading more when the list
 * is pulled from its end. Each fetch sends the newsId of the last loaded item as a cursor, or an
 * empty id when nothing is loaded yet. onGetMyGuess appends each page to mGuessList, which the
 * adapter then holds directly. Tapping a row opens the video or news detail screen for that item's
 * news id, and the screen reuses the activity_my_favorite layout.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.GetMyGuessRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_favorite)
public class MyGuessActivity extends BaseActivity implements
		GetMyGuessRequest.OnMyGuessRequestListener {
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.lv_content)
	private PullToRefreshListView mLvContent;
	@ViewInject(R.id.rl_empty)
	private View mRlEmpty;
	private MyGuessListAdapter mAdapter;
	@SuppressWarnings("unused")
	private boolean mIsModify = false;
	private List<NewsSimpleInfo> mGuessList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.my_guess);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Must exist before the first getGuessList call, which reads its size to build the cursor.
		mGuessList = new ArrayList<NewsSimpleInfo>();

		mAdapter = new MyGuessListAdapter(this);
		mLvContent.setAdapter(mAdapter);
		mLvContent.setEmptyView(mRlEmpty);
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The adapter needs the inner ListView so it can restore the scroll position after a row
		// is removed.
		mAdapter.setListView(mLvContent.getRefreshableView());
		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter's NewsSimpleInfo list; layout TYPE_VIDEO opens
				// the video screen, and every other value opens the news screen.
				NewsSimpleInfo info = (NewsSimpleInfo) parent
						.getItemAtPosition(position);
				if (info.layout == NewsSimpleInfo.TYPE_VIDEO) {
					Intent intent = new Intent(MyGuessActivity.this,
							VideoDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyGuessActivity.this,
							NewsDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					startActivity(intent);
				}
			}
		});
		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getGuessList();
			}
		});
		getGuessList();
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View view) {
		finish();
	}

	/**
	 * Example: with 15 items loaded, the newsId of the 15th item is sent as reqNewsId; with none
	 * loaded, the id stays empty.
	 */
	public void getGuessList() {
		String newsId = "";
		if (mGuessList.size() > 0) {
			newsId = mGuessList.get(mGuessList.size() - 1).newsId;
		}

		GetMyGuessRequest request = new GetMyGuessRequest(this);
		request.reqUserId = TApplication.getLoginUserId();
		request.reqMax = -15;
		request.reqNewsId = newsId;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// The refresh indicator is stopped on failure as well as on success, so it never stays
		// spinning.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetMyGuess(GetMyGuessRequest request) {
		mLvContent.onRefreshComplete();
		// An empty page after earlier pages only shows the no-more toast; an empty first page
		// takes the else branch, leaves the list empty and lets the empty view show.
		if (request.repSimpleNewsList.size() == 0
				&& !request.reqNewsId.isEmpty()) {
			Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		} else {
			mGuessList.addAll(request.repSimpleNewsList);
			mAdapter.initData(mGuessList);

			// After appending, the selection moves one row below the current first visible row;
			// with one item or none the position is left alone.
			if (mGuessList.size() > 1) {
				int index = mLvContent.getRefreshableView()
						.getFirstVisiblePosition();
				mLvContent.getRefreshableView().setSelection(index + 1);
			}
		}
	}
}
