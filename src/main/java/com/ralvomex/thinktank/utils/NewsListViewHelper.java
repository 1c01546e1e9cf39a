/*
 * Builds a fresh list row view for one NewsSimpleInfo, choosing the row class or inflated layout
 * from info.layout. Text, one-picture, three-picture and video rows use OneImageNewsItemView or
 * ThreeImageNewsItemView, whose init methods fill the widgets; the title color and VIP badge are
 * then set on top. Special and advertisement rows are inflated here by getSpecialView and
 * getAdvertisementView. Nothing is recycled or cached: each matching call inflates new views and
 * starts image loads through ImageDownloadHelper.
 */
package com.ralvomex.thinktank.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.view.OneImageNewsItemView;
import com.ralvomex.thinktank.view.ThreeImageNewsItemView;

public class NewsListViewHelper {

	/**
	 * Returns null when info.layout matches none of the cases, so callers must handle a null row.
	 * Read state is hasread == 1, which gives the gray read color; any other value gives the
	 * normal color. membertype == 1 turns the type label into a VIP badge.
	 */
	public static View getItemView(Context context, NewsSimpleInfo info) {
		View itemView = null;
		switch (info.layout) {
		case NewsSimpleInfo.LAYOUT_TEXT: {
			OneImageNewsItemView oneImageView = new OneImageNewsItemView(
					context);
			itemView = oneImageView;
			// Passing a null image list makes initView hide the cover area, which turns the
			// one-image layout into a text-only row.
			oneImageView.initView(info.title, null, info.tag,
					Utils.getNewsDate(info.time), info.commentCount);
			if (info.hasread == 1) {
				oneImageView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				oneImageView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
			// The badge is applied after initView, so it overrides whatever the layout put in
			// tv_news_type.
			if (info.membertype == 1) {
				TextView tvType = (TextView) oneImageView
						.findViewById(R.id.tv_news_type);
				initVipTag(context, tvType);
			}
		}
			break;
		case NewsSimpleInfo.LAYOUT_ONE_PICTURE: {
			OneImageNewsItemView oneImageView1 = new OneImageNewsItemView(
					context);
			itemView = oneImageView1;
			// Same layout as the text case, but with the image list, so the cover loads from the
			// first URL when one exists.
			oneImageView1.initView(info.title, info.imgUrls, info.tag,
					Utils.getNewsDate(info.time), info.commentCount);
			if (info.hasread == 1) {
				oneImageView1.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				oneImageView1.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}

			if (info.membertype == 1) {
				TextView tvType = (TextView) oneImageView1
						.findViewById(R.id.tv_news_type);
				initVipTag(context, tvType);
			}
		}
			break;
		case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
			ThreeImageNewsItemView threeImageView = new ThreeImageNewsItemView(
					context);
			itemView = threeImageView;
			// The three-image row is built the same way; only the view class differs, and it
			// receives the whole image list.
			threeImageView.initView(info.title, info.imgUrls, info.tag,
					Utils.getNewsDate(info.time), info.commentCount);
			if (info.hasread == 1) {
				threeImageView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				threeImageView.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}

			if (info.membertype == 1) {
				TextView tvType = (TextView) threeImageView
						.findViewById(R.id.tv_news_type);
				initVipTag(context, tvType);
			}
			break;
		case NewsSimpleInfo.TYPE_VIDEO:
			// flag is fixed at false, so the ternary below always passes info.imgUrls. The cover
			// and duration badge then appear only when that list is non-empty, and info.duration
			// is given in seconds for dealTime to format.
			boolean flag = false;
			OneImageNewsItemView mOneImageVideo = new OneImageNewsItemView(
					context);
			itemView = mOneImageVideo;
			mOneImageVideo.initVideoView(info.title, flag ? null
					: info.imgUrls, info.tag, Utils.getNewsDate(info.time),
					info.commentCount, info.duration);
			if (info.hasread == 1) {
				mOneImageVideo.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.isread_text_color));
			} else {
				mOneImageVideo.mTvTitle.setTextColor(context.getResources()
						.getColor(R.color.common_text_color));
			}
			if (info.membertype == 1) {
				TextView tvType = (TextView) mOneImageVideo
						.findViewById(R.id.tv_news_type);
				initVipTag(context, tvType);
			}
			break;
		case NewsSimpleInfo.TYPE_SPECIAL: {
			// Special rows are always requested with an image, so their cover is loaded rather
			// than hidden.
			itemView = getSpecialView(context, true, info);
		}
			break;
		case NewsSimpleInfo.TYPE_ADVERTISEMENT:
			// TYPE_ADVERTISEMENT and TYPE_AD_IMAGE share the ad layout. The first hides the cover
			// and the second loads it.
			itemView = getAdvertisementView(context, false, info);
			break;
		case NewsSimpleInfo.TYPE_AD_IMAGE:
			itemView = getAdvertisementView(context, true, info);
			break;
		default:
			break;
		}
		return itemView;
	}

	/**
	 * Makes the type label visible and styles it as white "VIP" text on the VIP background shape,
	 * whatever state the layout left it in.
	 */
	private static void initVipTag(Context context, TextView tvType) {
		tvType.setVisibility(View.VISIBLE);
		tvType.setText("VIP");
		tvType.setTextColor(context.getResources().getColor(R.color.white));
		tvType.setBackgroundResource(R.drawable.shape_tag_vip_bg);
	}

	/** 初始化专题样式内容 */
	private static View getSpecialView(Context context, boolean hasImage,
			NewsSimpleInfo info) {
		View mSpecView;
		mSpecView = LayoutInflater.from(context).inflate(
				R.layout.list_item_special_view, null);
		ImageView mIvCover = (ImageView) mSpecView
				.findViewById(R.id.iv_news_cover);
		TextView mTvTitle = (TextView) mSpecView
				.findViewById(R.id.tv_news_title);
		TextView mTvTime = (TextView) mSpecView.findViewById(R.id.tv_news_time);
		if (hasImage) {
			String mUrl = "";
			// An absent or empty image list makes get(0) throw. The exception is swallowed, and
			// mUrl keeps its initial value, which is still handed to ImageDownloadHelper together
			// with default_img.
			try {
				mUrl = info.imgUrls.get(0);
			} catch (Exception e) {

			}
			new ImageDownloadHelper(context, mIvCover, mUrl,
					R.drawable.default_img).run();
		} else {
			mIvCover.setVisibility(View.GONE);
		}
		// Only the title and its read color are set; the time view found above is left as the
		// layout defines it.
		mTvTitle.setText(info.title);
		if (info.hasread == 1) {
			mTvTitle.setTextColor(context.getResources().getColor(
					R.color.isread_text_color));
		} else {
			mTvTitle.setTextColor(context.getResources().getColor(
					R.color.common_text_color));
		}
		return mSpecView;
	}

	/** 初始化广告样式内容 */
	private static View getAdvertisementView(Context context, boolean hasImage,
			NewsSimpleInfo info) {
		View mAdvView;
		mAdvView = LayoutInflater.from(context).inflate(
				R.layout.list_item_ad_view, null);
		ImageView mIvCover = (ImageView) mAdvView
				.findViewById(R.id.iv_news_cover);
		TextView mTvTitle = (TextView) mAdvView
				.findViewById(R.id.tv_news_title);
		TextView mTvTime = (TextView) mAdvView.findViewById(R.id.tv_news_time);
		TextView tvType = (TextView) mAdvView.findViewById(R.id.tv_news_type);
		ImageView ivType = (ImageView) mAdvView
				.findViewById(R.id.iv_news_type);
		if (hasImage) {
			String mUrl = "";
			try {
				mUrl = info.imgUrls.get(0);
			} catch (Exception e) {

			}
			new ImageDownloadHelper(context, mIvCover, mUrl,
					R.drawable.default_img).run();
			// Visibility is set explicitly so the cover shows whatever its default is in
			// list_item_ad_view.
			mIvCover.setVisibility(View.VISIBLE);
		} else {
			mIvCover.setVisibility(View.GONE);
		}
		mTvTitle.setText(info.title);
		if (info.hasread == 1) {
			mTvTitle.setTextColor(context.getResources().getColor(
					R.color.isread_text_color));
		} else {
			mTvTitle.setTextColor(context.getResources().getColor(
					R.color.common_text_color));
		}
		// An ad tag image is used only when adtagimg is non-empty and starts with "http". The
		// image tag then replaces the text tag, and the text tag is made INVISIBLE so it still
		// holds its space.
		if (!info.adtagimg.isEmpty() && info.adtagimg.startsWith("http")) {
			new ImageDownloadHelper(context, ivType, info.adtagimg,
					R.drawable.default_img).run();
			ivType.setVisibility(View.VISIBLE);
			tvType.setVisibility(View.INVISIBLE);
		}
		return mAdvView;
	}
}
