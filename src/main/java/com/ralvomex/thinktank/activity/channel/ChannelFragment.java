/*
 * Shows one channel's news list as a fragment inside another screen, reading the channel from the
 * "channel_info" argument. onCreate registers one content observer on the banner, news and topic
 * table URIs; configureView builds the adapter and pull-to-refresh handlers and then calls
 * initData, which loads the three tables and sends the news, banner and topic requests. Response
 * callbacks write into the tables, and the observer reloads the adapter when a reported URI ends
 * with the channel id or "ALL". A reminder label fades in after news responses and out two seconds
 * later through a Handler message. Tapping an item either sends a non-member to the membership
 * screen or records an analytics event, opens a detail screen by layout and marks the item read.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseFragment;
import com.ralvomex.thinktank.activity.login.MemberActivity;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelFragment extends BaseFragment implements ChannelBannerRequest.StockBannerRequestListener, NewsListRequest.OnNewsListRequestListener, TopicListRequest.OnTopicListRequestListener {

    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvNewsList;
    @ViewInject(R.id.tv_remind)
    private TextView mTvRemind;

    private NewsListAdapter mAdapter;
    /**
     * Comes from the fragment arguments and is null when there are none; history insertion then
     * uses an empty name, and initData and refreshList catch and print exceptions rather than pass
     * them on.
     */
    private ChannelInfo mChannelInfo;

    private boolean isFirstGetData = true;

    /**
     * Same filter as the activity: a change URI ending with this channel's id, or with "ALL",
     * triggers refreshList.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
        }

        public void onChange(boolean selfChange, Uri uri) {
            if (uri.toString().endsWith(mChannelInfo.channelId) || uri.toString().endsWith("ALL")) {
                refreshList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mChannelInfo = bundle == null ? null : (ChannelInfo) bundle.getSerializable("channel_info");
        // All three table URIs, topics included, are observed with descendants, so topic updates
        // also reload the list; onDestroy unregisters.
        TApplication.getInst().getContentResolver().registerContentObserver(BannerTable.CONTENT_URI, true, mContentObserver);
        TApplication.getInst().getContentResolver().registerContentObserver(NewsSimpleTable.CONTENT_URI, true, mContentObserver);
        TApplication.getInst().getContentResolver().registerContentObserver(TopicSimpleTable.CONTENT_URI, true, mContentObserver);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_channel;
    }

    /**
     * Builds the adapter and list handlers, then ends with initData so the first load starts once
     * the adapter exists.
     */
    @Override
    protected void configureView(View paramView) {
        super.configureView(paramView);
        mAdapter = new NewsListAdapter(getActivity(), mChannelInfo);
        mLvNewsList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvNewsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String mNewsId = mAdapter.getFirstInfoId();
                getNewsList(mNewsId, 15);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String mNewsId = mAdapter.getLastInfoId();
                // An empty last id means no anchor for older items, so no request is sent and the
                // no-news reminder is shown instead.
                if (!"".equals(mNewsId)) {
                    getNewsList(mNewsId, -15);
                } else {
                    mTvRemind.setText(R.string.no_news_updata);
                    showRemindView();
                }
            }
        });
        mLvNewsList.setAdapter(mAdapter);
        mLvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsSimpleInfo mSimpleNews = (NewsSimpleInfo) parent.getItemAtPosition(position);
                // Items with a non-zero membertype are blocked for non-members: a toast and
                // MemberActivity replace the detail screen, and no history entry or read mark is
                // written.
                if (mSimpleNews != null && mSimpleNews.membertype!=0&&!TApplication.isMember()) {
                    Toast.makeText(getActivity(), R.string.member_tip, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getActivity(),MemberActivity.class);
                    startActivity(i);
                }else if (mSimpleNews != null) {
                    if (mSimpleNews.layout < 4) {
                        MyHistoryTable mHistoryTable = new MyHistoryTable();
                        mHistoryTable.insert(mSimpleNews, mChannelInfo == null ? "" : mChannelInfo.name);
                    }

                    Intent detailIntent = null;
                    // Holds the single "type" attribute (video, topic, ad or news) sent with the
                    // analytics event.
                    Map<String, String> mMap = new HashMap<String, String>();
                    switch (mSimpleNews.layout) {
                        case NewsSimpleInfo.TYPE_VIDEO:
                            detailIntent = new Intent(getActivity(), VideoDetailActivity.class);
                            mMap.put("type", "video");
                            break;
                        case NewsSimpleInfo.TYPE_SPECIAL:
                            mMap.put("type", "topic");
                            detailIntent = new Intent(getActivity(), SpecialDetailActivity.class);
                            break;
                        case NewsSimpleInfo.TYPE_ADVERTISEMENT:
                        case NewsSimpleInfo.TYPE_AD_IMAGE:
                            mMap.put("type", "ad");
                            detailIntent = new Intent(getActivity(), AdverDetailActivity.class);
                            break;
                        default:
                            mMap.put("type", "news");
                            detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
                            break;
                    }
                    // Sends the click to Umeng analytics as "ev_news_item" with the type chosen
                    // above.
                    MobclickAgent.onEvent(getActivity(), "ev_news_item", mMap);
                    detailIntent.putExtra("news_id", mSimpleNews.newsId);
                    startActivity(detailIntent);
                    // Layouts below 4 mark read in the news table; special topics and ads (4 and
                    // above) come from the topic table. The reload below makes the mark visible.
                    if (mSimpleNews.layout < 4) {
                        NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
                        mNewsSimpleTable.updateNewsReadState(mSimpleNews.newsId, 1);
                        mSimpleNews.hasread = 1;
                    } else {
                        TopicSimpleTable mSimpleTable = new TopicSimpleTable();
                        mSimpleTable.updateNewsReadState(mSimpleNews.newsId, 1);
                        mSimpleNews.hasread = 1;
                    }
                    // Reloads from the tables so the row shows as read when the user returns.
                    refreshList();
                }
            }
        });
        initData();
    }

    @Override
    public void onResume() {
        // Same one-time reload on the first resume with an empty adapter as the activity; the flag
        // keeps later resumes from reloading.
        if (mAdapter.getCount() < 1 && isFirstGetData) {
            if (isFirstGetData) {
                isFirstGetData = false;
                initData();
            }
        }
        super.onResume();
    }

    /**
     * Reads cached rows first, then requests the newest 15; a failure while building the request
     * is printed and not rethrown.
     */
    public void initData() {
        refreshList();
        try {
            String lastInfoId = mAdapter.getFirstInfoId();
            getNewsList(lastInfoId, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshList() {
        BannerTable mBannerTable = new BannerTable();
        NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
        TopicSimpleTable topicNewsTable = new TopicSimpleTable();
        try {
            mAdapter.initData(mBannerTable.getBannerInfoList(mChannelInfo.channelId), mNewsSimpleTable.getChannelSimpleNews(mChannelInfo.channelId), topicNewsTable.getChannelSimpleNewsList(mChannelInfo.channelId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive count (pull-down or initial load) sends three requests: news, banner and topic. A
     * negative count (pull-up, -15) sends only the news request, so banners and topics change only
     * on refreshes toward the top.
     */
    public void getNewsList(String mNewsId, int size) {
        NewsListRequest mNewsListReq = new NewsListRequest(this);
        mNewsListReq.reqChannelId = mChannelInfo.channelId;
        mNewsListReq.reqNewsId = mNewsId;
        mNewsListReq.reqMax = size;
        sendRequest(mNewsListReq);
        if (size > 0) {
            ChannelBannerRequest request = new ChannelBannerRequest(this);
            request.reqChannelId = mChannelInfo.channelId;
            sendRequest(request);
            TopicListRequest tRequest = new TopicListRequest(this);
            tRequest.reqChannelId = mChannelInfo.channelId;
            sendRequest(tRequest);
        }
    }

    /**
     * Fades the reminder in and queues message 0 for 2000 ms later, which fades it out.
     */
    private void showRemindView() {
        AlphaAnimation mAlphaAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.show_has_news_anim);
        mTvRemind.setVisibility(View.VISIBLE);
        mTvRemind.startAnimation(mAlphaAnim);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Any message runs the fade-out; fill-after keeps the faded look until the end listener sets
     * the label to GONE.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AlphaAnimation mAlphaAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.hide_has_news_anim);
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
        // Only a visible reminder reacts, so tapping where the hidden label sits does not replay
        // the fade-out.
        if(mTvRemind.getVisibility() == View.VISIBLE){
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Stops the spinner for whichever request failed and hands the request to the shared error
        // helper.
        mLvNewsList.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void OnStockBannerFetched(ChannelBannerRequest request) {
        mLvNewsList.onRefreshComplete();
        BannerTable mBannerTable = new BannerTable();
        // Stores the banners only; the list picks them up through refreshList.
        mBannerTable.replaceAllBannerInfo(request.repBannerList, mChannelInfo.channelId);
    }

    @Override
    public void onGetNewsList(NewsListRequest newsListRequest) {
        NewsSimpleTable mNewsSimpleTable = new NewsSimpleTable();
        // too many news left to fetch: drop the cached list and reload from the top
        if (newsListRequest.repLeftCount > 60) {
            mNewsSimpleTable.deleteAllNewsByChannelId(mChannelInfo.channelId, false);
            getNewsList("", 15);
        } else {
            mLvNewsList.onRefreshComplete();
            if (newsListRequest.repSimpleNewsList != null && newsListRequest.repSimpleNewsList.size() > 0) {// 存储
                mNewsSimpleTable.insertAll(newsListRequest.repSimpleNewsList, mChannelInfo.channelId);
                // getActivity is checked because getString needs an attached fragment and the
                // response can arrive after detachment.
                if (getActivity() != null) {
                    mTvRemind.setText(String.format(getString(R.string.has_news_updata), newsListRequest.repSimpleNewsList.size()));
                }
            } else if (newsListRequest.repType == NewsListRequest.CHANNEL_SUB) {
                mAdapter.initData(newsListRequest.repType, newsListRequest.repSubcloumList);
            } else if (getActivity() != null) {
                mTvRemind.setText(R.string.no_news_updata);
            }
            // The reminder is shown only when it has text; after a CHANNEL_SUB reply the label
            // keeps whatever text it already had, and if that is empty nothing shows.
            if (getActivity() != null && mTvRemind.getText().length() > 0) {
                showRemindView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending fade-out message so the Handler does not animate the label or call
        // getActivity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        TApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    @Override
    public void onGetTopicList(TopicListRequest request) {
        TopicSimpleTable topicSimpleNewsTable = new TopicSimpleTable();
        List<NewsSimpleInfo> list = topicSimpleNewsTable.getChannelSimpleNewsList(mChannelInfo.channelId);
        // keep the read state of topics already stored
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < request.repSimpleNewsList.size(); j++) {
                if (list.get(i).newsId.equals(request.repSimpleNewsList.get(j).newsId)) {
                    request.repSimpleNewsList.get(j).hasread = list.get(i).hasread;
                }
            }
        }

        // Deleting before inserting drops topics the server no longer returns, and the topic
        // observer then reloads the list.
        topicSimpleNewsTable.deleteAllNewsByChannelId(mChannelInfo.channelId);
        topicSimpleNewsTable.insertAll(request.repSimpleNewsList, mChannelInfo.channelId);
    }
}
