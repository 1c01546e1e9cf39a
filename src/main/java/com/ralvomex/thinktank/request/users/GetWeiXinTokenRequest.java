/*
 * Runs a plain HTTP GET to a full URL that the caller puts in reqUrl and extracts only the openid
 * field from the JSON reply. Unlike the JsonRequest classes, it extends RequestBase directly and
 * implements doRequest itself. Every outcome sets errorCode and errorString, and the boolean
 * result tells whether repOpenid was filled, before handleResponse calls OnGetWeiXinTokenListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.request.base.HttpClientHelper;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/******************************************************************
 * 获取微信的token
 * 
 */
public class GetWeiXinTokenRequest extends RequestBase {

	public static final int PASSWORD_ERROR_CODE = 1;
	public static final int OTHER_ERROR_CODE = 2;

	/**
	 * request请求回调
	 */
	public interface OnGetWeiXinTokenListener extends OnRequestListener {
		public void onGetWeiXinToken(GetWeiXinTokenRequest request);
	}

	@Override
	protected boolean doRequest() {
		boolean request_status = false;
		HttpUriRequest httpRequest = new HttpGet(reqUrl);
		// The client comes from the shared HttpClientHelper and is not created per call.
		HttpClient httpclient = HttpClientHelper.getHttpClient();

		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// errorCode first holds the HTTP status. Only 200 continues to parsing.
			errorCode = httpResponse.getStatusLine().getStatusCode();
			if (errorCode == 200) {
				String responseData = EntityUtils.toString(httpResponse
						.getEntity());
				// Invalid JSON throws JSONException, which falls to the last catch as a system
				// error.
				JSONObject rootObject = new JSONObject(responseData);
				// An absent openid gives an empty string and still counts as success.
				repOpenid = rootObject.optString("openid");
				// Cleared so that a reused object reports no stale error text.
				errorString = "";
				request_status = true;
			} else {
				// For a non-200 status, errorCode keeps the HTTP status (for example 404) and
				// errorString takes the reason phrase.
				errorString = httpResponse.getStatusLine().getReasonPhrase();
			}
		} catch (ConnectTimeoutException e) {
			errorCode = -5;
			errorString = TApplication.getInst().getResources().getString(R.string.request_error_timeout);
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			errorCode = RequestErrorHelper.SYSTEM_ERROR;
			errorString = TApplication.getInst().getResources().getString(R.string.request_error_connect);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			errorCode = -5;
			errorString = TApplication.getInst().getResources().getString(R.string.request_error_timeout);
			e.printStackTrace();
		} catch (Exception e) {
			// Anything else, including JSON and I/O failures, maps to SYSTEM_ERROR with the
			// generic network message.
			errorCode = RequestErrorHelper.SYSTEM_ERROR;
			errorString = TApplication.getInst().getResources().getString(R.string.request_error_net);
			e.printStackTrace();
		}
		return request_status;
	}

	@Override
	protected void handleResponse() {
		OnGetWeiXinTokenListener listener = (OnGetWeiXinTokenListener) getRequestListener();
		if (listener != null) {
			listener.onGetWeiXinToken(this);
		}
	}

	// ---- in & out params ---------------------
	public String reqUrl;
	/**
	 * Empty or null unless the call returned 200.
	 */
	public String repOpenid;
	// ---- in & out params ---------------------

	public GetWeiXinTokenRequest(OnRequestListener listener) {
		super(listener);
	}

}
