/*
 * Fetches the search keyword list from "/api/v1/news/search_keyword", sending an empty JSON body.
 * Each entry's "tagname" is collected into repKeywordList as a plain string. handleResponse then
 * hands the request to an OnGetKeywordRequestListener, which reads that list. getTextData builds a
 * local sample reply.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeywordRequest extends JsonRequest{
	
	public GetKeywordRequest(RequestBase.OnRequestListener listener){
		super(listener);
	}
	
	public interface OnGetKeywordRequestListener extends RequestBase.OnRequestListener{
		void onGetKeywordList(GetKeywordRequest request);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/search_keyword";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		return new JSONObject();
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// A missing "keywordlist" throws JSONException, so the method returns false without
			// replacing the earlier list.
			JSONArray array=rootNode.getJSONArray("keywordlist");
			repKeywordList=new ArrayList<String>();
			if(array!=null){
				for(int i=0;i<array.length();i++){
					// getJSONObject throws on any entry that is not an object. The parse then ends
					// with false and a partly filled list.
					JSONObject obj=array.getJSONObject(i);
					// optString yields an empty string when "tagname" is absent, so such entries
					// still take a slot in the list.
					repKeywordList.add(obj.optString("tagname"));
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void handleResponse() {
		// The registered listener must implement OnGetKeywordRequestListener, or this cast throws
		// ClassCastException.
		OnGetKeywordRequestListener listener = (OnGetKeywordRequestListener)getRequestListener();
		if(listener!=null){
			listener.onGetKeywordList(this);
		}
	}
	
	/**
	 * Response content
	 */
	public List<String> repKeywordList;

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
			array.put("股票");
			array.put("财经");
			array.put("资讯");
			body.put("keywordlist", array);
			rootobj.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return rootobj.toString();
	}
}
