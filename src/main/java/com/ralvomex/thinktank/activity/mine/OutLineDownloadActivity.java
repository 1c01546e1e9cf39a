/*
 * Lets the user pick channels for offline download and shows progress reported by a background
 * cache service. Channels load from ChannelTable all selected, and the selection lives in two
 * places kept in step: mSelectChannelIds and each ChannelInfo's fixed flag. Pressing download
 * either requests the service binding first, after which onBinder registers the callback and
 * starts the download, or does so directly if a binder is already held. The service reports back
 * through onProgress and onComplete, and onDestroy unregisters using the index returned at
 * registration.
 */
package com.ralvomex.thinktank.activity.mine;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.aidl.CacheDetailServiceBinder;
import com.ralvomex.thinktank.aidl.CacheDetailServiceCallBack;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载界面
 */
@ContentView(R.layout.activity_outline)
public class OutLineDownloadActivity extends BaseActivity implements
		TApplication.OnCacheServiceBinderListener, CacheDetailServiceCallBack {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;

	@ViewInject(R.id.lv_content)
	private ListView mLvContent;
	@ViewInject(R.id.pb_progress)
	private ProgressBar mPbProgress;
	@ViewInject(R.id.tv_progress)
	private TextView mTvProgress;
	@ViewInject(R.id.tv_clear_all)
	private TextView mTvClearAll;
	@ViewInject(R.id.view_progress)
	private View mViewProgress;//进度条所在的区域

	private ChannelAdapter mAdapter;
	private List<ChannelInfo> mChannelInfos;
	/**
	 * Its size compared with mChannelInfos decides whether the header offers select all or clear
	 * all.
	 */
	private List<String> mSelectChannelIds;

	private CacheDetailServiceBinder mBinder;
	/**
	 * Index from addServerCallback, later passed to removeServerCallback in onDestroy.
	 */
	private int mCallbackIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.outline_download);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		mTvRight.setText(R.string.download);
		mViewProgress.setVisibility(View.GONE);
		// 保存选中的频道id
		mSelectChannelIds = new ArrayList<String>();
		// Must run after mSelectChannelIds is created, because initData fills it.
		initData();
	}

	/**
	 * 初始化数据
	 *
	 */
	public void initData() {
		ChannelTable table = new ChannelTable();
		//获取频道数据
		mChannelInfos = table.getChannels(true);
		//首次打开设置频道都为选中状态
		for (int i = 0; i < mChannelInfos.size(); i++) {
			// fixed == 1 marks a channel as selected on this screen; since all start selected, the
			// header offers clear all.
			mChannelInfos.get(i).fixed = 1;
			mSelectChannelIds.add(mChannelInfos.get(i).channelId);
		}
		//新闻全选的提示文字
		String text = getString(R.string.my_channel) + "("
				+ getString(R.string.click_clear_all) + ")";
		mTvClearAll.setText(text);
		if (null != mChannelInfos) {
			mAdapter = new ChannelAdapter();
			mLvContent.setAdapter(mAdapter);
		}
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		finish();
	}

	/**
	 * 全部选择/取消
	 *
	 * @param v
	 */
	@OnClick(R.id.tv_clear_all)
	private void onCheckTypeClick(View v) {
		// Toggles all or none: a full selection is cleared, otherwise the id list is rebuilt from
		// scratch with every channel so a partial selection leaves no duplicates, e.g. 2 of 5
		// selected gives a fresh list of 5 ids, not 7.
		String text = getString(R.string.my_channel);
		//判断是否全部选中
		if (null != mSelectChannelIds
				&& mSelectChannelIds.size() == mChannelInfos.size()) {
			//如果全部选中，则取消全选
			//清空选中的频道id数据
			mSelectChannelIds.clear();
			for (int i = 0; i < mChannelInfos.size(); i++) {
				//频道数据中频道选中都置为未选中
				mChannelInfos.get(i).fixed = 0;
			}
			//设置新闻未全选的提示文字
			text = getString(R.string.my_channel) + "("
					+ getString(R.string.click_select_all) + ")";
		} else {
			//如果没有全部选择，就点击了全选，这时选中的频道id数据还没有清空
			if (null != mSelectChannelIds) {
				//重新实例化频道id数据集合
				mSelectChannelIds = new ArrayList<String>();
			}
			for (int i = 0; i < mChannelInfos.size(); i++) {
				//频道数据中频道选中都置为选中
				mChannelInfos.get(i).fixed = 1;
				//保存选中的频道id
				mSelectChannelIds.add(mChannelInfos.get(i).channelId);
			}
			//设置新闻全选的提示文字
			text = getString(R.string.my_channel) + "("
					+ getString(R.string.click_clear_all) + ")";
		}
		//改变文字
		mTvClearAll.setText(text);
		//通知listview数据已经更改，刷新界面
		mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 下载
	 */
	@OnClick(R.id.right_btn)
	private void onDownloadClick(View v) {
		//没有选中的频道
		if (mSelectChannelIds.size() == 0) {
			// An empty selection only shows a toast.
			Toast.makeText(this, R.string.check_download_channel,
					Toast.LENGTH_SHORT).show();
		} else {
			// With no binder this press only requests binding; the download then starts from
			// onBinder, not from this click.
			if (null == mBinder) {
				TApplication.getInst().bindCacheDetailService(
						OutLineDownloadActivity.this);
			} else {
				// Each press with a binder registers the callback again and keeps only the newest
				// index.
				try {
					//在此绑定后端服务，服务端向用户界面发送下载进度
					mCallbackIndex = mBinder.addServerCallback(this);
					//开始下载操作
					mBinder.startDownload(mSelectChannelIds);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onProgress(String channelId, int progress, int allCount)
			throws RemoteException {
		//设置进度条所在区域显示出来
		mViewProgress.setVisibility(View.VISIBLE);
		//设置进度条显示
		mPbProgress.setVisibility(View.VISIBLE);
		// allCount is the bar's max and progress its value, e.g. 3 and 10 fill 30% and the label
		// ends with the channel name then 3/10.
		mPbProgress.setMax(allCount);
		mPbProgress.setProgress(progress);
		String temp = getString(R.string.download_progress) + " "
				+ getChannelName(channelId) + progress + "/" + allCount;
		mTvProgress.setText(temp);
	}

	@Override
	public void onComplete() throws RemoteException {
		//设置进度条所在区域显示出来
		mViewProgress.setVisibility(View.VISIBLE);
		//隐藏进度条
		mPbProgress.setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the bar's space in the layout while only the completion
		// text shows.
		mTvProgress.setText(R.string.download_complete);
	}

	public String getChannelName(String channelId) {
		ChannelTable table = new ChannelTable();
		// Opens a new ChannelTable on each call, so every progress update does its own lookup by
		// id.
		return table.getChannelInfo(channelId).name;
	}

	@Override
	public void onBinder() {
		// Runs once the binding requested from onDownloadClick is ready, registering the callback
		// and starting the current selection just as a later click would.
		this.mBinder = TApplication.getInst().getCacheDetailServiceBinder(false);
		if (mBinder != null) {
			try {
				mCallbackIndex = mBinder.addServerCallback(this);
				mBinder.startDownload(mSelectChannelIds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Reads the binder from the application again instead of the field, so the callback is
		// removed whenever the service is bound at this point.
		mBinder = TApplication.getInst().getCacheDetailServiceBinder(false);
		if (mBinder != null) {
			try {
				mBinder.removeServerCallback(mCallbackIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Each row is a checkbox mirroring ChannelInfo.fixed, and toggling it updates both selection
	 * stores.
	 */
	private class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChannelInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannelInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new row and attaches a fresh
			// listener.
			View view = LayoutInflater.from(OutLineDownloadActivity.this)
					.inflate(R.layout.list_item_outline_download, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_channel);
			final ChannelInfo info = (ChannelInfo) getItem(position);
			checkBox.setText(info.name);
			// The state is set before the listener is attached, so restoring it adds or removes no
			// ids.
			checkBox.setChecked(info.fixed == 1);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						info.fixed = 1;
						mSelectChannelIds.add(info.channelId);
						// Checking the last unchecked channel completes the selection, so the
						// header switches to clear all.
						if (mSelectChannelIds.size() == mChannelInfos.size()) {
							String text = getString(R.string.my_channel)
									+ "("
									+ getString(R.string.click_clear_all)
									+ ")";
							mTvClearAll.setText(text);
						}
					} else {
						info.fixed = 0;
						mSelectChannelIds.remove(info.channelId);
						// Unchecking from a full selection leaves exactly one fewer than the
						// total, e.g. 5 channels going to 4, the only case where the header must
						// switch back to select all.
						if (mSelectChannelIds.size() == mChannelInfos.size() - 1) {
							String text = getString(R.string.my_channel)
									+ "("
									+ getString(R.string.click_select_all)
									+ ")";
							mTvClearAll.setText(text);
						}
					}
					// Redraws the list so every row reflects the changed fixed flags.
					ChannelAdapter.this.notifyDataSetInvalidated();
				}
			});
			return view;
		}
	}
}
