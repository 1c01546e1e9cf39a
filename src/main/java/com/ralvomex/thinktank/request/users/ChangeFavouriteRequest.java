/*
 * Sends a favourite change for one news item, with the operation code reqOpt sent as opt, and
 * hands the server's result code back through an OnChangeFavouriteListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFavouriteRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	public int reqOpt;

	public int repResult;

	/**
	 * Result value named as success (0); optInt also yields 0 when result is absent from the
	 * reply.
	 */
	public static int RESULT_SUCCESSFUL = 0;

	public ChangeFavouriteRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/favorite/change";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
			jObject.put("newsid", reqNewsId);
			jObject.put("opt", reqOpt);

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		repResult = jBodyObject.optInt("result");
		// Returns true for every result value, so failures reach the listener only through
		// repResult.
		return true;
	}

	@Override
	protected void handleResponse() {
		// Needs a listener that implements OnChangeFavouriteListener; any other OnRequestListener
		// makes this cast throw ClassCastException.
		OnChangeFavouriteListener listener = (OnChangeFavouriteListener) getRequestListener();
		if (listener != null) {
			listener.onChangeFavourite(ChangeFavouriteRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	public static interface OnChangeFavouriteListener extends RequestBase.OnRequestListener {

		void onChangeFavourite(ChangeFavouriteRequest request);
	}
}
