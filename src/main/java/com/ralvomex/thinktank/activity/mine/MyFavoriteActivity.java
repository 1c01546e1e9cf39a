/*
 * Shows the logged-in user's favourite news, loaded from the server one page at a time, and lets
 * the user open an item or switch the list into edit mode. getFavouriteList() sends a
 * GetMyFavouriteRequest keyed by the newsId of the last loaded entry. onGetMyFavourite() appends
 * each returned page to mFavouriteList, which is handed to MyFavouriteListAdapter. Paging starts
 * in onCreate and continues on each pull from the bottom of the list, and the right-hand button
 * toggles an edit flag that is passed straight to the adapter.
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
import com.ralvomex.thinktank.request.users.GetMyFavouriteRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
@ContentView(R.layout.activity_my_favorite)
public class MyFavoriteActivity extends BaseActivity implements GetMyFavouriteRequest.OnMyFavouriteRequestListener {

    @ViewInject(R.id.lv_content) private PullToRefreshListView mLvContent;
    @ViewInject(R.id.rl_empty) private View mRlEmpty;
    @ViewInject(R.id.left_btn) private TextView mTvLeft;
    @ViewInject(R.id.right_btn) private TextView mTvRight;
    @ViewInject(R.id.header_title) private TextView mTvTitle;

    private MyFavouriteListAdapter mAdapter;
    /**
     * Accumulates every page received; the last entry's newsId is the key for requesting the next
     * page.
     */
    private List<NewsSimpleInfo> mFavouriteList;
    /**
     * Edit mode flag; while it is true, the right button reads cancel.
     */
    private boolean mIsModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.my_favorite);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mTvRight.setText(R.string.edit);
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mFavouriteList = new ArrayList<NewsSimpleInfo>();
        mAdapter = new MyFavouriteListAdapter(this);
        mLvContent.setAdapter(mAdapter);
        mLvContent.setEmptyView(mRlEmpty);
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The adapter gets the inner ListView of the pull-to-refresh wrapper, not the wrapper
        // itself.
        mAdapter.setListView(mLvContent.getRefreshableView());

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens VideoDetailActivity for video entries and NewsDetailActivity for all
                // others, passing the id under "news_id".
                NewsSimpleInfo info = (NewsSimpleInfo) parent.getItemAtPosition(position);

                // 视频
                if(info.layout == NewsSimpleInfo.TYPE_VIDEO) {
                    Intent intent2 = new Intent(MyFavoriteActivity.this, VideoDetailActivity.class);
                    intent2.putExtra("news_id", info.newsId);
                    startActivity(intent2);
                } else {
                    Intent intent1 = new Intent(MyFavoriteActivity.this, NewsDetailActivity.class);
                    intent1.putExtra("news_id", info.newsId);
                    startActivity(intent1);
                }
            }
        });

        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getFavouriteList();
            }
        });

        getFavouriteList();
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.right_btn)
    private void onEditClick(View v) {
        // The flag is flipped and passed to the adapter before the label changes; a second tap
        // brings back the edit label.
        mIsModify = !mIsModify;
        mAdapter.setIsModify(mIsModify);

        if(mIsModify) {
            mTvRight.setText(R.string.cancel);
        } else {
            mTvRight.setText(R.string.edit);
        }
    }

    /**
     * 获取我的收藏列表
     */
    public void getFavouriteList() {
        // The first call sends an empty id to get the first page. Later calls send the last loaded
        // id; for example, after a page ending in entry X, the next request carries X's id.
        String lastNewsId = "";
        if(mFavouriteList.size() > 0) {
            lastNewsId = mFavouriteList.get(mFavouriteList.size() - 1).newsId;
        }

        GetMyFavouriteRequest request = new GetMyFavouriteRequest(this);
        request.reqUserId = TApplication.getLoginUserId();
        request.reqMax = -15;
        request.reqNewsId = lastNewsId;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Ending the refresh before handling the error stops the pull indicator from spinning
        // after a failed load.
        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetMyFavourite(GetMyFavouriteRequest request) {
        mLvContent.onRefreshComplete();

        // If a follow-up page comes back empty, only a no-more toast is shown and the list is left
        // as it is; an empty first page still reaches initData().
        if(request.repSimpleNewsList.size() == 0 && !request.reqNewsId.isEmpty()) {
            Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        } else {
            mFavouriteList.addAll(request.repSimpleNewsList);
            // Passes the same list object again, so the adapter shows everything appended so far.
            mAdapter.initData(mFavouriteList);

            // With more than one entry, the view moves one row past the current first visible row;
            // for example, if row 9 is at the top, the selection moves to row 10.
            if(mFavouriteList.size() > 1) {
                final int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
                mLvContent.getRefreshableView().setSelection(index + 1);
            }
        }
    }
}
