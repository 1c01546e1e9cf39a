/*
 * Holds the full content of one news article, loaded from a cached database row or parsed from the
 * server's detail JSON. type carries the layout code, and TYPE_VIDEO marks video articles, whose
 * URL, cover, duration and file path sit in the video fields. The two factories use different
 * names for the same data: for example, the cursor's video_time column and the JSON key fVideoTime
 * both fill videoDuration.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsDetailInfo implements Serializable {
	
	private static final long serialVersionUID = 8293263103269078521L;

	public long recordId;
	
	public String newsId;
	
	public String title;
	
	public String tag;
	
	public int membertype;
	
	public String time;
	
	public String content;
	
	public String newsUrl;
	
	public String videoUrl;
	
	public String videoCover;
	
	public int type;
	
	public String description;
	
	public static final int TYPE_VIDEO = 3;
	
	public String filepath;
	
	public long videoDuration;

    public String author;

    public String source;

    public String editor;
	
	/**
	 * recordId is filled only here, from the _id column; objects built from JSON keep 0.
	 */
	public static NewsDetailInfo createFromCursor(Cursor cursor) {
		NewsDetailInfo info = new NewsDetailInfo();
		info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		info.tag = cursor.getString(cursor.getColumnIndex("tag"));
		info.membertype = cursor.getInt(cursor.getColumnIndex("membertype"));
		info.time = cursor.getString(cursor.getColumnIndex("time"));
		info.content = cursor.getString(cursor.getColumnIndex("content"));
		info.newsUrl = cursor.getString(cursor.getColumnIndex("news_url"));
		info.videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
		info.videoCover = cursor.getString(cursor.getColumnIndex("video_cover_url"));
		info.type = cursor.getInt(cursor.getColumnIndex("type"));
		info.description = cursor.getString(cursor.getColumnIndex("description"));
		info.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
		info.videoDuration = cursor.getLong(cursor.getColumnIndex("video_time"));
		info.author = cursor.getString(cursor.getColumnIndex("author"));
		info.source = cursor.getString(cursor.getColumnIndex("source"));
		info.editor = cursor.getString(cursor.getColumnIndex("editor"));
		
		return info;
	}
	
	/**
	 * Missing keys give empty strings or 0. The news id comes from the key newid and the
	 * membership type from memtype.
	 */
	public static NewsDetailInfo createFromJson(JSONObject object) {
		NewsDetailInfo info = new NewsDetailInfo();
		info.newsId = object.optString("newid");
		info.title = object.optString("title");
		info.tag = object.optString("tag");
		info.membertype = object.optInt("memtype");
		info.time = object.optString("time");
		info.newsUrl = object.optString("url");
		info.content = object.optString("content");
		// Both content and videoUrl are read from the same content key, so after JSON parsing they
		// always hold the same text.
		info.videoUrl = object.optString("content");
		info.videoCover = object.optString("videoimg");
		// The layout key fills type, so a layout of 3 equals TYPE_VIDEO.
		info.type = object.optInt("layout");
		info.description = object.optString("metaDescription");
		info.videoDuration = object.optLong("fVideoTime");
        info.author = object.optString("fAuthor");
        info.source = object.optString("fSource");
        info.editor = object.optString("fEditor");
		info.filepath = object.optString("fInfoPath");
		return info;
	}

}
