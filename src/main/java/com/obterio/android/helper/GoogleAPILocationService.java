package com.obterio.android.helper;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obterio.android.R;

import java.text.DateFormat;
import java.util.Date;

import net.norlalix.plus.OsmandApplication;

/**
 * A started service that requests fused location updates and passes each fix to AllMethods for the
 * company link. onBind returns null, so clients cannot bind to it.
 */
public class GoogleAPILocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private String mLastUpdateTime;
    private Location mCurrentLocation;
    /**
     * Defaults are a 30 s interval (30000 ms) at high accuracy. onCreate and onLocationChanged may
     * replace both from preferences.
     */
    private int interval = 30 * 1000, priority = LocationRequest.PRIORITY_HIGH_ACCURACY;

    private SharedPreferences.Editor mEditor;
    private SharedPreferences mInitialSharedPreferences;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // The string resource pref_key_user_id is used here as the name of the preferences file,
        // not as a key within it.
        mInitialSharedPreferences = getSharedPreferences(getString(R.string.pref_key_user_id), MODE_PRIVATE);
        mEditor = mInitialSharedPreferences.edit();

        // The interval is stored in seconds, and -1 means not set. For example, a stored 60 gives
        // 60000 ms.
        int s_interval = mInitialSharedPreferences.getInt(getString(R.string.pref_user_linkwithcompany_interval), -1);
        if (s_interval != -1) {
            interval = s_interval * 1000;
        }

        int s_priortiy = mInitialSharedPreferences.getInt(getString(R.string.pref_user_linkwithcompany_priority), -1);
        if (s_priortiy != -1) {
            // Codes 1 to 4 map to the four request priorities. Any other code leaves the current
            // priority unchanged.
            switch (s_priortiy) {
                case 1:
                    priority = LocationRequest.PRIORITY_NO_POWER;
                    break;
                case 2:
                    priority = LocationRequest.PRIORITY_LOW_POWER;
                    break;
                case 3:
                    priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;
                case 4:
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;
            }
        }

        // The values were just read, so the flag is cleared. Otherwise the first fix would read
        // the same values again in onLocationChanged.
        if (mInitialSharedPreferences.getBoolean(getString(R.string.pref_user_linkwithcompany_updated), false)) {
            mEditor.putBoolean(getString(R.string.pref_user_linkwithcompany_updated), false);
            mEditor.commit();
        }

        // The location request is built only in onConnected, after the client has connected.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Removes this listener so that fixes stop arriving once the service ends.
        stopLocationUpdates();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        updateLocationRequestValues();
    }

    private void updateLocationRequestValues() {
        mLocationRequest.setInterval(interval);
        // The fastest interval is one second below the normal one, e.g. 30000 ms gives 29000 ms.
        mLocationRequest.setFastestInterval(interval - 1000);
        mLocationRequest.setPriority(priority);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Re-read interval and priority when the company link settings have changed
        if (mInitialSharedPreferences.getBoolean(getString(R.string.pref_user_linkwithcompany_updated), false)) {
            // The flag is cleared before re-reading, so later fixes skip this block until
            // something sets the flag again.
            mEditor.putBoolean(getString(R.string.pref_user_linkwithcompany_updated), false);
            mEditor.commit();
            int s_interval = mInitialSharedPreferences.getInt(getString(R.string.pref_user_linkwithcompany_interval), -1);
            if (s_interval != -1) {
                interval = s_interval * 1000;
            }

            int s_priortiy = mInitialSharedPreferences.getInt(getString(R.string.pref_user_linkwithcompany_priority), -1);
            if (s_priortiy != -1) {
                switch (s_priortiy) {
                    case 1:
                        priority = LocationRequest.PRIORITY_NO_POWER;
                        break;
                    case 2:
                        priority = LocationRequest.PRIORITY_LOW_POWER;
                        break;
                    case 3:
                        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                        break;
                    case 4:
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                        break;
                }
            }
            // Only the request object's fields change here. requestLocationUpdates is not called
            // again.
            updateLocationRequestValues();
        }
        mCurrentLocation = location;
        // Holds the time of day as text in the default locale's format, not a timestamp.
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

        // Requires the application class to be OsmandApplication; otherwise this cast throws
        // ClassCastException.
        AllMethods mAllMethods = ((OsmandApplication) getApplication()).getAllMethodsInstance();
        // Coordinates are passed as decimal text, e.g. a latitude of 51.5 becomes "51.5".
        mAllMethods.setCurrentLocationForCompanyLink(getApplicationContext(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }
}
