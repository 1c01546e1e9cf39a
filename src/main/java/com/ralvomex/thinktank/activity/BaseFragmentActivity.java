/*
 * Base fragment activity that injects annotated views on creation and logs a page-entry report and
 * Umeng page timing, both under the concrete subclass's simple name. It also gives subclasses
 * helpers for the locale, for requests and for opening the share screen.
 */
package com.ralvomex.thinktank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this);
		
		// getClass() resolves to the running subclass, so each screen reports under its own name.
		DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionEnterPage, getClass().getSimpleName());
	}
	
	public String getLanguage()
	{
		Locale locale = getResources().getConfiguration().locale;
		
		// Any language code ending in "zh" maps to "cn"; every other one, such as "fr", falls back
		// to "en".
		if (locale.getLanguage().endsWith("zh")) {
			return "cn";
		}
		else
		{
			return "en";
		}
	}
	
	public void sendRequest(RequestBase reqBase)
	{
		RequestManager.getInstance().sendRequest(reqBase);
	}
	
	public void showShareView(NewsDetailInfo newsInfo)
	{
		// The news item travels as an extra under ShareActivity's key, which ShareActivity reads
		// back in onCreate.
		startActivity(new Intent(this, ShareActivity.class).putExtra(ShareActivity.NEWS_DETAIL_INFO, newsInfo));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
}
