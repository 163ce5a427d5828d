// Stand-in for the Baidu Map SDK's MyLocationConfigeration (the real SDK is not available).
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
