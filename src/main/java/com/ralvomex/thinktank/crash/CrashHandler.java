/*
 * Extends the crash handler base to write each crash report to a timestamped .log file in a crash
 * folder under the external cache directory, and to list those files later. init must run first,
 * since it sets the folder path that both saving and listing use.
 */
package com.ralvomex.thinktank.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.utils.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashHandler extends CrashHandlerBase {

	private String mLocalStorePath;

	private String mSaveFilePath;

	private static CrashHandler INSTANCE = null;

	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private long mTime;

	protected CrashHandler() {
	}

	/** 获取CrashHandler单例 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// Sets the folder read by saveCrashInfoToFile and traversalFile; calling either of them
		// before init leaves it null.
		mLocalStorePath = TApplication.getInst().getExternalCacheDir().getPath() + "/crash";
	}

	/** 将崩溃信息保存到文件 */
	@Override
	protected void saveCrashInfoToFile() {
		super.saveCrashInfoToFile();
		try {
			mTime = System.currentTimeMillis();
			Date date = new Date(mTime);
			String time = formatter.format(date);

			// The millisecond suffix keeps two crashes in the same second from sharing a file
			// name.
			String fileName = "crash_" + time + "_" + mTime + ".log";
			// When external storage is not mounted, nothing is written and mSaveFilePath keeps its
			// previous value.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mSaveFilePath = mLocalStorePath + "/" + fileName;
				File file = new File(mSaveFilePath);
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				TLog.i(this.getClass().getName(), mSaveFilePath);
				FileOutputStream fos = new FileOutputStream(mSaveFilePath);
				fos.write(mCrashStackMessage.getBytes());
				fos.close();
			}
		} catch (Exception e) {
			TLog.e(TAG, "an error occured while writing file...", e);
		}
	}

	/**
	 * 获取崩溃日志目录下的所有.log文件
	 * 
	 * @return List<File>，目录不存在或出错时为null
	 */
	public List<File> traversalFile() {
		File dir = new File(mLocalStorePath);
		if (!dir.isDirectory()) {
			return null;
		}
		List<File> logs = null;
		try {
			logs = new ArrayList<File>();
			// If listFiles yields null, the exception is caught below and null is returned, just
			// as for a missing folder.
			for (File file : dir.listFiles()) {
				if (file.getName().endsWith(".log")) {
					logs.add(file);
				}
			}
		} catch (Exception e) {
			logs = null;
			e.printStackTrace();
		}
		return logs;
	}
}
