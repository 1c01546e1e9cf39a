/*
 * Changes a user's password, sending MD5 digests of the old and new passwords rather than the
 * plain text. Unlike most requests here, its parser rejects any nonzero result. It also copies
 * that value into the inherited errorCode before the OnChangePasswordListener is told.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.utils.MD5;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends JsonRequest {

	public String reqUserId;
	public String reqOldpass;
	public String reqNewpass;

	public int repResult;

	public static final int ERROR_CODE_OLD_PWS_ERROR = 1;
	private String reqRandomText;

	public ChangePasswordRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/change_pass";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", reqUserId);
			jObject.put("newpass", MD5.getMD5Str(reqNewpass));
			// The digest of the old password is sent under the key oldpas.
			jObject.put("oldpas", MD5.getMD5Str(reqOldpass));

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	protected String initRandomText(int size) {
		StringBuffer sb = new StringBuffer();

		String str = "0123456789abcdefghijklmnopqrstuvwxyz";
		Random r = new Random();
		// A size of -1 picks a random length from 1 to 9 instead. Any other size is used as given,
		// and zero or a negative size yields an empty string.
		if (-1 == size) {
			// Random length from 1 to 9
			size = r.nextInt(9) + 1;
		}

		for (int i = 0; i < size; i++) {
			// Each character is drawn uniformly from the 36 digits and lowercase letters, so size
			// 3 might give "a7k".
			int numb = r.nextInt(str.length());
			sb.append(str.charAt(numb));
		}

		return sb.toString();
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		boolean result = true;

		repResult = jBodyObject.optInt("result");
		// Any nonzero result, e.g. ERROR_CODE_OLD_PWS_ERROR (1), sets errorCode to 1 and returns
		// false; only 0 passes, and an absent result also counts as 0.
		if (repResult != 0) {
			result = false;
			errorCode = repResult;
		}
		return result;
	}

	@Override
	protected void handleResponse() {
		OnChangePasswordListener listener = (OnChangePasswordListener) getRequestListener();
		if (listener != null) {
			listener.onChangePassword(ChangePasswordRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	public static interface OnChangePasswordListener extends RequestBase.OnRequestListener {

		void onChangePassword(ChangePasswordRequest request);
	}
}
