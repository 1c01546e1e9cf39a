/*
 * Binds a phone number to an account reached through an open-platform login. The caller supplies
 * the open id and login type as intent extras under OPEN_ID and LOGIN_TYPE. Requesting an SMS code
 * starts a 60-second countdown on the code button, and submitting phone and code sends a
 * BindUserRequest. On success the returned user id and token are stored and the id becomes the
 * JPush alias. A GetUserInfoRequest then fills the cached profile preferences and the screen
 * closes.
 */
package com.ralvomex.thinktank.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralvomex.thinktank.request.users.BindUserRequest;
import com.ralvomex.thinktank.request.users.GetSmscodeRequest;
import com.ralvomex.thinktank.request.users.GetUserInfoRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind)
public class BindActivity extends BaseActivity implements View.OnClickListener,
			BindUserRequest.OnBindUserListener,GetSmscodeRequest.OnGetSmscodeListener, GetUserInfoRequest.OnGetInfoListener {
		/** 标题 */
		@ViewInject(R.id.header_title)
		private TextView mTvTitle;

		/** 后退 */
		@ViewInject(R.id.left_btn)
		private TextView mTvLeft;

		/** 获取验证码 */
		@ViewInject(R.id.tv_get_code)
		private TextView mTvGetCode;
		
		/** 绑定*/
		@ViewInject(R.id.btn_bind)
		private Button mBtnBind;
		
		/** 用户手机号*/
		@ViewInject(R.id.et_phone)
		private EditText mEtPhone;
		
		/** 验证码*/
		@ViewInject(R.id.et_code)
		private EditText mEtCode;
		
		/**开放平台获得的id*/
		private String mOpenid = "";
        /**
         * Intent extra key the caller must use for the open id.
         */
        public static String OPEN_ID = "open_id";
        /**登录类型*/
		private int mLoginType = 0;
        public static String LOGIN_TYPE = "login_type";
		/**
		 * Seconds left in the SMS countdown; reset to 60 when it reaches 0 so the next request
		 * counts down again.
		 */
		private int time = 60;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
			mTvTitle.setText(R.string.bind_phone);
			

			Intent intent = getIntent();
			// getStringExtra returns null when the extra is absent, so mOpenid can be null despite
			// its initial "".
			mOpenid = intent.getStringExtra(OPEN_ID);
			mLoginType = intent.getIntExtra(LOGIN_TYPE, 0);
			
			mTvLeft.setOnClickListener(this);
			
			mTvGetCode.setOnClickListener(this);
			
			mBtnBind.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left_btn:
				finish();
				break;
				
			case R.id.tv_get_code:
				getSmsCode();
				// Focus moves to the code field even when the phone was empty and no code was
				// sent.
				mEtCode.requestFocus();
				break;
			case R.id.btn_bind:
				doBind();
				break;
			default:
				break;
			}
		}

		/** 验证码倒计时，每秒刷新一次 */
		Handler mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			
				// Tick trace: the first tap shows 60, each tick lowers it by one, and the 60th
				// tick reaches 0, which restores the label and re-enables the button.
				time --;
				mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));
				
				if(time == 0){
					mTvGetCode.setText(R.string.send_sms_code);
					mTvGetCode.setEnabled(true);
					time = 60;
				} else {
					// Schedules the next tick only while time is above 0, so the chain stops by
					// itself.
					mhandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
		
		
		public void getSmsCode(){
			String phone = mEtPhone.getText().toString();
			
			if(phone.isEmpty()){
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}else{
				GetSmscodeRequest request = new GetSmscodeRequest(this);
				request.reqPhone = phone;
				request.reqReason = GetSmscodeRequest.BIND_PHONE;//绑定
				sendRequest(request);
				
				// The countdown starts as soon as the request is sent, not when the server
				// answers, and the button stays disabled until it ends.
				mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));
				mhandler.sendEmptyMessageDelayed(0, 1000);
				mTvGetCode.setEnabled(false);
			}
			
		}
		//用户绑定手机号
	    public void doBind(){
			String phone = mEtPhone.getText().toString();
			String code = mEtCode.getText().toString();
			
			if(phone.isEmpty()){
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}else if(code.isEmpty()){
				Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT).show();
			}else{
				BindUserRequest request = new BindUserRequest(this);			
				request.reqMobile = phone;
				request.reqSmsCode = code;
				// The login type and open id from the launching intent tell the server which
				// platform account to bind.
				request.reqLoginType = mLoginType;
				request.reqOpenId = mOpenid;
				sendRequest(request);
			}
		}
		@Override
		public void onRequestError(RequestBase request) {
			// A failed profile fetch still closes the screen, and the error also reaches the
			// generic handler below.
			if(request instanceof GetUserInfoRequest){
				finish();
			}
			if(request instanceof GetSmscodeRequest){
				// The two known SMS errors get their own toast and return early, skipping the
				// generic handler. Other errors go to it with true.
				if(request.errorCode == GetSmscodeRequest.NOTIME_ERROR_CODE){
					Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
					return;
				}else if(request.errorCode == GetSmscodeRequest.PHONE_ERROR){
					Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			RequestErrorHelper.requestErrorhandler(request, true);
		}

		@Override
		public void onGetSmscode(GetSmscodeRequest request) {
			// The same codes may also come back in repResult of a successful reply, so they are
			// checked here too.
			if(request.repResult == GetSmscodeRequest.NOTIME_ERROR_CODE){
				Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
			}else if(request.repResult == GetSmscodeRequest.PHONE_ERROR){
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT).show();
			}
			
		}
		
		//用户绑定手机号结果
		@Override
		public void bindUser(BindUserRequest request) {
			// A repResult of 0 means the bind succeeded; codes not listed below show nothing.
			if(request.repResult == 0){
				JPushInterface.setAlias(this, request.repUserID,null);
				Utils.setStringPreferences("login_userid", request.repUserID); 
				Utils.setStringPreferences("login_token", request.repToken); 
				// The profile is fetched for the login user id before the screen closes.
				getUserInfo();//获取用户信息
			}else if(request.repResult == BindUserRequest.ERROR_SMS_CODE){
				Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT).show();
			}else if(request.repResult == BindUserRequest.ERROR_PHONE_USED_CODE){
				Toast.makeText(this, R.string.phone_used_error, Toast.LENGTH_SHORT).show();
			}
		}
		public void getUserInfo(){
			String userid = TApplication.getLoginUserId();
			if(!userid.isEmpty()){
				GetUserInfoRequest request = new GetUserInfoRequest(this);
				request.reqUserId = userid;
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
			// The screen closes only after the profile is cached, so the next screen reads filled
			// preferences.
			finish();
		}

		@Override
		protected void onDestroy() {
			// Drops the pending countdown tick so it cannot touch views after the activity is gone.
			mhandler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
}
