/*
 * Shows the locally stored browsing history in a list and lets the user open, delete or clear
 * entries. initData() reads MyHistoryTable.getSimpleNewsList() and hands the result to
 * CommonNewsListAdapter. The content observer registered in onCreate calls initData() again
 * whenever a change is reported on MyHistoryTable.CONTENT_URI or a URI beneath it, so changes made
 * through the table reach the screen that way rather than through direct list edits. The edit flag
 * is held both here and in the adapter, and onEditClick keeps the two in step.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.MyHistoryTable;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 浏览记录
 *
 */
@ContentView(R.layout.activity_b_history)
public class BrowsingHistoryActivity extends BaseActivity {

    @ViewInject(R.id.lv_content) private ListView mLvContent;
    @ViewInject(R.id.rl_empty) private View mRlEmpty;
    @ViewInject(R.id.left_btn) private TextView mTvLeft;
    @ViewInject(R.id.right_btn) private TextView mTvRight;
    @ViewInject(R.id.header_title) private TextView mTvTitle;
    @ViewInject(R.id.tv_clear) private TextView mTvClear;

    private CommonNewsListAdapter mAdapter;

    /**
     * Edit mode flag: when true, the clear button is shown, the adapter shows its per-row delete
     * buttons, and the right button reads complete.
     */
    private boolean mIsModify = false;

    /**
     * 浏览记录被修改时的监听器
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        // The Handler is created while the activity is being constructed, on the main thread, so
        // these callbacks run there and may touch views. Only this two-argument form reloads the
        // list; the one-argument form is overridden to do nothing.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            initData();
        }

        @Override
        public void onChange(boolean selfChange) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.l_m_b_history);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        // notifyForDescendants is true, so changes reported on URIs beneath CONTENT_URI also
        // trigger a reload; the observer is removed again in onDestroy.
        getContentResolver().registerContentObserver(MyHistoryTable.CONTENT_URI, true, mContentObserver);

        // The adapter must exist before initData() runs below, because initData() dereferences it.
        mAdapter = new CommonNewsListAdapter(this);
        mLvContent.setAdapter(mAdapter);
        // While the adapter reports zero items, the list is hidden and rl_empty is shown instead.
        mLvContent.setEmptyView(mRlEmpty);

        initData();

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Video entries open VideoDetailActivity and every other layout value opens
                // NewsDetailActivity; both receive the id under the "news_id" extra.
                NewsSimpleInfo info = (NewsSimpleInfo) parent.getItemAtPosition(position);
                // 视频
                if(info.layout == NewsSimpleInfo.TYPE_VIDEO) {
                    Intent intent2 = new Intent(BrowsingHistoryActivity.this, VideoDetailActivity.class);
                    intent2.putExtra("news_id", info.newsId);
                    startActivity(intent2);
                } else {
                    Intent intent1 = new Intent(BrowsingHistoryActivity.this, NewsDetailActivity.class);
                    intent1.putExtra("news_id", info.newsId);
                    startActivity(intent1);
                }

                // After the detail screen is started, the opened item is written to the history
                // table again through insert(info, "").
                MyHistoryTable table = new MyHistoryTable();
                table.insert(info, "");
            }
        });
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.right_btn)
    private void onEditClick(View v) {
        // Each tap flips the mode; the label and clear button follow, and then the adapter is told
        // so that rows redraw with or without delete buttons.
        mIsModify = !mIsModify;

        if(mIsModify) {
            mTvClear.setVisibility(View.VISIBLE);
            mTvRight.setText(R.string.complete);
        } else {
            mTvClear.setVisibility(View.GONE);
            mTvRight.setText(R.string.edit);
        }

        mAdapter.setIsModify(mIsModify);
    }

    @OnClick(R.id.tv_clear)
    private void onClearClick(View v) {
        // Removes every history row. The list is not touched here and refreshes only if the
        // observer reports the change; edit mode and its button state are reset to the normal
        // view.
        MyHistoryTable table = new MyHistoryTable();
        table.deleteAll();
        mIsModify = false;
        mTvClear.setVisibility(View.GONE);
        mTvRight.setText(R.string.edit);
    }

    /**
     * 获取历史列表
     */
    public void initData() {
        MyHistoryTable table = new MyHistoryTable();
        // The ListView is rebound on every load so the adapter holds a current reference for its
        // delete handler, which reads the scroll position from it.
        mAdapter.setListView(mLvContent);
        mAdapter.initData(table.getSimpleNewsList());
        
        // With an empty list the right button gets empty text and shows no label; otherwise its
        // label matches the current mode.
        if(mAdapter.getCount() > 0) {
        	mTvRight.setText(mIsModify ? R.string.complete : R.string.edit);
        } else {
        	mTvRight.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered before super.onDestroy(), so it stops calling initData() on
        // a finished activity.
        getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }
}
