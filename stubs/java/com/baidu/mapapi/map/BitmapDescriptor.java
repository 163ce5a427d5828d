// Stand-in for the Baidu Map SDK's BitmapDescriptor (the real SDK is not available): a marker image resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
