/*
 * Sends a user's feedback text with their user id and reports back to an OnFeedBackListener; the
 * response body is accepted without reading any field from it.
 */
package com.ralvomex.thinktank.request.other;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackRequest extends JsonRequest {

	public String reqUserId;
	public String reqFeedback;

	public FeedBackRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/setting/feedback";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
			jObject.put("feedback", reqFeedback);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		// Always true, whatever the body holds, because nothing is taken from it.
		return true;
	}

	@Override
	protected void handleResponse() {
		// The constructor accepts any OnRequestListener, but this cast needs one that implements
		// OnFeedBackListener; any other kind throws ClassCastException.
		OnFeedBackListener listener = (OnFeedBackListener) getRequestListener();
		if (listener != null) {
			listener.onFeedBack(FeedBackRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	public static interface OnFeedBackListener extends RequestBase.OnRequestListener {

		void onFeedBack(FeedBackRequest request);
	}
}
