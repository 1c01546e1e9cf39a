/*
 * Signs a user in with a typed user name and password, or through QQ, WeChat or Weibo, then loads
 * and caches the profile and closes. Each third-party path first gets an open id asynchronously:
 * QQ through loginListener, WeChat through the WXEntryActivity callback and a token request, and
 * Weibo through authListener. Each path stores the id in mOpenId and calls doLogin, which sends
 * one LoginRequest typed by mLoginType. onLogin either hands an unbound open id to BindActivity,
 * or saves the user id and token and goes on to getUserInfo, whose reply onGetInfo writes to
 * preferences before finishing.
 */
package com.ralvomex.thinktank.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.GetUserInfoRequest;
import com.ralvomex.thinktank.request.users.GetWeiXinTokenRequest;
import com.ralvomex.thinktank.request.users.LoginRequest;
import com.ralvomex.thinktank.utils.AccountManageHelper;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.wxapi.WXEntryActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		GetUserInfoRequest.OnGetInfoListener, GetWeiXinTokenRequest.OnGetWeiXinTokenListener, LoginRequest.OnLoginListener,
		WXEntryActivity.OnGetAccessTokenUrlListener {
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.tv_forget)
	private TextView mTvForget;
	@ViewInject(R.id.tv_qq_login)
	private TextView mTvQQLogin;
	@ViewInject(R.id.tv_weixin_login)
	private TextView mTvWXLogin;
	@ViewInject(R.id.tv_weibo_login)
	private TextView mTvWBLogin;
	@ViewInject(R.id.et_username)
	private EditText mEtUsername;
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.btn_login)
	private Button mBtnLogin;
	@ViewInject(R.id.btn_register)
	private Button mBtnRegister;

	/**
	 * Open id from the latest third-party authorization; doLogin sends it for every non-normal
	 * login type, so it must be set before doLogin runs on those paths.
	 */
	private String mOpenId = "";
	/**
	 * Login type chosen by the last button tap; provider callbacks run later and doLogin reads
	 * this value then, copying it into the request so onLogin can branch on it.
	 */
	private int mLoginType = 0;

	/**
	 * Kept so onActivityResult can pass activity results back to the Weibo SSO flow started from
	 * onClick; null until the Weibo button is first tapped.
	 */
	public static SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.login);
		mTvLeft.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mTvForget.setOnClickListener(this);
		mTvQQLogin.setOnClickListener(this);
		mTvWXLogin.setOnClickListener(this);
		mTvWBLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		// Registers for the WeChat access-token URL that WXEntryActivity reports after
		// authorization; paired with the removal in onDestroy.
		WXEntryActivity.addGetAccessTokenUrlListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.putExtra("is_modify_psw", false);
			startActivity(intent);
			break;
		case R.id.btn_register:
			MobclickAgent.onEvent(this, "ev_register");
			intent = new Intent(this, RegisterActivity.class);
			// The same request code is checked in onActivityResult, where a successful
			// registration closes this screen as well.
			startActivityForResult(intent, 0x3E9);
			break;
		case R.id.btn_login:
			mLoginType = LoginRequest.LOGIN_TYPE_NORMAL;
			doLogin();
			MobclickAgent.onEvent(this, "ev_login");
			break;
		case R.id.tv_qq_login:
			Map<String, String> map = new HashMap<String, String>();
			map.put("type ", "qq");
			MobclickAgent.onEvent(this, "ev_login_other", map);
			mLoginType = LoginRequest.LOGIN_TYPE_QQ;
			// The QQ result arrives through loginListener, which reads the open id and continues
			// into doLogin.
			AccountManageHelper.getInstance().qqLogin(this, "all",
					loginListener);
			break;
		case R.id.tv_weixin_login:
			map = new HashMap<String, String>();
			map.put("type ", "weixin");
			MobclickAgent.onEvent(this, "ev_login_other", map);
			mLoginType = LoginRequest.LOGIN_TYPE_WX;// 微信
			// No listener is passed here; the result comes back later through onGetAccessTokenUrl.
			AccountManageHelper.getInstance().SendWxAuthRequest();
			break;
		case R.id.tv_weibo_login:
			map = new HashMap<String, String>();
			map.put("type ", "weibo");
			MobclickAgent.onEvent(this, "ev_login_other", map);
			mLoginType = LoginRequest.LOGIN_TYPE_WB;// 微博
			mSsoHandler = AccountManageHelper.getInstance().getWBSsoHandler(
					this);
			mSsoHandler.authorize(authListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and sends one LoginRequest. For the normal type, an empty user name or password shows
	 * a hint and returns without sending anything; every other type sends only mOpenId, whatever
	 * its value.
	 */
	public void doLogin() {
		LoginRequest request = new LoginRequest(this);
		request.reqLoginType = mLoginType;
		if (mLoginType == LoginRequest.LOGIN_TYPE_NORMAL) {
			String username = mEtUsername.getText().toString();
			String password = mEtPassword.getText().toString();
			if (username.isEmpty()) {
				Toast.makeText(this, R.string.hint_input_username,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.isEmpty()) {
				Toast.makeText(this, R.string.hint_input_password,
						Toast.LENGTH_SHORT).show();
				return;
			}
			request.reqLoginName = username;// 用户名
			request.reqPassword = password;// 密码
		} else {
			request.reqOpenId = mOpenId;
		}

		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		if (request instanceof GetUserInfoRequest) {
			finish();
		}
		if (request instanceof LoginRequest) {
			switch (request.errorCode) {
			case LoginRequest.ERROR_CODE_PASSWORD:
				Toast.makeText(this, R.string.login_password_error,
						Toast.LENGTH_SHORT).show();
				return;
			case LoginRequest.ERROR_CODE_NO_USER:
				Toast.makeText(this, R.string.login_no_user_error,
						Toast.LENGTH_SHORT).show();
				return;
			case LoginRequest.ERROR_CODE_OTHER:
				Toast.makeText(this, request.errorString, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onLogin(LoginRequest request) {
		// Earlier login data and the push alias are cleared before the new result is applied, so
		// the bind branch leaves both cleared.
		Utils.clearLoginData();
		JPushInterface.setAlias(this, "", null);
		// An empty user id after a third-party login sends the open id and login type to
		// BindActivity and closes this screen; a normal login never takes this branch, even with
		// an empty id.
		if ((request.repUserID.equals("")) && request.reqLoginType != LoginRequest.LOGIN_TYPE_NORMAL) {
			Intent intent = new Intent(this, BindActivity.class);
			intent.putExtra(BindActivity.OPEN_ID, request.reqOpenId);
			intent.putExtra(BindActivity.LOGIN_TYPE, request.reqLoginType);
			startActivity(intent);
			finish();
		} else {
			// Otherwise the user id becomes the push alias and is saved with the token before the
			// profile is fetched.
			JPushInterface.setAlias(this, request.repUserID, null);
			Utils.setStringPreferences("login_userid", request.repUserID);
			Utils.setStringPreferences("login_token", request.repToken);
			getUserInfo();
		}
	}

	@Override
	public void onGetAccessTokenUrl(String url) {
		GetWeiXinTokenRequest request = new GetWeiXinTokenRequest(this);
		request.reqUrl = url;
		sendRequest(request);
	}

	@Override
	public void onGetWeiXinToken(GetWeiXinTokenRequest request) {
		mOpenId = request.repOpenid;
		doLogin();
	}

	/**
	 * Shared QQ callback: a null response or an empty JSON object shows a failure toast, anything
	 * else goes to the doComplete hook; errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(LoginActivity.this, R.string.login_fail,
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(LoginActivity.this, R.string.login_fail,
						Toast.LENGTH_SHORT).show();
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			mOpenId = values.optString("openid");
			doLogin();
		}
	};

	/**
	 * Weibo authorization callback: success parses the returned bundle and uses its uid as the
	 * open id, cancel shows a toast, and exceptions are ignored.
	 */
	WeiboAuthListener authListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException arg0) {
		}

		@Override
		public void onComplete(Bundle arg0) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(arg0);
			mOpenId = accessToken.getUid();
			doLogin();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, R.string.errcode_cancel,
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful registration ends the login screen too; any other result is offered to the
		// QQ and Weibo SDKs before the base handling.
		if (requestCode == 0x3E9&&resultCode== Activity.RESULT_OK) {
			finish();
		}else{
			// QQ登录界面返回，sdk用
			if (requestCode == 11101
					|| requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						loginListener);
			}
			// 微博用
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the WeChat callback listeners it joined in onCreate.
		WXEntryActivity.removeGetAccessTokenUrlListener(this);
		super.onDestroy();
	}

	/**
	 * Sends the profile request only when the application reports a non-empty logged-in user id;
	 * otherwise nothing is sent and the screen stays open.
	 */
	public void getUserInfo() {
		String userId = TApplication.getLoginUserId();
		if (!userId.isEmpty()) {
			GetUserInfoRequest request = new GetUserInfoRequest(this);
			request.reqUserId = userId;
			sendRequest(request);
		}
	}

	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		Utils.setStringPreferences("login_user_cover", request.repUserInfo.image);
		Utils.setStringPreferences("login_username", request.repUserInfo.phone);
		Utils.setStringPreferences("login_nickname", request.repUserInfo.nickname);
		Utils.setIntPreferences("login_member", request.repUserInfo.member);
		Utils.setLongPreferences("login_endtime", request.repUserInfo.endtime);
		finish();
	}
}
