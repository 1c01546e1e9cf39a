/*
 * Sends a report against an article. generateRequestBodyObject puts reqNewsId and reqReason into
 * the body, parseJsonObject stores the integer result, and handleResponse passes the request to
 * the listener. Both req fields are read when the body is generated, so they must be set before
 * then.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 */
public class AccusationRequest extends JsonRequest {
    /*******************请求参数列表*******************/
    public String reqNewsId;    //文章id
    public String reqReason;    //内容

    /*******************返回参数列表*******************/
    public static final int REQUEST_SUCCESSFUL = 0;
    /**
     * A response without "result" parses to 0 and so equals REQUEST_SUCCESSFUL.
     */
    public int repResult;   //0-成功 其他失败

    /**
     * handleResponse casts the constructor's listener to this interface, so that listener must
     * implement it to be notified.
     */
    public interface OnAccusationListener extends RequestBase.OnRequestListener{
        void onAccusationHandled(AccusationRequest request);
    }

    public AccusationRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/accusation";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset reqNewsId or reqReason
            // is simply left out of the body.
            jsonObject.put("newsid", reqNewsId);
            jsonObject.put("reason", reqReason);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns null instead of a partly filled body.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try{
            // optInt falls back to 0 instead of throwing, so a missing or non-numeric result
            // counts as success. Only an exception such as a null rootNode reaches the false
            // branch.
            repResult = rootNode.optInt("result");
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void handleResponse() {
        // The cast requires an OnAccusationListener. A null listener means nobody is told.
        OnAccusationListener listener = (OnAccusationListener) getRequestListener();
        if(listener != null){
            listener.onAccusationHandled(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Canned envelope with header code 0, msg success and an empty body. Parsing that body would
     * give repResult 0. A JSONException gives an empty string.
     */
    protected String getTextData() {
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            rootObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }
}
