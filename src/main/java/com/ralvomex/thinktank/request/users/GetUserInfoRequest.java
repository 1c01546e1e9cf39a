/*
 * Loads one user's profile by id. The body sends reqUserId, and parseJsonObject turns the reply's
 * userinfo object into repUserInfo through UserInfo.createFromJson before handleResponse hands
 * this object to OnGetInfoListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.bean.UserInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 获取用户详情
 * 
 */
public class GetUserInfoRequest extends JsonRequest {
	/**
	 * request请求回调
	 */
	public interface OnGetInfoListener extends OnRequestListener{
		public void onGetInfo(GetUserInfoRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/get_user_info";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			// The key here is user_id, with an underscore, unlike the userid key the other
			// requests use.
			body.put("user_id", reqUserId);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		boolean request_status = false;

		try {
			// Throws if userinfo is missing or not an object. The empty catch then leaves
			// request_status false and repUserInfo unchanged.
			JSONObject userinfo =rootNode.getJSONObject("userinfo");
			repUserInfo=UserInfo.createFromJson(userinfo);
			request_status = true;
		} catch (JSONException e) {

		}
		// True only when createFromJson returned without a JSONException.
		return request_status;
	}

	@Override
	protected void handleResponse() {
		OnGetInfoListener listener = (OnGetInfoListener) getRequestListener();
		if(listener != null){
			listener.onGetInfo(this);
		}
	}

	@Override
	protected String generateTestResponse(){
		return "";
	}

	// ---- in & out params ---------------------
	public String reqUserId;// 用户id
	/**
	 * Null unless a parse succeeded.
	 */
	public UserInfo repUserInfo;
	// ---- in & out params ---------------------

	public GetUserInfoRequest(OnRequestListener listener) {
		super(listener);
	}

}
