// Stand-in for the JPush SDK's TagAliasCallback (the real SDK is not available).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
