/*
 * Shows a special page as one ListView built from a SpecialDetailRequest response. onCreate reads
 * the NEWS_ID extra and requests the detail. onGetSpecialDetail then flattens the response into
 * mListitem: the title view first, then untagged news, then each tag as a header string followed
 * by its news. mTags and mTagIndex hold the header names and their list positions in the same
 * order, so tapping a tag in the title's grid scrolls to its header. SpecialAdapter reads
 * mListitem by position and picks the row kind from position 0 and mTagIndex.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.bean.SpecialInfo;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.SpecialDetailRequest;
import com.ralvomex.thinktank.utils.NewsListViewHelper;
import com.ralvomex.thinktank.view.SpecialTitleView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_special_detail)
public class SpecialDetailActivity extends BaseActivity implements
		SpecialDetailRequest.OnSpecialDetailRequestListener {
	public static final String NEWS_ID = "news_id";
	private String mNewsId;
	
	@ViewInject(R.id.listview)
	private ListView mListView;
	private SpecialTitleView mTitleView;
	private SpecialInfo mSpecialInfo;
	/**
	 * Header names in display order, handed to the title view; parallel to mTagIndex.
	 */
	private List<String> mTags = new ArrayList<String>();
	/**
	 * List position of each tag header row, in the same order as mTags.
	 */
	private List<Integer> mTagIndex = new ArrayList<Integer>();
	/**
	 * Flat row model: a SpecialTitleView at 0, tag names as String headers, and NewsSimpleInfo
	 * items.
	 */
	private List<Object> mListitem = new ArrayList<Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewsId = getIntent().getStringExtra(NEWS_ID);
		// Without a news id there is nothing to request, so the screen closes.
		if (mNewsId == null) {
			finish();
		} else {
			getSpecialDetailInfo();
		}
	}
	
	@OnClick({ R.id.ib_back, R.id.ib_top })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_top:
			mListView.setSelection(0);
			break;
		default:
			break;
		}
	}

	public void getSpecialDetailInfo() {
		SpecialDetailRequest request = new SpecialDetailRequest(this);
		request.reqNewsId = mNewsId;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetSpecialDetail(SpecialDetailRequest request) {
		mSpecialInfo = request.repSpecialInfo;
		if (mSpecialInfo != null) {
			mTitleView = new SpecialTitleView(this);
			mListitem.add(mTitleView);
			String[] tags = null;
			if (mSpecialInfo.tags != null) {
				// The tags string sets the header order, one tag per CRLF-separated line. When it
				// is null, every tagged group lands in the unordered part below.
				tags = mSpecialInfo.tags.split("\r\n");
			}
			int index = 0;
			Map<String, SpecialInfo.SpecialTagInfo> inTagMap = 
					new HashMap<String, SpecialInfo.SpecialTagInfo>();
			Map<String, SpecialInfo.SpecialTagInfo> notInTagMap = 
					new HashMap<String, SpecialInfo.SpecialTagInfo>();
			List<NewsSimpleInfo> emptyTagList = new ArrayList<NewsSimpleInfo>();
			for (int i = 0; i < mSpecialInfo.taglist.size(); i++) {
				SpecialInfo.SpecialTagInfo tagInfo = mSpecialInfo.taglist.get(i);
				// News with a null or empty tag go first, without a header. A later taglist entry
				// with the same tag replaces the earlier one in its map.
				if (tagInfo.tag == null || tagInfo.tag.isEmpty()) {
					emptyTagList.addAll(tagInfo.newslist);
				} else if (isInTags(tagInfo.tag, tags)) {
					inTagMap.put(tagInfo.tag, tagInfo);
				} else {
					notInTagMap.put(tagInfo.tag, tagInfo);
				}
			}
			if (!emptyTagList.isEmpty()) {
				mListitem.addAll(emptyTagList);
				// index tracks the list position of the last row added; the title holds 0, so
				// after two untagged news it is 2.
				index = emptyTagList.size();
			}
			if (tags != null) {
				for (int i = 0; i < tags.length; i++) {
					String tag = tags[i];
					if (inTagMap.containsKey(tag)) {
						SpecialInfo.SpecialTagInfo tagInfo = inTagMap.get(tag);
						mTags.add(tagInfo.tag);
						mListitem.add(tagInfo.tag);
						// The pre-increment gives the header's own position. After two untagged
						// news, tag A with three news puts its header at 3, index becomes 6, and
						// the next header lands at 7.
						++index;
						mTagIndex.add(index);
						mListitem.addAll(tagInfo.newslist);
						index += tagInfo.newslist.size();
					}
				}
			}
			// Tags missing from the tags string follow in HashMap order, which is not fixed.
			for (Map.Entry<String, SpecialInfo.SpecialTagInfo> entry : notInTagMap.entrySet()) {
				SpecialInfo.SpecialTagInfo tagInfo = entry.getValue();
				mTags.add(tagInfo.tag);
				mListitem.add(tagInfo.tag);
				++index;
				mTagIndex.add(index);
				mListitem.addAll(tagInfo.newslist);
				index += tagInfo.newslist.size();
			}
			
			// Runs after both loops, so the title's tag list lines up with mTagIndex.
			mTitleView.initView(mSpecialInfo, mTags);
			mListView.setAdapter(new SpecialAdapter());
			
		} else {
			// A response without detail closes the screen.
			finish();
		}
	}
	
	/**
	 * 该标签在定义的标签中，返回true，否则false
	 */
	private boolean isInTags(String tag, String[] tags) {
		// Exact, case-sensitive match against the ordered tags; false when either side is null.
		if (tags == null || tag == null)
			return false;
		for (int i = 0; i < tags.length; i++) {
			if (tag.equals(tags[i])) 
				return true;
		}
		return false;
	}
	
	private class SpecialAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per item listed: the title, each tag header and each news item under it.
			return mListitem.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Row kinds: 0 is the title, 1 a tag header, 2 a news item.
			if (position == 0) {
				return 0;
			} else if (mTagIndex.contains(position)) {
				return 1;
			} else {
				return 2;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			switch (getItemViewType(position)) {
			case 0:
				//设置专题/标签
				mTitleView.mGvTag
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Tag n in the grid scrolls to the n-th header row, which relies
								// on mTags and mTagIndex sharing order.
								mListView.setSelection(mTagIndex.get(position));
							}
						});
				view = mTitleView;
				break;
			case 1:
				view = LayoutInflater.from(SpecialDetailActivity.this)
						.inflate(R.layout.tag_textview, null);
				TextView tag = (TextView) view.findViewById(R.id.tv_tag);
				tag.setText((String) getItem(position));
				break;
			case 2:
				final NewsSimpleInfo info = (NewsSimpleInfo) getItem(position);
				view = NewsListViewHelper.getItemView(SpecialDetailActivity.this, info);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// The target screen follows the news layout; special items reopen this
						// activity, and every target gets the id under NEWS_ID.
						switch (info.layout) {
						case NewsSimpleInfo.TYPE_VIDEO:
							intent = new Intent(SpecialDetailActivity.this, VideoDetailActivity.class);
							break;
						case NewsSimpleInfo.TYPE_SPECIAL:
							intent = new Intent(SpecialDetailActivity.this, SpecialDetailActivity.class);
							break;
						case NewsSimpleInfo.TYPE_ADVERTISEMENT:
						case NewsSimpleInfo.TYPE_AD_IMAGE:
							intent = new Intent(SpecialDetailActivity.this, AdverDetailActivity.class);
							break;
						default:
							intent = new Intent(SpecialDetailActivity.this, NewsDetailActivity.class);
							break;
						}
						intent.putExtra(NEWS_ID, info.newsId);
						startActivity(intent);
					}
				});
				break;
			}
			return view;
		}

	}

}
