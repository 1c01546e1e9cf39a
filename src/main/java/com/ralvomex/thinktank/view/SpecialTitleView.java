/*
 * Header view for a special topic that shows a cover image, a title, a description and a grid of
 * tags. The constructors inflate the layout and let xUtils fill the @ViewInject fields. initView,
 * called after construction, loads the cover through ImageDownloadHelper, sets both texts and
 * gives the grid a new OtherAdapter over the tag list.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.SpecialInfo;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SpecialTitleView extends LinearLayout {
	@ViewInject(R.id.iv_cover)
	public ImageView mIvCover; // 推荐缩略图
	@ViewInject(R.id.tv_des)
	public TextView mTvDes; // 推荐描述
	@ViewInject(R.id.tv_title)
	public TextView mTvTitle; // 推荐标题
	@ViewInject(R.id.gv_tag)
	public GridView mGvTag; //推荐tags
	private Context mContext;
	
	public SpecialTitleView(Context context) {
		this(context, null);
	}

	public SpecialTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpecialTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.special_detail_title_view, this);
		// Must run after inflate, since it looks up the annotated ids in the views that inflate
		// added to this layout.
		ViewUtils.inject(this, this);
	}
	
	public void initView(SpecialInfo info, List<String> tags) {
		new ImageDownloadHelper(mContext, mIvCover, info.imageUrl, R.drawable.default_img).run();
		mTvDes.setText(info.description);
		mTvTitle.setText(info.title);
		// A fresh adapter on each call replaces any tags shown before.
		mGvTag.setAdapter(new OtherAdapter(tags));
	}
	/**
	 * Adapter that turns each tag string into one text cell of the grid.
	 */
	public class OtherAdapter extends BaseAdapter {
        public List<String> tags;
        /**
         * Shared by all rows and overwritten on each getView call, so it only ever holds the last
         * row's text view.
         */
        private TextView item_text;
        public OtherAdapter(List<String> list) {
            tags = list;
        }
        public int getCount() {
            // A null list is shown as an empty grid.
            return tags == null ?  0:tags.size();
        }

        public Object getItem(int position) {
        	// Returns null for an empty or null list; for a position out of range, List.get
        	// throws.
        	if(tags == null || tags.size() == 0){
        		return null;
        	} else {
        		return tags.get(position);
        	}
        }
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and convertView is never reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.channel_item,
                    null);

            item_text = (TextView) view.findViewById(R.id.text_item);
            String text = (String) getItem(position);
            item_text.setText(text);

            return view;
        }
	}

	
}
