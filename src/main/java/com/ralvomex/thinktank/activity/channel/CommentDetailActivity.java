/*
 * Shows one comment with its reply thread and lets the user reply to it or praise it or any reply.
 * The comment arrives through the launching intent and fills the header views. The related news
 * title and cover come from the local news table, or from a network request when the table has
 * none. Replies load page by page as the user pulls from the list end, each page keyed by the id
 * of the last reply already held, and all of them are kept in one list that backs the adapter.
 * Request results come back through the listener methods, which update that list, the header
 * counts and the views.
 */
package com.ralvomex.thinktank.activity.channel;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.news.GetCommentCommentListRequest;
import com.ralvomex.thinktank.request.news.NewsItemRequest;
import com.ralvomex.thinktank.request.users.CommentCommentRequest;
import com.ralvomex.thinktank.request.users.UserPraiseRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.InputFaceView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Views are bound from the annotated ids, and the activity acts as the listener for each of the
 * four kinds of request it sends.
 */
@ContentView(R.layout.activity_comment_detail)
public class CommentDetailActivity extends BaseActivity implements GetCommentCommentListRequest.OnGetAllCommentListener, NewsItemRequest.OnNewsItemRequestListener, CommentCommentRequest.OnCommentCommentListener, UserPraiseRequest.OnUserPraiseListener {
	/**
	 * Intent extra keys: NEWS_ID carries the news id as a string, and COMMENT_INFO carries the
	 * serializable CommentInfo shown in the header.
	 */
	public static final String NEWS_ID = "news_id";
	public static final String COMMENT_INFO = "comment_info";
	
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.iv_com_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.tv_com_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_com_time)
	private TextView mTvTime;
	@ViewInject(R.id.tv_com_content)
	private TextView mTvContent;
	@ViewInject(R.id.tv_com_praise)
	private TextView mTvPraise;
	@ViewInject(R.id.tv_com_reply)
	private TextView mTvReply;
	@ViewInject(R.id.tv_news_title)
	private TextView mTvNewsTitle;
	@ViewInject(R.id.iv_news_cover)
	private ImageView mIvNewsCover;
	@ViewInject(R.id.lv_content)
	private PullToRefreshListView mLvContent;
	@ViewInject(R.id.et_input)
	private EditText mEtInput;
	@ViewInject(R.id.btn_commit)
	private Button mBtnCommit;
	@ViewInject(R.id.ib_face)
	private ImageButton mIbFace;
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.ifv_face)
	private InputFaceView mIfvFace;
	
	/**
	 * Tracks whether the face panel is open, so the face button can toggle it and a tap on the
	 * input can close it.
	 */
	private boolean mIsFaceShow = false;
	
	private NewsSimpleInfo mNewsSimpleInfo;
	private CommentInfo mCommentInfo;
	/**
	 * Replies shown in the list, in the order pages arrived. The last element's commentId is the
	 * cursor for the next page, and locally posted replies go in at index 0.
	 */
	private List<CommentInfo> mCommentInfos;
	private String mNewsId;
	/**
	 * Loaded from preferences on the first submit and then kept for the life of the activity.
	 */
	private Set<String> mSensitiveWords;
	
	private CommentAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mTvTitle.setText("\u8bc4\u8bba\u8be6\u60c5");
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mEtInput.requestFocus();
		
		mCommentInfo = (CommentInfo) getIntent().getSerializableExtra(COMMENT_INFO);
		mNewsId = getIntent().getStringExtra(NEWS_ID);
		// Without a comment there is nothing to show, and every later step dereferences
		// mCommentInfo, so the activity closes before touching any view data.
		if (mCommentInfo == null)
		{
			finish();
			return;
		}
		
		// 请求头像
		ImageDownloadHelper picHelp = new ImageDownloadHelper(this, mIvCover, mCommentInfo.header, R.drawable.user_default);
		picHelp.run();

		// 昵称
		mTvName.setText(mCommentInfo.name);

		// 评论时间
		mTvTime.setText(Utils.getNewsDate(mCommentInfo.time));

		// 内容
		TextPaint tp = mTvContent.getPaint(); 
		// Paint.getFontMetrics(null) returns the font's recommended line spacing, and that value
		// is what gets passed as the size argument of the spannable conversion.
		float textSize = tp.getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(this, mCommentInfo.content, true, textSize));
		
		mTvPraise.setText(mCommentInfo.praiseNum + "");
		// The selected state of the praise view mirrors ispraise, where 1 means the comment is
		// already praised.
		mTvPraise.setSelected(mCommentInfo.ispraise == 1);

		// 回复数
		mTvReply.setText(getString(R.string.reply) + mCommentInfo.replyNum);
		
		// Faces picked in the panel are written into the reply input.
		mIfvFace.setEditText(mEtInput);
		
		NewsSimpleTable simpleTable = new NewsSimpleTable();
		// Cached news info is used when present. Otherwise a NewsItemRequest is sent, and
		// onGetNewsItem fills the same title and cover views later.
		mNewsSimpleInfo = simpleTable.getNewsInfo(mNewsId);
		if (mNewsSimpleInfo == null)
		{
			getNewsSimpleInfo(mNewsId);
		}
		else
		{
			mTvNewsTitle.setText(mNewsSimpleInfo.title);
			// The cover is made visible only when at least one image URL exists, and only the
			// first URL is shown.
			if (mNewsSimpleInfo.imgUrls.size() > 0)
			{
				mIvNewsCover.setVisibility(View.VISIBLE);
				picHelp = new ImageDownloadHelper(this, mIvNewsCover, mNewsSimpleInfo.imgUrls.get(0), R.drawable.default_img);
				picHelp.run();
			}
		}
		
		mCommentInfos = new ArrayList<CommentInfo>();
		mAdapter = new CommentAdapter();
		mLvContent.setAdapter(mAdapter);
		// Only a pull from the list end triggers a load, and that load fetches the next page of
		// replies.
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getReplyList();
			}
		});
		
		// The first page is requested right away while the list is still empty, so no cursor is
		// sent.
		getReplyList();
	}
	
	@OnClick({R.id.ib_face, R.id.btn_commit, R.id.tv_com_praise, R.id.et_input, R.id.left_btn})
	private void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_com_praise:
			// A repeat praise of the header comment is refused locally, without sending a request.
			if (mCommentInfo.ispraise == 1)
			{
				Toast.makeText(this, R.string.is_praised, Toast.LENGTH_SHORT).show();
			}
			else
			{
				sendPraise(mCommentInfo.commentId);
			}
			break;
		case R.id.et_input: {
			mIfvFace.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		}
		case R.id.ib_face: {
			if (mIsFaceShow) {
				mIfvFace.setVisibility(View.GONE);
				mIsFaceShow = false;
			} else {
				Utils.hideInputMethod(mEtInput);
				mIfvFace.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			}
			break;
		}
		case R.id.btn_commit:
			MobclickAgent.onEvent(this, "ev_comment");
			if (mSensitiveWords == null)
			{
				// With the preference absent, the empty default set means no word blocks a reply.
				mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
			}
			String content = mEtInput.getText().toString();
			if (content.isEmpty())
			{
				Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Any blocked word that appears as a substring of the reply stops the submit; for
			// example, with a blocked word "ab", the reply "xaby" is refused.
			for (String word : mSensitiveWords) {
				if (content.contains(word))
				{
					Toast.makeText(this, R.string.content_has_sensitive, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			
			DataReportManager.saveDataReport(DataReportManager.Page.PageCommentDetail, DataReportManager.Action.ActionComment, content);
			
			CommentCommentRequest request = new CommentCommentRequest(this);

			request.reqCommentId = mCommentInfo.commentId;
			request.reqNewsId = mNewsId;
			request.reqContent = content;
			request.reqUserId = TApplication.getLoginUserId();
			sendRequest(request);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the next page of replies. With no replies held, the cursor is empty and the count
	 * is 15. Otherwise the cursor is the last held reply's id and the count is -15; for example,
	 * with replies r1 to r15 held, the request carries r15's id and -15.
	 */
	public void getReplyList() 
	{
		String ccid = "";
		if (mCommentInfos.size() > 0)
		{
			ccid = mCommentInfos.get(mCommentInfos.size() - 1).commentId;
		}
		
		GetCommentCommentListRequest request = new GetCommentCommentListRequest(this);

		request.reqCommentId = mCommentInfo.commentId;
		request.reqCcid = ccid;
		request.reqMaxCount = ccid.isEmpty() ? 15 : -15;
		
		sendRequest(request);
	}
	public void getNewsSimpleInfo(String newsId)
	{
		NewsItemRequest request = new NewsItemRequest(this);
		request.reqNewsId = newsId;
		sendRequest(request);
	}
	@Override
	public void onRequestError(RequestBase request) 
	{
		// Every failed request ends the pull-to-refresh indicator, including ones that were not
		// list loads, before the shared error handler runs.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}
	@Override
	public void onGetAllComment(GetCommentCommentListRequest request) 
	{
		mLvContent.onRefreshComplete();
		
		// New replies are appended after those already held, so the last of them becomes the
		// cursor for the next page.
		mCommentInfos.addAll(request.repNewCommentList);
		
		int top = mLvContent.getRefreshableView().getFirstVisiblePosition();
		if (request.repNewCommentList.size() > 0)
		{
			mAdapter.notifyDataSetChanged();
			// The list moves one row below the position that was first visible before the update;
			// for example, if row 4 was first visible, row 5 is selected.
			mLvContent.getRefreshableView().setSelection(top + 1);
		}
		else
		{
			// An empty page means the server has no further replies after the cursor.
			Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCommentComment(CommentCommentRequest request) 
	{
		// A repResult of 0 counts as success. Any other value shows the failure toast and leaves
		// the typed text in place.
		if (request.repResult == 0)
		{
			mCommentInfo.replyNum++;
			mTvReply.setText(getString(R.string.reply) + mCommentInfo.replyNum);
			Toast.makeText(CommentDetailActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();

			// The posted reply is shown at once as a local entry built from the server's id and
			// the typed text with a suffix string appended. If the list was empty, this entry is
			// also the last one, so the next page request uses its id as the cursor.
			CommentInfo info = CommentInfo.createSelfComment(request.repCommentid, request.reqContent + getString(R.string.comment_is_verify));
			mCommentInfos.add(0, info);
			mAdapter.notifyDataSetChanged();
			// The input is cleared only after a successful post.
			mEtInput.setText("");
		}
		else
		{
			Toast.makeText(CommentDetailActivity.this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sends a praise for either the header comment or a reply. The result arrives in onUserPraise,
	 * which tells the two apart by the comment id.
	 */
	private void sendPraise(String commentId)
	{
		UserPraiseRequest request = new UserPraiseRequest(this);

		request.reqNewsId = mNewsId;
		request.reqCommentId = commentId;
		request.reqUserId = TApplication.getLoginUserId();
		RequestManager.getInstance().sendRequest(request);
		
		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail, DataReportManager.Action.ActionPraise, commentId);
	}
	@Override
	public void onUserPraise(UserPraiseRequest request) 
	{
		if (request.repResult == 0)
		{
			// The header comment and the replies in the list get their count and flag updated.
			if (request.reqCommentId.equals(mCommentInfo.commentId))
			{
				mCommentInfo.praiseNum++;
				mCommentInfo.ispraise = 1;
				mTvPraise.setText(mCommentInfo.praiseNum + "");
				mTvPraise.setSelected(true);
			}
			else
			{
				setCommentPraise(request.reqCommentId);
			}
			
		}
		else if (request.repResult == UserPraiseRequest.IS_PRAISE)
		{
			// IS_PRAISE marks the header view as selected but leaves the stored count and flag
			// unchanged. A list row was already marked selected when it was clicked.
			if (request.reqCommentId.equals(mCommentInfo.commentId))
			{
				mTvPraise.setSelected(true);
				Toast.makeText(this, R.string.is_praised, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, R.string.is_praised, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Finds the first reply with the given id, raises its count, sets its flag and redraws the
	 * list. An id that is not in the list changes nothing.
	 */
	public void setCommentPraise(String commentId)
	{
		for (int i = 0; i < mCommentInfos.size(); i++) {
			CommentInfo info = mCommentInfos.get(i);
			if (info.commentId.equals(commentId))
			{
				mCommentInfos.get(i).praiseNum++;
				mCommentInfos.get(i).ispraise = 1;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Reads mCommentInfos directly, so any change to that list must be followed by
	 * notifyDataSetChanged for the rows to match.
	 */
	private class CommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return mCommentInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return mCommentInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.list_item_comment, null);
			
			final CommentInfo info = (CommentInfo) getItem(position);
			final ImageView mIvCover = (ImageView) view.findViewById(R.id.iv_com_cover);
			final TextView mTvName = (TextView) view.findViewById(R.id.tv_com_name);
			final TextView mTvTime = (TextView) view.findViewById(R.id.tv_com_time);
			final TextView mTvContent = (TextView) view.findViewById(R.id.tv_com_content);
			final TextView mTvPraise = (TextView) view.findViewById(R.id.tv_com_praise);
			TextView mTvReply = (TextView) view.findViewById(R.id.tv_com_reply);
			
			// Rows in the list show no reply count, so that view is hidden.
			mTvReply.setVisibility(View.GONE);
			
			// 请求头像
			ImageDownloadHelper picHelp = new ImageDownloadHelper(CommentDetailActivity.this, mIvCover, info.header, R.drawable.default_img);
			picHelp.run();

			// 昵称
			mTvName.setText(info.name);

			// 评论时间
			mTvTime.setText(Utils.getNewsDate(info.time));
			
			// 内容
			TextPaint tp = mTvContent.getPaint(); 
			float textSize = tp.getFontMetrics(null);
			mTvContent.setText(Utils.convertNormalStringToSpannableString(CommentDetailActivity.this, info.content, true, textSize));
			mTvPraise.setSelected(info.ispraise == 1);
			mTvPraise.setText(info.praiseNum + "");
			// The handler captures this row's CommentInfo. The row is marked selected as soon as
			// the praise is sent, and onUserPraise updates the stored count and flag on success.
			mTvPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.ispraise == 1)
					{
						Toast.makeText(CommentDetailActivity.this, R.string.is_praised, Toast.LENGTH_SHORT).show();
					}
					else
					{
						sendPraise(info.commentId);
						mTvPraise.setSelected(true);
					}
					
				}
			});
			
			return view;
		}
	}
	@Override
	public void onGetNewsItem(NewsItemRequest request) 
	{
		// The response replaces any cached value; when it is null, the title and cover stay as
		// laid out.
		mNewsSimpleInfo = request.repSimpleNewsInfo;
		if (mNewsSimpleInfo != null)
		{
			mTvNewsTitle.setText(mNewsSimpleInfo.title);
			if (mNewsSimpleInfo.imgUrls.size() > 0)
			{
				mIvNewsCover.setVisibility(View.VISIBLE);
				ImageDownloadHelper picHelp = new ImageDownloadHelper(this, mIvNewsCover, mNewsSimpleInfo.imgUrls.get(0), R.drawable.default_img);
				picHelp.run();
			}
		}
	}
}
