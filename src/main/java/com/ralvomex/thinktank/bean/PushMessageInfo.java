/*
 * Carries one push notification. It is parsed from the push JSON payload, stored in and reloaded
 * from a database row, and passed between Android components as a Parcelable. type tells plain
 * messages (TYPE_MSG) from news pushes (TYPE_NEWS). The parcel holds six fields, which
 * writeToParcel and CREATOR must write and read in the same order.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONObject;

public class PushMessageInfo implements Parcelable {
	
	public long _id;
	
	public int type;
	
	public static final int TYPE_MSG = 1;
	
	public static final int TYPE_NEWS = 2;
	
	public String newsid;
	
	public int layout;
	
	public static final int LAYOUT_VIDEO = 3;
	
	public String commentid;
	
	public String msg;
	
	public long time;
	
	public String userid;
	
	public static PushMessageInfo createFromCursor(Cursor cursor) {
		PushMessageInfo info = new PushMessageInfo();
		info._id = cursor.getLong(cursor.getColumnIndex("_id"));
		info.newsid = cursor.getString(cursor.getColumnIndex("newsid"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		info.time = cursor.getLong(cursor.getColumnIndex("time"));
		info.type = cursor.getInt(cursor.getColumnIndex("type"));
		info.msg = cursor.getString(cursor.getColumnIndex("msg"));
		info.userid = cursor.getString(cursor.getColumnIndex("userid"));
		return info;
	}
	
	public static PushMessageInfo createFromJson(JSONObject object) {
		PushMessageInfo info = new PushMessageInfo();
		info.type = object.optInt("push_type");
		info.newsid = object.optString("newsid");
		info.commentid = object.optString("comment_id");
		info.layout = object.optInt("layout");
		info.msg = object.optString("alert");
		// content arrives Base64-encoded. A missing key gives an empty string, which decodes to
		// empty text, while text that is not valid Base64 makes Base64.decode throw
		// IllegalArgumentException.
		String content = object.optString("content");
		content = new String(Base64.decode(content, Base64.DEFAULT));
		// The decoded text is appended on a new line only when both alert and content are
		// non-empty: alert Hi with content there gives Hi, then there on the next line.
		if (info.msg != null && !info.msg.isEmpty() && content != null && !content.isEmpty()) {
			info.msg = info.msg + "\n" + content;
		}
		info.time = object.optLong("time");
		info.userid = object.optString("userid");
		return info;
	}
	
	public PushMessageInfo() {
		
	}
	
	public PushMessageInfo(int type, String newsid, int layout, String msg,
			long time,String userid) {
		this.type = type;
		this.newsid = newsid;
		this.layout = layout;
		this.msg = msg;
		this.time = time;
		this.userid=userid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// _id and commentid are not written, so an object read back from a parcel has them at 0
		// and null.
		dest.writeInt(type);
		dest.writeString(newsid);
		dest.writeInt(layout);
		dest.writeString(msg);
		dest.writeLong(time);
		dest.writeString(userid);
	}
	
	public static final Creator<PushMessageInfo> CREATOR = new Creator<PushMessageInfo>() {

		@Override
		public PushMessageInfo[] newArray(int size) {
			return new PushMessageInfo[size];
		}

		@Override
		public PushMessageInfo createFromParcel(Parcel source) {
			int type = source.readInt();
			String newsid = source.readString();
			int layout = source.readInt();
			String msg = source.readString();
			long time = source.readLong();
			String userid = source.readString();
			return new PushMessageInfo(type, newsid, layout, msg, time,userid);
		}
	};
	
	@Override
	public String toString() {
		return "PushMessageInfo [type=" + type + ", newsid=" + newsid
				+ ",layout=" + layout + ", msg=" + msg + ", time=" + time
				+ ", userid=" + userid + "]";
	}

}
