// Plain stand-in for the QQ SDK (com.tencent.tauth.Tencent). There is no QQ app: login and share answer the
// listener at once with the JSON QQ gives (login: an openid made from the app id and the device's package,
// a fresh access_token, expires_in; share: ret 0), so onActivityResultData has nothing left to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final String mAppId;
	private final String mPackage;
	private String mAccessToken;
	private int mCount;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mPackage = context.getPackageName();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		// Only checks for a token; the QQ SDK also treats an expired token as no session.
		return mAccessToken != null;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			String openId = String.format("%08X%08X", mAppId.hashCode(), mPackage.hashCode());
			mAccessToken = Integer.toHexString((openId + scope + System.currentTimeMillis()).hashCode()) + (++mCount);
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", mAccessToken);
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(json);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// params is ignored; the QQ SDK shares its contents through QQ.
		share(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(listener);
	}

	private void share(IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(json);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
