// Plain stand-in for JPush (cn.jpush.android.api.TagAliasCallback): told the result of JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
