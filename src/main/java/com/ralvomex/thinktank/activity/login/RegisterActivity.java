/*
 * First registration step. It collects a phone number, requires the agreement checkbox and an
 * entry exactly eleven characters long, then opens Register2Activity for a result with that
 * number. When that step returns RESULT_OK, this screen also finishes with RESULT_OK, passing
 * success back to whoever started registration. The agreement link opens AgreementActivity with a
 * page address and a title.
 */
package com.ralvomex.thinktank.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.AgreementActivity;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;

	@ViewInject(R.id.btn_register)
	private Button mBtnRegister;

	@ViewInject(R.id.cb_read)
	private CheckBox mCheckbox;

	@ViewInject(R.id.agreement)
	private TextView mTvAgreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		mTvTitle.setText(R.string.register);
		
		mTvAgreement.setOnClickListener(this);
		mTvLeft.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		
		// 初始化按钮样式
        mEtPhone.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles the button on every text change: any text gives the themed background,
                // empty text the gray one. The button stays clickable either way; an empty field
                // is caught by the length check on tap.
                if (s.toString().length() > 0) {
                    mBtnRegister.setBackgroundResource(R.drawable.btn_login_bg);
                    mBtnRegister.setTextColor(getResources().getColor(R.color.common_theme_color));
                } else {
                    mBtnRegister.setBackgroundResource(R.drawable.shape_gray_btn);
                    mBtnRegister.setTextColor(getResources().getColor(R.color.white));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_register:
		    // The agreement check comes first, so an unticked box is reported even when the phone
		    // entry is also wrong.
		    if (!mCheckbox.isChecked()) {
                Toast.makeText(this, R.string.read_agreement_tip, Toast.LENGTH_SHORT).show();
                return;
            }
			// Only the length is checked, not the characters, so any eleven characters pass and
			// ten or twelve are rejected.
			if (mEtPhone.getText().toString().length() != 11) {
				Toast.makeText(this, R.string.phone_hint, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			intent = new Intent(this, Register2Activity.class);
			intent.putExtra("phone", mEtPhone.getText().toString());
			// Request code 1001 ties the result to onActivityResult below.
			startActivityForResult(intent, 1001);
			break;
		case R.id.agreement:
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("url", "http://203.0.113.10/ThinkTank/info/226.jspx");
            intent.putExtra("title", "电子注册协议");
            startActivity(intent);
		    break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any other outcome, such as the user backing out of the second step, leaves this screen
	    // open.
	    if (requestCode == 1001 && resultCode == RESULT_OK) {
	        setResult(RESULT_OK);
	        finish();
	    }
	}
}
