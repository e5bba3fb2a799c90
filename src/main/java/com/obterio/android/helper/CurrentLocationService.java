/*
 * Runs as a started service that, when created, subscribes one listener to GPS and network
 * location updates. It passes the latitude and longitude of each fix, with the stored user ID, to
 * AllMethods.setCurrentLocationForFlashMessage. The locman and locListener fields are set in
 * onCreate and used again in onDestroy to unregister, so teardown depends on creation having run.
 * Binding is not supported.
 */
package com.obterio.android.helper;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.obterio.android.R;

/**
 * Service that will constantly stay alive on back thread and will provide
 * location updates of current location thru gps/network provider
 */
public class CurrentLocationService extends Service {
	static final private String TAG = CurrentLocationService.class
			.getSimpleName();

	private static final int THIRTY_SECONDS = 30000;
	/**
	 * Minimum time between updates for every request made here: 1000 * 60 = 60000 ms.
	 */
	private static final int ONE_MINUTE = 1000 * 60;
	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;
	private static final int HUNDRED_METERS = 100;
	/**
	 * Minimum distance in metres between updates; together with ONE_MINUTE it limits how often
	 * onLocationChanged fires.
	 */
	private static final int TWOHUNDREDFIFTY_METERS = 250;

	LocationManager locman;
	MyLocListener locListener;

	/**
	 * Only logs; all registration happens once in onCreate.
	 */
	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "LOCATION SERVICE onSTART");

	}

	@Override
	public void onCreate() {
		Log.d(TAG, "LOCATION SERVICE onCREATE");

		locListener = new MyLocListener();
		// Updates are registered for every provider present on the device. A provider that is
		// off at creation starts delivering fixes once it is enabled.
		locman = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locman.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			requestUpdatesFromProvider(LocationManager.GPS_PROVIDER,
					R.string.not_support_gps);
		} else if (locman.getProvider(LocationManager.GPS_PROVIDER) != null) {
			locman.requestLocationUpdates(LocationManager.GPS_PROVIDER, ONE_MINUTE, TWOHUNDREDFIFTY_METERS, locListener);
		}
		if (locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER,
					R.string.not_support_network);
		} else if (locman.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			locman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_MINUTE, TWOHUNDREDFIFTY_METERS, locListener);
		}
	}

	/**
	 * Registers the shared listener with the same interval and distance as the other requests,
	 * then returns the provider's last cached fix, which can be null if it has none. The toast
	 * with errorResId appears only if the provider reports itself disabled after registration.
	 */
	private Location requestUpdatesFromProvider(final String provider,
			final int errorResId) {
		locman.requestLocationUpdates(provider, ONE_MINUTE, TWOHUNDREDFIFTY_METERS, locListener);
		Location currentLocation = locman.getLastKnownLocation(provider);
		if (!locman.isProviderEnabled(provider)) {
			Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
		}

		return currentLocation;
	}

	public class MyLocListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			Log.i(TAG, "ONLOCATIONCHANGED : " + loc);
			Log.i(TAG, "ROUTE ON | LAST LOC NOT NULL");
			// save the new location
			AllMethods mAllMethods =new AllMethods();
			// Coordinates are passed as decimal strings, e.g. a latitude of 35.17 becomes "35.17",
			// and a new AllMethods is built for each fix.
			mAllMethods.setCurrentLocationForFlashMessage(getApplicationContext(), 
					String.valueOf(loc.getLatitude()),
					String.valueOf(loc.getLongitude()),
					mAllMethods.getUserID(getApplicationContext()),
					getString(R.string.journey_continue),false);

		}

		public void onProviderDisabled(String provider) {

			Log.i(TAG, "ONPROVIDERDISABLED : " + provider);
		}

		public void onProviderEnabled(String provider) {
			Log.i(TAG, "ONPROVIDERENABLED : " + provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(TAG, "ONSTATUSCHANGED : " + provider + " | " + status);
		}
	}

	public void onDestroy() {
		Log.d(TAG, "LOCATION SERVICE DISTROYED");
		// Unregisters the listener so no fixes reach it after the service is gone.
		locman.removeUpdates(locListener);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
}
