/*
 * Runs the comment-input screen for one news item. onCreate reads the news id from the intent and
 * closes at once if there is none; otherwise it wires the buttons, the text field and the
 * InputFaceView panel. Commit runs sendComment, which rejects empty text or text containing a
 * stored sensitive word, saves a data report and sends a NewsCommentRequest. On success,
 * onNewsComment returns a locally built CommentInfo in the result intent and closes. mIsFaceShow
 * tracks the panel so the face button toggles it and tapping the text field hides it.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.NewsCommentRequest;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.InputFaceView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashSet;
import java.util.Set;

@ContentView(R.layout.activity_news_comment)
public class NewsCommentActivity extends BaseActivity implements View.OnClickListener, NewsCommentRequest.OnNewsCommentListener {

    public static final String NEWS_ID = "news_id";
    public static final String COMMENT_INFO = "comment_info";

    @ViewInject(R.id.ll_comment_view)
    private View mViewComment;
    @ViewInject(R.id.et_input)
    private EditText mEtInput;
    @ViewInject(R.id.tv_cancel)
    private TextView mTvCancel;
    @ViewInject(R.id.tv_commit)
    private TextView mTvCommit;
    @ViewInject(R.id.tv_face)
    private TextView mTvFace;

    @ViewInject(R.id.ifv_face)
    private InputFaceView mIfvFace;

    /**
     * True while mIfvFace is visible; every branch of onClick that changes the panel's visibility
     * updates this flag with it.
     */
    private boolean mIsFaceShow = false;
    private String mNewsId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Without a news id no listeners are set, so the screen only closes.
        mNewsId = getIntent().getStringExtra(NEWS_ID);
        if (mNewsId == null) {
            finish();
        } else {
            mViewComment.setOnClickListener(this);
            mTvCancel.setOnClickListener(this);
            mTvCommit.setOnClickListener(this);
            mEtInput.setOnClickListener(this);
            mTvFace.setOnClickListener(this);
            mIfvFace.setEditText(mEtInput);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the outer area and Cancel share one path. The keyboard is hidden first so it
            // does not stay open once the activity finishes.
            case R.id.ll_comment_view:
            case R.id.tv_cancel:
                Utils.hideInputMethod(mEtInput);
                finish();
                break;
            case R.id.et_input:
                mIfvFace.setVisibility(View.GONE);
                mIsFaceShow = false;
                break;
            case R.id.tv_commit:
                sendComment();
                break;
            case R.id.tv_face:
                if (mIsFaceShow) {
                    mIfvFace.setVisibility(View.GONE);
                    mIsFaceShow = false;
                } else {
                    // The keyboard is hidden before the panel is shown, so the two are not open at
                    // the same time.
                    Utils.hideInputMethod(mEtInput);
                    mIfvFace.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;
                }
                break;
        }
    }

    /**
     * Loaded from preferences on the first send and then cached for the life of the activity, so
     * words stored later are not seen until the screen is reopened.
     */
    private Set<String> mSensitiveWords;
    public void sendComment() {
        if (mSensitiveWords == null) {
            mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
        }
        final String comment = mEtInput.getText().toString();
        if (!comment.isEmpty()) {
            // Plain, case-sensitive substring test; the first match shows a toast and returns
            // before any report or request is made.
            for (String word : mSensitiveWords) {
                if (comment.contains(word)) {
                    Toast.makeText(this, R.string.content_has_sensitive, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The report is saved before the request is sent, so it is recorded even if the
            // request later fails.
            DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail, DataReportManager.Action.ActionComment, comment);

            NewsCommentRequest request = new NewsCommentRequest(this);
            request.reqNewsId = mNewsId;
            // This screen does not check login itself; NewsDetailActivity only opens it after
            // finding a non-empty login id.
            request.reqUserId = TApplication.getLoginUserId();
            request.reqContent = comment;
            sendRequest(request);


        } else {
            Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        RequestErrorHelper.requestErrorhandler(request, true);
    }


    @Override
    public void onNewsComment(NewsCommentRequest request) {
        // repResult 0 means success; any other value only shows the failure toast and leaves the
        // text in place for another try.
        if (request.repResult == 0) {
            Toast.makeText(NewsCommentActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
            Utils.hideInputMethod(mEtInput);
            mEtInput.setText("");
            Intent intent = new Intent();
            // The returned comment is built on the device from the new comment id and the sent
            // text with a verification note appended, so the caller can show it without fetching
            // again.
            intent.putExtra(COMMENT_INFO, CommentInfo.createSelfComment(request.repCommentid, request.reqContent + getString(R.string.comment_is_verify)));
            // NewsDetailActivity checks only its request code and this extra, not the result code
            // 50.
            setResult(50, intent);
            finish();
        } else {
            Toast.makeText(NewsCommentActivity.this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Zero enter and exit animations make the screen vanish without a transition.
        overridePendingTransition( 0, 0 );
    }


    @Override
    public void finish() {
        super.finish();

        // Every close path goes through finish, so this removes the exit animation for them all;
        // it matches the 0, 0 transition the detail screen uses when opening this one.
        overridePendingTransition( 0, 0 );
    }
}
