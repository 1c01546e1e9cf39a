/*
 * Android service that downloads full news details for several channels, one channel at a time,
 * and stores them in NewsDetailTable. A client binds and registers CacheDetailServiceCallBack
 * objects through the AIDL binder, then calls startDownload with channel ids. startGetDetailInfo
 * queries the simple entries that still need detail for the current channel and sends one
 * GetNewsDetailInfoRequest per entry at once. Each success or error increments mCompleteCount and
 * reports progress. When the count reaches the channel's total, callBackProgress starts the next
 * channel. Past the last channel, callbacks receive onComplete and the service stops itself.
 * mNowChannelIndex, simpleNews and mCompleteCount describe only the channel in progress and are
 * shared by these steps.
 */
package com.ralvomex.thinktank.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvomex.thinktank.aidl.CacheDetailServiceBinder;
import com.ralvomex.thinktank.aidl.CacheDetailServiceCallBack;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：下载新闻详细信息Service
 */
public class CacheDetailService extends Service implements GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener
{
    private List<String> mChannelIds;   //< 当频道ID集合
    private List<NewsSimpleInfo> simpleNews;
    private int mNowChannelIndex;   //< 当前频道索引
    
    private List<CacheDetailServiceCallBack> mCallBacks;    //< 回调事件
    
    private CacheDetailService gService = null;     //< 服务本身
    
    /**
     * Counts replies for the current channel, successes and errors alike. It is reset to 0 when a
     * channel's requests are sent.
     */
    private int mCompleteCount = 0;
    
    @Override
    public IBinder onBind(Intent intent) {
        return mAidlBinder;
    }

    
    @Override
    public void onCreate()
    {
        // 缓存本身
        gService = this;
        mChannelIds = new ArrayList<String>();
        mCallBacks = new ArrayList<CacheDetailServiceCallBack>();
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }
    
    public void startGetDetailInfo(int pos)
    {
        // An index past the last channel ends the run, so an empty channel list completes at once.
        // Example: with 3 channels, pos 3 gives 3 > 2, so completion is reported and the service
        // stops.
        if (pos > mChannelIds.size() - 1)
        {
            // 已代表全部下载完毕
            callBackComplete();
            stopSelf(); //< 关闭自身Service
        }else
        {
            // 从记录中读取所有要下载的简要信息数据
            NewsSimpleTable table = new NewsSimpleTable();
            mNowChannelIndex = pos;
            simpleNews = table.queryAllToDownloadDetail(mChannelIds.get(mNowChannelIndex));
            
            // A channel with nothing to fetch is skipped by recursing with the next index. Each
            // empty channel in a row adds one stack frame.
            if (simpleNews.size() == 0)
            {
                // 代表此频道没有一条需要下载详细信息的简要信息，继续下一频道
                startGetDetailInfo(++mNowChannelIndex);
            }else
            {
                // 初始化设定，重置下载数
                mCompleteCount = 0;
                // 回调进度条
                callBackProgress(mChannelIds.get(mNowChannelIndex),mCompleteCount,simpleNews.size());
                
                // All requests for the channel go out together. Their replies arrive through
                // onGetNewsDetailInfo or onRequestError, and those replies drive the move to the
                // next channel.
                for (int i = 0; i < simpleNews.size(); i++)
                {
                    GetNewsDetailInfoRequest req = new GetNewsDetailInfoRequest(this);
                    req.reqNewsId = simpleNews.get(i).newsId;
                    RequestManager.getInstance().sendRequest(req);
                }
            }
        }
    }
    
    /**
     * Sends progress to every registered callback and catches RemoteException per callback, so one
     * dead client does not block the rest. This method also advances the download: when cur equals
     * all, the next channel starts. It must therefore be called exactly once per reply.
     */
    public void callBackProgress(String channelid ,int cur, int all)
    {
        if (mCallBacks.size() > 0)
        {
            for (int i = 0; i<mCallBacks.size(); i++)
            {
                try {
                    mCallBacks.get(i).onProgress(channelid,cur, all);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // 如果cur和all相等，则break跳出下载，进行下一个频道
        if (cur == all)
        {
            // Example: a channel with 4 entries. The fourth reply calls this with cur 4 and all 4,
            // which starts the next channel index.
            startGetDetailInfo(++mNowChannelIndex);
        }
    }
    
    public void callBackComplete()
    {
        if (mCallBacks.size() > 0)
        {
            for (int i = 0; i<mCallBacks.size(); i++)
            {
                try {
                    mCallBacks.get(i).onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request)
    {
        // 防止频道索引越界
        if (mNowChannelIndex >= mChannelIds.size())
        {
            // After the last channel finishes, mNowChannelIndex equals mChannelIds.size().
            // Clamping lets a reply that arrives then still use a valid channel id.
            mNowChannelIndex = mChannelIds.size() - 1;
        }
        // 将新闻详细信息添加至数据库
        NewsDetailTable table = new NewsDetailTable();
        table.insert(request.repDetailInfo);
        // 更新下载进度
        callBackProgress(mChannelIds.get(mNowChannelIndex),++mCompleteCount,simpleNews.size());
    }
    
    @Override
    public void onRequestError(RequestBase request)
    {
        RequestErrorHelper.requestErrorhandler(request, false);
        // A failed request still counts toward mCompleteCount, so errors do not keep the channel
        // from finishing.
        callBackProgress(mChannelIds.get(mNowChannelIndex),++mCompleteCount,simpleNews.size());
    }

    CacheDetailServiceBinder.Stub mAidlBinder = new CacheDetailServiceBinder.Stub()
    {
        @Override
        public void startDownload(List<String> channelIds) throws RemoteException
        {
            // The client's list is copied, so later changes by the caller do not affect this run.
            // The run then restarts at index 0.
            mChannelIds = new ArrayList<String>(channelIds);
            startGetDetailInfo(0);
        }

        @Override
        public List<String> getChannelIds() throws RemoteException
        {
            return mChannelIds;
        }
        
        @Override
        public void removeServerCallback(int callBackIdx) throws RemoteException
        {
            // Removal shifts later callbacks down one position, so indexes from addServerCallback
            // are list positions, not fixed ids. Out-of-range indexes are ignored.
            if (mCallBacks.size() > callBackIdx)
            {
                mCallBacks.remove(callBackIdx);
            }
        }

        @Override
        public int addServerCallback(CacheDetailServiceCallBack callBack) throws RemoteException
        {
            // Returns the new callback's list position, which is what removeServerCallback
            // expects. Example: the first callback gets 0 and the second gets 1.
            int callbackIdx = mCallBacks.size();
            mCallBacks.add(callbackIdx, callBack);
            return callbackIdx;
        }
    };
}
