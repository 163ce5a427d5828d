// Stand-in for the Baidu Location SDK's BDLocationListener (the real SDK is not available).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
