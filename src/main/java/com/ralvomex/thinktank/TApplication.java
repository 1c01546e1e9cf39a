/*
 * Keeps process-wide state for the app: onCreate stores the single instance and runs the start-up
 * set-up. The static getters read the signed-in user from default preferences through Utils, and
 * return their defaults when the keys are absent. The class also builds the face-name to drawable
 * map on first use, and binds the offline-download service once, handing its binder to callers
 * through a listener. Static helpers that need a Context go through gInst, so they only work after
 * onCreate has run.
 */
package com.ralvomex.thinktank;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.ralvomex.thinktank.aidl.CacheDetailServiceBinder;
import com.ralvomex.thinktank.bean.TagInfo;
import com.ralvomex.thinktank.config.PreferenceKey;
import com.ralvomex.thinktank.crash.CrashHandler;
import com.ralvomex.thinktank.services.CacheDetailService;
import com.ralvomex.thinktank.utils.AccountManageHelper;
import com.ralvomex.thinktank.utils.CacheManager;
import com.ralvomex.thinktank.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

public class TApplication extends Application {

	/**
	 * Set once in onCreate; getImei, the Utils preference helpers and NetUtils.isWifi all reach
	 * the Context through it.
	 */
	private static TApplication gInst;

	/** 搜索页的标签树, 取到一次后全局共用 */
	public static List<TagInfo> mTagList;

	/** 表情每页个数 (7列3行, 第NUM格为删除键) */
	public static final int FACES_PER_PAGE = 20;

	/** 表情名, 依次对应 R.drawable.face_1 ... face_120 (6页 x FACES_PER_PAGE) */
	private static final String FACES = "微笑,撇嘴,色,发呆,得意,流泪,害羞,闭嘴,睡,大哭,尴尬,发怒,调皮,呲牙,惊讶,难过,酷,冷汗,抓狂,吐,"
			+ "偷笑,可爱,白眼,傲慢,饥饿,困,惊恐,流汗,憨笑,大兵,奋斗,咒骂,疑问,嘘,晕,折磨,衰,骷髅,敲打,再见,"
			+ "擦汗,抠鼻,鼓掌,糗大了,坏笑,左哼哼,右哼哼,哈欠,鄙视,委屈,快哭了,阴险,亲亲,吓,可怜,菜刀,西瓜,啤酒,篮球,乒乓,"
			+ "咖啡,饭,猪头,玫瑰,凋谢,示爱,爱心,心碎,蛋糕,闪电,炸弹,刀,足球,瓢虫,便便,月亮,太阳,礼物,拥抱,强,"
			+ "弱,握手,胜利,抱拳,勾引,拳头,差劲,爱你,NO,OK,爱情,飞吻,跳跳,发抖,怄火,转圈,磕头,回头,跳绳,挥手,"
			+ "激动,街舞,献吻,左太极,右太极,奸笑,捂脸,机智,皱眉,耶,吃瓜,加油,汗,天啊,社会,旺柴,好的,打脸,哇,红包";

	/**
	 * Null until the first getFaceMap call; LinkedHashMap keeps the FACES order, so iterating the
	 * map yields the faces page by page.
	 */
	private Map<String, Integer> mFaceMap;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, which is how
	 * bindCacheDetailService decides whether it must bind.
	 */
	private CacheDetailServiceBinder mCacheDetailServiceBinder;

	public interface OnCacheServiceBinderListener {
		void onBinder();
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and the set-up calls, so anything they reach through
		// getInst already sees this instance.
		gInst = this;
		super.onCreate();
		CacheManager.createCacheManager(this);
		CrashHandler.getInstance().init(this);
		JPushInterface.init(this);
		AccountManageHelper.getInstance().registerAccounts(this);
	}

	public static TApplication getInst() {
		return gInst;
	}

	/** 未登录时为"" */
	public static String getLoginUserId() {
		return Utils.getStringPreference(PreferenceKey.LOGIN_USERID, "");
	}

	public static String getToken() {
		return Utils.getStringPreference(PreferenceKey.LOGIN_TOKEN, "");
	}

	public static String getLoginNickName() {
		return Utils.getStringPreference(PreferenceKey.LOGIN_NICKNAME, "");
	}

	/** 登录手机号 */
	public static String getLoginUserName() {
		return Utils.getStringPreference(PreferenceKey.LOGIN_USERNAME, "");
	}

	public static String getLoginUserCover() {
		return Utils.getStringPreference(PreferenceKey.LOGIN_USER_COVER, "");
	}

	/** 会员且未到期 (endtime为毫秒) */
	public static boolean isMember() {
		// Both conditions must hold; with nothing stored, both defaults give false, as they do
		// after Utils.clearLoginData.
		return Utils.getIntPreference(PreferenceKey.LOGIN_MEMBER, 0) != 0
				&& Utils.getLongPreference(PreferenceKey.LOGIN_ENDTIME, 0L) > System.currentTimeMillis();
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** 设备序列号 */
	public static String getImei() {
		// Returns Settings.Secure.ANDROID_ID read through gInst, so calling it before onCreate
		// throws a NullPointerException.
		return Settings.Secure.getString(gInst.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 表情符 "[微笑]" -> 图片资源id, 顺序固定 */
	public Map<String, Integer> getFaceMap() {
		if (mFaceMap == null) {
			mFaceMap = new LinkedHashMap<String, Integer>();
			String[] faces = FACES.split(",");
			for (int i = 0; i < faces.length; i++) {
				// Name i (zero-based) gets drawable face_(i+1); getIdentifier gives 0 when no such
				// drawable exists, and that 0 is stored as it is.
				mFaceMap.put("[" + faces[i] + "]", getResources().getIdentifier("face_" + (i + 1), "drawable", getPackageName()));
			}
		}
		return mFaceMap;
	}

	public void bindCacheDetailService(final OnCacheServiceBinderListener listener) {
		// Already bound: the listener runs at once and no second binding is made.
		if (mCacheDetailServiceBinder != null) {
			listener.onBinder();
			return;
		}
		bindService(new Intent(this, CacheDetailService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The service runs in this process, so asInterface hands back the service's own
				// Stub object.
				mCacheDetailServiceBinder = CacheDetailServiceBinder.Stub.asInterface(binder);
				listener.onBinder();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the field makes the next bindCacheDetailService call bind again.
				mCacheDetailServiceBinder = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public CacheDetailServiceBinder getCacheDetailServiceBinder(boolean bind) {
		return mCacheDetailServiceBinder;
	}
}
