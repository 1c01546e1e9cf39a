/*
 * Edits the user's channel set with two grids backed by lists loaded from ChannelTable, mMineList
 * and mOtherList. Clicks and long presses move ChannelInfo objects between the lists or within
 * them, then refresh the adapters, which hold the same lists. Every way out goes through
 * finishWithResult. It compares the order of my channels with the order taken at start, writes
 * both lists back only when they differ, and returns result 100 to the caller.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 频道管理：点“更多频道”里的频道加入我的频道，编辑状态下点我的频道删除（fixed 的频道不能删），
 * 长按我的频道把它前移一位（不越过 fixed 的频道）。非编辑状态下点我的频道即选中它并返回。
 * 返回时把 is_mine 和 order_id 写回 ChannelTable，并以 100 带回 channel_index 与
 * channel_list_modify。
 */
@ContentView(R.layout.activity_modify_channel)
public class ModifyChannelActivity extends BaseActivity {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.tv_hint)
	private TextView mTvHint;
	@ViewInject(R.id.gv_mine)
	private GridView mGvMine;
	@ViewInject(R.id.gv_other)
	private GridView mGvOther;

	private ChannelTable mChannelTable = new ChannelTable();
	private List<ChannelInfo> mMineList;
	private List<ChannelInfo> mOtherList;
	private ChannelAdapter mMineAdapter;
	private ChannelAdapter mOtherAdapter;
	/** 进入时我的频道的顺序，用来判断是否改动过 */
	private String mOldOrder;
	/**
	 * Toggled by the right header button; it decides what a click on my channels does and whether
	 * delete marks show.
	 */
	private boolean mIsEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.ch_modify_channel);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mTvRight.setText(R.string.edit);

		mMineList = mChannelTable.getChannels(true);
		mOtherList = mChannelTable.getChannels(false);
		// Taken right after loading, so a list left untouched compares equal on exit.
		mOldOrder = getMineOrder();

		// Each adapter wraps the activity's own list, so changing a list and calling
		// notifyDataSetChanged is enough to redraw it.
		mMineAdapter = new ChannelAdapter(mMineList, true);
		mOtherAdapter = new ChannelAdapter(mOtherList, false);
		mGvMine.setAdapter(mMineAdapter);
		mGvOther.setAdapter(mOtherAdapter);

		mGvMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelInfo info = mMineList.get(position);
				if (!mIsEdit) {
					// The index passed back is the channel's place in the list as it stands now,
					// edits made earlier included.
					finishWithResult(position);
				} else if (info.fixed != 1) {
					mMineList.remove(position);
					mOtherList.add(info);
					mMineAdapter.notifyDataSetChanged();
					mOtherAdapter.notifyDataSetChanged();
				}
			}
		});
		mGvMine.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the channel one place forward; fixed channels keep their places.
				if (position > 0 && mMineList.get(position).fixed != 1 && mMineList.get(position - 1).fixed != 1) {
					mMineList.add(position - 1, mMineList.remove(position));
					mMineAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		mGvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works in either mode: the channel is appended to the end of my channels.
				mMineList.add(mOtherList.remove(position));
				mMineAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
			}
		});
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		finishWithResult(-1);
	}

	@OnClick(R.id.right_btn)
	private void onEditClick(View v) {
		mIsEdit = !mIsEdit;
		mTvRight.setText(mIsEdit ? R.string.complete : R.string.edit);
		mTvHint.setText(mIsEdit ? R.string.ch_modify_hint_edit : R.string.ch_modify_hint);
		mMineAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(-1);
	}

	/**
	 * index is the chosen channel in the new list, or -1 when none was chosen (MainActivity then
	 * keeps its current page).
	 */
	private void finishWithResult(int index) {
		// Only my channels are compared, as ids joined with commas: "3,5,7," against "3,7,5,"
		// counts as modified, and any move between the lists changes the string too.
		boolean isModify = !getMineOrder().equals(mOldOrder);
		if (isModify) {
			saveChannels();
		}
		Intent intent = new Intent();
		if (index >= 0) {
			// Left out for -1, so the caller then finds no channel_index extra.
			intent.putExtra("channel_index", index);
		}
		intent.putExtra("channel_list_modify", isModify);
		// Result 100 is set on every exit, changed or not; channel_list_modify tells the caller
		// whether to reload.
		setResult(100, intent);
		finish();
	}

	private String getMineOrder() {
		StringBuilder sb = new StringBuilder();
		for (ChannelInfo info : mMineList) {
			sb.append(info.channelId).append(',');
		}
		return sb.toString();
	}

	/** order_id 按列表位置重写 */
	private void saveChannels() {
		// Both lists are written, so channels moved out get isMine 0; orderId restarts at 0 in
		// each list, so mine [A, B] and other [C] give A 0, B 1 and C 0.
		for (int i = 0; i < mMineList.size(); i++) {
			ChannelInfo info = mMineList.get(i);
			info.isMine = 1;
			info.orderId = i;
			mChannelTable.update(info);
		}
		for (int i = 0; i < mOtherList.size(); i++) {
			ChannelInfo info = mOtherList.get(i);
			info.isMine = 0;
			info.orderId = i;
			mChannelTable.update(info);
		}
	}

	private class ChannelAdapter extends BaseAdapter {
		private List<ChannelInfo> mList;
		private boolean mIsMine;

		public ChannelAdapter(List<ChannelInfo> list, boolean isMine) {
			mList = list;
			mIsMine = isMine;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ModifyChannelActivity.this).inflate(R.layout.channel_item, null);
			ChannelInfo info = mList.get(position);
			TextView tvName = (TextView) view.findViewById(R.id.text_item);
			tvName.setText(info.name);
			// In edit mode the removable channels show the delete mark.
			boolean canDelete = mIsMine && mIsEdit && info.fixed != 1;
			view.findViewById(R.id.iv_delete).setVisibility(canDelete ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
