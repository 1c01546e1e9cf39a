/*
 * Holds one banner entry and builds it either from a database row or from a server JSON object;
 * recordId comes only from the row's _id column, so banners built from JSON keep 0 there.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import org.json.JSONObject;

public class BannerInfo {
	
	public int recordId;
	
	public String imageUrl;
	
	public String title;
	
	public int layout;
	
	public String newsId;
	
	private BannerInfo() {
		
	}
	
	public static BannerInfo createFromCursor(Cursor cursor) {
		BannerInfo info = new BannerInfo();
		info.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		return info;
	}
	
	/**
	 * Missing keys become empty strings or 0 through optString and optInt; the news id is read
	 * from the key newid.
	 */
	public static BannerInfo createFromJson(JSONObject object) {
		BannerInfo info = new BannerInfo();
		info.newsId = object.optString("newid");
		info.imageUrl = object.optString("img");
		info.title = object.optString("title");
		info.layout = object.optInt("layout");
		return info;
	}

}
