// Stand-in for the JPush SDK's JPushInterface (the real SDK is not available); there is no push
// server, so setAlias succeeds at once: it calls back gotResult(0, alias, empty tag set).
package cn.jpush.android.api;

import java.util.LinkedHashSet;

import android.content.Context;

public class JPushInterface {

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, new LinkedHashSet<String>());
		}
	}
}
