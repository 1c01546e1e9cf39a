/*
 * Loads the first view of an article's comments. The body carries only reqNewsId. parseJsonObject
 * fills a hot list and a newest list of CommentInfo objects plus the total count, and
 * handleResponse passes the request to the listener. Both arrays must be present for the parse to
 * succeed, while GetAllCommentListRequest needs only the newcomment array.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论列表(只是打开评论界面获取1页评论)
 */
public class GetBaseCommentListRequest extends JsonRequest {
    /*******************请求参数列表*******************/
    public String reqNewsId;    //文章id

    /*******************返回参数列表*******************/
    public List<CommentInfo> repHotCommentList; //热评列表
    public List<CommentInfo> repNewCommentList; //最新评论
    public int repTotal;        //评论总数

    public interface OnGetHotCommentListener extends RequestBase.OnRequestListener{
        void onGetHotComment(GetBaseCommentListRequest request);
    }

    public GetBaseCommentListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/comment_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null reqNewsId drops the newsid key, leaving the body empty.
            jsonObject.put("newsid", reqNewsId);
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
            // hotcomment is read first. If it is missing, the method returns false before
            // repNewCommentList or repTotal are touched, so those keep their earlier values.
            JSONArray array = rootNode.getJSONArray("hotcomment");
            repHotCommentList = new ArrayList<CommentInfo>();
            for (int i=0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                CommentInfo comment = CommentInfo.createFromJson(object);
                repHotCommentList.add(comment);
            }

            // A missing newcomment array fails the parse after repHotCommentList has already been
            // replaced, leaving the request partly filled.
            JSONArray array1 = rootNode.getJSONArray("newcomment");
            repNewCommentList = new ArrayList<CommentInfo>();
            for (int i=0;i<array1.length();i++) {
                JSONObject object = array1.getJSONObject(i);
                CommentInfo comment = CommentInfo.createFromJson(object);
                repNewCommentList.add(comment);
            }

            // optInt gives 0 for a missing total, regardless of the list sizes.
            repTotal = rootNode.optInt("total");
            return true;
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // Reached only through the catch, so false means a JSONException occurred in either loop.
        return false;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetHotCommentListener for this cast to
        // succeed.
        OnGetHotCommentListener listener = (OnGetHotCommentListener) getRequestListener();
        if(listener != null){
            listener.onGetHotComment(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Canned success response with three hot comments under hotlist and five newest comments under
     * newlist. A JSONException gives an empty string.
     */
    protected String getTextData(){
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            rootObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            {
                JSONArray newsArray = new JSONArray();
                {
                    // Hot entries use the lowercase keys replaynum and praisenum, while the newest
                    // entries below use replayNum and praiseNum.
                    for(int i=0;i<3;i++){
                        JSONObject object3 = new JSONObject();
                        object3.put("commentid", "100" + i);
                        object3.put("name", "100" + i);
                        object3.put("header", "http://img15.3lian.com/2015/f2/107/d/62.jpg");
                        object3.put("content", "aa" + i);
                        // The time is built by appending i, so i=2 gives 10.09 12:42.
                        object3.put("time", "10.09 12:4" + i);
                        object3.put("replaynum", 23);
                        object3.put("praisenum", 35);
                        newsArray.put(object3);
                    }
                }
                bodyObject.put("hotlist", newsArray);

                JSONArray newsArray1 = new JSONArray();
                {
                    // Both loops build ids as 100 with i appended, so commentids 1000 to 1004 here
                    // overlap the 1000 to 1002 of the hot list.
                    for(int i=0;i<5;i++){
                        JSONObject object3 = new JSONObject();
                        object3.put("commentid", "100" + i);
                        object3.put("name", "100" + i);
                        object3.put("header", "http://img15.3lian.com/2015/f2/107/d/62.jpg");
                        object3.put("content", "aa" + i);
                        object3.put("time", "10.09 12:4" + i);
                        object3.put("replayNum", 23);
                        object3.put("praiseNum", 35);
                        newsArray1.put(object3);
                    }
                }
                bodyObject.put("newlist", newsArray1);
            }
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }
}
