/*
 * Describes a channel loaded from a database row or from server JSON, and is Serializable so it
 * can be passed whole between components. The type field holds one of the constants below. isMine
 * is stored as 1 or 0 rather than a boolean, so it can be written straight to an integer column.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelInfo implements Serializable {
	
	private static final long serialVersionUID = -6629729853179423525L;
	
	public long recordId;
	
	public String channelId;
	
	public String name;
	
	public int fixed;
	
	public int type;
	
	public int orderId;
	
	public int isMine;
	
	public String img;
	
	public String summary;
	
    /**
     * Values for the type field; they are plain ints, so an unknown value from the server is kept
     * as it is rather than rejected.
     */
    public static final int COMMON_CHANNEL = 1;
    
    public static final int VIDEO_CHANNEL = 2;
    
    public static final int SUB_CHANNEL = 3;
    
    public static final int SUB_TOPIC = 4;
    
    public static final int NEWEST_CHANNEL = 5;
    
    public static final int HOT_CHANNEL = 6;
	
	public static ChannelInfo createFromCursor(Cursor cursor) {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		channelInfo.channelId = cursor.getString(cursor.getColumnIndex("channelid"));
		channelInfo.name = cursor.getString(cursor.getColumnIndex("name"));
		channelInfo.channelId = cursor.getString(cursor.getColumnIndex("channelid"));
		channelInfo.img = cursor.getString(cursor.getColumnIndex("img"));
		channelInfo.summary = cursor.getString(cursor.getColumnIndex("summary"));
		channelInfo.fixed = cursor.getInt(cursor.getColumnIndex("fixed"));
		channelInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
		channelInfo.isMine = cursor.getInt(cursor.getColumnIndex("is_mine"));
		channelInfo.orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
		return channelInfo;
	}
	
	/**
	 * recordId and orderId stay 0 here because only the cursor path fills them; the caller decides
	 * membership, and true becomes 1 while false becomes 0.
	 */
	public static ChannelInfo createFromJson(JSONObject object, boolean isMine) {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.channelId = object.optString("itemid");
		channelInfo.name = object.optString("item");
		channelInfo.fixed = object.optInt("fixed");
		channelInfo.type = object.optInt("type");
		channelInfo.isMine = isMine ? 1 : 0;
		channelInfo.img = object.optString("img");
		channelInfo.summary = object.optString("summary");
		return channelInfo;
	}
	
}
