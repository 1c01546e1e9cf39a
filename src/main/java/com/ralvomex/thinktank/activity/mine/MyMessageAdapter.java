/*
 * Binds push messages to list rows that show the message text and its date. getView recycles rows
 * through a ViewHolder stored as the row's tag. It converts the message text into a spannable
 * sized from the text view's font line height and formats the time as year-month-day in the device
 * locale.
 */
package com.ralvomex.thinktank.activity.mine;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.PushMessageInfo;
import com.ralvomex.thinktank.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Replaced as a whole by initData; getCount and getItem read it directly.
	 */
	private List<PushMessageInfo> mPushMessageInfos;

	public MyMessageAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPushMessageInfos = new ArrayList<PushMessageInfo>();
	}

	public void initData(List<PushMessageInfo> newsInfos) {
		mPushMessageInfos = newsInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPushMessageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushMessageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Only a new row inflates the layout and looks up its two TextViews; a recycled row takes
		// them from the holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_my_message, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PushMessageInfo info = (PushMessageInfo) getItem(position);
		TextPaint paint = viewHolder.name.getPaint();
		// getFontMetrics(null) returns the font's recommended line spacing in pixels, which goes
		// to the conversion together with the raw message.
		float fontHeight = paint.getFontMetrics(null);
		viewHolder.name.setText(Utils.convertNormalStringToSpannableString(mContext, info.msg,
				true, fontHeight));
		// A new formatter is created for each row; info.time is read as milliseconds since the
		// epoch, so 86400000 shows 1970-01-02 in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		viewHolder.time.setText(sdf.format(new Date(info.time)));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView time;
	}
}
