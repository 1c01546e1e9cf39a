/*
 * Shows the logged-in user's member news list, loaded page by page, and opens a video or article
 * detail screen when an item is tapped. getMemberList pages by the id of the last loaded item.
 * Each reply is appended to mNewsList, the same list object the adapter displays, so removals made
 * in MemberListAdapter also change the next page's starting id. The header button toggles delete
 * mode in the adapter, and the top panels switch on TApplication.isMember, showing the formatted
 * end time for members.
 */
package com.ralvomex.thinktank.activity.login;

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
import com.ralvomex.thinktank.request.users.GetMemberNewsListRequest;
import com.ralvomex.thinktank.utils.CommonDialog;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_member)
public class MemberActivity extends BaseActivity implements GetMemberNewsListRequest.OnMemberNewsListRequestListener {
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.endTime)
	private TextView mTvEndTime;
	@ViewInject(R.id.lv_content)
	private PullToRefreshListView mLvContent;
	@ViewInject(R.id.open_member)
	private View mOpenMemberLayout;
	@ViewInject(R.id.open_member_2)
	private View mOpenMemberLayout2;
	private MemberListAdapter mAdapter;
	private boolean mIsModify = false;
	/**
	 * Every loaded item in order; its last entry is the paging cursor for getMemberList.
	 */
	private List<NewsSimpleInfo> mNewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.member);
		mTvRight.setText(R.string.edit);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mNewsList = new ArrayList<NewsSimpleInfo>();
		mAdapter = new MemberListAdapter(this);
		mLvContent.setAdapter(mAdapter);
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The adapter needs the inner ListView to restore the scroll position after it removes an
		// item.
		mAdapter.setListView(mLvContent.getRefreshableView());
		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsSimpleInfo newsInfo = (NewsSimpleInfo) parent.getItemAtPosition(position);
				// Video items open VideoDetailActivity and all other layouts open
				// NewsDetailActivity, each with the item's news id.
				if (newsInfo.layout == NewsSimpleInfo.TYPE_VIDEO) {
					Intent intent = new Intent(MemberActivity.this, VideoDetailActivity.class);
					intent.putExtra("news_id", newsInfo.newsId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MemberActivity.this, NewsDetailActivity.class);
					intent.putExtra("news_id", newsInfo.newsId);
					startActivity(intent);
				}
			}
		});
		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMemberList();
			}
		});
		// The first load runs with an empty list, so it sends an empty news id.
		getMemberList();
		Utils.getIntPreference("login_member", 0);
		// Read from preferences written at login; 0 when absent.
		long endtime = Utils.getLongPreference("login_endtime", 0L);
		/**判断是否VIP会员*/
		if (TApplication.isMember()) {
			mOpenMemberLayout.setVisibility(View.GONE);
			mOpenMemberLayout2.setVisibility(View.VISIBLE);
			String formatArgs = Utils.getMemberDate(endtime);//时间处理
			String endTip = getResources().getString(R.string.member_end_time, formatArgs);
			mTvEndTime.setText(endTip);
		} else {
			mOpenMemberLayout2.setVisibility(View.GONE);
			mOpenMemberLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 开通会员
	 * */
	@OnClick(R.id.btn_open)
	private void onOpenClick(View v) {
		final CommonDialog dialog = new CommonDialog(this, getString(R.string.tip), getString(R.string.openmember));
		dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {
			@Override
			public void onClick(View v, boolean isOkBtn) {
				// OK closes this screen; either button dismisses the dialog.
				if (isOkBtn) {
					finish();
				}
				dialog.cancel();
			}
		});
		dialog.show();

	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.right_btn)
	private void onEditClick(View v) {
		// Each tap flips delete mode, and the adapter rebuilds every row so the delete buttons
		// appear or hide.
		mIsModify = !mIsModify;
		mAdapter.setIsModify(mIsModify);
	}

	/**
	 * Requests the next page starting after the last loaded item, or with an empty id when nothing
	 * is loaded. For example, with items a, b, c loaded, reqNewsId is c's id; reqMax is always the
	 * fixed value shown.
	 */
	public void getMemberList() {
		String newsId = "";
		if (mNewsList.size() > 0) {
			newsId = mNewsList.get(mNewsList.size() - 1).newsId;
		}
		GetMemberNewsListRequest request = new GetMemberNewsListRequest(this);
		request.reqMax = -15;
		request.reqNewsId = newsId;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// The pull indicator is reset on failure too, so the list can be pulled again.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetMemberNewsList(GetMemberNewsListRequest request) {
		mLvContent.onRefreshComplete();
		// An empty page after a non-empty cursor shows the no-more toast; an empty first page
		// falls into the else branch and leaves an empty list without a toast.
		if (request.repSimpleNewsList.size() == 0 && !request.reqNewsId.isEmpty()) {
			Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		} else {
			mNewsList.addAll(request.repSimpleNewsList);
			mAdapter.initData(mNewsList);
			if (mNewsList.size() > 1) {
				// Moves the list down one row from its first visible position; for example, first
				// visible 3 selects 4.
				int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
				mLvContent.getRefreshableView().setSelection(index + 1);
			}
		}
	}
}
