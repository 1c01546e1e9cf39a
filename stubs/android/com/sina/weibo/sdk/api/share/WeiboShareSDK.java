// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). There is no Weibo app:
// sendRequest first authorizes when no token is given (the listener gets the token bundle), then answers as Weibo
// does, with an intent (action ACTION_SDK_REQ_ACTIVITY, errCode 0) back to the calling activity, which reaches
// its onNewIntent; handleWeiboResponse reads that intent and calls onResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String ERR_CODE = "_weibo_resp_errcode";
	private static final String TRANSACTION = "_weibo_transaction";

	/**
	 * context and appKey go unused here, while the Weibo SDK keeps the app key to identify the app
	 * to Weibo.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					WeiboAuthListener authListener) {
				if (TextUtils.isEmpty(token) && authListener != null) {
					authListener.onComplete(authInfo.grant());
				}
				Intent intent = new Intent(ACTION_SDK_REQ_ACTIVITY);
				intent.setClass(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(ERR_CODE, 0);
				intent.putExtra(TRANSACTION, request.transaction);
				activity.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
