/*
 * Shows the about-us screen: onCreate fills the shared header with the about-us title and a back
 * arrow, and tapping the left header button finishes the activity.
 */
package com.ralvomex.thinktank.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们
 *
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.set_about_us);
		// Only the left drawable slot is set, so the arrow sits before any button text.
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left,0,0,0);
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v){
		finish();
	}
}
