/*
 * Tracks a news item saved for offline viewing. It is restored from a database row, or built from
 * a list item plus a video URL, a state and a size. Building from a list item also reserves the
 * target video file on disk, creating its folder and an empty file, and records that path in
 * filePath. The row stores the image URLs as one semicolon-separated string.
 */
package com.ralvomex.thinktank.bean;

import android.database.Cursor;

import com.ralvomex.thinktank.config.TConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadNewsInfo implements Serializable {
	
	private static final long serialVersionUID = 5337908292996852930L;
	
	public long recordId;
	
	public String newsId;
	
	public String title;
	
	public List<String> imgUrls;
	
	public String tag;
	
	public int membertype;
	
	public String time;
	
	public int state;
	
	public String filePath;
	
	public long fileSize;
	
	public static final int LAYOUT_TEXT = 0;
	
	public static final int LAYOUT_ONE_PICTURE = 1;
	
	public static final int LAYOUT_THREE_PICTURE = 2;
	
	public static final int LAYOUT_VIDEO = 3;
	
	public int layout;
	
	public long duration;
	
	public String videoUrl;
	
	public static DownloadNewsInfo createFromCursor(Cursor cursor) {
		DownloadNewsInfo info = new DownloadNewsInfo();
		info.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		info.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
		info.title = cursor.getString(cursor.getColumnIndex("title"));
		// The imgs column is split on semicolons: a;b gives [a, b], a trailing semicolon adds no
		// empty entry, and an empty string gives one empty entry.
		String[] arr = cursor.getString(cursor.getColumnIndex("imgs")).split(";");
		info.imgUrls = new ArrayList<String>();
		for (String imgUrl : arr) {
			info.imgUrls.add(imgUrl);
		}
		info.tag = cursor.getString(cursor.getColumnIndex("tag"));
		info.membertype = cursor.getInt(cursor.getColumnIndex("membertype"));
		info.time = cursor.getString(cursor.getColumnIndex("time"));
		info.layout = cursor.getInt(cursor.getColumnIndex("layout"));
		info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
		info.videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
		info.state = cursor.getInt(cursor.getColumnIndex("state"));
		info.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
		info.fileSize = cursor.getLong(cursor.getColumnIndex("fize_size"));
		return info;
	}
	
	public static DownloadNewsInfo createFromNewsSimpleInfo(NewsSimpleInfo info, String videoUrl, int state, long fileSize) {
		DownloadNewsInfo downloadNewsInfo = new DownloadNewsInfo();
		downloadNewsInfo.newsId = info.newsId;
		downloadNewsInfo.title = info.title;
		// Only the list reference is copied, so later changes to either object's imgUrls show in
		// both.
		downloadNewsInfo.imgUrls = info.imgUrls;
		downloadNewsInfo.tag = info.tag;
		downloadNewsInfo.membertype = info.membertype;
		downloadNewsInfo.time = info.time;
		downloadNewsInfo.layout = info.layout;
		downloadNewsInfo.duration = info.duration;
		downloadNewsInfo.videoUrl = videoUrl;
		downloadNewsInfo.state = state;
		// The file name depends only on the news id, so the same item always maps to the same path
		// under the video folder, and an existing file is reused rather than created again.
		File file = new File(TConfig.FILE_VIDEO + "/caijie_video_" + info.newsId + ".mp4");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		downloadNewsInfo.filePath = file.getPath();
		downloadNewsInfo.fileSize = fileSize;
		return downloadNewsInfo;
	}

}
