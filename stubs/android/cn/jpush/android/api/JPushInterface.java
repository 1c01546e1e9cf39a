// Plain stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): no server; it keeps the alias
// and the stopped flag the app sets. Messages reach the app as broadcasts (actions and extras below) sent by a run
// or a test to the app's own receiver.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;
	private static boolean sStopped;

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			// Calls back at once with code 0, unlike JPush, which reports the server's result
			// later and asynchronously.
			callback.gotResult(0, alias, null);
		}
	}

	/** Stand-in only: the alias last set. */
	public static String getAlias() {
		return sAlias;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
