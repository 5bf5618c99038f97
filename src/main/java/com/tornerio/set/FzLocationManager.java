/*
 * Passes GPS location updates to a single LocationCallBack. init builds the manager, whose
 * constructor registers its listener at once, and stores it in the static field that getInstance
 * returns, null before the first init. destoryLocationManager removes the listener, and a later
 * init replaces the stored instance.
 */
package com.tornerio.set;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Feeds the phone's GPS fixes to one LocationCallBack until destoryLocationManager.
 */
public class FzLocationManager {

	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	private static FzLocationManager instance;
	private final LocationManager locationManager;
	private final LocationCallBack callBack;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix goes straight to the callback, with no filtering.
			callBack.onCurrentLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private FzLocationManager(Context context, LocationCallBack callBack) {
		this.callBack = callBack;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Asks for updates at most about every 5000 ms with no minimum distance; the listener runs
		// on the calling thread's looper, so init needs a thread that has one, such as the main
		// thread.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
	}

	public static void init(Context context, LocationCallBack callBack) {
		instance = new FzLocationManager(context, callBack);
	}

	public static FzLocationManager getInstance() {
		return instance;
	}

	/**
	 * Stops the updates; instance still refers to this manager afterwards.
	 */
	public void destoryLocationManager() {
		locationManager.removeUpdates(locationListener);
	}
}
