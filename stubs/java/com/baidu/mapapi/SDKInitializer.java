// Stand-in for the Baidu Map SDK's SDKInitializer (the real SDK is not available); nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
