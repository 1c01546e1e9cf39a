/*
 * Models a tree of tags that converts to and from JSON recursively; each node holds an id, a name
 * and optional child tags.
 */
package com.ralvomex.thinktank.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagInfo {

	public int tagId;
	
	public String tagName;
	
	public List<TagInfo> tags;
	
	public static TagInfo createFromJson(JSONObject object) {
		TagInfo info = new TagInfo();
		info.tagId = object.optInt("tagid");
		info.tagName = object.optString("tagname");
		JSONArray array = object.optJSONArray("tags");
		// Without a tags array the child list stays null, and getJsonObject then leaves out the
		// tags key, so a round trip keeps this apart from an empty array.
		if (array == null) {
			return info;
		}
		info.tags = new ArrayList<TagInfo>();
		for (int i = 0; i < array.length(); i ++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				info.tags.add(TagInfo.createFromJson(obj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	@Override
	public String toString() {
		return "";
	}
	
	public JSONObject getJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tagid", tagId);
			obj.put("tagname", tagName);
			if (tags != null) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < tags.size(); i ++) {
					array.put(tags.get(i).getJsonObject());
				}
				obj.put("tags", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
}
