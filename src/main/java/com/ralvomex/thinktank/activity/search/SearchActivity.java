/*
 * Runs news and topic search. A keyword typed in the box or picked from the hot-keyword grid is
 * sent as a NewsSearchRequest, and the reply fills a pull-to-refresh list; pulling from the end
 * asks for the next page after the last shown news id. mType (0 news, 1 topic) picks the request
 * type and the analytics event, and only news mode offers a tag filter bar after a first page with
 * rows. The bar is built from the process-wide TApplication.mTagList, which onResume fetches while
 * it is null. The tags list holds the chosen sub-tags and is shared with both tag adapters and
 * read by searchNews.
 */
package com.ralvomex.thinktank.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.TagInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.GetKeywordRequest;
import com.ralvomex.thinktank.request.news.GetTagListRequest;
import com.ralvomex.thinktank.request.news.NewsSearchRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.NoScrollGridView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets replies for three requests: the hot keywords, the tag tree and search results. Failures
 * arrive in onRequestError.
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements GetKeywordRequest.OnGetKeywordRequestListener, GetTagListRequest.OnGetTagListListener, NewsSearchRequest.OnNewsSearchRequestListener {

	@ViewInject(R.id.et_search)
	private EditText mEtSearch;

	@ViewInject(R.id.gv_hot_search)
	private GridView mGvHotSearch;

	@ViewInject(R.id.lv_content)
	private PullToRefreshListView mlvContent;

	/**
	 * Set as the result list's empty view, so the list shows it in place of rows whenever it has
	 * no items.
	 */
	@ViewInject(R.id.sv_empty_view)
	private View mLlEmpty;

	@ViewInject(R.id.ib_cancel)
	private ImageButton mIbCancel;
	
	@ViewInject(R.id.tv_back)
	private TextView mTvBack;
	
	//搜索头条
	@ViewInject(R.id.tv_search_news)
	private TextView mTvSearchNews;
	//搜索话题
	@ViewInject(R.id.tv_search_topic)
	private TextView mTvSearchTopic;
	@ViewInject(R.id.tv_search)
	private TextView mTvSearch;
	
	/**
	 * Banner with the total hit count after a first-page search. showRemindView fades it in and
	 * mHandler fades it out.
	 */
	@ViewInject(R.id.tv_remind)
	private TextView mTvRemind;

	/**
	 * Row of top-level tag labels, inflated once from TApplication.mTagList by the first
	 * showTagLayout call that finds a non-empty list.
	 */
	@ViewInject(R.id.tag_layout)
	LinearLayout tag_layout;
	
	/**
	 * Panel holding tag_item_view, which shows the sub-tags of the top-level label tapped last.
	 */
	@ViewInject(R.id.layout_tag_item)
	LinearLayout layout_tag_item;
	
	/**
	 * Grid of the chosen sub-tags (the tags list) drawn by SearchTagAdapter with delete icons.
	 */
	@ViewInject(R.id.search_tag_list)
	NoScrollGridView search_tag_list;
	
	@ViewInject(R.id.tag_item)
	NoScrollGridView tag_item_view;
	
	@ViewInject(R.id.btn_reset)
	Button btn_reset;
	
	@ViewInject(R.id.btn_ok)
	Button btn_ok;
	
	@ViewInject(R.id.tag_view)
	HorizontalScrollView mTagView;
	/**
	 * Top-level label now marked selected, so a second tap on it collapses the sub-tag panel and a
	 * tap on another label unmarks it.
	 */
	private View lastPressView;

	/**
	 * Hot keywords: first read from the saved preference, then replaced by the server reply.
	 */
	private List<String> mKeywordList;

	/**
	 * Result rows, null until the first reply. A first page replaces the list and later pages are
	 * appended to it.
	 */
	private List<NewsSimpleInfo> mNewsInfos;

	private SearchNewsListAdapter mSearchAdapter;

	private SearchKeyWordsAdapter mSearchKeyAdapter;

	/**
	 * Keyword of the last search-button or hot-keyword tap; next-page loads reuse it rather than
	 * the box text.
	 */
	private String mKeyword = "";

	private List<ChannelInfo> mChannelInfos;

	private ChannelInfo mSearchChannelInfo;

	//0为搜索头条，1为搜索话题
	private int mType = 0;

	/**
	 * Any message fades the remind banner out and sets it GONE when the fade ends. It is sent 3000
	 * ms after the banner appears, or at once when the banner is tapped.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final AlphaAnimation hideAnim = (AlphaAnimation) AnimationUtils.loadAnimation(SearchActivity.this, R.anim.hide_has_news_anim);
			mTvRemind.setVisibility(View.VISIBLE);
			mTvRemind.startAnimation(hideAnim);
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mTvRemind.setVisibility(View.GONE);
				}
			});
		}
	};

	

	/**
	 * Only the empty case acts: typing never starts a search, which needs the search button or a
	 * hot keyword.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = mEtSearch.getText().toString();
			if (keyword.isEmpty()) {
				// 搜索框内容为空时清空搜索结果
				clearSearchView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		// 初始化搜索结果页面
		mSearchAdapter = new SearchNewsListAdapter(this);
		mlvContent.setAdapter(mSearchAdapter);
		mlvContent.setEmptyView(mLlEmpty);
		// Paging stays off until onGetSearchNewsList gets a first page with rows; that is the only
		// place it is turned on.
		mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
		mlvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is keyed on the last row's id. If the last row has newsId "n42",
				// the request sends "n42" and the reply is appended.
				NewsSimpleInfo info = mNewsInfos.get(mNewsInfos.size() - 1);
				searchNews(mKeyword, info.newsId);
			}
		});

		mlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsSimpleInfo info = (NewsSimpleInfo) parent.getItemAtPosition(position);
				// Video items open VideoDetailActivity and all others open NewsDetailActivity,
				// both with the "news_id" extra.
				if (info.layout == NewsSimpleInfo.TYPE_VIDEO) {//视频新闻
					Intent intent = new Intent(SearchActivity.this, VideoDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					startActivity(intent);
				} else {//普通新闻
					Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					startActivity(intent);
				}
			}
		});
		mEtSearch.addTextChangedListener(mTextWatcher);
		initEmptyView();
		//默认搜索头条
		initType();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The tag tree is requested only while it is still null; onGetTagList stores it
		// process-wide.
		if (TApplication.mTagList == null) {
			GetTagListRequest request = new GetTagListRequest(this);
			sendRequest(request);
		}
		
	}

	/**
	 * Paints the two mode tabs (p drawables pressed, n normal) for mType and drops the tag bar and
	 * any chosen tags. searchNews sends tags only in mode 0.
	 */
	private void initType() {
		switch (mType) {
		case 0://搜索新闻
			mTvSearchNews.setBackgroundResource(R.drawable.search_left_p);
			mTvSearchTopic.setBackgroundResource(R.drawable.search_right_n);
			break;
		case 1://搜索话题
			mTvSearchNews.setBackgroundResource(R.drawable.search_left_n);
			mTvSearchTopic.setBackgroundResource(R.drawable.search_right_p);
			break;
		default:
			break;
		}
		showTagLayout(false);
		tags.clear();
		search_tag_list.setVisibility(View.GONE);
	}
	@OnClick(R.id.tv_search_news)
	public void onSearchNewsClick(View v){
		mType = 0;
		initType();
	}
	
	@OnClick(R.id.tv_search_topic)
	public void onSearchTopicClick(View v){
		mType = 1;
		initType();
	}
	
	
	@OnClick(R.id.tv_back)
	public void onBackClick(View v){
		finish();
	}
	

	/**
	 * 点击右侧删除按钮
	 * @param v
	 */
	@OnClick(R.id.ib_cancel)
	public void onCancelClick(View v){
		// setText("") also fires mTextWatcher, which calls clearSearchView, so the reset runs
		// twice. A second run changes nothing further.
		mEtSearch.setText("");
		clearSearchView();
	}
	
	/**
	 * Fades the banner in and queues the hide message for 3000 ms later.
	 */
	private void showRemindView() {
		final AlphaAnimation showAnim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.show_has_news_anim);
		mTvRemind.setVisibility(View.VISIBLE);
		mTvRemind.startAnimation(showAnim);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@OnClick(R.id.tv_remind)
	public void onRemindClick(View v){
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 清空搜索结果并收起标签栏
	 */
	public void clearSearchView() {
		// Skips the adapter refresh when nothing is shown, including before the first reply while
		// mNewsInfos is null.
		if(null != mNewsInfos && mNewsInfos.size()>0){
			mNewsInfos.clear();
			mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
			mSearchAdapter.initData(mNewsInfos);
		}
		showTagLayout(false);
		tags.clear();
		search_tag_list.setVisibility(View.GONE);
	}

	@OnClick(R.id.tv_search)
	public void onSearchClick(View v){
		// An empty box does nothing. Otherwise a first-page search runs and an analytics event
		// named after the current mode is recorded.
		mKeyword = mEtSearch.getText().toString();
		if (!mKeyword.isEmpty()) {
			searchNews(mKeyword, "");
			if (mType==0) {//统计搜索头条次数
				MobclickAgent.onEvent(this, "ev_search_news_keyword");	
			}else {//统计搜索话题次数
				MobclickAgent.onEvent(this, "ev_search_topic_keyword");	
			}
		}
	}
	
	/**
	 * @param keyword
	 *            关键字
	 * @param lastNewsId
	 *            最后一条新闻id，首次请求传""
	 */
	public void searchNews(String keyword, String lastNewsId) {
		if (!keyword.isEmpty()) {
			if (lastNewsId != null && lastNewsId.isEmpty()) {
				DataReportManager.saveDataReport(DataReportManager.Page.PageSearch, DataReportManager.Action.ActionSearch, keyword);
			}
			NewsSearchRequest request = new NewsSearchRequest(this);
			request.reqKeyword = keyword;
			request.reqNewsId = lastNewsId;
			request.reqType = mType;
			request.reqMax = -15;
			// In news mode with the tag tree loaded, the request carries a copy of the tree pruned
			// to the chosen sub-tags, matched by tagId. A parent with none chosen is dropped.
			// Example: parent A with children 1, 2, 3 and tags holding 2 sends A with only child
			// 2.
			if (mType==0 && TApplication.mTagList!=null) {
				List<TagInfo> searchTags = new ArrayList<TagInfo>();
				for (int i = 0; i < TApplication.mTagList.size(); i++) {
					TagInfo tag = TApplication.mTagList.get(i);
					if (tag.tags!=null) {
						TagInfo saveTag = new TagInfo();
						saveTag.tagId = tag.tagId;
						saveTag.tagName = tag.tagName;
						saveTag.tags = new ArrayList<TagInfo>();
						for (int j = 0; j < tag.tags.size();j++) {
							TagInfo item = tag.tags.get(j);
							for (int k = 0;k < tags.size();k++) {
								if (tags.get(k).tagId==item.tagId) {
									saveTag.tags.add(item);
									break;
								}
							}
						}
						if (saveTag.tags.size()>0) {
							searchTags.add(saveTag);
						}
					}
				}
				request.reqTags = searchTags;
			}
			sendRequest(request);
		}
	}

	private void initEmptyView() {
		// The preference holds the keywords joined with ";" by onGetKeywordList, so "a;b" gives
		// ["a", "b"]. This shows the last saved list before the fresh request returns.
		String[] keyWords = Utils.getStringPreference("search_key_word", "").split(";");
		mKeywordList = new ArrayList<String>();
		for (String word : keyWords) {
			mKeywordList.add(word);
		}
		mSearchKeyAdapter = new SearchKeyWordsAdapter(this, mKeywordList);
		mGvHotSearch.setAdapter(mSearchKeyAdapter);
		ChannelTable ct = new ChannelTable();
		mChannelInfos = ct.getChannels(false);
		// Fresh hot keywords are requested on every creation. The reply replaces the list and
		// overwrites the preference.
		GetKeywordRequest request = new GetKeywordRequest(this);
		sendRequest(request);

		// A tap also sets mKeyword, so later pages and the OK button use the tapped word, and it
		// puts the cursor at the end of the box.
		mGvHotSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = mKeywordList.get(position);
				mKeyword = key;
				mEtSearch.setText(key);
				mEtSearch.setSelection(key.length());
				searchNews(key, "");
				Utils.hideInputMethod(mEtSearch);
			}
		});
	}

	/**
	 * Does the same reset whichever request failed: it empties the rows and turns paging off, then
	 * hands off to the shared error handler.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		mlvContent.onRefreshComplete();
		if (null != mNewsInfos) {
			mNewsInfos.clear();
		}
		mSearchAdapter.initData(mNewsInfos);
		mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetKeywordList(GetKeywordRequest request) {
		// Joins the keywords with ";" for the preference read by initEmptyView. ["x", "y"] is
		// stored as "x;y".
		mKeywordList = request.repKeywordList;
		String keywords = "";
		for (int i = 0; i < mKeywordList.size(); i++) {
			String word = mKeywordList.get(i);
			keywords += word;
			if (i < mKeywordList.size() - 1) {
				keywords += ";";
			}
		}
		Utils.setStringPreferences("search_key_word", keywords);
		mSearchKeyAdapter.initData(mKeywordList);
	}

	@Override
	public void onGetSearchNewsList(NewsSearchRequest request) {
		mlvContent.onRefreshComplete();
		// An empty reqNewsId marks a first page, since searchNews passes "" for one. A first page
		// replaces the rows, shows the count banner and sets the paging mode; any other page is
		// appended.
		if (request.reqNewsId.equals("")) {
			//如果是第一次搜索
			showRemindView();
			mTvRemind.setText(String.format(getString(R.string.search_count), request.repTotal));
			mNewsInfos = request.repSimpleNewsList;
			// The channel lookup runs only when the reply names a channel. Otherwise the previous
			// mSearchChannelInfo stays.
			if(!request.repChannelid.isEmpty()){
				ChannelTable ct = new ChannelTable();
				mSearchChannelInfo = ct.getChannelInfo(request.repChannelid);
			}
			// The tag bar is offered only in news mode and only when the first page has rows.
			if (mNewsInfos.size() > 0 ) {
				mlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				if (mType==0) {
					showTagLayout(true);
				}
			} else {
				showTagLayout(false);
				mlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			
		} else {
			// Covers a later page arriving while no first page is stored.
			if (mNewsInfos != null) {
				mNewsInfos.addAll(request.repSimpleNewsList);
			} else {
				mNewsInfos = request.repSimpleNewsList;
			}
		}
		mSearchAdapter.initData(mNewsInfos);

	}

	@OnClick(R.id.btn_reset)
	public void onResetClick(View v){
		// Empties the shared selection and passes it again to both adapters so their views redraw
		// without any selected or listed tag.
		tags.clear();
		layout_tag_item.setVisibility(View.GONE);
		if (lastPressView!=null) {
			lastPressView.setSelected(false);
		}
		if (mSearchTagAdapter!=null) {
			mSearchTagAdapter.setList(tags);
		}
		if (mTagAdapter!=null) {
			mTagAdapter.setShowTagList(tags);
		}
	}
	@OnClick(R.id.btn_ok)
	public void onOkClick(View v){
		// Restarts from the first page with mKeyword, the word of the last search-button or
		// hot-keyword tap, plus the current tag selection.
		searchNews(mKeyword, "");
		showTagLayout(false);
	}

	/**
	 * Does nothing while the tag tree is null or empty, so the bar stays hidden and unbuilt. Both
	 * branches collapse the sub-tag panel, and the labels are built only while tag_layout has no
	 * children.
	 */
	private void showTagLayout(boolean show){
		if(TApplication.mTagList == null || TApplication.mTagList.size()==0){
			return;
		}
		if(show){
			mTagView.setVisibility(View.VISIBLE);
			layout_tag_item.setVisibility(View.GONE);
		}else {
			mTagView.setVisibility(View.GONE);
			layout_tag_item.setVisibility(View.GONE);
		}
		
		if (tag_layout.getChildCount() == 0 && TApplication.mTagList !=null) {
			for(int i = 0;i<TApplication.mTagList.size();i++){
				View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_tag_item, null);
				TextView item_text = (TextView) view.findViewById(R.id.text_item);
				item_text.setText(TApplication.mTagList.get(i).tagName);
				// Each label stores its TagInfo as view tag, so the click handler can reach that
				// tag's sub-tags.
				item_text.setTag(TApplication.mTagList.get(i));
				item_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TagInfo tag = (TagInfo) v.getTag();
						layout_tag_item.setVisibility(View.VISIBLE);
						// Each tap builds a new TagAdapter for the tapped label's sub-tags.
						// setShowTagList comes before setAdapter because getView reads showTags.
						mTagAdapter = new TagAdapter(SearchActivity.this, tag.tags,mFirstTagListener);
						mTagAdapter.setShowTagList(tags);
						tag_item_view.setAdapter(mTagAdapter);
						// A second tap on the selected label collapses the panel and unmarks it;
						// any other tap moves the mark to this label.
						if (lastPressView == v && lastPressView.isSelected()) {
							layout_tag_item.setVisibility(View.GONE);
							lastPressView.setSelected(false);
						}else {
							if (lastPressView!=null) {
								lastPressView.setSelected(false);
							}
							lastPressView = v;
							v.setSelected(true);
						}
					}
				});
				tag_layout.addView(view);
			}
		}
	}
	TagAdapter mTagAdapter;
	/**
	 * Toggles a tapped sub-tag. Presence is tested by tagId, and then the TagInfo itself is
	 * removed from or added to tags.
	 */
	private View.OnClickListener mFirstTagListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TagInfo info = (TagInfo) v.getTag();
			boolean has = false ;
			for(int i =0 ;i < tags.size();i++){
				if(tags.get(i).tagId == info.tagId){
					has = true;
					break;
				}
			}
			if(has){
				tags.remove(info);
			}else{
				tags.add(info);
			}
			
			// SearchTagAdapter is created on the first toggle; after that it is handed the same
			// list again to redraw.
			if(mSearchTagAdapter == null){
				mSearchTagAdapter = new SearchTagAdapter(SearchActivity.this, tags, mSelectTagListener);
				search_tag_list.setAdapter(mSearchTagAdapter);
				search_tag_list.setVisibility(View.VISIBLE);
			}else {
				mSearchTagAdapter.setList(tags);
			}
			
			if(tags.size()>0){
				search_tag_list.setVisibility(View.VISIBLE);
			}else {
				search_tag_list.setVisibility(View.GONE);
			}
			mTagAdapter.setShowTagList(tags);
		}
	};
	
	/**
	 * Chosen sub-tags. The adapters are given this list itself, so clearing or editing it here
	 * changes what they show at their next redraw.
	 */
	private List<TagInfo> tags = new ArrayList<TagInfo>();
	SearchTagAdapter mSearchTagAdapter;
	
	/**
	 * A tap on a chosen tag's name or delete icon removes it and unmarks it in the sub-tag grid.
	 */
	private View.OnClickListener mSelectTagListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TagInfo info = (TagInfo) v.getTag();
			tags.remove(info);
			mTagAdapter.setShowTagList(tags);
			if(tags.size() == 0){
				search_tag_list.setVisibility(View.GONE);
			}else {
				mSearchTagAdapter.setList(tags);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending hide message so the handler does not touch views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onGetTagList(GetTagListRequest request) {
		// Stores the tag tree for the whole process. The bar is built from it at the next
		// showTagLayout call.
		TApplication.mTagList = request.repTagList;
	}

}
