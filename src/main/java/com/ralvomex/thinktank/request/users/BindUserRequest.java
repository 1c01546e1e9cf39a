/*
 * Binds a phone number, confirmed by an SMS code, to a login of type reqLoginType identified by
 * reqOpenId, and receives a user id and token in return. Unlike the other requests it replaces the
 * request header. Results go to an OnBindUserListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserRequest extends JsonRequest {

	public String reqMobile;
	public String reqSmsCode;
	public int reqLoginType;
	public String reqOpenId;

	public String repUserID;
	public String repToken;
	public int repResult;

	/**
	 * Nonzero values that parseJsonObject can leave in repResult; 0 is the only case in which a
	 * user id and token are read.
	 */
	public static final int ERROR_SMS_CODE = 1;
	public static final int ERROR_PHONE_USED_CODE = 2;

	public BindUserRequest(OnBindUserListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/bind";
	}

	/**
	 * Overrides the base header; returns null if building it throws JSONException.
	 */
	@Override
	protected JSONObject generateRequestHeaderObject() {
		// The header carries an empty user id and token
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", "");
			jObject.put("token", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("phone", reqMobile);
			jObject.put("verify", reqSmsCode);
			jObject.put("type", reqLoginType);
			jObject.put("openstr", reqOpenId);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		repResult = jBodyObject.optInt("result");
		// userid and token are read only for result 0. For 1 or 2 they keep their previous values,
		// null on a fresh request, and parsing still returns true, so the listener sees the error
		// only through repResult.
		if (repResult == 0) {
			repUserID = jBodyObject.optString("userid");
			repToken = jBodyObject.optString("token");
		}
		return true;
	}

	@Override
	protected void handleResponse() {
		OnBindUserListener listener = (OnBindUserListener) getRequestListener();
		if (listener != null) {
			listener.bindUser(BindUserRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	public static interface OnBindUserListener extends RequestBase.OnRequestListener {

		void bindUser(BindUserRequest request);
	}
}
