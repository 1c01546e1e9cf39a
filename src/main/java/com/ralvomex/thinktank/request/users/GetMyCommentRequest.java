/*
 * Fetches a user's comment list, sending the user id, news id and max. Each commentlist entry
 * becomes a CommentNewsInfo for an OnGetMyCommentListener. The remaining count arrives as
 * leftcount and is stored in repStaycommentcount. getTextData produces a six-item sample reply.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.bean.CommentNewsInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCommentRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	public int reqMax;

	// RESP

	public List<CommentNewsInfo> repCommentNewsList;
	public int repStaycommentcount;

	public GetMyCommentRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/my_comment_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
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
			// A missing or non-array commentlist throws JSONException, and parsing then returns
			// false.
			JSONArray commentlist = jBodyObject.getJSONArray("commentlist");

			// A new list replaces the old one before the loop, so an entry that fails leaves the
			// items already added in place.
			repCommentNewsList = new ArrayList<CommentNewsInfo>();
			JSONObject commentInfo = null;
			CommentNewsInfo simpleInfo = null;
			for (int i = 0; i < commentlist.length(); i++) {
				commentInfo = commentlist.getJSONObject(i);
				simpleInfo = CommentNewsInfo.createFromJson(commentInfo);
				repCommentNewsList.add(simpleInfo);
			}

			// Read only after every entry converts, so on failure repStaycommentcount keeps its
			// previous value; GetMemberNewsListRequest, by contrast, reads leftcount first.
			repStaycommentcount = jBodyObject.optInt("leftcount");

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void handleResponse() {
		OnGetMyCommentListener listener = (OnGetMyCommentListener) getRequestListener();
		if (listener != null) {
			listener.onGetMyComment(GetMyCommentRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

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
				// Every item is stamped with the current time in milliseconds at each call, so the
				// sample differs from call to call.
				newsJson.put("time", System.currentTimeMillis());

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

	public static interface OnGetMyCommentListener extends RequestBase.OnRequestListener {

		void onGetMyComment(GetMyCommentRequest request);
	}
}
