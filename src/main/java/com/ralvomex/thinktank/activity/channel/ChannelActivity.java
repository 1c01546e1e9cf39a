/*
 * Shows one channel's news list in its own screen, filled first from the local banner, news and
 * topic tables and then from the network. onCreate reads the channel title and id from the intent,
 * registers a content observer on the banner and news table URIs, builds the list adapter and
 * calls initData, which loads the tables and asks for the newest 15 items plus the topic list.
 * Response callbacks write into the tables, and the observer reloads the adapter from them when a
 * reported URI ends with this channel's id or "ALL". A reminder label fades in after each news
 * response and a Handler message fades it out two seconds later. Tapping an item records it, marks
 * it read and opens a detail screen chosen by its layout.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.BannerTable;
import com.ralvomex.thinktank.database.MyHistoryTable;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.database.TopicSimpleTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.ChannelBannerRequest;
import com.ralvomex.thinktank.request.news.NewsListRequest;
import com.ralvomex.thinktank.request.news.TopicListRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * The layout comes from this xUtils annotation, not from a setContentView call in this class.
 */
@ContentView(R.layout.fragment_channel)
public class ChannelActivity extends BaseActivity implements ChannelBannerRequest.StockBannerRequestListener, NewsListRequest.OnNewsListRequestListener, TopicListRequest.OnTopicListRequestListener {
    /**
     * Intent extra keys a caller must set; onCreate reads both, and the id filters every table
     * query and request made here.
     */
    public final static String CHANNEL_TITLE = "channel_title";
    public final static String CHANNEL_ID = "channel_id";

    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvNewsList;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.rl_header)
    private View mHeaderView;
    @ViewInject(R.id.tv_remind)
    private TextView mTvRemind;
    private NewsListAdapter mAdapter;
    private String mChannelTitle;
    private String mChannelID;
    private boolean isNoImageMode;

    /**
     * Lets onResume reload at most once, and only while the adapter is still empty; the initData
     * call in onCreate does not check it.
     */
    private boolean isFirstGetData = true;
    /**
     * Built with a no-argument Handler while the activity is constructed, so onChange runs on that
     * thread.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        // Left empty; reloading happens only in the two-argument variant, which receives the
        // changed URI.
        public void onChange(boolean selfChange) {
        }
        public void onChange(boolean selfChange, Uri uri) {
            // With mChannelID "12", a change reported on a URI ending in "12" reloads this list,
            // and one ending in "ALL" reloads every channel screen that is observing.
            if(uri.toString().endsWith(mChannelID) || uri.toString().endsWith("ALL")){
                refreshList();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelTitle = getIntent().getStringExtra(CHANNEL_TITLE);
        mChannelID = getIntent().getStringExtra(CHANNEL_ID);

        // Passing true also delivers changes on URIs below these base URIs; onDestroy removes the
        // registration.
        TApplication.getInst().getContentResolver().registerContentObserver(BannerTable.CONTENT_URI, true, mContentObserver);
        TApplication.getInst().getContentResolver().registerContentObserver(NewsSimpleTable.CONTENT_URI, true, mContentObserver);
        // initView must run first because it creates mAdapter, which initData uses.
        initView();
        initData();
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }

    public void initView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mTvTitle.setText(mChannelTitle);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        // The activity gets only a title and an id, so a ChannelInfo of the common channel type is
        // built from them for the adapter.
        ChannelInfo mChannelInfo = new ChannelInfo();
        mChannelInfo.channelId = mChannelID;
        mChannelInfo.type = ChannelInfo.COMMON_CHANNEL;
        mChannelInfo.name = mChannelTitle;
        mAdapter = new NewsListAdapter(this, mChannelInfo);

        // BOTH enables the pull-down and pull-up callbacks below.
        mLvNewsList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvNewsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down anchors on the first item's id with a positive count, so getNewsList
                // also sends the topic request.
                String mNewsId = mAdapter.getFirstInfoId();
                getNewsList(mNewsId, 15);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up anchors on the last item's id with -15; the negative count means only
                // the news request is sent.
                String mNewsId = mAdapter.getLastInfoId();
                getNewsList(mNewsId, -15);
            }
        });
        mLvNewsList.getRefreshableView().setAdapter(mAdapter);
        mLvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check skips positions that hold no item.
                NewsSimpleInfo mSimpleNews = (NewsSimpleInfo) parent.getItemAtPosition(position);
                if (mSimpleNews != null) {
                	// Only layouts below 4 go into reading history, tagged with the channel title.
                	if(mSimpleNews.layout < 4){
	                    MyHistoryTable mHistoryTable = new MyHistoryTable();
	                    mHistoryTable.insert(mSimpleNews, mChannelTitle);
                	}
                	Intent detailIntent = null;
                	// Any layout not listed here, including the plain news layouts, opens
                	// NewsDetailActivity.
                	switch (mSimpleNews.layout) {
					case NewsSimpleInfo.TYPE_VIDEO:
						detailIntent = new Intent(ChannelActivity.this, VideoDetailActivity.class);
						break;
                	case NewsSimpleInfo.TYPE_SPECIAL:
                		detailIntent = new Intent(ChannelActivity.this, SpecialDetailActivity.class);
                		break;
                    case NewsSimpleInfo.TYPE_ADVERTISEMENT:
                    case NewsSimpleInfo.TYPE_AD_IMAGE:
                    	detailIntent = new Intent(ChannelActivity.this, AdverDetailActivity.class);
                        break;
					default:
						detailIntent = new Intent(ChannelActivity.this, NewsDetailActivity.class);
						break;
					}
                	// Layouts below 4 store read state in the news table, and special topics and ads
                	// (4 and above) in the topic table. The in-memory flag is set as well.
                	if(mSimpleNews.layout < 4){
                		NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
                		mNewsSimpleTable.updateNewsReadState(mSimpleNews.newsId, 1);
                		mSimpleNews.hasread = 1;
                	}else{
                		TopicSimpleTable mSimpleTable = new TopicSimpleTable();
                		mSimpleTable.updateNewsReadState(mSimpleNews.newsId, 1);
                		mSimpleNews.hasread = 1;
                	}
                	// Reloads from the tables so the row is redrawn as read before the detail
                	// screen opens.
                	refreshList();
                    // The detail screen gets only the item id, under "news_id".
                    detailIntent.putExtra("news_id", mSimpleNews.newsId);
                    startActivity(detailIntent);
                }
            }
        });
    }

	@Override
	public void onResume() {
		// On the first resume with an empty adapter initData runs again; the flag is then false,
		// so later resumes never reload.
		if (mAdapter.getCount() < 1 && isFirstGetData) {
			if (isFirstGetData) {
				isFirstGetData = false;
				initData();
			}
		}
		super.onResume();
	}

    /**
     * Cached rows are shown at once, then the newest 15 are requested, anchored on whatever first
     * id the adapter reports.
     */
    public void initData() {
        refreshList();
        String lastInfoId = mAdapter.getFirstInfoId();
        getNewsList(lastInfoId, 15);
    }

    /**
     * Rebuilds the whole adapter from the three tables for this channel; runs on every matching
     * observer change and after each item tap.
     */
    public void refreshList(){
        BannerTable mBannerTable = new BannerTable();
        NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
        TopicSimpleTable topicNewsTable = new TopicSimpleTable();
        mAdapter.initData(mBannerTable.getBannerInfoList(mChannelID),mNewsSimpleTable.getChannelSimpleNews(mChannelID),topicNewsTable.getChannelSimpleNewsList(mChannelID));
    }

    /**
     * The count's sign picks the fetch: positive (15) sends news and topic requests, negative
     * (-15) sends news only.
     */
    public void getNewsList(String mNewsId, int size) {
        NewsListRequest mNewsListReq = new NewsListRequest(this);
        mNewsListReq.reqChannelId = mChannelID;
        mNewsListReq.reqNewsId = mNewsId;
        mNewsListReq.reqMax = size;
        sendRequest(mNewsListReq);
		if(size > 0){
		    TopicListRequest request = new TopicListRequest(this);
		    request.reqChannelId = mChannelID;
	    	sendRequest(request);
		}
    }

    /**
     * Fades the reminder in and queues message 0 for 2000 ms later, which fades it out.
     */
    private void showRemindView() {
        AlphaAnimation mAlphaAnim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.show_has_news_anim);
        mTvRemind.setVisibility(View.VISIBLE);
        mTvRemind.startAnimation(mAlphaAnim);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Every message, whatever its content, runs the fade-out; fill-after holds the faded look
     * until the end listener sets the label to GONE.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AlphaAnimation mAlphaAnim = (AlphaAnimation) AnimationUtils.loadAnimation(ChannelActivity.this, R.anim.hide_has_news_anim);
            // Made visible first so the fade-out plays even when triggered by a tap.
            mTvRemind.setVisibility(View.VISIBLE);
            mAlphaAnim.setFillAfter(true);
            mTvRemind.startAnimation(mAlphaAnim);
            mAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTvRemind.setVisibility(View.GONE);
                }
            });
        }
    };

    @OnClick(R.id.tv_remind)
    public void onRemindClick(View v) {
        // A tap starts the fade-out at once instead of waiting for the delayed message.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Stops the pull-to-refresh spinner for whichever request failed and passes the request to
        // the shared error helper.
        mLvNewsList.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void OnStockBannerFetched(ChannelBannerRequest request) {
        mLvNewsList.onRefreshComplete();
        BannerTable mBannerTable = new BannerTable();
        mBannerTable.replaceAllBannerInfo(request.repBannerList, mChannelID);
    }

    @Override
    public void onGetNewsList(NewsListRequest newsListRequest) {
        NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
        // too many news left to fetch: drop the cached list and reload from the top
        if (newsListRequest.repLeftCount > 60) {
            mNewsSimpleTable.deleteAllNewsByChannelId(mChannelID, false);
            getNewsList("", 15);
        } else {
            mLvNewsList.onRefreshComplete();
            if (newsListRequest.repSimpleNewsList != null && newsListRequest.repSimpleNewsList.size() > 0) {// 存储
                mNewsSimpleTable.insertAll(newsListRequest.repSimpleNewsList, mChannelID);
                if (this != null) {
                    mTvRemind.setText(String.format(getString(R.string.has_news_updata), newsListRequest.repSimpleNewsList.size()));
                }
            } else if (this != null) {
                mTvRemind.setText(R.string.no_news_updata);
            }
            if (this != null) {
                showRemindView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreate so the observer stops receiving changes once
        // the activity is destroyed.
        TApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

	@Override
	public void onGetTopicList(TopicListRequest request) {
        TopicSimpleTable topicSimpleNewsTable = new TopicSimpleTable();
		List<NewsSimpleInfo> list = topicSimpleNewsTable.getChannelSimpleNewsList(mChannelID);
		// keep the read state of topics already stored
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < request.repSimpleNewsList.size(); j++) {
				if(list.get(i).newsId.equals(request.repSimpleNewsList.get(j).newsId)){
					request.repSimpleNewsList.get(j).hasread = list.get(i).hasread;
				}
			}
		}
		// Deleting before inserting drops topics the server no longer returns and avoids duplicate
		// rows.
		topicSimpleNewsTable.deleteAllNewsByChannelId(mChannelID);
		topicSimpleNewsTable.insertAll(request.repSimpleNewsList, mChannelID);
	}
}
