/*
 * Grid adapter for the sub-tags of one top-level tag. Each row shows the tag name, marked selected
 * when showTags holds a tag with the same tagId, and sends taps to the listener passed in.
 * SearchActivity passes its chosen-tags list to setShowTagList, so the marks follow that
 * selection.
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

public class TagAdapter extends BaseAdapter {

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
	 * Read by every getView call, so setShowTagList must run before the grid first draws.
	 */
	private List<TagInfo> showTags;
	public TagAdapter(Context context, List<TagInfo> tagList, View.OnClickListener listener) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		TagInfo info = getItem(position);
		item_text.setText(info.tagName);
		item_text.setTag(info);
		item_text.setOnClickListener(mListener);
		boolean isExist = false;
		// Linear scan by tagId. With showTags holding tagId 5, only the row whose tag has tagId 5
		// is marked selected.
		for(int i = 0 ; i < showTags.size() ;i++){
			if(showTags.get(i).tagId == info.tagId){
				isExist = true;
				break;
			}
		}
		if(isExist){
			item_text.setSelected(true);
		}else {
			item_text.setSelected(false);
		}
		return view;
	}
	
	/**
	 * Invalidates rather than just notifying a change, so every row is rebuilt with fresh
	 * selection marks.
	 */
	public void setShowTagList(List<TagInfo> list){
		showTags = list;
		notifyDataSetInvalidated();
	}
	
	public List<TagInfo> getTags(){
		return tagList;
	}
	
	
}
