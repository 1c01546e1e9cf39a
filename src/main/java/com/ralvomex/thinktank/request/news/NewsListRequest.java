/*
 * Fetches a page of news for a channel from /api/v1/news/list. The caller sets reqChannelId,
 * reqNewsId and reqMax before the body is built. parseJsonObject then fills the news list, the
 * channel type, the remaining count and, when the server sends one, a subcolumn list.
 * handleResponse hands the request to an OnNewsListRequestListener.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.SubcloumInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc :获取新闻列表
 */
public class NewsListRequest extends JsonRequest {

    /**
     * These three values match the repType codes noted below, so a listener can compare repType
     * against them.
     */
    public static final int CHANNEL_COMMON = 1;  //普通新闻列表
    public static final int CHANNEL_VIDEO = 2;  //视频播报

    public static final int CHANNEL_SUB = 3;  //子栏目

    public String reqChannelId;
    public String reqNewsId;
    public int reqMax;

    public List<NewsSimpleInfo> repSimpleNewsList;
    public List<SubcloumInfo> repSubcloumList; // 栏目list 用于 3

    public int repType; //1普通频道，2视频播报，3有子栏目频道
    private String repNewsID;
    public int repLeftCount;  //剩余的新闻条数

    /**
     * 可以设置{@link #reqChannelId},{@link #reqMax},{@link #reqNewsId}
     *
     * @param listener 回调监听
     */
    public NewsListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("channelid", this.reqChannelId);
            body.put("newsid", this.reqNewsId);
            // An unset reqMax is sent as 0.
            body.put("max", this.reqMax);
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        try {
            // optInt yields 0 when the key is missing or not numeric, so a missing "leftcount"
            // reads as no news left.
            this.repLeftCount = body.optInt("leftcount");
            JSONArray array = body.optJSONArray("newslist");
            repType = body.optInt("type");
            // This list is always replaced with a fresh one, so it is empty rather than null when
            // "newslist" is absent.
            this.repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    //resolver array
                    JSONObject inner = array.getJSONObject(i);
                    NewsSimpleInfo info = NewsSimpleInfo.createFromJson(inner);
                    this.repSimpleNewsList.add(info);
                }
            }
            JSONArray subcloum = body.optJSONArray("subcloum");
            if (subcloum != null) {
                // This list is created only when "subcloum" is present. Otherwise it keeps its
                // previous value, which is null on a new request.
                this.repSubcloumList = new ArrayList<SubcloumInfo>();
                for (int i = 0; i < subcloum.length(); i++) {
                    //resolver array
                    JSONObject inner = subcloum.getJSONObject(i);
                    SubcloumInfo subinfo = SubcloumInfo.createFromJson(inner);
                    this.repSubcloumList.add(subinfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void handleResponse() {
        OnNewsListRequestListener listener = (OnNewsListRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetNewsList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return getTextData();
    }

    protected String getTextData() {
        return "";
    }

    public interface OnNewsListRequestListener extends RequestBase.OnRequestListener {

        /**
         * 1:获取新闻列表/获取下一页新闻列表
         *
         * @param request NewsListRequest
         */
        public void onGetNewsList(NewsListRequest request);
    }

}
