/*
 * Second registration step. It takes the phone number passed in the "phone" extra, requests an SMS
 * code at once, and runs a sixty-second countdown on the resend label through a self-rescheduling
 * handler. Submitting checks the nickname, code and password, then sends a register request. On
 * success the returned id and token are saved and a user-info fetch follows, whose reply fills the
 * stored profile before the activity finishes with RESULT_OK. Error callbacks map known server
 * codes to toasts and pass the rest to the shared error helper.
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

import cn.jpush.android.api.JPushInterface;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.GetSmscodeRequest;
import com.ralvomex.thinktank.request.users.GetUserInfoRequest;
import com.ralvomex.thinktank.request.users.RegisterRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashSet;
import java.util.Set;

@ContentView(R.layout.activity_register2)
public class Register2Activity extends BaseActivity implements View.OnClickListener
,GetSmscodeRequest.OnGetSmscodeListener,GetUserInfoRequest.OnGetInfoListener,RegisterRequest.OnRegisterListener{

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

    @ViewInject(R.id.btn_register)
    private Button mBtnRegister;

    @ViewInject(R.id.et_nickname)
    private EditText mEtNickName;

    @ViewInject(R.id.tv_hassendtext)
    private TextView mTvSendText;
    
    /**
     * Filled from the "sensitive_words" preference on the first register attempt and kept for
     * later attempts.
     */
    private Set<String> mSensitiveWords;
    
    /**
     * Set once in onCreate from the launching intent; both the SMS request and the register
     * request read it.
     */
    String mRegisterPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mTvTitle.setText(R.string.register);

        mTvLeft.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);


        mRegisterPhone = getIntent().getStringExtra("phone");
        mTvSendText.setText(mRegisterPhone);

        // Replaces the raw number set just above with the formatted sentence that embeds it.
        mTvSendText.setText(getResources().getString(R.string.hassendtext, mRegisterPhone));

        mBtnRegister.setOnClickListener(this);

        // The code is requested as soon as the screen opens, which also starts the countdown and
        // disables the resend label.
        getSmsCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;

        case R.id.tv_get_code: // 获取验证码
            getSmsCode();
            break;
        case R.id.btn_register: // 提交注册
            doRegister();
            break;
        }
    }
    /**
     * Seconds left on the countdown; handleMessage counts it down and puts it back to 60 when it
     * reaches zero.
     */
    private int time = 60;
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick decrements first, so after a start at 60 the label shows 59, 58 and so on,
            // one per second. The sixtieth tick reaches 0, swaps in the resend text, re-enables
            // the label and stops rescheduling.
            time--;
            mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later),time));
            if (time == 0) {
                mTvGetCode.setText(R.string.resend_sms_code);
                mTvGetCode.setEnabled(true);
                time = 60;
                return;
            }
            mhandler.sendEmptyMessageDelayed(0, 1000);
        }
    };


    public void getSmsCode() {
        GetSmscodeRequest request = new GetSmscodeRequest(this);
        request.reqPhone = mRegisterPhone;
        request.reqReason = GetSmscodeRequest.REGISTER;
        sendRequest(request);
        mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later),time));
        mhandler.sendEmptyMessageDelayed(0, 1000);
        // While disabled the label ignores taps, so a new request waits until the countdown
        // re-enables it.
        mTvGetCode.setEnabled(false);
    }

    public void doRegister() {
        String nickName = mEtNickName.getText().toString();
        String code = mEtCode.getText().toString();
        String password = mEtPassword.getText().toString();
        // Checks run in the order nickname, code, password, and the first failure ends the method,
        // so only one problem is reported per tap.
        if (!nickName.isEmpty()) {
            if (mSensitiveWords == null)
                mSensitiveWords = Utils.getStringSetPreference(
                        "sensitive_words", new HashSet<String>());
            for (String word : mSensitiveWords) {
                // A nickname containing any listed word as a substring stops registration here,
                // before the other fields are checked.
                if (nickName.contains(word)) {
                    // 昵称包含敏感词
                    return;
                }
            }
        } else {
            Toast.makeText(this, R.string.input_nickname, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (code.isEmpty()) {
            Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.hint_input_password,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        RegisterRequest request = new RegisterRequest(this);
        request.reqNickName = nickName;
        request.reqPhone = mRegisterPhone;
        request.reqVerify = code;
        request.reqPassword = password;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // A failed user-info fetch after a successful register still closes the screen with
        // RESULT_OK; the method then goes on to the checks and the generic handler below.
        if (request instanceof GetUserInfoRequest) {
            setResult(RESULT_OK);
            finish();
        }
        if (request instanceof GetSmscodeRequest) {
            if (request.errorCode == GetSmscodeRequest.NOTIME_ERROR_CODE) {
                Toast.makeText(this, R.string.try_after_60_second,
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (request.errorCode == GetSmscodeRequest.PHONE_ERROR) {
                Toast.makeText(this, R.string.phone_is_registed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (request instanceof RegisterRequest) {
            switch (request.errorCode) {
            // Cases that return show only their own toast; ERROR_CODE_PHONE breaks instead, so its
            // toast is followed by the generic handler.
            case RegisterRequest.ERROR_CODE_HAS_USER:
                Toast.makeText(this, R.string.phone_is_registed,
                        Toast.LENGTH_SHORT).show();
                return;
            case RegisterRequest.ERROR_CODE_VERIFY:
                Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT)
                        .show();
                return;
            case RegisterRequest.ERROR_CODE_PHONE:
                Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetSmscode(GetSmscodeRequest request) {
        // The same two codes are also checked on a successful reply's result field, so the user
        // sees the same toasts either way.
        if (request.repResult == GetSmscodeRequest.NOTIME_ERROR_CODE) {
            Toast.makeText(this, R.string.try_after_60_second,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (request.repResult == GetSmscodeRequest.PHONE_ERROR) {
            Toast.makeText(this, R.string.phone_is_registed, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegister(RegisterRequest request) {
        // 注册成功
        JPushInterface.setAlias(this, request.repUserID, null);
        // getUserInfo runs after these writes and sends nothing if TApplication.getLoginUserId
        // returns an empty id.
        Utils.setStringPreferences("login_userid", request.repUserID);
        Utils.setStringPreferences("login_token", request.repToken);

        // 获取登录用户信息
        getUserInfo();
    }

    public void getUserInfo() {
        String userId = TApplication.getLoginUserId();
        // With no id the request is skipped, and the activity stays open.
        if (!userId.isEmpty()) {
            GetUserInfoRequest request = new GetUserInfoRequest(this);
            request.reqUserId = userId;
            sendRequest(request);
        }
    }

    @Override
    public void onGetInfo(GetUserInfoRequest request) {
        // Copies the profile into preferences (cover image, phone as username, nickname, member
        // level, end time) before reporting success to the caller.
        Utils.setStringPreferences("login_user_cover",
                request.repUserInfo.image);
        Utils.setStringPreferences("login_username",
                request.repUserInfo.phone);
        Utils.setStringPreferences("login_nickname",
                request.repUserInfo.nickname);
        Utils.setIntPreferences("login_member",
                request.repUserInfo.member);
        Utils.setLongPreferences("login_endtime",
                request.repUserInfo.endtime);
         setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown tick so it cannot touch views after the activity is gone.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
