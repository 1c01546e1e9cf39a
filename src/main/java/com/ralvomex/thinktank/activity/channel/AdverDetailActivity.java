/*
 * Shows an advertisement page in a WebView while a looping loading animation plays. The page URL
 * comes either from a news-detail request for a news id or directly from the intent. The WebView
 * stays invisible until a page finishes loading.
 */
package com.ralvomex.thinktank.activity.channel;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_adver_detail)
public class AdverDetailActivity extends BaseActivity implements GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener {

	/**
	 * Intent extra keys; when both are given, the news id takes precedence over the direct URL.
	 */
	public static final String NEWS_ID = "news_id";
	public static final String ADVER_URL = "adver_url";
	
	private String mNewsId;
	private String mAdverUrl;
	
	@ViewInject(R.id.wv_adver)
	private WebView mWvAdver;
	
	@ViewInject(R.id.loadingimage)
	private ImageView mLoadingimage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLoadingimage.setBackgroundResource(R.anim.loading_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingimage.getBackground();
		animationDrawable.start();
		
		mNewsId = getIntent().getStringExtra(NEWS_ID);
		mAdverUrl = getIntent().getStringExtra(ADVER_URL);
		
		// Kept hidden until MyWebViewClient.onPageFinished makes it visible.
		mWvAdver.setVisibility(View.INVISIBLE);
		mWvAdver.setWebViewClient(new MyWebViewClient());
		
		// With neither a news id nor a non-empty URL there is nothing to load, so the activity
		// closes at once.
		if (mNewsId != null)
		{
			getAdverUrl();
		}
		else if(mAdverUrl != null && !mAdverUrl.isEmpty()) {
			mWvAdver.loadUrl(mAdverUrl);
		}
		else {
			finish();
		}
	}
	
	@OnClick(R.id.ll_back_root)
	public void onBackClick(View view)
	{
		finish();
	}

	public void getAdverUrl()
	{
		// This activity is the request's listener, so the reply comes back through
		// onGetNewsDetailInfo or onRequestError.
		GetNewsDetailInfoRequest reqDetailInfo = new GetNewsDetailInfoRequest(AdverDetailActivity.this);
		reqDetailInfo.reqNewsId = mNewsId;
		
		sendRequest(reqDetailInfo);
	}
	
	@Override
	public void onRequestError(RequestBase reqBase) {
		RequestErrorHelper.requestErrorhandler(reqBase, true);
	}
	
	private NewsDetailInfo mNewsInfo;
	
	@Override
	public void onGetNewsDetailInfo(GetNewsDetailInfoRequest reqDetailInfo) {

		mNewsInfo = reqDetailInfo.repDetailInfo;
		// An empty newsUrl loads nothing, so the WebView stays hidden.
		if (!mNewsInfo.newsUrl.isEmpty())
		{
			mWvAdver.loadUrl(mNewsInfo.newsUrl);
		}
	}
	
	/**
	 * Only onPageFinished adds behaviour; the other overrides just defer to WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This runs for every finished load, including later navigations inside the page.
			mWvAdver.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	
}
