/*
 * Lets the signed-in user rename themselves. A text watcher caps the input at ten characters. The
 * save button rejects an empty name or one containing any cached sensitive word, then sends a
 * change-user-info request. The reply arrives through onChangeUserInfo, which stores the new
 * nickname locally and closes the screen, while failures go to the shared error helper.
 */
package com.ralvomex.thinktank.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.ChangeUserInfoRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashSet;
import java.util.Set;

@ContentView(R.layout.activity_modify_name)
public class ModifyNameActivity extends BaseActivity implements ChangeUserInfoRequest.OnChangeUserInfoListener {

    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;

    @ViewInject(R.id.et_input)
    private EditText mEtInput;
    
    /**
     * Loaded lazily on the first save from the "sensitive_words" preference and then reused for
     * the life of the activity; an empty stored set lets every name through.
     */
    private Set<String> mSensitiveWords;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.modify_name);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mTvRight.setText(R.string.save);
        mEtInput.addTextChangedListener(textWatcher);
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }
    
    @OnClick(R.id.right_btn)
    private void onSaveClick(View v) {
        String newName = mEtInput.getText().toString();
        // An empty field shows a toast and sends nothing; text made only of spaces is not empty
        // and passes this check.
        if (!newName.isEmpty()) {
            // 敏感字
            if (mSensitiveWords == null)
                mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
            
            // Matching is by substring, so a listed word anywhere inside the name blocks the save,
            // and the loop stops at the first hit.
            for (String word:mSensitiveWords) {
                if (newName.contains(word)) {
                    Toast.makeText(this, R.string.nick_has_sensitive, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            sendChangeNickName(newName);
        } else {
            Toast.makeText(this, R.string.modify_name_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendChangeNickName(String newName) {
        ChangeUserInfoRequest request = new ChangeUserInfoRequest(this);
        // The request carries the name it sends, so the success callback can read back exactly
        // what was submitted.
        request.reqUserId = TApplication.getLoginUserId();
        request.reqNickName = newName;
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onChangeUserInfo(ChangeUserInfoRequest request) {
        Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT).show();
        // The name sent is stored, whatever the field holds when the reply arrives.
        Utils.setStringPreferences("login_nickname", request.reqNickName);
        finish();
    }
    
    /*
     * 监听文字输入字数，限制10字
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Trimming calls setText, which runs this watcher again; the text is then exactly ten
            // long, so the check fails and nothing loops. For example, pasting twelve characters
            // keeps the first ten. Length counts Java chars, that is UTF-16 units.
            if(s.toString().length() > 10){
                mEtInput.setText(s.toString().substring(0, 10));
                // Places the cursor after the tenth character so further typing lands at the end.
                mEtInput.setSelection(10);
            }
        }
    };
}
