/*
 * Share screen that slides a panel up on open and down on close. It shares either a news item
 * passed in the intent or, without one, the app itself, to QQ, Weibo, a WeChat timeline or a
 * WeChat chat. Each tap logs a Umeng event and then hands title, content, URL and, for WeChat, an
 * image URL to AccountManageHelper. Results arrive by three paths: Weibo intents, QQ activity
 * results and a WeChat listener. A success closes the screen through the inherited finish,
 * skipping the slide-down animation.
 */
package com.ralvomex.thinktank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.utils.AccountManageHelper;
import com.ralvomex.thinktank.wxapi.WXEntryActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity implements View.OnClickListener, WXEntryActivity.OnShareSuccessfulListener, IWeiboHandler.Response, IUiListener{

	/**
	 * Intent extra key for the NewsDetailInfo to share; when it is absent, the screen shares the
	 * app instead.
	 */
	public static String NEWS_DETAIL_INFO = "news_detail_info";
	
	@ViewInject(R.id.view_share_root)
	private View mRootView;
	
	@ViewInject(R.id.ll_share_view)
	private View mLlShareView;
	
	@ViewInject(R.id.tv_share_qq)
	private TextView mTvShareQQ;
	
	@ViewInject(R.id.tv_share_wx)
	private TextView mTvShareWX;
	
	@ViewInject(R.id.tv_share_wb)
	private TextView mTvShareWB;

	@ViewInject(R.id.tv_share_wx1)
	private TextView mTvShareWX1;
	
	private NewsDetailInfo mNewsDetailInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRootView.setOnClickListener(this);
		mTvShareQQ.setOnClickListener(this);
		mTvShareWX.setOnClickListener(this);
		mTvShareWX1.setOnClickListener(this);
		mTvShareWB.setOnClickListener(this);
		
		mNewsDetailInfo = (NewsDetailInfo) getIntent().getSerializableExtra(NEWS_DETAIL_INFO);

		// On recreation, the starting intent is passed to the Weibo API, which reports any result
		// back through onResponse.
		if (savedInstanceState != null)
		{
			AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(getIntent(), this);
		}

		// Registers for the WeChat success callback; onDestroy removes this registration, so the
		// two must stay paired.
		WXEntryActivity.addShareSuccessfulListener(this);
		
		// An intent whose action names the Weibo SDK request activity closes the screen straight
		// away through the inherited finish, without showing the panel.
		if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().toString().contains("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY"))
		{
			ShareActivity.super.finish();
		}
		else
		{
			showView();
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Weibo results that arrive as a new intent to this instance are routed to onResponse.
		AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(intent, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the Tencent SDK so QQ share outcomes reach onComplete,
		// onError or onCancel here.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}
	
	@Override
	public void onClick(View v) {
		
		// These defaults describe the app itself; a news item overrides the title, the URL and the
		// content, which is set to the title.
		String title = getString(R.string.app_name);
		String content = getString(R.string.share_app_text);
		
		String targetUrl = "http://app-share.example/ThinkTank/share/app.htm";
		
		String imgUrl = "";

		if (mNewsDetailInfo != null )
		{
			title = mNewsDetailInfo.title;
			content = title;
			targetUrl = mNewsDetailInfo.newsUrl;
			
			// The image is the first image URL stored for this news id in the local news table.
			// With no row or no images, imgUrl stays empty, and only the WeChat branches use it.
			NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
			NewsSimpleInfo newsSimpleInfo = newsSimpleTable.getNewsInfo(mNewsDetailInfo.newsId);
			
			if (newsSimpleInfo != null && newsSimpleInfo.imgUrls.size()>0)
			{
				imgUrl = newsSimpleInfo.imgUrls.get(0);
			}
		}
		
		Map<String, String> action;
		
		// Each platform branch logs ev_share with the platform and "news" or "friend", depending
		// on whether a news item is shared, and then starts the share.
		switch (v.getId()) {
		case R.id.tv_share_wb:
			action = new HashMap<String, String>();
			action.put("platform", "weibo");

			if (mNewsDetailInfo != null )
			{
				action.put("value", "news");
			}
			else
			{
				action.put("value", "friend");
			}

			MobclickAgent.onEvent(this, "ev_share", action);

			AccountManageHelper.getInstance().shareWebPageToWeiBo(ShareActivity.this, targetUrl, title, content);
			
			break;

		case R.id.tv_share_qq:
			action = new HashMap<String, String>();
			action.put("platform", "qq");
			
			if(mNewsDetailInfo != null )
			{
				action.put("value", "news");
			}
			else
			{
				action.put("value", "friend");
			}
			
			MobclickAgent.onEvent(this, "ev_share", action);

			Bundle bundle = AccountManageHelper.createQQShareBundle(title, content, targetUrl);
			
			AccountManageHelper.getInstance().shareToQzone(ShareActivity.this, bundle, ShareActivity.this);
			
			break;
			
		case R.id.tv_share_wx:
			action = new HashMap<String, String>();
			action.put("platform", "wx_timeline");

			if(mNewsDetailInfo != null )
			{
				action.put("value", "news");
			}
			else
			{
				action.put("value", "friend");
			}
			
			MobclickAgent.onEvent(this, "ev_share", action);
			
			// true sends to the timeline, matching the "wx_timeline" label.
			AccountManageHelper.getInstance().shareWebPageToWeiXin(targetUrl, imgUrl, title ,content, true);
			
			break;
			
		case R.id.tv_share_wx1:
			action = new HashMap<String, String>();
			action.put("platform", "wx_session");

			if(mNewsDetailInfo != null )
			{
				action.put("value", "news");
			}
			else
			{
				action.put("value", "friend");
			}
			
			MobclickAgent.onEvent(this, "ev_share", action);
			
			// false sends to a chat session, matching the "wx_session" label.
			AccountManageHelper.getInstance().shareWebPageToWeiXin(targetUrl, imgUrl, title, content, false);

			break;
			
		case R.id.view_share_root:
			// Tapping outside the panel runs the overridden finish, so the panel slides away
			// before the activity closes.
			finish();
		default:
			break;
		}  
	}
	
	@Override
	public void finish() {
		hideView();
	}
	
	private void showView()
	{
		// The 50 ms delay lets the panel be laid out before getHeight() is read. The animation
		// then rises from that height to 0; for example, a 300 px panel starts 300 px low and
		// reaches its place in 400 ms.
		Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				mLlShareView.setVisibility(View.VISIBLE);
				Animation animation = new TranslateAnimation(	Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mLlShareView.getHeight(), Animation.ABSOLUTE, 0);
				animation.setDuration(400);
				mLlShareView.startAnimation(animation);
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 50);
	}
	
	private void hideView()
	{
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mLlShareView.getHeight());
		animation.setDuration(300);

		mLlShareView.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// After the slide, the panel is hidden, the inherited finish closes the activity,
				// and overridePendingTransition(0, 0) removes the window transition.
				mLlShareView.setVisibility(View.INVISIBLE);
				
				ShareActivity.super.finish();
				
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		
		// An errCode of 0 shows success and closes the screen; any other code shows the cancel
		// text and leaves the screen open.
		if (baseResp.errCode == 0)
		{
			Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
			super.finish();
		}
		else
		{
			Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object response) {
		// optInt returns 0 when "ret" is missing, so such a response also counts as success; on
		// failure the raw JSON text is shown.
		if (((JSONObject)response).optInt("ret") == 0)
		{
			Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
			super.finish();
		}
		else
		{
			Toast.makeText(this, response.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(this, error.errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnShareSuccessful() {
		// WeChat success closes the screen without the slide animation.
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		WXEntryActivity.removeShareSuccessfulListener(this);
		super.onDestroy();
	}
	
}
