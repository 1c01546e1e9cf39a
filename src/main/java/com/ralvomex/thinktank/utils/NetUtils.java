/*
 * Answers connectivity questions from ConnectivityManager's active network: whether one is
 * connected, and whether it is Wi-Fi.
 */
package com.ralvomex.thinktank.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvomex.thinktank.TApplication;

/**
 * 网络状态
 */
public class NetUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which both checks treat as not connected.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		// Uses the application instance instead of a passed Context, so TApplication.onCreate must
		// have run.
		NetworkInfo info = getActiveNetwork(TApplication.getInst());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
