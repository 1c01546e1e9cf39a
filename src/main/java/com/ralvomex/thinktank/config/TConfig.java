/*
 * Gathers app-wide constants: cache folders built under the app's external cache directory,
 * request codes for camera, album and crop results, text scale steps, and database housekeeping
 * counts.
 */
package com.ralvomex.thinktank.config;

import com.ralvomex.thinktank.TApplication;

import java.io.File;

public class TConfig {

	/** APP存储根目录 */
	public static final String ROOT_DIR = TApplication.getInst().getExternalCacheDir().getPath() + "/";

	/** 图片缓存目录 */
	public static final String PICTURE_DIR = ROOT_DIR + "/Picture/";

	/** 视频缓存目录 */
	public static final String VIDEO_DIR = ROOT_DIR + "/Video/";

	public static final File FILE_ROOT = new File(ROOT_DIR);

	public static final File FILE_PICTURE = new File(PICTURE_DIR);

	public static final File FILE_VIDEO = new File(VIDEO_DIR);

	/** 拍照Request Code */
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 0;

	/** 相册Request Code */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;

	/** 相机裁剪Request Code */
	public static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 2;

	/** 相册裁剪Request Code */
	public static final int REQUEST_CODE_CROP_IMAGE_ALBUM = 3;

	/**
	 * Scale factors run from smallest to largest, with 1.0f as normal size.
	 */
	public static final float TEXT_SIZE_1 = 0.7f;
	public static final float TEXT_SIZE_2 = 1.0f;
	public static final float TEXT_SIZE_3 = 1.2f;
	public static final float TEXT_SIZE_4 = 1.5f;
	public static final float TEXT_SIZE_5 = 2f;

	// 下拉刷新的条数-15条
	public static final int REFRESH_COUNT = 15;

	//当广告或者频道更新表时 间有这么多指才会触发数据库清理
	public static final int CLEAR_DB_UPDATE_COUNT = 60;
}
