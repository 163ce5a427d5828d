// Stand-in for the Baidu Map SDK's Projection (the real SDK is not available): a flat projection
// around the map centre, 256 * 2^zoom pixels for 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double scale() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) * scale()),
				(int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(status.target.latitude - (p.y - height / 2.0) / scale(),
				status.target.longitude + (p.x - width / 2.0) / scale());
	}
}
