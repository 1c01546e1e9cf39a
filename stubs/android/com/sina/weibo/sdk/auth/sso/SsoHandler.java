// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler). There is no Weibo app: authorize
// answers the listener at once with the token bundle (see AuthInfo.grant), so authorizeCallBack has nothing to do.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final AuthInfo mAuthInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mAuthInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onComplete(mAuthInfo.grant());
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
