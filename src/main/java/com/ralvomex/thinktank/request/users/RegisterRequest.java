/*
 * Registers an account from phone, nickname, password and verify. The password is MD5-hashed
 * before it goes into the body. The reply fills repResult, repUserID and repToken, and a nonzero
 * result becomes a failed parse with that result copied into errorCode. handleResponse then passes
 * this object to OnRegisterListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 注册接口
 *
 */
public class RegisterRequest extends JsonRequest {

    /**
     * Values that a nonzero result may take once copied into errorCode.
     */
    public static final int ERROR_CODE_HAS_USER  = 1;
    public static final int ERROR_CODE_VERIFY = 2;
    public static final int ERROR_CODE_PHONE = 3;

	/**
	 * request请求回调
	 */
	public interface OnRegisterListener extends OnRequestListener{
		public void onRegister(RegisterRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/register";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("phone", reqPhone);
			body.put("nickname", reqNickName);
			// Only the MD5 of reqPassword is sent.
			body.put("password", MD5.getMD5Str(reqPassword));
			body.put("verify", reqVerify);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// userid and token are stored even when registration fails and are empty if absent.
		repResult=rootNode.optInt("result");
        repUserID=rootNode.optString("userid");
        repToken=rootNode.optString("token");
		// A result of 2, for example, sets errorCode to 2 (ERROR_CODE_VERIFY's value) and returns
		// false. A missing result reads as 0 and succeeds.
		if(repResult!=0){
            errorCode = repResult;
            return false;
        }
		return true;
	}

	@Override
	protected void handleResponse() {
		// The cast requires the constructor's listener to implement OnRegisterListener.
		OnRegisterListener listener = (OnRegisterListener) getRequestListener();
		if(listener != null){
			listener.onRegister(this);
		}
	}

	@Override
	protected String generateTestResponse(){
		return null;
	}

	// ---- in & out params ---------------------
	public String reqPhone;
	public String reqVerify;
	public String reqNickName;
	public String reqPassword;
	
	public int repResult;
	public String repUserID;
	public String repToken;
	// ---- in & out params ---------------------

	public RegisterRequest(OnRequestListener listener) {
		super(listener);
	}

}
