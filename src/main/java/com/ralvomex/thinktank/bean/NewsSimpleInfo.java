/*
 * Represents one entry of a news list, read back from a cache table or parsed from the server's
 * list JSON; special-topic and sub-column objects reuse it. layout takes the text, one-picture and
 * three-picture constants, while the TYPE_ constants continue the same integer range for video,
 * special and advertisement entries. index is read from the position column, or derived from the
 * JSON index key.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSimpleInfo implements Serializable {
	
	private static final long serialVersionUID = 5337908292996852930L;
	
	public long recordId;
	
	public String newsId;
	
	public String title;
	
	public List<String> imgUrls;
	
	public String tag;
	
	public int membertype;
	
	public String time;
	
	public int hasread;
	
	public static final int LAYOUT_TEXT = 0;
	
	public static final int LAYOUT_ONE_PICTURE = 1;
	
	public static final int LAYOUT_THREE_PICTURE = 2;
	
	public static final int TYPE_VIDEO = 3;
	
	public static final int TYPE_SPECIAL = 4;
	
	public static final int TYPE_ADVERTISEMENT = 5;
	
	public static final int TYPE_AD_IMAGE = 6;
	
	public int layout;
	
	public long duration;
	
	public int commentCount;
	
	public String adtagimg;
	
	public int index;
	
	public static NewsSimpleInfo createFromCursor(Cursor cursor) {
		NewsSimpleInfo info = new NewsSimpleInfo();
		info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		// A null imgs column would throw a NullPointerException here; a;b;c yields three URLs, and
		// trailing semicolons add no empty entries.
		String[] arr = cursor.getString(cursor.getColumnIndex("imgs")).split(";");
		info.imgUrls = new ArrayList<String>();
		for (String imgUrl : arr) {
			info.imgUrls.add(imgUrl);
		}
		info.tag = cursor.getString(cursor.getColumnIndex("tag"));
		info.membertype = cursor.getInt(cursor.getColumnIndex("membertype"));
		info.time = cursor.getString(cursor.getColumnIndex("time"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		info.hasread = cursor.getInt(cursor.getColumnIndex("hasread"));
		info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
		info.commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
		info.adtagimg = cursor.getString(cursor.getColumnIndex("adtagimg"));
		info.index = cursor.getInt(cursor.getColumnIndex("position"));
		return info;
	}
	
	public static NewsSimpleInfo createFromJson(JSONObject object) {
		// A null object returns null rather than throwing, so callers can pass an optJSONObject
		// result straight in.
		NewsSimpleInfo info = null;
		if (object == null) {
			info = null;
		} else {
			info = new NewsSimpleInfo();
			info.newsId = object.optString("newsid");
			info.title = object.optString("title");
			JSONArray array = object.optJSONArray("imgs");
			List<String> imgUrls = new ArrayList<String>();
			// When imgs is missing or not an array, imgUrls is still a non-null empty list.
			if (array != null) {
				for (int i = 0; i < array.length(); i ++) {
					imgUrls.add(array.optString(i));
				}
			}
			info.imgUrls = imgUrls;
			info.tag = object.optString("tag");
			info.membertype = object.optInt("member");
			info.time = object.optString("time");
			info.layout = object.optInt("layout");
			info.duration = object.optLong("duration");
            // hasread and commentCount are not set on this path and stay 0.
            info.adtagimg = object.optString("adtagimg");
            info.index = object.optInt("index");
            // A positive server index is shifted down by one, so 1 becomes 0 and 3 becomes 2; 0
            // and negative values stay unchanged.
            if (info.index > 0) {
            	// 0、1对应position
            	info.index = info.index - 1;
            }
		}
		return info;
	}

}
