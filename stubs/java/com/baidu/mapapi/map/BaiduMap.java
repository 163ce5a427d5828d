// Stand-in for the Baidu Map SDK's BaiduMap (the real SDK is not available): keeps the map status,
// the markers (getMarkers() is the stand-in's own), my-location data and the shown info window, which
// it adds to the MapView. A tap on the MapView near a marker calls the marker click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfigeration locationConfig;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		mapView.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		locationConfig = config;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		status = new MapStatus(update.target != null ? update.target : status.target,
				update.zoom >= 0 ? update.zoom : status.zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
		mapView.invalidate();
	}

	/**
	 * The real SDK animates to the new status; this stub applies it at once through setMapStatus,
	 * so all three listener calls run before it returns.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * The real SDK takes any OverlayOptions and returns an Overlay; this stub builds only markers,
	 * so options of another kind throw ClassCastException at the cast.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		Point p = getProjection().toScreenLocation(window.position);
		window.view.setX(p.x);
		window.view.setY(p.y);
		mapView.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	boolean onTap(float x, float y) {
		Projection projection = getProjection();
		for (Marker marker : markers) {
			Point p = projection.toScreenLocation(marker.getPosition());
			if (markerClickListener != null && Math.abs(p.x - x) <= 24 && Math.abs(p.y - y) <= 48) {
				return markerClickListener.onMarkerClick(marker);
			}
		}
		return false;
	}
}
