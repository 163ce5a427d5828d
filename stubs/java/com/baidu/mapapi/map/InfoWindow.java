// Stand-in for the Baidu Map SDK's InfoWindow (the real SDK is not available): a view shown at a point.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;

	public interface OnInfoWindowClickListener {
	}

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
	}
}
