/*
 * Pairs a sub-column's channel id and subtitle with one featured news entry, parsed from the
 * nested news object.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class SubcloumInfo implements Serializable {
	
	private static final long serialVersionUID = 5337908292996852930L;
	
	public long recordId;
	
	public String itemId;
	
	public String subtitle;
	
	public NewsSimpleInfo news;
	
	
	public static SubcloumInfo createFromCursor(Cursor cursor) {
		SubcloumInfo info = new SubcloumInfo();
		return info;
	}
	
	public static SubcloumInfo createFromJson(JSONObject object) {
		SubcloumInfo info = null;
		// Null input returns null; a missing news key passes null on, so news is then null too.
		if (object == null) {
			info = null;
		} else {
			info = new SubcloumInfo();
			info.itemId = object.optString("channelid");
			info.subtitle = object.optString("subtitle");
			info.news = NewsSimpleInfo.createFromJson(object.optJSONObject("news"));

		}
		return info;
	}

}
