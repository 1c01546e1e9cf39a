/*
 * Posts a comment with reqContent on a news item for reqUserId. The reply's result and commentid
 * are stored on this object, and handleResponse hands the object to OnNewsCommentListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 新闻评论
 *
 */
public class NewsCommentRequest extends JsonRequest {

    /**
     * request请求回调
     */
    public interface OnNewsCommentListener extends OnRequestListener{
        public void onNewsComment(NewsCommentRequest request);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/auth/send_comment";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            // A null string makes org.json omit that key.
            body.put("userid",reqUserId);
            body.put("newsid",reqNewsId);
            body.put("content",reqContent);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than a partial body.
            return null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Always returns true, so the listener must check repResult. A missing result reads as 0
        // and a missing commentid as an empty string.
        repResult=rootNode.optInt("result");
        repCommentid=rootNode.optString("commentid");
        return true;
    }

    @Override
    protected void handleResponse() {
        // Requires the constructor's listener to implement OnNewsCommentListener, or the cast
        // throws.
        OnNewsCommentListener listener= (OnNewsCommentListener) getRequestListener();
        if(listener!=null) {
            listener.onNewsComment(this);
        }
    }

    @Override
    protected String generateTestResponse(){
        return null;
    }

    // ---- in & out params ---------------------
    public String reqUserId;
    public String reqNewsId;
    public String reqContent;

    public int repResult;
    /**
     * Empty or null unless the reply carried commentid.
     */
    public String repCommentid;

    // ---- in & out params ---------------------
    public NewsCommentRequest(OnRequestListener listener) {
        super(listener);
    }

}
