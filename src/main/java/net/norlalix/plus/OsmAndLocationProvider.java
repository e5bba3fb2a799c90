package net.norlalix.plus;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.Location;

/**
 * Hands the platform's GPS and network fixes, as net.norlalix.Location, to the listeners while
 * updates are resumed.
 */
public class OsmAndLocationProvider {
	private static final String TAG = OsmAndLocationProvider.class.getSimpleName();
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	public interface OsmAndLocationListener {
		void updateLocation(Location location);
	}

	private final OsmandApplication app;
	private final List<OsmAndLocationListener> locationListeners = new ArrayList<OsmAndLocationListener>();
	private Location location;
	private boolean updatesOn;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location l) {
			setLocation(convert(l));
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

	public OsmAndLocationProvider(OsmandApplication app) {
		this.app = app;
	}

	private LocationManager getLocationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	public void resumeAllUpdates() {
		if (updatesOn) {
			return;
		}
		LocationManager lm = getLocationManager();
		for (String provider : PROVIDERS) {
			try {
				lm.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
				updatesOn = true;
			} catch (RuntimeException e) {
				// provider missing or permission refused
				Log.w(TAG, "No updates from " + provider + ": " + e);
			}
		}
	}

	public void pauseAllUpdates() {
		getLocationManager().removeUpdates(platformListener);
		updatesOn = false;
	}

	public void addLocationListener(OsmAndLocationListener listener) {
		if (!locationListeners.contains(listener)) {
			locationListeners.add(listener);
		}
	}

	public void removeLocationListener(OsmAndLocationListener listener) {
		locationListeners.remove(listener);
	}

	/** The newest fix received, or else the newest one the platform remembers; null if none. */
	public Location getLastKnownLocation() {
		if (location != null) {
			return location;
		}
		android.location.Location best = null;
		LocationManager lm = getLocationManager();
		for (String provider : PROVIDERS) {
			try {
				android.location.Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "No last location from " + provider + ": " + e);
			}
		}
		return best == null ? null : convert(best);
	}

	private void setLocation(Location location) {
		this.location = location;
		// listeners may remove themselves while being called
		for (OsmAndLocationListener listener : new ArrayList<OsmAndLocationListener>(locationListeners)) {
			listener.updateLocation(location);
		}
	}

	private static Location convert(android.location.Location l) {
		Location location = new Location(l.getProvider());
		location.setLatitude(l.getLatitude());
		location.setLongitude(l.getLongitude());
		location.setAccuracy(l.getAccuracy());
		location.setTime(l.getTime());
		return location;
	}
}
