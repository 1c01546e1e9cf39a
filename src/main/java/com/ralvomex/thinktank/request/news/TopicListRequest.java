/*
 * Fetches the advertising topic news list for a channel from /api/v1/news/ad_topic_list, with
 * reqChannelId as the only input. parseJsonObject turns the "newslist" array into NewsSimpleInfo
 * objects, and a missing list or any bad element makes the parse fail. handleResponse passes the
 * request to an OnTopicListRequestListener. getTextData builds a fixed three-item response in the
 * same header/body shape.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面描述：获取广告专题新闻列表
 */
public class TopicListRequest extends JsonRequest {

    public String reqChannelId;

    //public
    public List<NewsSimpleInfo> repSimpleNewsList;

    /**
     * 可以设置{@link #reqChannelId}
     *
     * @param listener 回调监听
     */
    public TopicListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/ad_topic_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            // Sent as "channelid". A null value leaves the key out.
            body.put("channelid", this.reqChannelId);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null body marks one that could not be built.
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        try {
            // getJSONArray throws when "newslist" is missing or not an array. The method then
            // returns false before the old repSimpleNewsList is replaced.
            JSONArray array = body.getJSONArray("newslist");
            this.repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
            for (int i = 0; i < array.length(); i++) {
                //resolver array
                JSONObject inner = array.getJSONObject(i);
                NewsSimpleInfo info = NewsSimpleInfo.createFromJson(inner);
                this.repSimpleNewsList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void handleResponse() {
        // The cast throws ClassCastException if the registered listener is not an
        // OnTopicListRequestListener. A null listener is skipped.
        OnTopicListRequestListener listener = (OnTopicListRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetTopicList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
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
            for(int i = 0; i < 3; i++){
                JSONObject obj = new JSONObject();
                // Here flayout runs 5, 6, 7, while fInfoId runs 99999 to 100001 and index runs 0
                // to 2.
                obj.put("flayout", i + 5);
                obj.put("fPublishDate", 1459480139000l);
                obj.put("fInfoId", 99999 + i);
                obj.put("isbanner", "1");
                obj.put("isrecommend", "1");
                obj.put("countComment", 0);
                obj.put("fMetaDescription", "测试测试测试测试测试测试");
                obj.put("fHtml", "http://news.example:8088/portal/new/122/1278.html");
                obj.put("adtag", "测试");
                obj.put("index", i);
                JSONArray imgArray = new JSONArray();
                imgArray.put("http://news.example:8088/portal/uploads/1/image/public/201604/20160401110658_6uly76nlbg.jpg");
                imgArray.put("http://news.example:8088/portal/uploads/1/image/public/201604/20160401110702_2ns7sd6q1v.jpg");
                imgArray.put("http://news.example:8088/portal/uploads/1/image/public/201604/20160401110704_d1g1mkx6by.jpg");
                obj.put("imagList", imgArray);
                obj.put("ftag", "综合");
                obj.put("fTitle", "测试"+ i);

                array.put(obj);
            }
            body.put("newslist", array);

            root.put("body", body);
        } catch (JSONException e) {
            // Any JSONException returns an empty string instead of a partial response.
            e.printStackTrace();
            return "";
        }
        return root.toString();
    }

    public interface OnTopicListRequestListener extends RequestBase.OnRequestListener {

        /**
         * 1:获取广告专题新闻列表
         *
         * @param request TopicListRequest
         */
        public void onGetTopicList(TopicListRequest request);
    }

}
