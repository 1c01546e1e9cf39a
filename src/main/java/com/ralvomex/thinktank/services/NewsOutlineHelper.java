/*
 * Thread that fetches the full detail of each given simple news item and stores every reply in
 * NewsDetailTable. run only sends one GetNewsDetailInfoRequest per item through RequestManager and
 * returns. Replies arrive later through onGetNewsDetailInfo. Failures go to RequestErrorHelper
 * with no retry and no progress count.
 */
package com.ralvomex.thinktank.services;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;

import java.util.List;

public class NewsOutlineHelper extends Thread implements GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener, Runnable
{
    private List<NewsSimpleInfo> mInfos;
    private NewsDetailTable mDetailtable = new NewsDetailTable();
    public NewsOutlineHelper(List<NewsSimpleInfo> infos)
    {
        mInfos = infos;
    }
    
    @Override
    public void run()
    {
        // The constructor keeps the caller's list without copying it, so changes made before run
        // executes are seen here.
        for (int i = 0; i < mInfos.size(); i++)
        {
            GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(this);
            request.reqNewsId = mInfos.get(i).newsId;
            RequestManager.getInstance().sendRequest(request);
        }
    }
    
    @Override
    public void onRequestError(RequestBase request)
    {
        // 网络处理
        RequestErrorHelper.requestErrorhandler(request, false);
    }

    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request)
    {
        mDetailtable.insert(request.repDetailInfo);
    }

}
