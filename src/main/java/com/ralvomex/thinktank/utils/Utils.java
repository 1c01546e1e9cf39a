/*
 * Collects static helpers used across the app. The preference getters and setters all act on the
 * default SharedPreferences of TApplication.getInst, so the application must already be created,
 * and every setter commits synchronously. The rest covers news time text and replacing face codes
 * with images via TApplication.getFaceMap. It also handles bitmap loading and sizing, cache
 * clearing and app metadata. Finally, it starts camera, album and crop activities whose results
 * come back under the TConfig request codes.
 */
package com.ralvomex.thinktank.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.config.PreferenceKey;
import com.ralvomex.thinktank.config.TConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用工具: 配置存取, 时间格式, 表情, 图片与拍照裁剪
 */
public class Utils {

	private static SharedPreferences getPreferences() {
		// Looked up on every call; TApplication.getInst must already be set.
		return PreferenceManager.getDefaultSharedPreferences(TApplication.getInst());
	}

	public static String getStringPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setStringPreferences(String key, String value) {
		// commit blocks until the value is written, which holds for all the setters below.
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getIntPreference(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void setIntPreferences(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static long getLongPreference(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void setLongPreferences(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static float getFloatPreference(String key, float defValue) {
		return getPreferences().getFloat(key, defValue);
	}

	public static void setFloatPreferences(String key, float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}

	public static boolean getBooleanPreference(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static Set<String> getStringSetPreference(String key, Set<String> defValue) {
		return getPreferences().getStringSet(key, defValue);
	}

	public static void setStringSetPreferences(String key, Set<String> value) {
		getPreferences().edit().putStringSet(key, value).commit();
	}

	/** 退出登录: 清除登录信息 */
	public static void clearLoginData() {
		// All seven login keys go in one commit; afterwards the TApplication login getters return
		// their defaults and isMember is false.
		getPreferences().edit().remove(PreferenceKey.LOGIN_USERID).remove(PreferenceKey.LOGIN_TOKEN)
				.remove(PreferenceKey.LOGIN_NICKNAME).remove(PreferenceKey.LOGIN_USERNAME)
				.remove(PreferenceKey.LOGIN_USER_COVER).remove(PreferenceKey.LOGIN_MEMBER)
				.remove(PreferenceKey.LOGIN_ENDTIME).commit();
	}

	/** 列表时间: 刚刚, N分钟前, N小时前, 之后为 MM-dd HH:mm. time为毫秒字符串, 不是数字时原样返回 */
	public static String getNewsDate(String time) {
		long ms;
		try {
			ms = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return time;
		}
		// Integer division floors to whole minutes; a time in the future gives a negative count
		// and shows 刚刚.
		long minutes = (System.currentTimeMillis() - ms) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		// 90 minutes gives "1小时前"; from 1440 minutes, a full day, on, the date format is used
		// instead.
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		// The year is left out, so older items show only month, day and time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
	}

	/** 详情页时间 yyyy-MM-dd HH:mm */
	public static String getNewsDetailDate(String time) {
		try {
			// Same rule as getNewsDate: a string that is not a number comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** 会员到期日 yyyy-MM-dd */
	public static String getMemberDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** 把文字中的表情符 "[微笑]" 换成高为fontHeight的表情图片 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text, boolean withFace, float fontHeight) {
		SpannableString spannable = new SpannableString(text);
		// Without faces the text comes back as a SpannableString with no spans.
		if (!withFace)
			return spannable;
		Map<String, Integer> faceMap = TApplication.getInst().getFaceMap();
		// Matches one bracket pair with no brackets inside: in "[[微笑]" the match starts at the
		// second "[". Names missing from the map stay as text.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(text);
		while (matcher.find()) {
			Integer resId = faceMap.get(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// Square bounds with fontHeight truncated, so 20.7 gives a 20x20 image.
				drawable.setBounds(0, 0, (int) fontHeight, (int) fontHeight);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static void hideInputMethod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 用 assets/news_detail.txt 模板生成新闻详情页并显示 */
	public static void showNewsDetail(Activity activity, WebView webView, NewsDetailInfo info) {
		String html = new HtmlGenerateHelper(activity).generateHtml(info);
		// With a null base URL, relative links and images in the generated HTML resolve against no
		// page.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** 按2的幂缩小, 使宽高都不超过max */
	public static Bitmap loadImageWithMaxSize(String path, int max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 4000x3000 with max 1000 gives sample 4 (4000 and 2000 are above max, 1000 is
		// not), so the bitmap is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > max)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 1.5 is 4.5,
		// giving 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 删除目录下的所有文件, 返回释放的字节数 */
	public static int clearWebCacheFolder(File dir) {
		int size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are emptied first so their own delete can succeed; only the contents
				// of dir are removed, and dir itself stays.
				if (file.isDirectory())
					size += clearWebCacheFolder(file);
				else
					size += file.length();
				// A size is counted before its delete is attempted.
				file.delete();
			}
		}
		return size;
	}

	public static int getCurrentVersionCode() {
		Context context = TApplication.getInst();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package cannot be found.
			return 0;
		}
	}

	/** 渠道: manifest中的 UMENG_CHANNEL, 没有时为 "official" */
	public static String getChannel() {
		Context context = TApplication.getInst();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has none, and a non-string value such as a plain
			// number reads as null; both cases fall back to "official".
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null)
				return info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "official";
	}

	public static File randomFile(File dir, String suffix) {
		// Random UUID name; only the File object is made, and nothing is created on disk.
		return new File(dir, UUID.randomUUID().toString() + suffix);
	}

	/** 拍照存入file */
	public static void getImageFromCamera(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full-size picture to file, and the caller gets
		// REQUEST_CODE_CAPTURE_CAMERA back in onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, TConfig.REQUEST_CODE_CAPTURE_CAMERA);
	}

	/** 从相册选图并裁剪, 存入out */
	public static void getCropImageFromAlbum(Activity activity, File out) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(cropExtras(intent, out), TConfig.REQUEST_CODE_CROP_IMAGE_ALBUM);
	}

	/** 裁剪拍好的照片in, 存入out */
	public static void getCropImageFromCamera(Activity activity, File in, File out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(in), "image/*");
		activity.startActivityForResult(cropExtras(intent, out), TConfig.REQUEST_CODE_CROP_IMAGE_CAMERA);
	}

	private static Intent cropExtras(Intent intent, File out) {
		// Asks for a square 300x300 crop written as PNG to out; return-data false keeps the bitmap
		// out of the result Intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		return intent;
	}

	public static byte[] fileToByte(File file) {
		try {
			// The array is sized from file.length() and filled by readFully, which throws if fewer
			// bytes arrive; any IOException gives null.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}

	public static boolean ExistSDCard() {
		// True only for MEDIA_MOUNTED; a read-only mount gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
