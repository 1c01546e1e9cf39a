/*
 * Fetches the tag list from "/api/v1/news/taglist", sending an empty body. Each object in the
 * reply's "taglist" array is converted with TagInfo.createFromJson into repTagList. The
 * constructor accepts only an OnGetTagListListener, and handleResponse calls that listener with
 * the request. Neither test hook builds any sample data.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.TagInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTagListRequest extends JsonRequest{
	
	public GetTagListRequest(OnGetTagListListener listener){super(listener);}
	
	public interface OnGetTagListListener extends RequestBase.OnRequestListener{
		void onGetTagList(GetTagListRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/taglist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		return new JSONObject();
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try {
			// A missing "taglist" throws, so the method returns false and the earlier list is
			// kept. A non-object entry also ends the parse with false, leaving the new list partly
			// filled.
			JSONArray array=rootNode.getJSONArray("taglist");
			repTagList=new ArrayList<TagInfo>();
			for(int i=0;i<array.length();i++){
				JSONObject object=array.getJSONObject(i);
				TagInfo info=TagInfo.createFromJson(object);
				repTagList.add(info);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void handleResponse() {
		// The cast matches the only listener type the constructor accepts.
		OnGetTagListListener listener = (OnGetTagListListener)getRequestListener();
		if(listener!=null){
			listener.onGetTagList(this);
		}
	}
	
	/**
	 * Response content
	 */
	public List<TagInfo> repTagList;

	@Override
	protected String generateTestResponse() {
		return null;
	}

	protected String getTextData() {
		return null;
	}
}
