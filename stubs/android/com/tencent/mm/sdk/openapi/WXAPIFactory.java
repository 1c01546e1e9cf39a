// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no WeChat app: sendReq
// answers at once as WeChat does, by starting the app's own <package>.wxapi.WXEntryActivity with the answer in
// its extras (errCode 0; for a login, a code made from the app id, the state and a count); handleIntent reads it
// back and hands it to the handler. A share request's scene (0 chat, 1 moments) is written to the log (tag WXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
	private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";

	private static int sCount;

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		// appId only feeds the login codes and checkSignature is ignored, whereas the WeChat SDK
		// uses it to verify the WeChat app's signature.
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true, where the WeChat SDK reports whether WeChat is installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					String state = ((SendAuth.Req) req).state;
					intent.putExtra(AUTH_STATE, state);
					intent.putExtra(AUTH_CODE, "wx" + Integer.toHexString((appId + state).hashCode()) + "_" + (++sCount));
				} else if (req instanceof SendMessageToWX.Req) {
					Log.i("WXAPI", "share to scene " + ((SendMessageToWX.Req) req).scene);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp;
				if (intent.hasExtra(AUTH_CODE)) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(AUTH_CODE);
					auth.state = intent.getStringExtra(AUTH_STATE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
