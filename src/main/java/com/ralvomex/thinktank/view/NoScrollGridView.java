/*
 * Measures the grid with an unbounded height, so it reports the full height of all its rows to its
 * parent.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows at full height and never scrolls itself, so it can sit inside
 * another scrolling panel.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height lets every row be measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MAX_VALUE is shifted right by two because a measure spec keeps its mode in the top two
		// bits, and a larger size would spill into them.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
