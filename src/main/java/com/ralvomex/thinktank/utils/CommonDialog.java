/*
 * Shows a styled message dialog with an optional title and OK/Cancel buttons, and tells an
 * onButtonClickListener which button was pressed. Texts and the button mode are kept in fields and
 * applied to the views only in onCreate, so set them before the dialog is first shown. A click
 * never closes the dialog by itself; the listener must dismiss it.
 */
package com.ralvomex.thinktank.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvomex.thinktank.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
	private String mTitle;
	private String mContent;
	private String mBtn;
	/**
	 * 0 shows both buttons, 1 shows OK only, 2 shows Cancel only; setSingleButtonType sets it.
	 */
	private int mSingleButtonType = 0;
	private TextView mTvTitle;
	private TextView mTvContent;
	private Button mBtnCancel;
	private Button mBtnOk;
	private View mViewLine;

	private onButtonClickListener mListener;

	public CommonDialog(Context context, String content) {
		super(context, R.style.customerDialog);
		this.mContent = content;
	}

	public CommonDialog(Context context, String title, String content) {
		super(context, R.style.customerDialog);
		this.mTitle = title;
		this.mContent = content;
	}
	
	public CommonDialog(Context context, String title, String content , String btn) {
		super(context, R.style.customerDialog);
		this.mTitle = title;
		this.mContent = content;
		this.mBtn = btn;
	}

	public void setOnButtonClickListener(onButtonClickListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_dialog);

		this.mTvTitle = (TextView) this.findViewById(R.id.tv_title);
		// A null or empty title keeps whatever text the layout supplies.
		if (mTitle != null && !mTitle.isEmpty())
			this.mTvTitle.setText(mTitle);

		this.mTvContent = (TextView) this.findViewById(R.id.tv_content);
		if (mContent != null && !mContent.isEmpty())
			this.mTvContent.setText(mContent);

		this.mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
		this.mViewLine = this.findViewById(R.id.view_line);
		this.mBtnOk = (Button) this.findViewById(R.id.btn_ok);

		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		
		if (mBtn != null) {
			mBtnOk.setText(mBtn);
		}
		
		// The divider between the buttons is hidden whenever one button is hidden.
		switch (mSingleButtonType) {
			case 1:
				mBtnCancel.setVisibility(View.GONE);
				mViewLine.setVisibility(View.GONE);
				break;
	
			case 2:
				mBtnOk.setVisibility(View.GONE);
				mViewLine.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, both buttons do nothing.
		switch (v.getId()) {
			case R.id.btn_ok:
				if (mListener != null)
					mListener.onClick(v, true);
				break;
	
			case R.id.btn_cancel:
				if (mListener != null)
					mListener.onClick(v, false);
				break;
	
			default:
				break;
		}
	}

	/**
	 * @param justOk <code>true</code> only ok button,<code>false</code> only cancel button
	 */
	public void setSingleButtonType(boolean justOk) {
		this.mSingleButtonType = (justOk ? 1 : 2);
	}

	public interface onButtonClickListener {
		/***
		 * @param v
		 * @param tag
		 * <code>true</code> The Ok Button is clicked,
		 * <code>false</code> The Cancel Button is clicked
		 */
		public void onClick(View v, boolean tag);
	}
}
