/*
 * Carries the news item a comment belongs to, parsed from JSON where missing keys become empty
 * strings or 0; time is kept as a long read from the time key.
 */
package com.ralvomex.thinktank.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentNewsInfo implements Serializable {
	
	private static final long serialVersionUID = 5337908292473582930L;
	
	public String newsId;
	
	public String title;
	
	public long time;
	
	public int layout;
	
	public static CommentNewsInfo createFromJson(JSONObject object) {
		CommentNewsInfo info = new CommentNewsInfo();
		info.newsId = object.optString("newsid");
		info.title = object.optString("title");
		info.time = object.optLong("time");
		info.layout = object.optInt("layout");
		return info;
	}

}
