// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app's key, redirect URL and scope.
// grant() (stand-in only) is what Weibo answers to an authorization: the bundle of a fresh token for the one
// local user, whose uid is made from the app key.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class AuthInfo {

	private final String mAppKey;
	private final String mRedirectUrl;
	private final String mScope;
	private static int sCount;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	public Bundle grant() {
		String uid = String.valueOf(mAppKey.hashCode() & 0x7fffffffL);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("access_token", "2.00" + Integer.toHexString((uid + mScope + mRedirectUrl).hashCode())
				+ Long.toHexString(System.currentTimeMillis()) + (++sCount));
		bundle.putString("expires_in", String.valueOf(30L * 24 * 3600));
		return bundle;
	}
}
