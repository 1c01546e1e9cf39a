/*
 * Holds a user profile parsed from server JSON, with missing keys read as empty strings or 0. The
 * private constructor leaves createFromJson as the only way to build one.
 */
package com.ralvomex.thinktank.bean;

import org.json.JSONObject;

public class UserInfo {
	
	public String phone;
	
	public String nickname;
	
	public String image;
	
	public int member;
	
	public long endtime;
	
	public int level;
	
	
	private UserInfo() {
		
	}
	
	public static UserInfo createFromJson(JSONObject obj) {
		UserInfo userInfo = new UserInfo();
		userInfo.phone = obj.optString("phone");
		userInfo.nickname = obj.optString("nickname");
		userInfo.image = obj.optString("image");
		userInfo.member = obj.optInt("member");
		userInfo.endtime = obj.optLong("endtime");
		userInfo.level=obj.optInt("level");
		return userInfo;
	}

}
