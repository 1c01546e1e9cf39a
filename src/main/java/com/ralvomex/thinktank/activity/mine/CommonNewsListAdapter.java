/*
 * Backs the browsing-history list: it holds the NewsSimpleInfo list given to initData() and builds
 * one item view per row based on each entry's layout value. Edit mode is set through
 * setIsModify(), and each item view then shows its delete button. A shared click listener removes
 * the tagged entry from MyHistoryTable. setListView() must be called before any delete click,
 * because the listener reads and restores the list's scroll position through that reference.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.MyHistoryTable;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.OneImageNewsItemView;
import com.ralvomex.thinktank.view.ThreeImageNewsItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览记录的列表适配器
 * 增加了删除当前条目的按钮
 *
 */
public class CommonNewsListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * This list is replaced by initData(), not copied. It starts empty, so getCount() returns 0
     * before the first load.
     */
    private List<NewsSimpleInfo> mNewsInfos; // 新闻列表
    private boolean mIsModify = false;
    /**
     * Set by setListView(); only the delete listener uses it, so it must be set before any delete
     * button is clicked.
     */
    private ListView mListView;

    public CommonNewsListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mNewsInfos = new ArrayList<NewsSimpleInfo>();
    }

    /**
     * 初始化数据
     * @param newsInfos
     */
    public void initData(List<NewsSimpleInfo> newsInfos) {
        mNewsInfos = newsInfos;
        notifyDataSetChanged();
    }

    /**
     * 设置是否是编辑状态
     * @param isModify
     */
    public void setIsModify(boolean isModify) {
        mIsModify = isModify;
        // Uses notifyDataSetInvalidated() so the list treats its data as invalid and redraws every
        // row in the new mode.
        notifyDataSetInvalidated();
    }

    /**
     * 设置当前列表
     * @param listView
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mNewsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its entry once rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh item view is built for every row and convertView is not reused; it is returned
        // unchanged only when the layout value matches none of the cases below.
        View convert = convertView;
        NewsSimpleInfo newsInfo = mNewsInfos.get(position);

        switch (newsInfo.layout) {
            // 无图
            case NewsSimpleInfo.LAYOUT_TEXT:
                // Text-only entries reuse the one-image item view with a null image list.
                OneImageNewsItemView view0 = new OneImageNewsItemView(mContext);
                view0.initView(newsInfo.title, null, newsInfo.tag, Utils.getNewsDate(newsInfo.time),newsInfo.commentCount);
                view0.setIsModify(mIsModify);
                // The delete button carries its entry as its tag, which tells the one shared
                // listener which record to delete.
                view0.mIbDelete.setOnClickListener(mClickListener);
                view0.mIbDelete.setTag(newsInfo);
                convert = view0;
                break;
            // 一张图片
            case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
                OneImageNewsItemView view1 = new OneImageNewsItemView(mContext);
                view1.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time),newsInfo.commentCount);
                view1.setIsModify(mIsModify);
                view1.mIbDelete.setOnClickListener(mClickListener);
                view1.mIbDelete.setTag(newsInfo);
                convert = view1;
                break;
            // 3张图片
            case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
                ThreeImageNewsItemView view3 = new ThreeImageNewsItemView(mContext);
                view3.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time),newsInfo.commentCount);
                view3.setIsModify(mIsModify);
                view3.mIbDelete.setOnClickListener(mClickListener);
                view3.mIbDelete.setTag(newsInfo);
                convert = view3;
                break;
            // 视频
            case NewsSimpleInfo.TYPE_VIDEO:
                OneImageNewsItemView view4 = new OneImageNewsItemView(mContext);
                // Video entries use initVideoView, which also takes the entry's duration.
                view4.initVideoView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time),newsInfo.commentCount, newsInfo.duration);
                view4.setIsModify(mIsModify);
                view4.mIbDelete.setOnClickListener(mClickListener);
                view4.mIbDelete.setTag(newsInfo);
                convert = view4;
                break;
        }

        return convert;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes by newsId from the history table. mNewsInfos is not changed here, so the row
            // disappears only when the list is reloaded, as BrowsingHistoryActivity does from its
            // content observer.
            NewsSimpleInfo info = (NewsSimpleInfo) v.getTag();
            MyHistoryTable table = new MyHistoryTable();
            table.delete(info.newsId);

            // 刷新时记住当前列表的位置
            int index = mListView.getFirstVisiblePosition();
            // For example, with row 7 at the top, notifyDataSetChanged() redraws the list and
            // setSelection(7) brings row 7 back to the top.
            notifyDataSetChanged();
            mListView.setSelection(index);
        }
    };
}
