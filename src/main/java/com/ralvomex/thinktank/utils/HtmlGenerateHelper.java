/*
 * Builds an article's HTML page by filling placeholders in a template read once from the asset
 * news_detail.txt. Font sizes are scaled by a text-size factor, and article text is cleaned of
 * inline font sizes and escaped before it is substituted. The two public generateHtml overloads
 * set the shared state and then call the private builder.
 */
package com.ralvomex.thinktank.utils;

import android.content.Context;

import com.ralvomex.thinktank.bean.NewsDetailInfo;

import java.io.IOException;
import java.io.InputStream;

public class HtmlGenerateHelper {
	/**
	 * Base pixel sizes before scaling by mTextScale.
	 */
	int titleFontSize = 23;
	int timeFontSize = 11;
	int contentFontSize = 17;
	
	float mTextScale = 1.0f;
	boolean mIsNoImage = false;
	boolean mIsNightMode = false;

	NewsDetailInfo mNewsInfo;
	String mTemplate = "";
	
	public HtmlGenerateHelper(Context context) {
		InputStream is;
		try {
			is = context.getAssets().open("news_detail.txt");
			// The whole asset is read in one call, sized by available(). An IOException becomes a
			// RuntimeException, so construction fails.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			mTemplate = new String(buffer, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String generateHtml(NewsDetailInfo newsInfo) {
		// Only the scale is refreshed here; the no-image and night flags keep the values from the
		// last four-argument call.
		mTextScale = Utils.getFloatPreference("text_size", 1.0f);

		mNewsInfo = newsInfo;
		return generateHtml();
	}

	public String generateHtml(float textScale, boolean isNoImage, boolean isNightMode, NewsDetailInfo newsInfo) {
		mTextScale = textScale;
		mIsNoImage = isNoImage;
		mIsNightMode = isNightMode;
		mNewsInfo = newsInfo;
		return generateHtml();
	}

	private String generateHtml() {
		// An empty template or a null article gives an empty string.
		if (mTemplate.isEmpty() || mNewsInfo == null)
			return "";

		// The template stays as read, so each article fills its own copy.
		String html = mTemplate;
		html = html.replaceAll("###titleFontSize###",
				"" + Math.round(titleFontSize * mTextScale));
		html = html.replaceAll("###timeFontSize###",
				"" + Math.round(timeFontSize * mTextScale));

		html = html.replaceAll("###contentFontSize###",
				"" + Math.round(contentFontSize * mTextScale));
		// The rounded size is multiplied as a double: scale 1.2 gives round(20.4) = 20, then
		// "32.0".
		html = html.replaceAll("###contentLineHeight###",
				resizeContent("" + Math.round(contentFontSize * mTextScale) * 1.6));

		html = html.replaceAll("###title###", resizeContent(mNewsInfo.title));
		html = html.replaceAll("###time###", Utils.getNewsDetailDate(mNewsInfo.time));
		html = html.replaceAll("###content###", resizeContent(mNewsInfo.content));
		// source must not be null here; an empty one still clears the placeholder.
		if (!mNewsInfo.source.isEmpty()) {
			html = html.replaceAll("###source###", resizeContent(mNewsInfo.source));
		} else {
			html = html.replaceAll("###source###", resizeContent(""));
		}

		String author = resizeContent(mNewsInfo.author);
		if (author != null && !author.isEmpty())
			author = "作者：" + author;
		html = html.replaceAll("###author###", author);
		
		String editor = resizeContent(mNewsInfo.editor);
		if (editor != null && !editor.isEmpty())
			editor = "编辑：" + editor;
		html = html.replaceAll("###editor###", editor);

		return html;
	}

	/**
	 * Removes style="font-size: Npx;" attributes, so the template's sizes apply. It then doubles
	 * backslashes and escapes dollar signs, so replaceAll puts them in literally instead of
	 * reading them as group references.
	 */
	private String resizeContent(String content) {
		return 
				content.
				replaceAll("style=\"font-size: \\d*px;\"", "").
				replaceAll("\\\\", "\\\\\\\\").
				replaceAll("\\$", "\\\\\\$");
	}
}
