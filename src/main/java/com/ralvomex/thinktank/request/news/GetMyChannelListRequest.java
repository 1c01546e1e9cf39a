/*
 * Loads a user's channel list from "/api/v1/news/channellist". reqUserId goes into the body as
 * "userid", and each object in the reply's "channellist" array becomes a ChannelInfo. The parsed
 * list lands in repCatalogList. handleResponse passes the request to an OnGetChannelListListener,
 * which reads that list. getTextData assembles a local sample list of channels.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyChannelListRequest extends JsonRequest{
	
	public GetMyChannelListRequest(RequestBase.OnRequestListener listener){
		super(listener);
	}
	
	public interface OnGetChannelListListener extends RequestBase.OnRequestListener{
		void onGetChannelList(GetMyChannelListRequest request);
	}

	/**
	 * Request parameters
	 */
	public String reqUserId;
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/channellist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("userid", reqUserId);
		} catch (JSONException e) {
			e.printStackTrace();
			// A null body is returned when the JSON could not be built.
			jsonobject = null;
		}
		return jsonobject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// A missing "channellist" or a non-object entry throws, so the parse fails with false.
			JSONArray array=rootNode.getJSONArray("channellist");
			repCatalogList=new ArrayList<ChannelInfo>();
			for(int i=0;i<array.length();i++){
				JSONObject object=array.getJSONObject(i);
				ChannelInfo info=ChannelInfo.createFromJson(object,true);
				repCatalogList.add(info);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void handleResponse() {
		// Throws ClassCastException unless the registered listener implements
		// OnGetChannelListListener.
		OnGetChannelListListener listener = (OnGetChannelListListener)getRequestListener();
		if(listener!=null){
			listener.onGetChannelList(this);
		}
	}
	
	/**
	 * Response content
	 */
	public List<ChannelInfo> repCatalogList;

	@Override
	protected String generateTestResponse() {
		return null;
	}

	protected String getTextData() {
		// The two loops below use these seven names: indexes 0 to 2 first, then 3 to 6. Every name
		// is used exactly once.
		String[] channel={"推荐","热点","时尚","科技","体育","军事","娱乐"};
		JSONObject rootobj=new JSONObject();
		try {
			JSONObject header=new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootobj.put("header", header);
			JSONObject body=new JSONObject();
			JSONArray array=new JSONArray();
			// The first three sample entries are marked fixed 1 with type 1, and get ids "1000",
			// "1001" and "1002".
			for(int i=0;i<3;i++){
				JSONObject obj=new JSONObject();
				obj.put("itemid", "100"+i);
				obj.put("item", channel[i]);
				obj.put("fixed", 1);
				obj.put("type", 1);
				array.put(obj);
			}
			// Two extra fixed-0 entries sit between the loops. This one has no "type", and the
			// next one has type 2.
			JSONObject ob=new JSONObject();
			ob.put("itemid", "1000123");
			ob.put("item","新三板");
			ob.put("fixed", 0);
			array.put(ob);
			
			JSONObject v=new JSONObject();
			v.put("itemid", "1000124");
			v.put("item","视频");
			v.put("type", 2);
			v.put("fixed", 0);
			array.put(v);
			
			// The last four entries take channel[3] to channel[6] with ids "1010" to "1013". That
			// gives 3 + 2 + 4 = 9 entries in all.
			for(int i=0;i<4;i++){
				JSONObject obj=new JSONObject();
				obj.put("itemid", "101"+i);
				obj.put("item", channel[i+3]);
				obj.put("fixed", 0);
				obj.put("type", 1);
				array.put(obj);
			}
			body.put("cataloglist", array);
			rootobj.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			// An empty string signals that the sample could not be built.
			return "";
		}
		return rootobj.toString();
	}
	
}
