/*
 * Fetches one news item's detail from "/api/v1/news/detail", sending reqNewsId as "newsid". The
 * whole reply node goes to NewsDetailInfo.createFromJson, and the result is kept in repDetailInfo.
 * handleResponse passes the request to an OnGetNewsDetailInfoListener, which reads that field.
 * getTextData builds a local sample detail.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsDetailInfoRequest extends JsonRequest{
	
	public GetNewsDetailInfoRequest(RequestBase.OnRequestListener listener){
		super(listener);
	}
	
	public interface OnGetNewsDetailInfoListener extends RequestBase.OnRequestListener{
		void onGetNewsDetailInfo(GetNewsDetailInfoRequest request);
	}
	/**
	 * Request parameters
	 */
	public String reqNewsId;

	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/detail";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("newsid", reqNewsId);
		} catch (JSONException e) {
			e.printStackTrace();
			// Null is returned when the body could not be built.
			jsonobject = null;
		}
		return jsonobject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		
		// No key lookup happens here: the reply node itself is handed over. The parse reports
		// success whatever createFromJson returns.
		repDetailInfo=NewsDetailInfo.createFromJson(rootNode);
		return true;
	}

	@Override
	protected void handleResponse() {
		// Throws ClassCastException unless the registered listener implements
		// OnGetNewsDetailInfoListener.
		OnGetNewsDetailInfoListener listener = (OnGetNewsDetailInfoListener)getRequestListener();
		if(listener!=null){
			listener.onGetNewsDetailInfo(this);
		}
	}

	/**
	 * Response content
	 */
	public NewsDetailInfo repDetailInfo;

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
			// The sample carries back the same id that the caller put in reqNewsId.
			body.put("newsid", reqNewsId);
			body.put("title", "test新闻");
			body.put("tag", "新闻");
			body.put("stockid", "b1254");
			body.put("time", "10.25 09:12");
			body.put("content", "http://wap.news.example/");
			body.put("type", 0);
			rootobj.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return rootobj.toString();
	}
}
