/*
 * Adapts the user's comment list. Each row shows the entry's title and its time, split into a
 * year-month text and a day text using formats read from string resources. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each row's share button first tries the news detail
 * cached in NewsDetailTable and falls back to fetching it from the server through
 * getNewsDetailInfo(). In both cases the detail goes to the owning activity's showShareView().
 */
package com.ralvomex.thinktank.activity.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.CommentNewsInfo;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户的评论列表的适配器
 *
 */
public class MyCommentListAdapter extends BaseAdapter {

    /**
     * Typed as MyCommentActivity rather than Context because the adapter calls that activity's
     * showShareView() and sendRequest().
     */
    private MyCommentActivity mActivity;
    private LayoutInflater mInflater;

    private List<CommentNewsInfo> mCommentInfos;

    public MyCommentListAdapter(MyCommentActivity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mCommentInfos = new ArrayList<CommentNewsInfo>();
    }

    /**
     * 初始化数据
     * @param commentInfos
     */
    public void initData(List<CommentNewsInfo> commentInfos) {
        // Keeps the caller's list reference instead of copying it, so the activity's later appends
        // appear after the next change notice.
        mCommentInfos = commentInfos;
        notifyDataSetChanged();
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View convert = convertView;

        // A row is inflated and its holder built only when no recycled view is offered; otherwise
        // the holder is read back from the view's tag.
        if(convert == null) {
            convert = mInflater.inflate(R.layout.list_item_my_comment, null);
            holder = new ViewHolder();
            holder.title = (TextView) convert.findViewById(R.id.tv_title);
            holder.day = (TextView) convert.findViewById(R.id.tv_day);
            holder.year = (TextView) convert.findViewById(R.id.tv_year);
            holder.share = (ImageButton) convert.findViewById(R.id.ib_share);

            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        final CommentNewsInfo info = (CommentNewsInfo) getItem(position);

        holder.title.setText(info.title);

        // info.time is passed to Date(long), which reads it as milliseconds since the epoch; both
        // formats use the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(mActivity.getString(R.string.time_format_year_mounth), Locale.getDefault());
        holder.year.setText(sdf.format(new Date(info.time)));

        SimpleDateFormat sdf1 = new SimpleDateFormat(mActivity.getString(R.string.time_format_day), Locale.getDefault());
        holder.day.setText(sdf1.format(new Date(info.time)));

        // The listener is reassigned on every bind because the row may be recycled, and it
        // captures this row's info as a final variable.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailTable table = new NewsDetailTable();
                NewsDetailInfo detailInfo = table.getNewsDetailInfo(info.newsId);

                // A cached detail is shared at once; a network request is made only when the table
                // returns null.
                if(detailInfo != null) {
                    mActivity.showShareView(detailInfo);
                } else {
                    getNewsDetailInfo(info.newsId);
                }
            }
        });

        return convert;
    }

    /**
     * 获取新闻详细信息
     * @param newsId
     */
    public void getNewsDetailInfo(String newsId) {
        GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(new GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener() {
            @Override
            public void onRequestError(RequestBase request) {
                // On failure, the request's error text is shown as a toast and nothing is shared.
                Toast.makeText(mActivity, request.errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
                mActivity.showShareView(request.repDetailInfo);
            }
        });
        request.reqNewsId = newsId;
        mActivity.sendRequest(request);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder{
        TextView title;
        TextView day;
        TextView year;
        ImageButton share;
    }
}
