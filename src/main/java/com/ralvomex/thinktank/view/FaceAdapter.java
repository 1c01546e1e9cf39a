/*
 * Builds the cell views of one face-grid page from a slice of drawable resource ids copied once in
 * the constructor. The grid always has the same number of cells, whether the slice is full or
 * short.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face grid: TApplication.FACES_PER_PAGE faces taken in the face map's own order
 * (page page*FACES_PER_PAGE onwards), then the delete key at cell FACES_PER_PAGE. Cells past the
 * end of the map stay empty.
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> mFaces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int page) {
		this.mContext = context;
		// The map's values are copied into a list so they can be indexed. With F = FACES_PER_PAGE,
		// page p takes indices p*F up to (p+1)*F - 1, cut short at the end of the list.
		List<Integer> all = new ArrayList<Integer>(TApplication.getInst().getFaceMap().values());
		for (int i = page * TApplication.FACES_PER_PAGE; i < (page + 1) * TApplication.FACES_PER_PAGE && i < all.size(); i++) {
			mFaces.add(all.get(i));
		}
	}

	@Override
	public int getCount() {
		return TApplication.FACES_PER_PAGE + 1;
	}

	@Override
	public Object getItem(int position) {
		// Null for empty cells and for the delete key, because mFaces never holds more than
		// FACES_PER_PAGE ids.
		return position < mFaces.size() ? mFaces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int size = Utils.dip2px(mContext, 40f);
		// The delete key is built fresh on every call, so it never comes from a recycled view.
		if (position == TApplication.FACES_PER_PAGE) {
			TextView tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.detail_face_delete);
			tv.setBackgroundResource(R.drawable.detail_face_delete_bg);
			return tv;
		}
		// Only an ImageView convertView is reused; a recycled delete key arrives as a TextView and
		// is replaced with a new ImageView.
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (position < mFaces.size()) {
			iv.setImageResource(mFaces.get(position));
		} else {
			// Cleared so that a reused view doesn't keep showing the face from its earlier
			// position.
			iv.setImageDrawable(null);
		}
		return iv;
	}
}
