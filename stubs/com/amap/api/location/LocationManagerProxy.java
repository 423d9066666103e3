// Stand-in for the AMap SDK's location client (a device): hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener device = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, device);
		// Ignores the provider argument and always listens to both GPS and network, where the
		// SDK's proxy uses the provider it is given.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, device);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, device);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener device = listeners.remove(listener);
		if (device != null) {
			manager.removeUpdates(device);
		}
	}

	public void destory() {
		for (LocationListener device : listeners.values()) {
			manager.removeUpdates(device);
		}
		listeners.clear();
	}
}
