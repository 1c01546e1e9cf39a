/*
 * Searches news by keyword and optional tags at /api/v1/news/search. The caller fills reqKeyword,
 * reqNewsId, reqType, reqMax and reqTags, and generateRequestBodyObject serializes them.
 * parseJsonObject reads the total, the channel id and the news list, and handleResponse passes the
 * request to an OnNewsSearchRequestListener. Parsing is lenient: it always reports success and
 * skips items it cannot read.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.TagInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc :新闻搜索
 */
public class NewsSearchRequest extends JsonRequest {
    public String reqKeyword;
    public String reqNewsId;
    public int reqType;
    public int reqMax;
    public List<TagInfo> reqTags;
    //public
    public String repChannelid;
    public List<NewsSimpleInfo> repSimpleNewsList;
    public int repTotal;

    /**
     * 可以设置{@link #reqKeyword},{@link #reqType},{@link #reqMax},{@link #reqNewsId},{@link #reqTags}
     *
     * @param listener 回调监听
     */
    public NewsSearchRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/search";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("keyword", reqKeyword);
            body.put("newsid", reqNewsId);
            body.put("type", reqType);
            body.put("max", reqMax);
            // A null reqTags leaves out the "tags" key entirely, while an empty list sends an
            // empty array.
            if (null != reqTags) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < reqTags.size(); i++) {
                    TagInfo tag = reqTags.get(i);
                    // Each tag supplies its own JSON form through getJsonObject, and the array
                    // keeps the list's order.
                    array.put(tag.getJsonObject());
                }
                body.put("tags", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null tells the caller the body could not be built.
            return null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // Missing keys fall back to 0 for "total" and to an empty string for "channelid".
        repTotal = body.optInt("total");
        repChannelid = body.optString("channelid");
        JSONArray array = body.optJSONArray("newslist");
        // Items are gathered in a local list and assigned only at the end. repSimpleNewsList is
        // therefore never left half filled, and it is empty rather than null when "newslist" is
        // absent.
        List<NewsSimpleInfo> news = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    news.add(NewsSimpleInfo.createFromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        repSimpleNewsList = news;
        return true;
    }

    @Override
    protected void handleResponse() {
        // This throws ClassCastException when the registered listener is not an
        // OnNewsSearchRequestListener. A null listener is skipped.
        OnNewsSearchRequestListener listener = (OnNewsSearchRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetSearchNewsList(this);
        }
    }

    @Override
    protected String generateTestResponse() {

        return null;
    }

    protected String getTextData() {
        JSONObject root = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("code", 0);
            header.put("msg", "success");
            root.put("header", header);
            JSONObject body = new JSONObject();
            JSONArray array = new JSONArray();
            // Builds six items whose newsid and title run from "1000" to "1005". Layout cycles 0,
            // 1, 2, 0, 1, 2 through i % 3.
            for (int i = 0; i < 6; i++) {
                JSONObject info = new JSONObject();
                info.put("newsid", "100" + i);
                info.put("title", "100" + i);
                JSONArray inner = new JSONArray();
                inner.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
                inner.put("http://img3.3lian.com/2013/c2/36/47.jpg");
                inner.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
                info.put("list", inner);
                info.put("tag", "aa" + i);
                info.put("stockid", "120" + i);
                info.put("time", "10-09 12:4" + i);
                info.put("layout", i % 3);
                info.put("duration", 100);
                array.put(info);
            }
            body.put("newslist", array);
            // "total" is 6, equal to the number of items built above.
            body.put("total", 6);
            body.put("channelid", "1002");

            root.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return root.toString();
    }

    public interface OnNewsSearchRequestListener extends RequestBase.OnRequestListener {

        /**
         * 1:新闻搜索
         *
         * @param request NewsSearchRequest
         */
        public void onGetSearchNewsList(NewsSearchRequest request);
    }

}
