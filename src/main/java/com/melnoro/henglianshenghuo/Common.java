/*
 * Builds one key=value line per Bundle entry, logs the text under the xmHengLian_Life tag and
 * returns it. An empty Bundle gives an empty string.
 */
package com.melnoro.henglianshenghuo;

import android.os.Bundle;
import android.util.Log;

/*
 * 公共方法：打印插件返回的Bundle
 */
public class Common {

	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append("=").append(bundle.get(key)).append("\n");
		}
		Log.i("xmHengLian_Life", sb.toString());
		return sb.toString();
	}
}
