/*
 * Shows the logged-in user's comment list, fetched from the server page by page, and opens the
 * commented news item on tap. getMyCommentList() sends a GetMyCommentRequest keyed by the newsId
 * of the last loaded entry. onGetMyComment() appends each returned page to mCommentInfos, a list
 * the adapter then shares. Loads run once from onCreate and again on each pull from the bottom;
 * there is no pull from the top, so the list only grows while the activity lives. Both the success
 * callback and the error callback stop the pull-to-refresh indicator.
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
import com.ralvomex.thinktank.bean.CommentNewsInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.GetMyCommentRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论列表
 *
 */
@ContentView(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity implements GetMyCommentRequest.OnGetMyCommentListener {

    @ViewInject(R.id.lv_content) private PullToRefreshListView mLvContent;
    @ViewInject(R.id.left_btn) private TextView mTvLeft;
    @ViewInject(R.id.header_title) private TextView mTvTitle;
    @ViewInject(R.id.rl_empty) private View mRlEmpty;
    @ViewInject(R.id.tv_empty) private TextView mTvEmpty;

    private MyCommentListAdapter mAdapter;
    /**
     * Holds all pages loaded so far, in arrival order; its last entry is the paging key for the
     * next request.
     */
    private List<CommentNewsInfo> mCommentInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.my_comment);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        mCommentInfos = new ArrayList<CommentNewsInfo>();
        mAdapter = new MyCommentListAdapter(this);
        mLvContent.setAdapter(mAdapter);
        mLvContent.setEmptyView(mRlEmpty);
        // Only pulling up from the end triggers a refresh, which here means loading the next page.
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Video entries open VideoDetailActivity and everything else opens
                // NewsDetailActivity, each with the id under "news_id".
                CommentNewsInfo info = (CommentNewsInfo) parent.getItemAtPosition(position);

                // 视频
                if(info.layout == NewsSimpleInfo.TYPE_VIDEO) {
                    Intent intent2 = new Intent(MyCommentActivity.this, VideoDetailActivity.class);
                    intent2.putExtra("news_id", info.newsId);
                    startActivity(intent2);
                } else {
                    Intent intent1 = new Intent(MyCommentActivity.this, NewsDetailActivity.class);
                    intent1.putExtra("news_id", info.newsId);
                    startActivity(intent1);
                }
            }
        });

        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getMyCommentList();
            }
        });

        getMyCommentList();
    }

    @OnClick(R.id.left_btn)
    public void onBackClick(View v){
        finish();
    }

    /**
     * 获取我的评论列表
     */
    public void getMyCommentList() {
        // An empty id asks for the first page; after that the last loaded newsId is sent. For
        // example, with entries A, B and C loaded, the next request carries C's id.
        String lastNewsId = "";
        if(mCommentInfos.size() > 0) {
            lastNewsId = mCommentInfos.get(mCommentInfos.size() - 1).newsId;
        }

        GetMyCommentRequest request = new GetMyCommentRequest(this);
        // reqMax is set to -15 here, the same value the favourites screen sends.
        request.reqMax = -15;
        request.reqUserId = TApplication.getLoginUserId();
        request.reqNewsId = lastNewsId;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // The refresh indicator is stopped first so a failed load does not leave the list in the
        // refreshing state; error reporting is left to RequestErrorHelper.
        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetMyComment(GetMyCommentRequest request) {
        // The empty view's text depends on repStaycommentcount: a positive count selects
        // no_comment_data, and zero or less selects no_data.
        if(request.repStaycommentcount > 0){
            mTvEmpty.setText(R.string.no_comment_data);
        } else {
            mTvEmpty.setText(R.string.no_data);
        }

        mLvContent.onRefreshComplete();

        // An empty reply to a follow-up page (non-empty reqNewsId) only shows the no-more toast.
        // An empty first page still goes through initData(), so the empty view is shown.
        if(request.repCommentNewsList.size() == 0 && !request.reqNewsId.isEmpty()) {
            Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        } else {
            mCommentInfos.addAll(request.repCommentNewsList);
            // The adapter receives this same list object, so what is appended here is what it
            // shows.
            mAdapter.initData(mCommentInfos);

            // After an append, the list moves one row past its first visible row, for example from
            // row 4 to row 5; with one entry or none, the position is left alone.
            if(mCommentInfos.size() > 1) {
                int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
                mLvContent.getRefreshableView().setSelection(index + 1);
            }
        }
    }
}
