/*
 * Acts as the process-wide uncaught exception handler: init keeps the previous default handler,
 * installs this one and records package and device details. On a crash, handleException shows a
 * toast, builds a text report in mCrashStackMessage and calls the saveCrashInfoToFile hook, which
 * subclasses override to persist the report. The process is then killed after three seconds.
 */
package com.ralvomex.thinktank.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.utils.TLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 整个APP的异常捕获类，所有异常信息都是先到这里再处理
 * 
 */

public abstract class CrashHandlerBase implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandlerBase";

	// 应用程序环境信息
	protected Context mContext;
	public String mVersionCode;
	public String mVersionName;
	public String mPackageName;
	public String mPhoneVersion;
	public String mOsVersion;
	protected String mCrashStackMessage;
	protected Thread.UncaughtExceptionHandler mDefaultHandler;

	protected CrashHandlerBase() {
	}

	protected void init(Context context) {
		// Stores the application context, which outlives any single activity, for the toast and
		// package lookups.
		mContext = context.getApplicationContext();
		// The previous handler is saved before being replaced so that uncaughtException can fall
		// back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置异常handler为CrashHandler本身
		Thread.setDefaultUncaughtExceptionHandler(this);
		initDeviceInfo();
	}

	/**
	 * 异常处理流程： 1、先自行处理异常，弹出Toast并保存日志，3秒后关闭应用程序
	 * 2、未处理时交给系统默认的异常处理器处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only a null throwable makes handleException return false, and then the previous handler
		// takes over if there is one. Otherwise, or when no previous handler exists, the process
		// ends.
		if (!handleException(thread, ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the toast thread time to show its message before the process is
				// killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				TLog.e(TAG, "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	protected boolean handleException(Thread thread, Throwable ex) {

		if (ex == null) {
			return false;
		}

		// A Toast needs a Looper on the calling thread, so a fresh thread prepares one and loops
		// to show the message.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, R.string.message_app_crash, Toast.LENGTH_LONG).show();
				Looper.loop();
			}

		}.start();

		// generate error log
		generateCrashInfo(thread, ex);
		saveCrashInfoToFile();

		return true;
	}

	protected void initDeviceInfo() {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is written as the text "null" in the report.
				mVersionName = pi.versionName == null ? "null" : pi.versionName;
				mVersionCode = pi.versionCode + "";
				mPackageName = pi.packageName;

				mPhoneVersion = Build.MODEL;
				mOsVersion = Build.VERSION.RELEASE;
			}

		} catch (Exception e) {
			TLog.e(TAG, "an error occured when collect package info", e);
		}
	}

	protected void generateCrashInfo(Thread thread, Throwable ex) {

		try {
			Writer mWriter = new StringWriter();
			PrintWriter mPrintWriter = new PrintWriter(mWriter);

			mPrintWriter.append("ApplicationInfo : \n");
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String time = formatter.format(curDate);
			mPrintWriter.append("CrashTime=").append(time).append("\n");
			mPrintWriter.append("PackageName=").append(mPackageName).append("\n");
			mPrintWriter.append("VersionName=").append(mVersionName).append("\n");
			mPrintWriter.append("VersionCode=").append(mVersionCode).append("\n");
			mPrintWriter.append("PhoneVersion=").append(mPhoneVersion).append("\n");
			mPrintWriter.append("OsVersion=").append(mOsVersion).append("\n");

			mPrintWriter.append("====================================\n").append("Crash at thread : ");
			mPrintWriter.append(thread != null ? thread.toString() : "unknown thread.").append("\n");
			ex.printStackTrace(mPrintWriter);
			// Each cause is printed after the main trace by walking getCause until it returns
			// null.
			Throwable t = ex.getCause();
			while (t != null) {
				t.printStackTrace(mPrintWriter);
				t = t.getCause();
			}
			mPrintWriter.append("====================================\n").append("BuildInfo:\n");
			// The static fields of Build are dumped by reflection.
			Field[] fields = Build.class.getDeclaredFields();
			// Instance fields are skipped because field.get(null) works only for static ones.
			for (Field field : fields) {
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				mPrintWriter.append(field.getName() + " : " + field.get(null) + "\n");
			}

			mPrintWriter.close();
			// This assignment comes last, so an exception while building leaves mCrashStackMessage
			// unchanged, which is null on the first crash.
			mCrashStackMessage = mWriter.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Empty hook called by handleException after generateCrashInfo; CrashHandler overrides it to
	 * write the file.
	 */
	protected void saveCrashInfoToFile() {

	}
}
