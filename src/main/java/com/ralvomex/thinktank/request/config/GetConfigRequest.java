/*
 * Fetches the settings timestamps. An empty JSON body is sent, and parseJsonObject copies three
 * long timestamps from the node it is given into the rep fields. handleResponse then hands the
 * whole request to the listener, which reads those fields. getTextData builds a canned success
 * response that uses the same body keys.
 */
package com.ralvomex.thinktank.request.config;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取setting配置
 */
public class GetConfigRequest extends JsonRequest {
    /*******************请求参数列表*******************/

    /*******************返回参数列表*******************/
    public long repStockUpdateTime;     //自选股更新时间戳
    public long repChannelUpdateTime;   //频道列表更新时间戳
    public long repMyChannelUpdateTime; //我的频道列表更新时间戳

    /**
     * handleResponse casts the stored listener to this interface, so a caller that wants the
     * result must pass an implementation of it to the constructor.
     */
    public interface OnGetConfigListener extends RequestBase.OnRequestListener{
        void onGetConfig(GetConfigRequest request);
    }

    public GetConfigRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/setting/config";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optLong yields 0 for a missing key, so 0 means the timestamp was absent or zero. Parsing
        // always reports success.
        repStockUpdateTime = rootNode.optLong("stockupdatetime");
        // The key is read as channelupldatetime, the same spelling getTextData writes. Changing
        // only one side leaves this field at 0.
        repChannelUpdateTime = rootNode.optLong("channelupldatetime");
        repMyChannelUpdateTime = rootNode.optLong("mychannelupdatetime");
        return true;
    }

    @Override
    protected void handleResponse() {
        // A listener of any other type makes this cast throw ClassCastException. A null listener
        // passes the cast and is skipped.
        OnGetConfigListener listener = (OnGetConfigListener) getRequestListener();
        if(listener != null){
            listener.onGetConfig(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Canned envelope: a header with code 0 and msg success, and a body holding all three
     * timestamps set to 100. A JSONException gives an empty string instead.
     */
    protected String getTextData() {
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            rootObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            bodyObject.put("stockupdatetime", 100);
            bodyObject.put("channelupldatetime", 100);
            bodyObject.put("mychannelupdatetime", 100);
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }
}
