/*
 * Requests a page of comments from "/api/v1/news/cclist" and turns the reply's "newcomment" array
 * into CommentInfo objects. A caller sets reqCcid, reqCommentId and reqMaxCount, which
 * generateRequestBodyObject copies into the JSON body. parseJsonObject fills repNewCommentList.
 * handleResponse then passes the whole request to an OnGetAllCommentListener, which reads the
 * results from the public fields. getTextData builds a local sample reply whose size comes from
 * reqMaxCount.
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

public class GetCommentCommentListRequest extends JsonRequest{
	
	public GetCommentCommentListRequest(RequestBase.OnRequestListener listener){
		super(listener);
	}
	
	/**
	 * The listener given to the constructor must implement this interface, because handleResponse
	 * casts to it.
	 */
	public interface OnGetAllCommentListener extends RequestBase.OnRequestListener{
		void onGetAllComment(GetCommentCommentListRequest request);
	}
	/**
	 * Request parameters
	 */
	public String reqCcid;
	public String reqCommentId;
	public int reqMaxCount;
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/cclist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonobject=new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so an unset string field is
			// left out of the body instead of being sent as null.
			jsonobject.put("ccid", reqCcid);
			jsonobject.put("commentid", reqCommentId);
			jsonobject.put("max", reqMaxCount);
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure the method returns null rather than a partly built body.
			jsonobject = null;
		}
		return jsonobject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// getJSONArray throws when "newcomment" is missing or is not an array. The method then
			// returns false and leaves the previous list untouched.
			JSONArray array=rootNode.getJSONArray("newcomment");
			// A fresh list is made for each parse. If a later element fails to convert, this list
			// keeps only the entries added before that element.
			repNewCommentList=new ArrayList<CommentInfo>();
			for(int i=0;i<array.length();i++){
				JSONObject object=array.getJSONObject(i);
				CommentInfo info=CommentInfo.createFromJson(object);
				repNewCommentList.add(info);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void handleResponse() {
		// Throws ClassCastException if the registered listener does not implement
		// OnGetAllCommentListener.
		OnGetAllCommentListener listener = (OnGetAllCommentListener)getRequestListener();
		if(listener!=null){
			listener.onGetAllComment(this);
		}
	}
	
	/**
	 * Response content
	 */
	public List<CommentInfo> repNewCommentList;
	
	@Override
	protected String generateTestResponse() {
		return null;
	}

	protected String getTextData() {
		JSONObject rootobj=new JSONObject();
		try {
			JSONObject header=new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootobj.put("header", header);
			JSONObject body=new JSONObject();
			JSONArray array=new JSONArray();
			// Adds one sample entry per requested comment. For example, reqMaxCount 3 gives ids
			// "1000", "1001" and "1002", while zero or a negative count gives an empty array.
			for(int i=0;i<reqMaxCount;i++){
				JSONObject obj=new JSONObject();
				obj.put("commentid", "100"+i);
				obj.put("name", "100"+i);
				obj.put("header", "http://img15.3lian.com/2015/f2/107/d/62.jpg");
				obj.put("content", "acabcb"+i);
				obj.put("time", "10.09 12:4"+i);
				obj.put("replayNum", 23);
				obj.put("praiseNum", 35);
				array.put(obj);
			}
			body.put("newlist", array);
			rootobj.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return rootobj.toString();
	}
}
