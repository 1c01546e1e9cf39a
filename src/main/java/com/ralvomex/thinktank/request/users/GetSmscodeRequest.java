/*
 * Asks the server to send an SMS code to reqPhone for the purpose given in reqReason. The body
 * carries the phone, the reason and a check string derived from both, and the header is forced to
 * an empty userid and token. parseJsonObject only copies result into repResult and always reports
 * success, so the listener must inspect repResult itself.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 获取短信验证码
 *
 */
public class GetSmscodeRequest extends JsonRequest {
	/**
	 * Values meant for reqReason.
	 */
	public static final int REGISTER = 1;
	public static final int FORGET_PASSWORD = 2;
	public static final int BIND_PHONE = 3;
	
	public static final int NOTIME_ERROR_CODE = 1;
	public static final int PHONE_ERROR = 2;
	
	/**
	 * request请求回调
	 */
	public interface OnGetSmscodeListener extends OnRequestListener{
		public void onGetSmscode(GetSmscodeRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/smscode";
	}

	@Override
	protected JSONObject generateRequestHeaderObject() {
		// Overrides the header with blank userid and token values, so no session identity goes
		// with this call.
		JSONObject header = new JSONObject();
		try {
			header.put("userid", "");
			header.put("token", "");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return header;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("phone", reqPhone);
			body.put("reason", reqReason);
			// The check string is MD5 applied twice to "phone+" + reqPhone + "+reason" +
			// reqReason. With phone "p" and reason 1, the input is "phone+p+reason1".
			body.put("checkstr", MD5.getMD5Str(MD5.getMD5Str("phone+" + reqPhone + "+reason" + reqReason)));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// A missing result becomes 0. Returning true on every reply means any server result still
		// reaches onGetSmscode.
		repResult = rootNode.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		OnGetSmscodeListener listener = (OnGetSmscodeListener) getRequestListener();
		if(listener != null){
			listener.onGetSmscode(this);
		}
	}

	@Override
	protected String generateTestResponse(){
		// Returns an empty test response.
		return "";
	}

	// ---- in & out params ---------------------
	public String reqPhone;
	/**
	 * Expected to be REGISTER, FORGET_PASSWORD or BIND_PHONE.
	 */
	public int reqReason;

	public int repResult;
	// ---- in & out params ---------------------

	public GetSmscodeRequest(OnRequestListener listener) {
		super(listener);
	}
}
