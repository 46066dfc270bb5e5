/*
 * Requests location updates from the best enabled low-power, fine-accuracy provider and forwards
 * each fix to a caller's Handler as message what 1 with the Location as obj, or what -1 when no
 * provider is enabled. getMeLocation must run before updates arrive, since the shared listener
 * posts to the handler it stores; cancleCallBack removes that listener.
 */
package com.cybetix.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class MyLocationManager {

	private LocationManager manager;
	private Handler mHandler;

	public MyLocationManager(Context context) {
		manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void getMeLocation(final Handler handler) {
		mHandler = handler;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = manager.getBestProvider(criteria, true);
		System.out.println("=================provider:" + provider);
		if (provider == null) {
			// no enabled provider available
			mHandler.sendMessage(handler.obtainMessage(-1));
			return;
		}
		// Updates are asked for at about 1000 ms intervals and only after a move of at least 10
		// metres.
		manager.requestLocationUpdates(provider, 1000, 10, listener);
	}

	public void cancleCallBack() {
		if (manager != null)
			manager.removeUpdates(listener);
	}

	private LocationListener listener = new LocationListener() {

		public void onLocationChanged(Location location) {
			mHandler.sendMessage(mHandler.obtainMessage(1, location));
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
