/*
 * Asks whether one news item is in the user's favourites. The body carries reqUserId and
 * reqNewsId. parseJsonObject copies the reply's result into repResult and always succeeds, and
 * handleResponse passes this object to OnIsMyFavouriteListener, which compares repResult with
 * IS_FAVOURITE. getTextData builds a canned reply that is not used by these hooks.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 查询收藏状态
 *
 */
public class IsMyFavouriteRequest extends JsonRequest {
    /**
     * repResult equal to this value means the item is a favourite.
     */
    public static final int IS_FAVOURITE=0;
    /**
     * request请求回调
     */
    public interface OnIsMyFavouriteListener extends OnRequestListener{
        public void onIsMyFavourite(IsMyFavouriteRequest request);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/favorite/whether";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("userid",reqUserId);
            body.put("newsid",reqNewsId);
        } catch (JSONException e) {
            // Unlike the other requests, this returns the body even after a failure, possibly with
            // keys missing.
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optInt gives 0 when result is absent, the same value as IS_FAVOURITE.
        repResult=rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnIsMyFavouriteListener listener= (OnIsMyFavouriteListener) getRequestListener();
        if(listener!=null) {
            listener.onIsMyFavourite(this);
        }
    }

    @Override
    protected String generateTestResponse(){
        // No test response is supplied.
        return null;
    }

    /**
     * Header code 0 with body result 1, which does not match IS_FAVOURITE.
     */
    protected String getTextData() {
        JSONObject rootObject=new JSONObject();
        try{
            JSONObject headObject= new JSONObject();
            headObject.put("code",0);
            headObject.put("msg","success");
            rootObject.put("header",headObject);
            JSONObject bodyObject=new JSONObject();
            bodyObject.put("result",1);
            rootObject.put("body",bodyObject);
        }catch(JSONException e){
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }

    // ---- in & out params ---------------------
    public String reqUserId;
    public String reqNewsId;

    /**
     * Starts at 1, so before any reply it does not read as IS_FAVOURITE.
     */
    public int repResult=1;
    // ---- in & out params ---------------------
    public IsMyFavouriteRequest(OnRequestListener listener) {
        super(listener);
    }

}
