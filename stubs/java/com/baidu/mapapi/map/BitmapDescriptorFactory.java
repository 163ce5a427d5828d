// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (the real SDK is not available).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
