/*
 * Runs the home screen: a scrollable row of channel tabs above a ViewPager holding one
 * ChannelFragment per channel, plus a sliding side menu and an upgrade check. initData loads the
 * channels from ChannelTable, initTabColumn builds one tab per channel, and initFragment builds
 * the matching pages, so tab i and page i always refer to channel i. ModifyChannelActivity reports
 * back through onActivityResult: either the list changed, which triggers a rebuild in onResume and
 * a server save, or only a channel index was chosen. The "need_save_channel" preference is set
 * before a save and cleared by onSaveChannelList, so an unfinished save is retried on the next
 * onCreate.
 */
package com.ralvomex.thinktank.activity.main;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseFragmentActivity;
import com.ralvomex.thinktank.activity.channel.ChannelFragment;
import com.ralvomex.thinktank.activity.channel.ChannelFragmentPagerAdapter;
import com.ralvomex.thinktank.activity.channel.ModifyChannelActivity;
import com.ralvomex.thinktank.activity.search.SearchActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.other.GetUpgradeRequest;
import com.ralvomex.thinktank.request.users.SaveChannelListRequest;
import com.ralvomex.thinktank.utils.CommonDialog;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.channel.ColumnHorizontalScrollView;
import com.ralvomex.thinktank.view.channel.DrawerView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
		GetUpgradeRequest.OnUpgradeListener, SaveChannelListRequest.OnSaveChannelListListener {

	@ViewInject(R.id.tv_menu)
	private TextView mTvMenu;
	@ViewInject(R.id.tv_search)
	private TextView mTvSearch;

	/**
	 * Set by initSlidingMenu; LeftMenuFragment reaches into it to close the drawer.
	 */
	protected SlidingMenu mSideDrawer;

	/**
	 * Order defines the tab and page indices; saveChannelList sends it in this order.
	 */
	private List<ChannelInfo> mUserChannelList = new ArrayList<ChannelInfo>();

	@ViewInject(R.id.vp_fragment_content)
	private ViewPager mViewPager;
	private ChannelFragmentPagerAdapter mAdapter;

	// 自定义HorizontalScrollView
	@ViewInject(R.id.hsv_column)
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	@ViewInject(R.id.ll_radiogroup_content)
	LinearLayout mRadioGroup_content;
	@ViewInject(R.id.rl_column)
	RelativeLayout rl_column;
	// 向右按钮
	@ViewInject(R.id.iv_more_columns)
	private ImageView mBtnMoreChannel;
	@ViewInject(R.id.shade_left)
	public ImageView shade_left;
	@ViewInject(R.id.shade_right)
	public ImageView shade_right;

	/**
	 * Tab marked selected whenever initTabColumn rebuilds the row.
	 */
	private int columnSelectIndex = 0;

	private int mScreenWidth = 0;
	private static int ITEM_COUNT = 6;

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab views in index order; scrollToX sums their widths.
	 */
	private ArrayList<TextView> titleTextView = new ArrayList<TextView>();

	/**
	 * Set by onActivityResult, consumed by onResume and cleared again in initFragment.
	 */
	private boolean mIsChannelListChanged = false;
	private int mModifyCheckIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initTabColumn needs mScreenWidth and the tab row views.
		initView();
		initData();
		// A save left pending by an earlier run is sent again now.
		boolean needSaveChannel = Utils.getBooleanPreference("need_save_channel", false);
		if (needSaveChannel) {
			saveChannelList();
		}

		GetUpgradeRequest req = new GetUpgradeRequest(this);
		sendRequest(req);
	}

	@Override
	public void onUpgrade(final GetUpgradeRequest request) {
		// The dialog appears only when repNeedUpdate is 0; other values are ignored.
		if (request.repNeedUpdate == 0) {
			final CommonDialog dialog = new CommonDialog(this, getString(R.string.vesion_update), request.repExplain, getString(R.string.update));
			dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {
				@Override
				public void onClick(View v, boolean isOkBtn) {
					if (isOkBtn) {
						long downloadId = startDownload(request.repUpdateUrl, getString(R.string.app_name),
								request.repExplain);
						// The enqueue id is kept in the "download" preference so the download can
						// be identified later.
						Utils.setLongPreferences("download", downloadId);
						dialog.dismiss();
					} else {
						dialog.cancel();
					}
				}
			});
			dialog.show();
		}

	}

	public long startDownload(String uri, String title, String description) {
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(uri));
		// Downloads only over Wi-Fi into the app's external downloads folder under a fixed file
		// name, so each new update uses the same name.
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		req.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "thinktank_update.apk");

		req.setTitle(title);
		req.setDescription(description);
		req.setMimeType("application/vnd.android.package-archive");

		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		return dm.enqueue(req);
	}

	@Override
	protected void onResume() {
		// Rebuilds tabs and pages from the updated table before saving, so the ids sent match what
		// is shown.
		if (mIsChannelListChanged) {
			initData();
			saveChannelList();
		}
		super.onResume();
	}

	public void initView() {
		initSlidingMenu();

		mTvMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_left_menu, 0, 0, 0);
		mTvSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_search, 0);

		mScreenWidth = Utils.getWindowsWidth(this);
		mTvMenu.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);
		mBtnMoreChannel.setOnClickListener(this);
	}

	protected void initSlidingMenu() {
		LeftMenuFragment left = new LeftMenuFragment();

		DrawerView drawerView = new DrawerView(this, left);
		mSideDrawer = drawerView.initSlidingMenu();
	}

	public void initData() {
		ChannelTable channelTable = new ChannelTable();
		mUserChannelList = channelTable.getChannels(true);
		initTabColumn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back and menu go to the default handling; the menu key is consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSideDrawer.isMenuShowing() || mSideDrawer.isSecondaryMenuShowing()) {
				mSideDrawer.showContent();
				return true;
			} else {
				// Exit needs two back presses within 2000 ms: a press at 10000 stores the time and
				// toasts, a press at 11500 (gap 1500) finishes, and a press at 12500 (gap 2500)
				// toasts again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, R.string.pressed_again_exit, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}

				return true;
			}
		}
		// 菜单键被消费，不做处理
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu:
			if (mSideDrawer.isMenuShowing()) {
				mSideDrawer.showContent();
				// The menu button toggles the drawer and logs a matching report for the direction
				// taken.
				DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionToMain, "");
			} else {
				DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionOpenMine, "");
				mSideDrawer.showMenu();
			}
			break;
		case R.id.tv_search:
			MobclickAgent.onEvent(this, "ev_home_search");
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_more_columns:
			MobclickAgent.onEvent(this, "ev_channel_click");
			intent = new Intent(MainActivity.this, ModifyChannelActivity.class);
			// Request code 0 is not checked; onActivityResult reacts to result code 100 alone.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化栏目项
	 */
	private void initTabColumn() {
		// Old tabs and references are cleared first so repeated rebuilds do not duplicate them.
		mRadioGroup_content.removeAllViews();
		titleTextView.clear();

		int count = mUserChannelList.size();

		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				mBtnMoreChannel, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 20;
			params.rightMargin = 20;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.radio_button_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(15, 15, 15, 15);
			// Tab ids are the channel indices 0..n-1 rather than resource ids.
			columnTextView.setId(i);
			columnTextView.setText(mUserChannelList.get(i).name);
			columnTextView.setTextColor(getResources().getColorStateList(R.color.channel_text_bg));

			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}

			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked tab is found by its position among its siblings, and that
					// position becomes the pager page; the pager's listener then calls selectTab
					// when the page changes.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});

			mRadioGroup_content.addView(columnTextView, i, params);

			titleTextView.add(columnTextView);
		}
		// Pages are built after the tabs so both lists share one index order.
		initFragment();

	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		fragments.clear();// 清空
		int count = mUserChannelList.size();

		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putSerializable("channel_info", mUserChannelList.get(i));
			ChannelFragment channelfragment = new ChannelFragment();
			channelfragment.setArguments(data);
			fragments.add(channelfragment);
		}

		// The adapter is created once; later rebuilds hand it the new fragment list.
		if (mAdapter == null) {
			mAdapter = new ChannelFragmentPagerAdapter(getSupportFragmentManager(), fragments);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(pageListener);
		} else {
			mAdapter.setFragments(fragments);
		}

		// After a modification the pager jumps to the chosen channel, and the tab scroll is posted
		// so it runs once the new tabs have been laid out and measured.
		if (mIsChannelListChanged) {
			mViewPager.setCurrentItem(mModifyCheckIndex);
			mIsChannelListChanged = false;
			// 新栏目布局完成后再滚动到选中的栏目
			mColumnHorizontalScrollView.post(new Runnable() {
				@Override
				public void run() {
					selectTab(mModifyCheckIndex);
				}
			});
		}
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 设置字体颜色高亮
			selectTab(position);
			// The fragments list index matches the pager position, and each page loads its data
			// only when selected.
			ChannelFragment channelFragment = (ChannelFragment) fragments.get(position);
			channelFragment.initData();
		}
	};

	/**
	 * 选择的栏目
	 * 
	 * @param tab_position
	 */
	private void selectTab(int tab_position) {
		// Stored so that a later rebuild keeps this tab selected.
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Centres the tab on screen: left 300, width 120, screen 1080 gives 300 + 60 - 540 =
			// -180, a target left of the row start.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck = (j == tab_position) ? true : false;
			checkView.setSelected(ischeck);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
			// Falls back to the current page, and any index outside the freshly loaded channel
			// count becomes 0.
			mModifyCheckIndex = data.getIntExtra("channel_index", mViewPager.getCurrentItem());
			if (mModifyCheckIndex < 0 || mModifyCheckIndex >= new ChannelTable().getChannels(true).size()) {
				mModifyCheckIndex = 0;
			}
			// A changed list is only flagged here; the rebuild and save happen in onResume, and
			// the preference keeps the save pending until the server answers.
			if (data.getBooleanExtra("channel_list_modify", false)) {
				mIsChannelListChanged = true;
				Utils.setBooleanPreferences("need_save_channel", true);
			} else {
				mViewPager.setCurrentItem(mModifyCheckIndex);
				new Runnable() {
					@Override
					public void run() {
						// Scrolls the row so the chosen tab starts at its left edge, using
						// scrollToX.
						mColumnHorizontalScrollView.scrollTo(scrollToX(), 0);
					}
				}.run();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sums the widths of the tabs before mModifyCheckIndex; widths 100, 120 and 90 with index 2
	 * give 220.
	 */
	private int scrollToX() {
		int scrollWidth = 0;
		for (int i = 0; i < mModifyCheckIndex; i++) {
			scrollWidth += titleTextView.get(i).getWidth();
		}
		return scrollWidth;
	}

	public void saveChannelList() {
		SaveChannelListRequest req = new SaveChannelListRequest(this);
		// Sends the login user id with the channel ids in tab order.
		req.reqUserId = TApplication.getLoginUserId();
		List<String> codelist = new ArrayList<String>();
		for (int i = 0; i < mUserChannelList.size(); i++) {
			ChannelInfo cinfo = mUserChannelList.get(i);
			codelist.add(cinfo.channelId);
		}
		req.reqChannelList = codelist;
		sendRequest(req);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, false);
	}

	@Override
	public void onSaveChannelList(SaveChannelListRequest request) {
		// Stores the server's time and clears the pending flag, so onCreate will not resend the
		// list.
		Utils.setLongPreferences("get_my_channel_time", request.repTime);
		Utils.setBooleanPreferences("need_save_channel", false);
	}
}
