/*
 * Fetches one page of the user's favourite news through the JsonRequest base. The caller fills the
 * req fields and the base works through the overridden hooks: getRequestUrl gives the path,
 * generateRequestBodyObject builds the body, and parseJsonObject reads the reply into repLeftCount
 * and repSimpleNewsList. handleResponse then passes this same object back to the listener, so
 * results are read from its public fields rather than returned. getTextData builds a canned reply
 * that none of these methods call.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 获取我的收藏列表
 *
 */
public class GetMyFavouriteRequest extends JsonRequest {

    /**
     * request请求回调
     */
    public interface OnMyFavouriteRequestListener extends RequestBase.OnRequestListener{
        public void onGetMyFavourite(GetMyFavouriteRequest request);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/favorite/list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();

        try {
            // With org.json, put with a null value removes the key, so a null reqUserId or
            // reqNewsId leaves that key out instead of sending null.
            body.put("userid",reqUserId);
            body.put("newsid",reqNewsId);
            body.put("max",reqMax);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than a partly filled body.
            return null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // optInt yields 0 when leftcount is absent, so a missing count reads as nothing left.
            repLeftCount=rootNode.optInt("leftcount");
            // getJSONArray throws when newslist is missing or not an array. That happens before
            // the list below is replaced, so repSimpleNewsList keeps its earlier value (null on a
            // fresh request) and the method returns false.
            JSONArray jsonArray=rootNode.getJSONArray("newslist");
            // A fresh list on every parse. If an element fails partway through the loop, the list
            // stays partly filled and false is returned.
            repSimpleNewsList=new ArrayList<NewsSimpleInfo>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                NewsSimpleInfo simpleInfo=NewsSimpleInfo.createFromJson(jsonObject);
                repSimpleNewsList.add(simpleInfo);
            }
            // An empty newslist still succeeds and gives an empty list.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The cast requires that the listener given to the constructor implements
        // OnMyFavouriteRequestListener. Any other OnRequestListener throws ClassCastException
        // here.
        OnMyFavouriteRequestListener listener= (OnMyFavouriteRequestListener) getRequestListener();
        if(listener!=null) {
            listener.onGetMyFavourite(this);
        }
    }

    @Override
    protected String generateTestResponse(){
        return null;
    }

    /**
     * Builds a header with code 0 and msg success, and a body.list of six items. Item i gets
     * newsid and title "100"+i (for example "1003"), the same three picture strings, and layout
     * i%3, which cycles 0,1,2,0,1,2. Returns "" if building fails.
     */
    protected String getTextData() {
        JSONObject rootObject=new JSONObject();
        try{
            JSONObject headObject= new JSONObject();
            headObject.put("code",0);
            headObject.put("msg","success");
            rootObject.put("header",headObject);
            JSONObject bodyObject=new JSONObject();
            JSONArray infoList = new JSONArray();
            JSONObject infoObject;
            JSONArray pictureList;
            for( int i =0; i<6; i++){
                infoObject = new JSONObject();
                infoObject.put("newsid", "100" + i);
                infoObject.put("title", "100" + i);
                pictureList = new JSONArray();
                pictureList.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
                pictureList.put("http://img3.3lian.com/2013/c2/36/47.jpg");
                pictureList.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
                infoObject.put("list", pictureList);
                infoObject.put("tag", "aa" + i);
                infoObject.put("stockid", "120" + i);
                infoObject.put("time", "10.09 12:4"+i);
                infoObject.put("layout", i%3);
                infoObject.put("duration",100);

                infoList.put(infoObject);
            }
            bodyObject.put("list",infoList);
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
     * Sent as max in the body.
     */
    public int reqMax;

    public int repLeftCount;
    /**
     * Stays null until a parse gets past reading newslist.
     */
    public List<NewsSimpleInfo> repSimpleNewsList;


    // ---- in & out params ---------------------
    public GetMyFavouriteRequest(OnRequestListener listener) {
        super(listener);
    }

}
