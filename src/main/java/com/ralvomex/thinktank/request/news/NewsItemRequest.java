/*
 * Requests one news item by id from /api/v1/news/item and turns the response body into a
 * NewsSimpleInfo. The caller sets reqNewsId before the body is built, and
 * generateRequestBodyObject copies it into the JSON body. parseJsonObject fills repSimpleNewsInfo,
 * and handleResponse passes the whole request to an OnNewsItemRequestListener, which reads the
 * result from the public field. getTextData builds a fixed response string in the same header/body
 * shape.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc :新闻详情
 */
public class NewsItemRequest extends JsonRequest {

    /**
     * Sent as "newsid". org.json drops a key whose value is null, so leaving this unset sends an
     * empty body.
     */
    public String reqNewsId;

    //public
    public NewsSimpleInfo repSimpleNewsInfo;

    /**
     * 可以设置{@link #reqNewsId}
     *
     * @param listener 回调监听
     */
    public NewsItemRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/item";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", this.reqNewsId);

        } catch (JSONException e) {
            e.printStackTrace();
            // A null body signals that the request body could not be built.
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        try {
            // Any exception from createFromJson is caught and reported as a failed parse, not only
            // a JSONException. In that case repSimpleNewsInfo keeps its earlier value.
            repSimpleNewsInfo = NewsSimpleInfo.createFromJson(body);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void handleResponse() {
        // The cast throws ClassCastException if the registered listener does not implement
        // OnNewsItemRequestListener. A null listener passes the cast and is skipped below.
        OnNewsItemRequestListener listener = (OnNewsItemRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetNewsItem(this);
        }
    }

    @Override
    protected String generateTestResponse() {

        return null;
    }

    protected String getTextData() {
        // The body nests a single item under "info" next to "channelid", with header code 0 and
        // msg "success". A JSONException yields an empty string.
        JSONObject root = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("code", 0);
            header.put("msg", "success");
            root.put("header", header);
            JSONObject body = new JSONObject();

            JSONObject info = new JSONObject();
            info.put("newsid", "100");
            info.put("title", "100");

            JSONArray array = new JSONArray();
            array.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
            array.put("http://img3.3lian.com/2013/c2/36/47.jpg");
            array.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");

            info.put("list", array);
            info.put("tag", "aa");
            info.put("stockid", "120");
            info.put("time", "10.09 12:4");
            info.put("layout", 1);
            info.put("duration", 100);
            body.put("info", info);

            body.put("channelid", "123");

            root.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return root.toString();
    }

    public interface OnNewsItemRequestListener extends RequestBase.OnRequestListener {

        /**
         * 获取新闻详情,
         *
         * @param request NewsItemRequest
         */
        public void onGetNewsItem(NewsItemRequest request);
    }

}
