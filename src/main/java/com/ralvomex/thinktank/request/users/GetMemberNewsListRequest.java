/*
 * Requests news items, sending reqNewsId and reqMax as newsid and max. It turns each entry of the
 * reply's newslist array into a NewsSimpleInfo. The list and the leftcount value are exposed in
 * rep fields for an OnMemberNewsListRequestListener. getTextData builds a sample reply in the same
 * header and body shape.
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

public class GetMemberNewsListRequest extends JsonRequest {

	public String reqNewsId;
	public int reqMax;

	public List<NewsSimpleInfo> repSimpleNewsList;
	public int repLeftCount;

	public GetMemberNewsListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/memberlist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("newsid", reqNewsId);
			jObject.put("max", reqMax);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		try {
			// leftcount is read before the array, so repLeftCount is updated even when the array
			// lookup below fails.
			repLeftCount = jBodyObject.optInt("leftcount");

			// Throws JSONException when newslist is missing or is not an array; the catch then
			// makes parsing return false.
			JSONArray jArray = jBodyObject.getJSONArray("newslist");

			// The list is replaced before the loop. An entry that fails part way through leaves a
			// partly filled list, e.g. a bad third entry leaves two items.
			repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
			JSONObject newsinfo = null;
			NewsSimpleInfo simpleInfo = null;
			for (int i = 0; i < jArray.length(); i++) {
				newsinfo = jArray.getJSONObject(i);
				simpleInfo = NewsSimpleInfo.createFromJson(newsinfo);
				repSimpleNewsList.add(simpleInfo);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void handleResponse() {
		OnMemberNewsListRequestListener listener = (OnMemberNewsListRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetMemberNewsList(GetMemberNewsListRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	/**
	 * Six sample items, for i from 0 to 5: newsid and title run from "1000" to "1005" and time
	 * from "10.09 12:40" to "10.09 12:45". layout is i % 3, cycling 0, 1, 2, 0, 1, 2. All items
	 * sit under body.list with header code 0.
	 */
	protected String getTextData() {
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject tmpHeaderJson = new JSONObject();
			tmpHeaderJson.put("code", 0);
			tmpHeaderJson.put("msg", "success");
			rootObject.put("header", tmpHeaderJson);
			JSONObject bodyJson = new JSONObject();
			JSONArray listJson = new JSONArray();
			for (int i = 0; i < 6; i++) {
				JSONObject newsJson = new JSONObject();
				newsJson.put("newsid", "100" + i);
				newsJson.put("title", "100" + i);

				JSONArray listImgSGJson = new JSONArray();
				listImgSGJson.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
				listImgSGJson.put("http://img3.3lian.com/2013/c2/36/47.jpg");
				listImgSGJson.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
				newsJson.put("list", listImgSGJson);
				newsJson.put("tag", "aa" + i);
				newsJson.put("stockid", "120" + i);
				newsJson.put("time", "10.09 12:4" + i);
				newsJson.put("layout", i % 3);
				newsJson.put("duration", 100);
				listJson.put(newsJson);
			}
			bodyJson.put("list", listJson);
			rootObject.put("body", bodyJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return rootObject.toString();
	}

	public static interface OnMemberNewsListRequestListener extends RequestBase.OnRequestListener {

		void onGetMemberNewsList(GetMemberNewsListRequest request);
	}
}
