/*
 * Serves two flows, chosen by the boolean IS_MODIFY_PSW extra: changing a known password for the
 * logged-in user, or resetting a forgotten one by phone and SMS code. The shared first input holds
 * the old password in modify mode and the phone number in reset mode, and the code row is shown
 * only for reset. The complete button branches on the same flag to doModify or doReset. Each
 * validates locally and sends a change-password or SMS-change-password request. Success toasts and
 * finishes; errors map known codes to toasts before the shared helper.
 */
package com.ralvomex.thinktank.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.ChangePasswordRequest;
import com.ralvomex.thinktank.request.users.GetSmscodeRequest;
import com.ralvomex.thinktank.request.users.SmsChangePasswordRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_psw)
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,
ChangePasswordRequest.OnChangePasswordListener,
GetSmscodeRequest.OnGetSmscodeListener,
SmsChangePasswordRequest.OnSmsChangePasswordListener{

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.et_code)
	private EditText mEtCode;
	@ViewInject(R.id.tv_get_code)
	private TextView mTvGetCode;

	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.et_password_again)
	private EditText mEtPswAgain;

	@ViewInject(R.id.btn_complete)
	private Button mBtnComplete;
	@ViewInject(R.id.ll_code)
	private View mViewCode;
	/**
	 * Its meaning depends on mIsModify: the old password when modifying, the phone number when
	 * resetting; onCreate sets the matching hint.
	 */
	@ViewInject(R.id.et_according)
	private EditText mEtAccording;

	/**
	 * Intent extra key; when it is absent the flag reads false, so the screen defaults to reset
	 * mode.
	 */
	public static final String IS_MODIFY_PSW = "is_modify_psw";

	public boolean mIsModify = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsModify = getIntent().getBooleanExtra(IS_MODIFY_PSW, false);
		// The mode is read once here; later taps on the complete button branch on the same field.
		if (mIsModify) {
			mTvTitle.setText(R.string.modify_password);
			mViewCode.setVisibility(View.GONE);
			mEtAccording.setHint(R.string.input_old_password);
		} else {
			mTvTitle.setText(R.string.reset_password);
			mViewCode.setVisibility(View.VISIBLE);
			mEtAccording.setHint(R.string.input_phone);
		}
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);

		mTvLeft.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		mBtnComplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_get_code:// 获取短信验证码
			getSmsCode();
			break;
		case R.id.btn_complete: 
			if (mIsModify) {
				doModify();
			} else {
				doReset();
			}
			break;
		}
	}
	/**
	 * Countdown seconds; the handler restores 60 after reaching zero, so the next request starts a
	 * full minute.
	 */
	private int time = 60;
	@SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			time--;
			mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later),time));
			// After sixty one-second ticks the label shows the send text again and is re-enabled;
			// until then it stays disabled from getSmsCode.
			if (time == 0) {
				mTvGetCode.setText(R.string.send_sms_code);
				mTvGetCode.setEnabled(true);
				time = 60;
				return;
			}
			mhandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	// 获取短信验证码
	public void getSmsCode() {
		// In reset mode this field holds the phone; an empty value stops before any request is
		// sent or the countdown starts.
		String phone = mEtAccording.getText().toString();
		if (phone.isEmpty()) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		GetSmscodeRequest request = new GetSmscodeRequest(this);
		request.reqPhone = phone;
		// The reason constant marks the code as being for a forgotten password, unlike the
		// registration screen's REGISTER reason.
		request.reqReason = GetSmscodeRequest.FORGET_PASSWORD;
		sendRequest(request);
		mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later),time));
		mhandler.sendEmptyMessageDelayed(0, 1000);
		mTvGetCode.setEnabled(false);
	}
	
	// 完成
	public void doReset() {
		String phone = mEtAccording.getText().toString();
		String code = mEtCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String repassword= mEtPswAgain.getText().toString();
		// Checks go phone, code, password, then confirmation; the first failure shows its toast
		// and returns. The confirmation must match exactly, so "abc" and "abc " differ.
		if (phone.isEmpty()) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (code.isEmpty()) {
			Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (password.isEmpty()) {
            Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
            return;
        }
		if (password.isEmpty()) {
			Toast.makeText(this, R.string.password_is_ok_leight, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!password.equals(repassword)) {
			Toast.makeText(this, R.string.hint_dif_password, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SmsChangePasswordRequest request = new SmsChangePasswordRequest(this);
		request.reqPhone = phone;
		request.reqVerify = code;
		request.reqNewpass = password;
		sendRequest(request);
	}
	
	// 密码修改
	public void doModify() {
		String oldPassword = mEtAccording.getText().toString();
		String password = mEtPassword.getText().toString();
		String repassword= mEtPswAgain.getText().toString();
		
		// No SMS code is needed here; the old password takes its place, and the new one must match
		// the confirmation and differ from the old.
		if (oldPassword.isEmpty()) {// 输入原密码
			Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (password.isEmpty()) {// 输入新密码
		    Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.isEmpty()) {
            Toast.makeText(this, R.string.password_is_ok_leight, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
		if (!password.equals(repassword)) {
			Toast.makeText(this, R.string.hint_dif_password, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (oldPassword.equals(password)) {// 原密码与新密码一样
            Toast.makeText(this, R.string.hint_need_dif_password, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
		ChangePasswordRequest request = new ChangePasswordRequest(this);
		// The user comes from the application's login id, not from any field on this screen.
		request.reqUserId = TApplication.getLoginUserId();
		request.reqOldpass = oldPassword;
		request.reqNewpass = password;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Only the too-soon code from the SMS request gets its own toast here; other SMS error
		// codes, and unmatched codes from the password requests, fall to the generic handler.
		if (request instanceof GetSmscodeRequest) {
			if (request.errorCode == GetSmscodeRequest.NOTIME_ERROR_CODE) {
				Toast.makeText(this, R.string.try_after_60_second,
						Toast.LENGTH_SHORT).show();
				return;
			 }
		}
		
		if(request instanceof SmsChangePasswordRequest){
			switch (request.errorCode) {
			case SmsChangePasswordRequest.ERROR_CODE_VERIFY:
				Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT).show();
				return;
			case SmsChangePasswordRequest.ERROR_CODE_NO_USER:
				Toast.makeText(this, R.string.login_no_user_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (request instanceof ChangePasswordRequest) {
			switch (request.errorCode) {
			case ChangePasswordRequest.ERROR_CODE_OLD_PWS_ERROR:
				Toast.makeText(this, R.string.old_psw_error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending countdown tick so it cannot touch views after the activity is gone.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onGetSmscode(GetSmscodeRequest request) {
		Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT)
		.show();
	}

	@Override
	public void onSmsChangePassword(SmsChangePasswordRequest request) {
		Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT)
		.show();
		finish();
	}

	/**
	 * Both success callbacks only toast and close the screen; neither stores anything locally.
	 */
	@Override
	public void onChangePassword(ChangePasswordRequest request) {
		Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT)
		.show();
		finish();
	}

}
