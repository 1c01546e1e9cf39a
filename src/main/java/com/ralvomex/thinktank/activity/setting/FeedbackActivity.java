/*
 * Collects free-text feedback and sends it as a FeedBackRequest through sendRequest, with this
 * activity as the request's listener. Commit checks the text, sendFeedback fills the request with
 * the logged-in user id, and the reply comes back either to onFeedBack, which confirms and clears
 * the box, or to onRequestError.
 */
package com.ralvomex.thinktank.activity.setting;

import android.os.Bundle;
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
import com.ralvomex.thinktank.request.other.FeedBackRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈
 * 
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements FeedBackRequest.OnFeedBackListener {

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.btn_commit)
	private Button mBtnCommit;

	@ViewInject(R.id.et_input)
	private EditText mEtInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.feedback);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_commit)
	private void onCommitClick(View v) {
		String content = mEtInput.getText().toString();
		// Only a zero-length text is rejected; text made only of spaces is sent as is.
		if (content.isEmpty()) {
			Toast.makeText(this, R.string.input_feedback, Toast.LENGTH_SHORT)
					.show();
		} else {
			sendFeedback(content);
		}
	}

	private void sendFeedback(String content) {
		// Passing this makes the activity the listener that receives the success or error callback
		// below.
		FeedBackRequest request = new FeedBackRequest(this);
		request.reqUserId = TApplication.getLoginUserId();
		request.reqFeedback = content;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onFeedBack(FeedBackRequest request) {
		Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT)
				.show();
		// The box is cleared only on success, so after an error the typed text stays and can be
		// sent again.
		mEtInput.setText("");
	}
}
