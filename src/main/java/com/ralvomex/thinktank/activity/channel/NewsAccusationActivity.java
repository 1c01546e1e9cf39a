/*
 * Lets the user report a news item by ticking reason check boxes and optionally typing a reason of
 * their own, then sends the combined text with the news id in an AccusationRequest. The news id
 * comes from the intent, and the reason string is rebuilt from the current check states on every
 * submit. Ticking the other box shows the free-text input and unticking it hides the input. The
 * server reply only produces a success or failure toast.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.AccusationRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_news_inform)
public class NewsAccusationActivity extends BaseActivity implements AccusationRequest.OnAccusationListener{
	/**
	 * Holds the comma-joined labels of the checked boxes plus any typed text, rebuilt on each
	 * submit.
	 */
	private String mNewsId = "";
	private String mReason = "";

	public static final String NEWS_ID  = "news_id";
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.tv_hint)
	private TextView mTvPhone;
	@ViewInject(R.id.cb_reason_1)
	private CheckBox mCbReason1;
	@ViewInject(R.id.cb_reason_2)
	private CheckBox mCbReason2;
	@ViewInject(R.id.cb_reason_3)
	private CheckBox mCbReason3;
	@ViewInject(R.id.cb_reason_4)
	private CheckBox mCbReason4;
	@ViewInject(R.id.cb_reason_5)
	private CheckBox mCbReason5;
	@ViewInject(R.id.cb_reason_6)
	private CheckBox mCbReason6;
	@ViewInject(R.id.cb_reason_7)
	private CheckBox mCbReason7;
	@ViewInject(R.id.cb_reason_8)
	private CheckBox mCbReason8;
	@ViewInject(R.id.cb_reason_9)
	private CheckBox mCbReason9;
	@ViewInject(R.id.cb_other)
	private CheckBox mCbOther;
	@ViewInject(R.id.et_input)
	private EditText mEtInput;
	@ViewInject(R.id.btn_commit)
	private Button mBtnCommit;
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.ast_title);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		
		// A missing extra leaves the id null, and that value is sent unchanged in the request.
		mNewsId = getIntent().getStringExtra(NEWS_ID);
		
		mCbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				if (isChecked)
				{
					mEtInput.setVisibility(View.VISIBLE);
				}
				else
				{
					mEtInput.setVisibility(View.GONE);
				}
			}
		});
	}
	@OnClick({R.id.btn_commit, R.id.tv_hint, R.id.left_btn})
	private void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_commit:
			// start each submission from an empty reason list
			mReason = "";
			// The first box sets the string directly, and the rest go through appendReason. For
			// example, with boxes 2 and 5 ticked the result is "label2,label5".
			if (mCbReason1.isChecked())
			{
				mReason = mCbReason1.getText().toString();
			}
			appendReason(mCbReason2);
			appendReason(mCbReason3);
			appendReason(mCbReason4);
			appendReason(mCbReason5);
			appendReason(mCbReason6);
			appendReason(mCbReason7);
			appendReason(mCbReason8);
			appendReason(mCbReason9);
			// Typed text counts only while the other box is ticked. Empty text adds nothing and no
			// stray comma, so a ticked other box with no text and nothing else ticked still ends
			// in the empty-reason toast.
			if (mCbOther.isChecked())
			{
				String str = mEtInput.getText().toString();
				if (!mReason.isEmpty() && !str.isEmpty())
				{
					mReason += ",";
				}
				mReason += mEtInput.getText().toString();
			}
			
			if (mReason.isEmpty())
			{
				Toast.makeText(this, R.string.please_check_reason, Toast.LENGTH_SHORT).show();
			}
			else
			{
				sendAccusation();
			}
			break;
		case R.id.tv_hint:
			// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
			// call permission.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
			startActivity(i);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Adds the box's label when it is ticked, putting a comma before it only if the reason already
	 * has text, so the result never starts with a comma.
	 */
	public void appendReason(CheckBox cb)
	{
		if (cb.isChecked())
		{
			if (!mReason.isEmpty())
			{
				mReason += ",";
			}
			mReason += cb.getText().toString();
		}
	}
	private void sendAccusation()
	{
		AccusationRequest request = new AccusationRequest(this);
		
		request.reqNewsId = mNewsId;
		request.reqReason = mReason;
		sendRequest(request);
	}
	@Override
	public void onRequestError(RequestBase request) 
	{
		// The shared handler reports the failure, and the form keeps its ticks and text so the
		// user can submit again.
		RequestErrorHelper.requestErrorhandler(request, true);
	}
	@Override
	public void onAccusationHandled(AccusationRequest request) 
	{
		// In either case the activity stays open, and only a toast reports the outcome.
		if (request.repResult == AccusationRequest.REQUEST_SUCCESSFUL)
		{
			Toast.makeText(NewsAccusationActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(NewsAccusationActivity.this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
		}
	}
}
