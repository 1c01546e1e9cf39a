/*
 * Builds a special-topic page from JSON: header fields plus a list of tag groups, each holding the
 * news entries under that tag. Parsing walks taglist and then each group's newslist, turning every
 * object entry into a NewsSimpleInfo.
 */
package com.ralvomex.thinktank.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialInfo {
	
	/**
	 * Initialised here so the list is empty, not null, when the JSON has no taglist.
	 */
	public List<SpecialTagInfo> taglist = new ArrayList<SpecialTagInfo>();
	
	public String newsId;
	
	public String title;
	
	public String tags;
	
	public String imageUrl;
	
	public String description;
	
	public static class SpecialTagInfo {
		
		public String tag;
		
		public List<NewsSimpleInfo> newslist = new ArrayList<NewsSimpleInfo>();
		
	}
	
	private SpecialInfo() {
		
	}
	
	public static SpecialInfo createFromJson(JSONObject object) {
		SpecialInfo info = new SpecialInfo();
		info.newsId = object.optString("newsid");
		info.title = object.optString("title");
		info.tags = object.optString("tags");
		info.imageUrl = object.optString("img");
		info.description = object.optString("des");
		JSONArray array = object.optJSONArray("taglist");
		if (array == null) {
			return info;
		}
		for (int i = 0; i < array.length(); i ++) {
			JSONObject obj = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped, for groups and for the news inside
			// them, so NewsSimpleInfo never receives a null.
			if (obj == null) {
				continue;
			}
			SpecialTagInfo tagInfo = new SpecialTagInfo();
			tagInfo.tag = obj.optString("tag");
			JSONArray newsArray = obj.optJSONArray("newslist");
			if (newsArray != null) {
				for (int j = 0; j < newsArray.length(); j ++) {
					JSONObject newsObject = newsArray.optJSONObject(j);
					if (newsObject == null) {
						continue;
					}
					tagInfo.newslist.add(NewsSimpleInfo.createFromJson(newsObject));
				}
			}
			info.taglist.add(tagInfo);
		}
		return info;
	}

}
