/*
 * Shows one news article with its comments. onCreate inflates a header view holding a WebView and
 * share buttons; initView sets up a pull-up list and its adapter; initData renders a
 * NewsDetailInfo cached in NewsDetailTable or requests it from the server. When the WebView
 * finishes a page, MyWebViewClient requests recommendations, comments and ads and reveals the
 * list; each response callback stores its data in a field and passes it to NewsDetailAdapter.
 * Pulling up pages older comments, and the report, favourite and comment buttons send users with
 * no login id to LoginActivity. A comment returned by NewsCommentActivity is put at the top of the
 * latest-comment list.
 */
package com.ralvomex.thinktank.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.GetAllCommentListRequest;
import com.ralvomex.thinktank.request.news.GetBaseCommentListRequest;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;
import com.ralvomex.thinktank.request.news.GetRecommendNewsListRequest;
import com.ralvomex.thinktank.request.news.NewsDetailAdListRequest;
import com.ralvomex.thinktank.request.users.ChangeFavouriteRequest;
import com.ralvomex.thinktank.request.users.IsMyFavouriteRequest;
import com.ralvomex.thinktank.utils.AccountManageHelper;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers JavaScript being turned on for the article WebView in onCreate and
 * in MyWebViewClient.
 */
@ContentView(R.layout.activity_news_detail)
@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, GetAllCommentListRequest.OnGetAllCommentListener
        , GetBaseCommentListRequest.OnGetHotCommentListener, GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener,
        GetRecommendNewsListRequest.OnGetRecommendNewsListener, NewsDetailAdListRequest.OnNewsDetailAdListRequestListener, ChangeFavouriteRequest.OnChangeFavouriteListener, IsMyFavouriteRequest.OnIsMyFavouriteListener, IWeiboHandler.Response{

    /**
     * Intent extra key for the news id; the same key carries the id on to NewsAccusationActivity.
     */
    public static final String NEWS_ID = "news_id";

    @ViewInject(R.id.listview)
    private PullToRefreshListView mLvContent;

    @ViewInject(R.id.ib_inform)
    private ImageButton mIbInform;
    @ViewInject(R.id.ib_download)
    private ImageButton mIbDownLoad;
    @ViewInject(R.id.ib_back)
    private ImageButton mIbBack;
    @ViewInject(R.id.ib_favorite)
    private ImageButton mIbFavorite;
    @ViewInject(R.id.ib_share)
    private ImageButton mIbShare;
    @ViewInject(R.id.ib_comment)
    private ImageButton mIbComment;

    @ViewInject(R.id.loadingimage)
    private ImageView mLoadingimage;

    private NewsDetailAdapter mAdapter;

    /**
     * Starts false and changes only in onIsMyFavourite and onChangeFavourite, after the server
     * answers; the favourite button asks for the opposite of this value.
     */
    private boolean mIsFavourite = false;

    //相关新闻数据
    private List<NewsSimpleInfo> mRelatedNewsInfos;

    //推荐新闻数据
    private List<NewsSimpleInfo> mRecommendNewsInfos;

    //新闻详情信息
    private NewsDetailInfo mNewsDetailInfo;

    //新闻ID
    private String mNewsId;

    //热门评论数据
    private List<CommentInfo> mHotCommentInfos;
    //最新评论数据
    private List<CommentInfo> mNewCommentInfos;
    //评论总数
    private int mTotalCommentCount;



    /**
     * Lives in the inflated header mNewsView, not in the activity layout, so onCreate finds it
     * through mNewsView.
     */
    private WebView mWvNewsInfo;

    //广告1
    private NewsSimpleInfo mAdNews1;
    //广告2
    private NewsSimpleInfo mAdNews2;

    //新闻详情页面视图
    private View mNewsView;

    /**
     * Shared by the three share buttons in the header. The article title serves as both title and
     * description. The image is the first image url of the matching NewsSimpleTable row; if there
     * is none, imageUrl keeps its initial value.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String title = mNewsDetailInfo.title;
            String description = mNewsDetailInfo.title;
            String targetUrl = mNewsDetailInfo.newsUrl;
            String imageUrl = "";
            NewsSimpleTable newsTable = new NewsSimpleTable();
            NewsSimpleInfo newsSimpleInfo = newsTable.getNewsInfo(mNewsDetailInfo.newsId);
            if (newsSimpleInfo != null && newsSimpleInfo.imgUrls.size() > 0) {
                imageUrl = newsSimpleInfo.imgUrls.get(0);
            }
            switch (v.getId()) {
                case R.id.btn_blot:
                    // The Weibo call takes no image. The two WeChat calls differ only in the last
                    // flag: btn_friend passes true and btn_weichar passes false.
                    AccountManageHelper.getInstance().shareWebPageToWeiBo(NewsDetailActivity.this, targetUrl, title, description);
                    break;
                case R.id.btn_friend:
                    AccountManageHelper.getInstance().shareWebPageToWeiXin(targetUrl, imageUrl, title, description, true);
                    break;
                case R.id.btn_weichar:
                    AccountManageHelper.getInstance().shareWebPageToWeiXin(targetUrl, imageUrl, title, description, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a news id the activity closes and none of the setup below runs.
        mNewsId = getIntent().getStringExtra(NEWS_ID);
        if (mNewsId == null) {
            finish();
        } else {
            // The header is inflated with no parent and kept invisible, like the list in initView,
            // until onPageFinished shows both.
            mNewsView = LayoutInflater.from(this).inflate(R.layout.news_detail_item1, null);
            mNewsView.setVisibility(View.INVISIBLE);
            mWvNewsInfo = (WebView) mNewsView.findViewById(R.id.wv_news_info);
            // The share buttons sit inside the header, so they are looked up from mNewsView.
            mBtnWeibo = (Button) mNewsView.findViewById(R.id.btn_blot);
            mBtnFriend = (Button) mNewsView.findViewById(R.id.btn_friend);
            mBtnWechat = (Button) mNewsView.findViewById(R.id.btn_weichar);

            mBtnWeibo.setOnClickListener(mShareClickListener);
            mBtnFriend.setOnClickListener(mShareClickListener);
            mBtnWechat.setOnClickListener(mShareClickListener);

            WebSettings wvSettings = mWvNewsInfo.getSettings();
            wvSettings.setJavaScriptEnabled(true);
            // Page script reaches JavascriptInterface.openImage through the name "imagelistner".
            mWvNewsInfo.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            mWvNewsInfo.setWebViewClient(new MyWebViewClient());
            // The loading animation runs from here until onPageFinished stops it.
            mLoadingimage.setBackgroundResource(R.anim.loading_anim);
            AnimationDrawable animationDrawable  = (AnimationDrawable) mLoadingimage.getBackground();
            animationDrawable.start();
            // initView has to run first because initData's initList and setData use the mAdapter
            // that initView creates.
            initView();
            initData();
        }
    }

    /**
     * Holds the activity as its context. openImage starts ShowWebImageActivity and passes the
     * string received from the page under the extra "image".
     */
    public class JavascriptInterface{
        private Context context;

        public JavascriptInterface(Context context)
        {
            this.context = context;
        }

        //js 文件里面使用图片的点击回调
        @android.webkit.JavascriptInterface
        public void openImage(String img)
        {
            Intent intent = new Intent();
            intent.putExtra("image", img);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
        }
    }
    /**
     * Reads the cache first. On a miss the article is fetched, and onGetNewsDetailInfo renders it
     * and fills the cache. The favourite check is sent in both cases; a failure of that check is
     * silenced in onRequestError.
     */
    public void initData() {
        initList();
        NewsDetailTable detailTable = new NewsDetailTable();
        mNewsDetailInfo = detailTable.getNewsDetailInfo(mNewsId);
        if (mNewsDetailInfo == null) {
            getNewsDetailInfo();
        } else {
            mAdapter.setData(mNewsDetailInfo,mNewsView);
            Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);
        }
        isFavourite();
    }

    public void initView() {
        mIbDownLoad.setVisibility(View.GONE);
        mLvContent.setVisibility(View.INVISIBLE);
        mAdapter = new NewsDetailAdapter(this, mNewsId, mLvContent);
        mIbFavorite.setSelected(mIsFavourite);
        // PULL_FROM_END makes only a pull at the bottom of the list trigger onRefresh, which loads
        // more comments.
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The commentId of the last loaded latest comment is the paging cursor for
                // getMoreComment.
                if (mNewCommentInfos != null && mNewCommentInfos.size() > 0) {
                    CommentInfo temp_commentinfo = mNewCommentInfos.get(mNewCommentInfos.size() - 1);
                    getMoreComment(temp_commentinfo.commentId);
                } else {
                    // With nothing to page from, the refresh indicator is ended and the toast
                    // shown 100 ms later through a Handler message, not inside this callback.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage( final Message msg )
                        {
                            mLvContent.onRefreshComplete();
                            Toast.makeText(NewsDetailActivity.this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        });

        mIbBack.setOnClickListener(this);
        mIbComment.setOnClickListener(this);
        mIbShare.setOnClickListener(this);
        mIbFavorite.setOnClickListener(this);
        mIbInform.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch ( id ) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.ib_inform:
                // An empty login id means no user is signed in: the user gets a toast and
                // LoginActivity. Otherwise the report screen opens with the news id and an
                // analytics event is logged.
                if (TApplication.getLoginUserId().isEmpty() ) {
                    Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
                    Intent tempintent = new Intent(NewsDetailActivity.this, LoginActivity.class);
                    startActivity(tempintent);
                } else {
                    Intent intent = new Intent(NewsDetailActivity.this, NewsAccusationActivity.class);
                    intent.putExtra(NewsDetailActivity.NEWS_ID, mNewsId);
                    startActivity(intent);
                    MobclickAgent.onEvent(this, "ev_inform");
                }

                break;
            case R.id.ib_favorite:
                if (TApplication.getLoginUserId().isEmpty() ) {
                    Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
                    Intent tempintent = new Intent(NewsDetailActivity.this, LoginActivity.class);
                    startActivity(tempintent);
                } else {
                    // Only a request is sent here; the button and the flag change when
                    // onChangeFavourite reports success.
                    setFavourite(!mIsFavourite);
                }
                break;

            case R.id.ib_share:
                DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail, DataReportManager.Action.ActionShareNews, mNewsId);
                // Taps are reported even before the article has loaded, but the share view opens
                // only once mNewsDetailInfo is set.
                if (mNewsDetailInfo != null) {
                    showShareView(mNewsDetailInfo);
                }
                break;

            case R.id.ib_comment:
                sendComment();
                break;
        }
    }

    public void sendComment() {

        // The analytics event is logged before the login check, so it also counts taps from
        // signed-out users.
        MobclickAgent.onEvent(this, "ev_comment");
        if (TApplication.getLoginUserId().isEmpty() ) {
            Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
            Intent tempintent = new Intent(NewsDetailActivity.this, LoginActivity.class);
            startActivity(tempintent);
        } else {
            Intent intent = new Intent(this, NewsCommentActivity.class);
            intent.putExtra(NewsCommentActivity.NEWS_ID, mNewsId);
            // Request code 5 links this launch to onActivityResult; the 0, 0 transition matches
            // the one NewsCommentActivity uses when it closes.
            startActivityForResult(intent, 5);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. When the comment screen closes without a successful send, it
        // sets no result, so data is null and nothing is added.
        if (requestCode == 5) {
            if (mNewCommentInfos == null) {
                mNewCommentInfos = new ArrayList<CommentInfo>();
            }
            if (data != null) {
                CommentInfo tempCommentInfo = (CommentInfo)data.getSerializableExtra(NewsCommentActivity.COMMENT_INFO);
                if (tempCommentInfo != null) {
                    // Index 0 puts the user's new comment first. The list is created if comments
                    // have not loaded yet, and mTotalCommentCount is left unchanged.
                    mNewCommentInfos.add(0, tempCommentInfo);
                    mAdapter.setCommentData(mHotCommentInfos,mNewCommentInfos,mTotalCommentCount);
                }
            }
        }
    }

    //获取新闻详情信息
    public void getNewsDetailInfo() {
        GetNewsDetailInfoRequest detailInfoRequest = new GetNewsDetailInfoRequest(this);
        detailInfoRequest.reqNewsId = mNewsId;
        sendRequest(detailInfoRequest);
    }

    //获取相关新闻与推荐新闻
    public void getRecommendNews() {
        GetRecommendNewsListRequest recommendNewsListRequest = new GetRecommendNewsListRequest(this);
        recommendNewsListRequest.reqNewsId = mNewsId;
        sendRequest(recommendNewsListRequest);
    }

    //获取热评（最新评论）
    public void getHotCommentList() {
        GetBaseCommentListRequest hotCommentListRequest = new GetBaseCommentListRequest(this);
        hotCommentListRequest.reqNewsId = mNewsId;
        sendRequest(hotCommentListRequest);
    }

    //获取广告列表
    public void getAdList() {
        NewsDetailAdListRequest adNewsRequest = new NewsDetailAdListRequest(this);
        sendRequest(adNewsRequest);
    }

    //获取更多评论
    public void getMoreComment(String comId) {
        GetAllCommentListRequest allCommentListRequest = new GetAllCommentListRequest(this);
        allCommentListRequest.reqCommentId = comId;
        allCommentListRequest.reqNewsId = mNewsId;
        allCommentListRequest.reqMaxCount = -15;
        sendRequest(allCommentListRequest);
    }

    //设置收藏
    public void setFavourite(boolean isFavourite) {
        // The analytics map uses the user id as its key and the news id as its value.
        Map<String,String> map  = new HashMap<String,String>();
        map.put(TApplication.getLoginUserId(),mNewsId);
        MobclickAgent.onEvent(this, "ev_favourite", map);
        ChangeFavouriteRequest changeFavouriteRequest = new ChangeFavouriteRequest(this);
        changeFavouriteRequest.reqNewsId = mNewsId;
        changeFavouriteRequest.reqUserId = TApplication.getLoginUserId();
        // reqOpt 1 adds a favourite and 0 removes one; onChangeFavourite reads reqOpt back from
        // the same request to decide which state to apply.
        changeFavouriteRequest.reqOpt = isFavourite ? 1 : 0;
        sendRequest(changeFavouriteRequest);
        // The report is saved when the request is sent, before the server answers.
        DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail, DataReportManager.Action.ActionFav, isFavourite ? "add" : "delete");
    }

    //是否是我收藏
    public void isFavourite(){
        IsMyFavouriteRequest isFavouriteRequest = new IsMyFavouriteRequest(this);
        isFavouriteRequest.reqNewsId = mNewsId;
        isFavouriteRequest.reqUserId = TApplication.getLoginUserId();
        sendRequest(isFavouriteRequest);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Any failed request ends a pull refresh in progress. A failed favourite check is silent;
        // every other failure goes to RequestErrorHelper.
        mLvContent.onRefreshComplete();
        if (!(request instanceof IsMyFavouriteRequest)) {
            RequestErrorHelper.requestErrorhandler(request, true);
        }
    }

    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
        // The fetched article is cached in NewsDetailTable, so the next initData for this id skips
        // the network. The recommendation and comment requests below are issued again by
        // onPageFinished, together with the ads.
        mNewsDetailInfo = request.repDetailInfo;
        mAdapter.setData(mNewsDetailInfo,mNewsView);
        NewsDetailTable detailTable = new NewsDetailTable();
        detailTable.insert(mNewsDetailInfo);
        Utils.showNewsDetail(this, mWvNewsInfo, mNewsDetailInfo);

        getRecommendNews();
        getHotCommentList();
    }


    private void initList() {
        mLvContent.setAdapter(mAdapter);
    }

    @Override
    public void onGetRecommendNews(GetRecommendNewsListRequest request) {
        mRecommendNewsInfos = request.repRecommendNewsList;
        mRelatedNewsInfos = request.repRelateNewsList;
        mAdapter.setNewsData(mRecommendNewsInfos, mRelatedNewsInfos);
    }

    @Override
    public void onGetHotComment(GetBaseCommentListRequest request) {
        // Both lists are replaced outright, which drops comments added earlier by onActivityResult
        // or by paging. The server total is also written to the NewsSimpleTable row.
        mHotCommentInfos = request.repHotCommentList;
        mNewCommentInfos = request.repNewCommentList;
        mTotalCommentCount = request.repTotal;
        mAdapter.setCommentData(mHotCommentInfos,mNewCommentInfos,mTotalCommentCount);

        NewsSimpleTable newsTable = new NewsSimpleTable();
        newsTable.updateNewsCommentNum(mNewsId, request.repTotal);
    }

    @Override
    public void onGetAllComment(GetAllCommentListRequest request) {
        // The total and the stored comment count are updated even when the page is empty. A
        // non-empty page is appended to mNewCommentInfos.
        mTotalCommentCount = request.repTotal;

        NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
        newsSimpleTable.updateNewsCommentNum(mNewsId, request.repTotal);
        mLvContent.onRefreshComplete();
        mNewCommentInfos.addAll(request.repNewCommentList);
        // The first visible row is read before the adapter is refreshed and restored one row
        // further after it; for example, if row 7 was first visible, the selection becomes row 8.
        int position = mLvContent.getRefreshableView().getFirstVisiblePosition();
        if (request.repNewCommentList.size() > 0) {
            mAdapter.setCommentData(mHotCommentInfos,mNewCommentInfos,mTotalCommentCount);
            mLvContent.getRefreshableView().setSelection(position + 1);
        } else {
            Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request) {
        // When repResult is non-zero neither branch runs, so the state stays as it was and no
        // toast appears.
        if (request.repResult == 0 && request.reqOpt == 0) {
            mIsFavourite = false;
            mIbFavorite.setSelected(false);
            Toast.makeText(this, R.string.cancel_favorite, Toast.LENGTH_SHORT).show();
        } else if (request.repResult == 0 && request.reqOpt == 1) {
            mIsFavourite = true;
            mIbFavorite.setSelected(true);
            Toast.makeText(this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIsMyFavourite(IsMyFavouriteRequest request) {
        // Any result other than IS_FAVOURITE clears the favourite state.
        if (request.repResult == IsMyFavouriteRequest.IS_FAVOURITE) {//已收藏
            mIsFavourite = true;
            mIbFavorite.setSelected(true);
        } else {
            mIsFavourite = false;
            mIbFavorite.setSelected(false);
        }
    }

    /// 在启动微博的Activity的onNewIntent()中调用此函数
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the returned intent to the Weibo API, which reports the share outcome through
        // onResponse on this activity.
        AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0 shows the success toast; any other code shows the cancel toast.
        if (baseResp.errCode == 0) {
            Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetNewsDetailAdList(NewsDetailAdListRequest request){
        // Both ad slots are stored and passed to the adapter together.
        mAdNews1 =request.repNewsA;
        mAdNews2 = request.repNewsB;
        mAdapter.setAdData(mAdNews1, mAdNews2);
    }



    /**
     * These fields are assigned in onCreate from the inflated header.
     */
    @ViewInject(R.id.btn_blot)
    private Button mBtnWeibo;
    @ViewInject(R.id.btn_friend)
    private Button mBtnFriend;
    @ViewInject(R.id.btn_weichar)
    private Button mBtnWechat;
    private class MyWebViewClient extends WebViewClient  {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // JavaScript is turned on again when each page starts and finishes, on top of the
            // setting made in onCreate.
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);


            // Page-finished is the point where the rest of the screen loads: recommendations,
            // comments and ads are requested, the list and header become visible, and the loading
            // animation started in onCreate stops.
            getRecommendNews();
            getHotCommentList();
            getAdList();
            mLvContent.setVisibility(View.VISIBLE);
            mNewsView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable  = (AnimationDrawable) mLoadingimage.getBackground();
            animationDrawable.stop();
        }

        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
