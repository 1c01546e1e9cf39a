/*
 * Sends an image for the user identified by reqUserId and hands the image URL from the reply to an
 * OnChangeHeaderListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserHeaderRequest extends JsonRequest {

	public String reqUserId;
	/**
	 * Sent unchanged under the key image, in whatever encoding the caller supplies.
	 */
	public String reqImage;

	public String repImageUrl;

	public ChangeUserHeaderRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/change_user_cover";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
			jObject.put("image", reqImage);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		// A reply without imageurl leaves repImageUrl as the empty string rather than null, and
		// parsing still succeeds.
		repImageUrl = jBodyObject.optString("imageurl");
		return true;
	}

	@Override
	protected void handleResponse() {
		// Needs a listener that implements OnChangeHeaderListener; any other OnRequestListener
		// makes this cast throw ClassCastException.
		OnChangeHeaderListener listener = (OnChangeHeaderListener) getRequestListener();
		if (listener != null) {
			listener.onChangeHeader(ChangeUserHeaderRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	public static interface OnChangeHeaderListener extends RequestBase.OnRequestListener {

		void onChangeHeader(ChangeUserHeaderRequest request);
	}
}
