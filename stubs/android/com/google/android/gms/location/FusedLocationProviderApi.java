// Stand-in for Google Play services (play-services-location FusedLocationProviderApi): updates and the last fix come
// from Android's LocationManager (GPS and network providers; the passive one for PRIORITY_NO_POWER).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] ACTIVE_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String[] PASSIVE_PROVIDERS = {LocationManager.PASSIVE_PROVIDER};

    private static class Registration {
        final GoogleApiClient client;
        final android.location.LocationListener relay;

        Registration(GoogleApiClient client, android.location.LocationListener relay) {
            this.client = client;
            this.relay = relay;
        }
    }

    private final Map<LocationListener, Registration> mRegistrations = new HashMap<LocationListener, Registration>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // Requesting again with the same listener replaces its earlier request.
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        LocationManager lm = locationManager(client);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> present = lm.getAllProviders();
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_NO_POWER ? PASSIVE_PROVIDERS : ACTIVE_PROVIDERS;
        for (String provider : providers) {
            if (present.contains(provider)) {
                lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, relay, looper);
            }
        }
        mRegistrations.put(listener, new Registration(client, relay));
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = listener == null ? null : mRegistrations.remove(listener);
        if (registration != null) {
            locationManager(registration.client).removeUpdates(registration.relay);
        }
    }

    /** Called by GoogleApiClient.disconnect(): a disconnected client's updates stop. */
    public synchronized void removeAllLocationUpdates(GoogleApiClient client) {
        Iterator<Registration> it = mRegistrations.values().iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.client == client) {
                locationManager(client).removeUpdates(registration.relay);
                it.remove();
            }
        }
    }
}
