/*
 * Shared static state: one LocationManager and a single listener registered with every enabled
 * provider, which writes each new fix into currentLocation for getCurrentLocation to return. init
 * may be called again; it unregisters the previous listener first, so registrations do not pile
 * up. removeAllLocationListeners ends the updates, but currentLocation keeps its last value.
 */
package com.zaldaren.adhandler.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the newest location that the location providers report, for the ad requests that send
 * it. Nothing is asked for without a location permission.
 */
public class LocationUtil {

	private static LocationManager locationManager;
	private static Location currentLocation;

	/**
	 * A single instance lets removeUpdates(listener) drop every provider's registration at once;
	 * it takes any reported fix without comparing time or accuracy.
	 */
	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			currentLocation = location;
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

	/**
	 * Starts listening on every enabled provider; the last known location is used until one
	 * reports.
	 */
	public static void init(Activity activity) {
		// Fine or coarse permission is enough; with neither, or with no activity, nothing changes,
		// not even an earlier registration.
		if (activity == null
				|| (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		removeAllLocationListeners();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				// The newest last-known fix across providers wins by getTime; for fixes with times
				// 1000 and 2000, the one at 2000 is kept whatever the provider order.
				if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
					currentLocation = last;
				}
				// Updates come at most every 60000 ms or 100 m, and are delivered on the main
				// looper, so the listener runs there whatever thread calls init.
				locationManager.requestLocationUpdates(provider, 60000, 100, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// A refusal at call time stops the loop at the failing provider; the providers
			// registered before it stay registered.
			Log.e("main", "No permission to read the location", e);
		}
	}

	/** The newest known location, or null. */
	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void removeAllLocationListeners() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
			// Nulling the manager makes a second call do nothing.
			locationManager = null;
		}
	}
}
