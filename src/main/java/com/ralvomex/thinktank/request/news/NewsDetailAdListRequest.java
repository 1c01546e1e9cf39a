/*
 * Fetches two entries from "/api/v1/news/infoAd", sending an empty body, and converts "infoad1"
 * and "infoad2" into repNewsA and repNewsB. handleResponse passes the request to an
 * OnNewsDetailAdListRequestListener, which reads both fields.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONObject;

public class NewsDetailAdListRequest extends JsonRequest{
	
	public NewsDetailAdListRequest(OnNewsDetailAdListRequestListener listener){
		super(listener);
	}
	
	public interface OnNewsDetailAdListRequestListener extends RequestBase.OnRequestListener{
		void onGetNewsDetailAdList(NewsDetailAdListRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/infoAd";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		return new JSONObject();
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optJSONObject gives null when the key is missing or is not an object, and that null goes
		// to createFromJson unchanged.
		JSONObject objA=rootNode.optJSONObject("infoad1");
		repNewsA=NewsSimpleInfo.createFromJson(objA);
		
		JSONObject objB=rootNode.optJSONObject("infoad2");
		repNewsB=NewsSimpleInfo.createFromJson(objB);
		// Always true; each slot is converted independently of the other.
		return true;
	}

	@Override
	protected void handleResponse() {
		OnNewsDetailAdListRequestListener listener = (OnNewsDetailAdListRequestListener) getRequestListener();
		if(listener!=null){
			listener.onGetNewsDetailAdList(this);
		}
	}

	/**
	 * Response content
	 */
	public NewsSimpleInfo repNewsA;
	public NewsSimpleInfo repNewsB;

	@Override
	protected String generateTestResponse() {
		// Returns an empty string, where the other requests here return null.
		return "";
	}
	
}
