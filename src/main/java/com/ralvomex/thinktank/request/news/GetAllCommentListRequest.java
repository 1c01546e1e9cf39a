/*
 * Loads a page of an article's comments. The body carries reqNewsId, reqCommentId and reqMaxCount
 * under newsid, commentid and max. parseJsonObject builds CommentInfo objects from the newcomment
 * array and reads the total count, and handleResponse passes the request to the listener. All
 * three req fields are read when the body is generated, so they must be set before then.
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
 * 获取全部评论列表(下啦加载更多)
 */
public class GetAllCommentListRequest extends JsonRequest {
    /*******************请求参数列表*******************/
    public String reqNewsId;    //文章id
    public String reqCommentId; //当前评论id
    /**
     * An int has no unset state, so an unassigned count is sent as 0. getTextData also generates
     * exactly this many canned comments.
     */
    public int reqMaxCount;     //最大个数

    /*******************返回参数列表*******************/
    public List<CommentInfo> repNewCommentList; //最新评论
    public int repTotal;        //评论总数

    public interface OnGetAllCommentListener extends RequestBase.OnRequestListener{
        void onGetAllComment(GetAllCommentListRequest request);
    }

    public GetAllCommentListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/all_comment_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("newsid", reqNewsId);
            jsonObject.put("commentid", reqCommentId);
            // reqMaxCount is always sent, 0 included, while a null string field drops its key from
            // the body.
            jsonObject.put("max", reqMaxCount);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns null instead of a partly filled body.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try{
            // getJSONArray throws if newcomment is missing or not an array. The method then
            // returns false without reading repTotal.
            JSONArray array1 = rootNode.getJSONArray("newcomment");
            // A new list replaces the old one on each parse. If an element fails, the list keeps
            // the comments read before it and the method returns false.
            repNewCommentList = new ArrayList<CommentInfo>();
            for (int i=0;i<array1.length();i++) {
                JSONObject object = array1.getJSONObject(i);
                CommentInfo comment = CommentInfo.createFromJson(object);
                repNewCommentList.add(comment);
            }

            // optInt gives 0 for a missing total, regardless of how many comments were parsed.
            repTotal = rootNode.optInt("total");
            return true;
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // Reached only through the catch, so false means a JSONException occurred.
        return false;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetAllCommentListener or this cast throws
        // ClassCastException.
        OnGetAllCommentListener listener = (OnGetAllCommentListener) getRequestListener();
        if(listener != null){
            listener.onGetAllComment(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Canned success response whose newlist array holds reqMaxCount generated comments, so
     * reqMaxCount must be set first. A count of 0 or less gives an empty array. A JSONException
     * gives an empty string.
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
                    // Each comment's commentid and name are 100 with i appended, and the time is
                    // 10.09 12:4 with i appended. So i=2 gives 1002 and 10.09 12:42, and i=12
                    // gives 10012 and 10.09 12:412.
                    for(int i=0;i<reqMaxCount;i++){
                        JSONObject object3 = new JSONObject();
                        object3.put("commentid", "100" + i);
                        object3.put("name", "100" + i);
                        object3.put("header", "http://img15.3lian.com/2015/f2/107/d/62.jpg");
                        object3.put("content", "acabcb" + i);
                        object3.put("time", "10.09 12:4" + i);
                        object3.put("replayNum", 23);
                        object3.put("praiseNum", 35);
                        newsArray.put(object3);
                    }
                }

                bodyObject.put("newlist", newsArray);
            }
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }
}
