/*
 * Loads a special-topic detail by news id from /api/v1/news/topicdetail, sending reqNewsId as
 * "newsid". parseJsonObject requires a "detail" object in the response body and turns it into
 * repSpecialInfo. handleResponse then passes the request to an OnSpecialDetailRequestListener.
 * getTextData and getNewsList assemble a fixed response with a header, topic fields and a tag list
 * in which each tag carries its own news list.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.SpecialInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc :专题详情
 */
public class SpecialDetailRequest extends JsonRequest {

    public String reqNewsId;

    //public
    public SpecialInfo repSpecialInfo;

    /**
     * 可以设置{@link #reqNewsId}
     *
     * @param listener 回调监听
     */
    public SpecialDetailRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/topicdetail";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            // A null reqNewsId drops the "newsid" key, since org.json removes keys set to null.
            body.put("newsid", this.reqNewsId);

        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // optJSONObject returns null both when "detail" is missing and when it is not an object.
        // Either case fails the parse before repSpecialInfo is touched.
        JSONObject detail = body.optJSONObject("detail");
        if (null == detail) {
            return false;
        }
        // There is no exception handling here, so anything createFromJson throws leaves this
        // method.
        repSpecialInfo = SpecialInfo.createFromJson(detail);
        return true;
    }

    @Override
    protected void handleResponse() {
        // The cast throws ClassCastException if the registered listener is not an
        // OnSpecialDetailRequestListener.
        OnSpecialDetailRequestListener listener = (OnSpecialDetailRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetSpecialDetail(this);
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
            // Topic fields sit directly in the body, and "taglist" holds the four entries built in
            // the loop below.
            JSONObject body = new JSONObject();
            body.put("fInfoId", 99999);
            body.put("fTitle", "测试测试测");
            body.put("fSmallImage", "http://news.example:8088/portal/uploads/1/image/public/201604/20160401110658_6uly76nlbg.jpg");
            body.put("fMetaDescription", "测试测试测试测试测试测试");

            JSONArray array = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject tagObj = new JSONObject();
                // The first entry gets an empty tag and the others get "测试111" to "测试113". Every
                // entry carries a fresh three-item list from getNewsList.
                if(i == 0){
                    tagObj.put("tag", "");
                }else{
                    tagObj.put("tag", "测试11"+i);
                }
                tagObj.put("newslist", getNewsList());
                array.put(tagObj);
            }
            body.put("taglist", array);
            root.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return root.toString();
    }

    /**
     * Returns a new array of three news objects with flayout and index 0, 1, 2 and fInfoId 99999
     * to 100001.
     */
    protected JSONArray getNewsList(){
        JSONArray array = new JSONArray();
        for(int i = 0; i < 3; i++){
            try{
            JSONObject obj = new JSONObject();
            obj.put("flayout", i);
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
            }catch (JSONException e){
                e.printStackTrace();
                // On a JSONException the loop stops and the items already added are returned, so
                // the array may hold fewer than three.
                break;
            }
        }
        return array;
    }

    public interface OnSpecialDetailRequestListener extends RequestBase.OnRequestListener {

        /**
         * 1:专题详情
         *
         * @param request SpecialDetailRequest
         */
        public void onGetSpecialDetail(SpecialDetailRequest request);
    }

}
