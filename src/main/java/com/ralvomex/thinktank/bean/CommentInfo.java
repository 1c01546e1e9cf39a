/*
 * Models one comment. It is either parsed from server JSON or built locally from the logged-in
 * user's name, cover and id plus a given comment id and text.
 */
package com.ralvomex.thinktank.bean;

import com.ralvomex.thinktank.TApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentInfo implements Serializable {
	
	private static final long serialVersionUID = 5682012915427719765L;
	
	public String commentId;
	
	public String name;
	
	public String header;
	
	public String content;
	
	public String time;
	
	public int replyNum;
	
	public int praiseNum;
	
	public int ispraise;
	
	public String userId;
	
	public static CommentInfo createFromJson(JSONObject object) {
		CommentInfo info = new CommentInfo();
		info.commentId = object.optString("commentid");
		info.name = object.optString("name");
		info.header = object.optString("header");
		info.content = object.optString("content");
		info.time = object.optString("time");
		// The server key is spelled replayNum; a missing count reads as 0.
		info.replyNum = object.optInt("replayNum");
		info.praiseNum = object.optInt("praiseNum");
		info.ispraise = object.optInt("ispraise");
		info.userId = object.optString("userid");
		return info;
	}
	
	public static CommentInfo createSelfComment(String commentId, String content) {
		CommentInfo info = new CommentInfo();
		info.commentId = commentId;
		info.name = TApplication.getLoginNickName();
		info.header = TApplication.getLoginUserCover();
		info.content = content;
		// Time is the current epoch milliseconds as a decimal string, and the reply, praise and
		// praised-flag counters all start at zero.
		info.time = System.currentTimeMillis() + "";
		info.replyNum = 0;
		info.praiseNum = 0;
		info.ispraise = 0;
		info.userId = TApplication.getLoginUserId();
		return info;
	}

}
