/*
 * Asks the server whether a newer app build exists. The caller sets none of the request fields:
 * the body is built from the logged-in user, the OS release, the current version code and the
 * channel. parseJsonObject copies the reply into the rep fields. handleResponse then passes the
 * request to an OnUpgradeListener, which reads those fields.
 */
package com.ralvomex.thinktank.request.other;

import android.os.Build;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpgradeRequest extends JsonRequest {
	public int repVersionCode;

	public int repNeedUpdate;
	public String repUpdateUrl;
	public String repVersionName;
	public String repExplain;
	public int repPackageSize;

	public GetUpgradeRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/setting/update";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", TApplication.getLoginUserId());
			// The OS release is sent behind a fixed prefix, e.g. release 13 is sent as "android
			// 13".
			jObject.put("deviceversion", "android " + Build.VERSION.RELEASE);
			jObject.put("phone", "android");
			jObject.put("versioncode", Utils.getCurrentVersionCode());
			jObject.put("channel", Utils.getChannel());

		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		// Absent keys fall back to "" from optString and 0 from optInt, so a reply without
		// needupdate leaves repNeedUpdate at 0. The server key des fills repExplain, and
		// newversioncode fills repVersionCode.
		repUpdateUrl = jBodyObject.optString("downloadurl");
		repVersionName = jBodyObject.optString("versionname");
		repVersionCode = jBodyObject.optInt("newversioncode");
		repNeedUpdate = jBodyObject.optInt("needupdate");
		repExplain = jBodyObject.optString("des");
		return true;
	}

	@Override
	protected void handleResponse() {
		OnUpgradeListener listener = (OnUpgradeListener) getRequestListener();
		if (listener != null) {
			listener.onUpgrade(GetUpgradeRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}

	public static interface OnUpgradeListener extends RequestBase.OnRequestListener {

		void onUpgrade(GetUpgradeRequest request);
	}
}
