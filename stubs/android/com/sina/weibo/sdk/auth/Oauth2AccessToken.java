// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): a Weibo token (uid, token,
// refresh token, expiry time in ms), read from an authorization answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Unlike the Weibo SDK class, this stub has no isSessionValid(); an expiry of 0 from
 * parseAccessToken means expires_in was missing, empty or "0".
 */
public class Oauth2AccessToken {

	private String mUid = "";
	private String mToken = "";
	private String mRefreshToken = "";
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(bundle.getString("uid", ""));
		token.setToken(bundle.getString("access_token", ""));
		token.setRefreshToken(bundle.getString("refresh_token", ""));
		String expiresIn = bundle.getString("expires_in");
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
			token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		return token;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
