/*
 * Sends a new nickname for a user and notifies an OnChangeUserInfoListener. No field of the reply
 * is read, so the listener gets the request back with nothing filled in from the reply.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoRequest extends JsonRequest {

	public String reqUserId;
	public String reqNickName;

	public ChangeUserInfoRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/change_user_info";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			// The user id goes under the key user_id here, unlike the userid key used by the other
			// requests.
			jObject.put("user_id", reqUserId);
			jObject.put("nickname", reqNickName);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		// Always true; the content of the body does not affect the outcome.
		return true;
	}

	@Override
	protected void handleResponse() {
		OnChangeUserInfoListener listener = (OnChangeUserInfoListener) getRequestListener();
		if (listener != null) {
			listener.onChangeUserInfo(ChangeUserInfoRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	public static interface OnChangeUserInfoListener extends RequestBase.OnRequestListener {

		void onChangeUserInfo(ChangeUserInfoRequest request);
	}
}
