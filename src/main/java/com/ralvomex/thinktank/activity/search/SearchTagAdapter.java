/*
 * Grid adapter for the tags chosen in SearchActivity. Each row shows the tag name and a visible
 * delete icon; both carry the TagInfo as view tag and share one click listener, which the activity
 * uses to remove that tag. The adapter holds the list it is given, so setList with the same list
 * just redraws the rows.
 */
package com.ralvomex.thinktank.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.TagInfo;

import java.util.List;

public class SearchTagAdapter extends BaseAdapter {

	private static final String TAG = TagAdapter.class.getSimpleName();
	/** TextView 标签名称 */
	private TextView item_text;
	private boolean isItemShow = false;
	private boolean isChanged = false;
	private boolean isListChanged = false;

	private int holdPosition;

	boolean isVisible = true;

	public int remove_position = -1;

	private boolean mIsEdit = false;

	private Context context;

	public List<TagInfo> tagList;
	
	private View.OnClickListener mListener;

	/**
	 * Keeps the given list and listener as they are; every row's name and icon use this one
	 * listener.
	 */
	public SearchTagAdapter(Context context, List<TagInfo> tagList, View.OnClickListener listener) {
		this.context = context;
		this.tagList = tagList;
		mListener = listener;
	}

	public void setCanEdit(boolean isModify) {
		mIsEdit = isModify;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return tagList == null ? 0 : tagList.size();
	}

	@Override
	public TagInfo getItem(int position) {
		if (tagList == null || tagList.size() == 0) {
			return null;
		}
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row for every position; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		TagInfo info = getItem(position);
		item_text.setText(info.tagName);
		ivDelete.setTag(info);
		ivDelete.setVisibility(View.VISIBLE);
		ivDelete.setOnClickListener(mListener);
		item_text.setTag(info);
		item_text.setOnClickListener(mListener);
		
		return view;
	}
	
	/**
	 * Replaces the list and asks the grid to redraw the rows.
	 */
	public void setList(List<TagInfo> list){
		tagList = list;
		notifyDataSetChanged();
	}
	public List<TagInfo> getTags(){
		return tagList;
	}
	
	
}
