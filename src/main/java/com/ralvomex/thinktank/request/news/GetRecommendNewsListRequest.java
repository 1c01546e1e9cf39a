/*
 * Requests two lists of news tied to one item from "/api/v1/news/recommend_list", sending
 * reqNewsId as "newsid". parseJsonObject reads the "recommendedlist" and "relatedlist" arrays into
 * repRecommendNewsList and repRelateNewsList of NewsSimpleInfo. It uses the opt accessors
 * throughout and never reports failure. handleResponse gives the request to an
 * OnGetRecommendNewsListener. getTextData builds a local sample with two items in each list.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendNewsListRequest extends JsonRequest {
	
	public GetRecommendNewsListRequest(RequestBase.OnRequestListener listener){
		super(listener);
	}

	public interface OnGetRecommendNewsListener extends RequestBase.OnRequestListener{
		void onGetRecommendNews(GetRecommendNewsListRequest request);
	}

	/**
	 * Request parameters
	 */
	public String reqNewsId;

	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/recommend_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonobject = new JSONObject();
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
		// optJSONArray returns null for a missing or non-array key instead of throwing.
		JSONArray array = rootNode.optJSONArray("recommendedlist");
		// The list is created before the null check, so after a parse it is never null; it is
		// simply empty when the key is absent.
		repRecommendNewsList = new ArrayList<NewsSimpleInfo>();
		if(array!=null){
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for entries that are not objects, and those are
				// skipped. For example, an array of three with one string in it gives two items.
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null){
					NewsSimpleInfo simpleinfo=NewsSimpleInfo.createFromJson(obj);
					repRecommendNewsList.add(simpleinfo);
				}
			}
		}
		
		// The second list is handled the same way but independently, so one list can be empty
		// while the other is filled.
		JSONArray array2 = rootNode.optJSONArray("relatedlist");
		repRelateNewsList = new ArrayList<NewsSimpleInfo>();
		if(array2!=null){
			for (int i = 0; i < array2.length(); i++) {
				JSONObject obj = array2.optJSONObject(i);
				if(obj!=null){
					NewsSimpleInfo simpleinfo=NewsSimpleInfo.createFromJson(obj);
					repRelateNewsList.add(simpleinfo);
				}
			}
		}
		// Always true: missing or malformed parts only shorten the lists.
		return true;
	}

	@Override
	protected void handleResponse() {
		// Throws ClassCastException unless the registered listener implements
		// OnGetRecommendNewsListener.
		OnGetRecommendNewsListener listener = (OnGetRecommendNewsListener)getRequestListener();
		if(listener!=null){
			listener.onGetRecommendNews(this);
		}
	}

	/**
	 * Response content
	 */
	public List<NewsSimpleInfo> repRecommendNewsList;
	/**
	 * Filled from "relatedlist", and non-null after any parse, like the list above.
	 */
	public List<NewsSimpleInfo> repRelateNewsList;

	@Override
	protected String generateTestResponse() {
		return null;
	}

	protected String getTextData() {
		JSONObject rootobj = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootobj.put("header", header);
			JSONObject body = new JSONObject();
			JSONArray array1 = new JSONArray();
			// Each sample list gets two items. i runs over 0 and 1, giving ids "1000" and "1001".
			for (int i = 0; i < 2; i++) {
				JSONObject obj = new JSONObject();
				obj.put("newsid", "100" + i);
				obj.put("title", "100" + i);
				// Each sample item carries three image addresses under "list".
				JSONArray urllist = new JSONArray();
				urllist.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
				urllist.put("http://img3.3lian.com/2013/c2/36/47.jpg");
				urllist.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
				obj.put("list", urllist);
				obj.put("tag", "aa" + i);
				obj.put("stockid", "120" + i);
				obj.put("time", "10.09 12:4" + i);
				obj.put("layout", 1);
				obj.put("duration", 100);
				array1.put(obj);
			}
			body.put("recommendlist", array1);
			JSONArray array2 = new JSONArray();
			// The second sample list repeats the first one item for item.
			for (int i = 0; i < 2; i++) {
				JSONObject obj = new JSONObject();
				obj.put("newsid", "100" + i);
				obj.put("title", "100" + i);
				JSONArray urllist = new JSONArray();
				urllist.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
				urllist.put("http://img3.3lian.com/2013/c2/36/47.jpg");
				urllist.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
				obj.put("list", urllist);
				obj.put("tag", "aa" + i);
				obj.put("stockid", "120" + i);
				obj.put("time", "10.09 12:4" + i);
				obj.put("layout", 1);
				obj.put("duration", 100);
				array2.put(obj);
			}
			body.put("relatelist", array2);
			rootobj.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return rootobj.toString();
	}
}
