/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real library: written from
 * this app's callers only. The device (GPS) is not rebuilt: the location comes from the Java system
 * property "standin.location" = "latitude,longitude,address" (default
 * "27.9938,120.6994,温州市鹿城区"). start() delivers a fix to the registered listeners on the main
 * looper, then again every scan span (option setScanSpan, when at least 1000 ms) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String LOCATION_PROPERTY = "standin.location";
	private static final String DEFAULT_LOCATION = "27.9938,120.6994,温州市鹿城区";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		// the device is not rebuilt, so the client needs nothing from the context
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		main.post(deliver);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(deliver);
	}

	private BDLocation currentLocation() {
		String setting = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
		String[] parts = setting.split(",", 3);
		// A malformed standin.location throws here, on the main looper. The SDK reports a failed
		// fix through the location's type instead.
		double latitude = Double.parseDouble(parts[0].trim());
		double longitude = Double.parseDouble(parts[1].trim());
		String address = parts.length > 2 ? parts[2].trim() : "";
		return new BDLocation(latitude, longitude, option.isNeedAddress ? address : null);
	}
}
