/*
 * A compound emoji keyboard: six GridView pages of face icons in a ViewPager with a
 * CirclePageIndicator, writing into the EditText given to setEditText. A tapped cell becomes an
 * index into the application face map, and that face is inserted at the cursor, either as a
 * spannable built by Utils or as its raw key text. The delete cell removes one character or a
 * whole bracketed face token. The current page, tracked through the indicator's listener, offsets
 * that index, and the key-up of Back is caught to hide the face panel.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputFaceView extends LinearLayout {
	private Context mContext;
	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	private EditText mEditText;
	/**
	 * Snapshot of the face map keys taken at construction. Index n here must name the same entry
	 * as index n of the map's values.
	 */
	private List<String> mFaceMapKeys;
	/**
	 * Zero-based page shown in the pager. It is updated only by the indicator listener and turns
	 * grid positions into global face indexes.
	 */
	private int mCurrentPage = 0;

	public InputFaceView(Context context) {
		this(context, null);
	}

	public InputFaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters here. inflate runs before injection so face_ll and face_pager exist, and
	 * injection runs before initFacePage, which uses mFaceViewPager. mFaceMapKeys is filled after
	 * the grids exist, but it is read only when a cell is clicked.
	 */
	public InputFaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		inflate(context, R.layout.input_face_view, this);
		ViewUtils.inject(this, this);
		initFacePage();
		Set<String> faceMapKeys = TApplication.getInst().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(faceMapKeys);
	}

	/**
	 * Until this is called, taps on faces and on the delete cell do nothing.
	 */
	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Six pages are built; what each page shows is left to FaceAdapter, which receives the
		// page index.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdapter adapter = new FacePageAdapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds the seven-column grid for page i. A transparent selector, background and cache hint
	 * leave only the icons visible.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbiddenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mEditText != null) {
					// The cell at position FACES_PER_PAGE is the delete key, so each page holds
					// FACES_PER_PAGE faces at positions 0 to FACES_PER_PAGE-1.
					if (position == TApplication.FACES_PER_PAGE) {// 退格删除
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						// Nothing is deleted when the cursor is at the start of the text.
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
						// Example: for text "ab[smile]" with the cursor at 9, the character at 8
						// is "]", lastIndexOf("[", 8) gives 2, and delete(2, 9) removes the whole
						// token. With no "[" before the cursor, only the single character is
						// deleted.
						if ("]".equals(text2)) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								if (start >= 0) {
									mEditText.getText().delete(start, end);
									return;
								}
							}
							mEditText.getText().delete(selection - 1, selection);
						}
					} else {
						// Global face index: page 2, position 3 gives 2*FACES_PER_PAGE+3.
						int count = mCurrentPage * TApplication.FACES_PER_PAGE + position;
						TApplication app = TApplication.getInst();
						Map<String, Integer> faceMap = app.getFaceMap();
						// A null map gives size 0, so nothing is inserted. Indexes at or past
						// size, such as unused cells on the last page, are also ignored.
						int size = faceMap != null?faceMap.size():0;
						// 生成SpannableString 放入EditText
						if (count < size) {
							// The drawable id is taken by index from the values array and the key
							// from mFaceMapKeys at the same index. Both depend on the map's keySet
							// and values iterating in the same order.
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), (Integer) app.getFaceMap()
											.values().toArray()[count]);
							if (bitmap != null) {
								String emojiStr = mFaceMapKeys.get(count);
                    	   TextPaint paint = mEditText.getPaint();
									// getFontMetrics(null) returns the font's recommended line
									// spacing, which is passed to Utils with the face key.
									float fontHeight = paint.getFontMetrics(null);
									int selStart = mEditText.getSelectionStart();
									int selEnd = mEditText.getSelectionEnd();
									CharSequence text = Utils.convertNormalStringToSpannableString(mContext,emojiStr,true,fontHeight);

									// A collapsed selection inserts at the cursor; a selected
									// range is replaced by the face.
									if(selStart==selEnd){
										mEditText.getText().insert(selStart, text);
									}else{
										mEditText.getText().replace(selStart, selEnd, text);
									}
							} else {
								// If the bitmap cannot be decoded, the raw key text is spliced in
								// and the cursor is moved past it. For example, cursor 4 plus a
								// 7-character key lands at 11.
								String ori = mEditText.getText().toString();
								int index = mEditText.getSelectionStart();
								StringBuilder stringBuilder = new StringBuilder(
										ori);
								stringBuilder.insert(index, mFaceMapKeys.get(count));
								mEditText.setText(stringBuilder.toString());
								mEditText.setSelection(index
										+ mFaceMapKeys.get(count).length());
							}
						}
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returning true only for ACTION_MOVE swallows drags so the grid cannot scroll itself, while
	 * downs and ups still reach it and clicks keep working.
	 */
	private OnTouchListener forbiddenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isEvent = true;
		// Only the key-up of Back is intercepted. If the face panel is visible, it is hidden and
		// the event counts as handled; in every other case dispatch proceeds normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) // 截获返回事件
		{
			if (mFaceRoot != null && mFaceRoot.getVisibility() == View.VISIBLE) {
				mFaceRoot.setVisibility(View.GONE);
			} else {
				isEvent = super.dispatchKeyEvent(event);
			}
		} else {
			isEvent = super.dispatchKeyEvent(event);
		}
		return isEvent;
	}
}
