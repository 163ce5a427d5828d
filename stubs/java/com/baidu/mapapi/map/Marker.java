// Stand-in for the Baidu Map SDK's Marker (the real SDK is not available): a point added to the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	final BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}
}
