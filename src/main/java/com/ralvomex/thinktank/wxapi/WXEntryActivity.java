/*
 * Receives WeChat SDK callbacks and sends each result to static listener lists. The lists are
 * shared by every instance, so callers register before starting a WeChat request. A successful
 * login authorization whose state matches the login marker becomes a token-request URL for the URL
 * listeners. Any other success notifies the share listeners and shows a toast, and failures show
 * only a toast. The activity finishes after every response.
 */
package com.ralvomex.thinktank.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.utils.AccountManageHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


	public interface OnGetAccessTokenUrlListener{
		void onGetAccessTokenUrl(String url);
	}

	public interface OnShareSuccessfulListener{
		void OnShareSuccessful();
	}
	/**
	 * 方法名称：addGetAccessTokenUrlListener
	 * 功能描述：添加获取accessToken url的接口   
	 */
	public static void addGetAccessTokenUrlListener(OnGetAccessTokenUrlListener listener) {
		// The list is created on first use and allows duplicates, so a listener added twice is
		// called twice.
		if(mUrlListener == null){
			mUrlListener = new ArrayList<OnGetAccessTokenUrlListener>();
		}
		mUrlListener.add(listener);
	}

	public static void removeGetAccessTokenUrlListener(OnGetAccessTokenUrlListener listener) {
		if(mUrlListener != null){
			// List.remove(Object) removes only the first matching entry.
			mUrlListener.remove(listener);
		}
	}

	/**
	 * 方法名称：addShareSuccessfulListener
	 * 功能描述：添加分享成功的接口
	 */
	public static void addShareSuccessfulListener(OnShareSuccessfulListener listener) {
		if(mShareListener == null){
			mShareListener = new ArrayList<OnShareSuccessfulListener>();
		}
		mShareListener.add(listener);
	}

	public static void removeShareSuccessfulListener(OnShareSuccessfulListener listener) {
		if(mShareListener != null){
			mShareListener.remove(listener);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent sends the parsed request or response back to onReq or onResp on this
		// activity.
		AccountManageHelper.getInstance().getWxApi().handleIntent(this.getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that a later getIntent returns it and not the one that started
		// the activity.
		setIntent(intent);
		AccountManageHelper.getInstance().getWxApi().handleIntent(intent, this);
	}

	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
	    // -1 means no toast is shown.
	    int result = -1;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
		{
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
				final String local_url_type = "caijie_login";//此处标识是登录还是分享
				if(sendAuthResp.state.equals(local_url_type)) {
					getAccessToken(sendAuthResp);
					result = -1;
					// Leaves the switch with result still -1, which skips the share listeners and
					// the toast. For example, ERR_OK with state "caijie_login" only builds the
					// token URL.
					break;
				}
			}
			result = R.string.errcode_success;
			if(mShareListener != null){
				for(int i= 0;i<mShareListener.size();i++){
					OnShareSuccessfulListener listener = mShareListener.get(i);
					listener.OnShareSuccessful();
				}
			}
		}
		break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		if(result != -1){
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
		// Runs on every path, including login, so the activity never stays open after a response.
		finish();
		// Zero for both animation resources turns off the exit transition.
		overridePendingTransition(0,0);
	}
	
	public void getAccessToken(SendAuth.Resp sendAuthResp) {

		// Adds the one-time authorization code to the OAuth token endpoint. Every URL listener
		// gets the same string.
		StringBuffer url = new StringBuffer();
		url.append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=");
		url.append("YOUR_WX_APP_ID");
		url.append("&secret=");
		url.append("YOUR_WX_APP_SECRET");
		url.append("&code=");
		url.append(sendAuthResp.code);
		url.append("&grant_type=authorization_code");
		if(mUrlListener != null){
			for(int i= 0;i<mUrlListener.size();i++){
				OnGetAccessTokenUrlListener listener = mUrlListener.get(i);
				listener.onGetAccessTokenUrl(url.toString());
			}
		}
	}
	
	/**
	 * These are static, so listeners outlive any activity instance until they are removed.
	 */
	private static List<OnGetAccessTokenUrlListener> mUrlListener;
	private static List<OnShareSuccessfulListener> mShareListener;
}
