/*
 * Sends the text of a comment together with the user id, the news id and reqCommentId, which goes
 * out as commentid. The result code and the comment id from the reply are stored for an
 * OnCommentCommentListener to read.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCommentRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	public String reqContent;
	public String reqCommentId;


	public String repCommentid;
	public int repResult;

	public CommentCommentRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/send_second_comment";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
			jObject.put("commentid", reqCommentId);
			jObject.put("content", reqContent);
			jObject.put("newsid", reqNewsId);
		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		repResult = jBodyObject.optInt("result");
		// Both fields are read whatever the result is. A missing commentid becomes "" and a
		// missing result becomes 0, so parsing never fails.
		repCommentid = jBodyObject.optString("commentid");
		return true;
	}

	@Override
	protected void handleResponse() {
		// Needs a listener that implements OnCommentCommentListener, otherwise the cast throws
		// ClassCastException.
		OnCommentCommentListener listener = (OnCommentCommentListener) getRequestListener();
		if (listener != null) {
			listener.onCommentComment(CommentCommentRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	public static interface OnCommentCommentListener extends RequestBase.OnRequestListener {

		void onCommentComment(CommentCommentRequest request);
	}
}
