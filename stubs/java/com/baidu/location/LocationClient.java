// Stand-in for the Baidu Location SDK's LocationClient (the real SDK is not available): there is no
// GPS, so once started it reports a fixed location (Xiamen, bd09ll) to its listeners, on start() and
// on each requestLocation() until stop().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {
	public static final double LATITUDE = 24.485848;
	public static final double LONGITUDE = 118.096611;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		// Listeners run synchronously inside start(); the Baidu SDK reports asynchronously.
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(LATITUDE, LONGITUDE, 30f));
			}
		}
	}
}
