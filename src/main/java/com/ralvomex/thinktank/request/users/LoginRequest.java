/*
 * Logs in either with phone and password or with a third-party openid, selected by reqLoginType.
 * The header is forced empty and the body adds fixed client fields plus the device model and IMEI
 * from TApplication. parseJsonObject stores result, userid and token, and turns a nonzero result
 * into a failure carrying that code in errorCode. handleResponse then passes this object to
 * OnLoginListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 * 登陆
 *
 */
public class LoginRequest extends JsonRequest {

	public static final int ERROR_CODE_PASSWORD = 1;
	public static final int ERROR_CODE_NO_USER = 2;
	public static final int ERROR_CODE_OTHER = 3;
	/**
	 * Values for reqLoginType.
	 */
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_WX = 1;
	public static final int LOGIN_TYPE_WB = 2;
	public static final int LOGIN_TYPE_QQ = 3;

	/**
	 * request请求回调
	 */
	public interface OnLoginListener extends OnRequestListener{
		public void onLogin(LoginRequest request);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/login";
	}

	@Override
	protected JSONObject generateRequestHeaderObject() {
		// Blank userid and token, so no earlier session is sent.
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
			body.put("type", reqLoginType);
			// The normal branch sends phone and an MD5 of reqPassword with an empty openstr. Any
			// other type (WX, WB, QQ) sends empty loginname and password and puts reqOpenId in
			// openstr.
			if (reqLoginType == LOGIN_TYPE_NORMAL) {
				body.put("phone", reqLoginName);
				body.put("password", MD5.getMD5Str(reqPassword));
				body.put("openstr", "");
			} else {
				body.put("loginname", "");
				body.put("password", "");
				body.put("openstr", reqOpenId);
			}
			// clienttype and clientos are always the string "2".
			body.put("clienttype", "2");
			body.put("clientname", TApplication.getDeviceType());	// 设备型号
			body.put("clientos", "2");
			body.put("clientsn", TApplication.getImei());	// 设备sn号

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// These fields are read before the result check, so userid and token are set (empty if
		// absent) even when login fails.
		repResult=rootNode.optInt("result");
		repUserID=rootNode.optString("userid");
		repToken=rootNode.optString("token");
		// A missing result reads as 0 and counts as success. A result of 1, for example, sets
		// errorCode to 1, the value of ERROR_CODE_PASSWORD.
		if(repResult!=0){
			errorCode=repResult;
			return false;
		}
		return true;
	}

	@Override
	protected void handleResponse() {
		OnLoginListener listener = (OnLoginListener) getRequestListener();
		if(listener != null){
			listener.onLogin(this);
		}
	}

	@Override
	protected String generateTestResponse(){
		return null;
	}
	// ---- in & out params ---------------------
	public String reqLoginName;
	public String reqPassword;
	public String reqOpenId;
	/**
	 * Selects which body branch is sent.
	 */
	public int reqLoginType;// 0=帐号密码，1=微信，2=微博，3=QQ
	
	
	public int repResult;
	public String repUserID;
	public String repToken;
	// ---- in & out params ---------------------

	public LoginRequest(OnRequestListener listener) {
		super(listener);
	}

}
