/*
 * Shows a web page in a WebView under a header with a back button, taking the page and the header
 * text from the starting Intent.
 */
package com.ralvomex.thinktank.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shows a web page (registration agreement, disclaimer) under a header. Extras: "url" is the page,
 * "title" the header text.
 */
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.wv_agreement)
	private WebView mWvAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		// A missing "title" extra gives null, which leaves the header text empty.
		mTvTitle.setText(getIntent().getStringExtra("title"));
		// Links open inside this page rather than in a browser.
		mWvAgreement.setWebViewClient(new WebViewClient());
		mWvAgreement.loadUrl(getIntent().getStringExtra("url"));
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		// Only closes the screen; the WebView's own page history is not walked back first.
		finish();
	}
}
