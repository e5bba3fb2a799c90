/*
 * Hosts a two-page pager for road assistance, a call page and a history page, kept in step with
 * action-bar tabs. While started, it keeps a location client connected and stores the latest fix
 * in setLocation, which getSetLocation exposes. At creation it looks up the user's last active
 * call. If the activity stops while a call is active, it posts a notification that reopens it on
 * the history tab; resume and destroy cancel that notification. Attached fragments are held by
 * weak reference so refreshHistoryList can reach the history fragment.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.Location;
import net.norlalix.plus.OsmandApplication;

public class EmergencyServicesReadyActivity extends FragmentActivity  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private ViewPager viewPager;
    private ScreenSlidePagerAdapter pageAdapter;
    /**
     * Two pages, matching the two action-bar tabs added in onCreate.
     */
    private static final int ITEMS = 2;
    private Tracker mTracker;
    private Activity mActivity;
    private String user_id = "";
    private AllMethods mAllMethods;
    private SharedPreferences mInitialSharedPreferencesUser;
    private SharedPreferences.Editor mEditorUser;
    /**
     * Weak references keep the list from holding destroyed fragments alive. Entries are never
     * removed, so cleared ones stay and return null.
     */
    private List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();
    /**
     * -1 means no active call; onCreate fills both ids from emergency_getLastActiveCallId, and
     * onStop checks active_call_id.
     */
    public int active_call_id = -1;
    public int active_company_id = -1;

    /**
     * Request code passed to startResolutionForResult when location settings need to change.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    GoogleApiClient mGoogleApiClient;
    protected LocationListener mLocationListener;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Null until a fix arrives from the last known location or an update; each update replaces it
     * with a new object holding only latitude and longitude.
     */
    private Location setLocation = null;

    /**
     * The same id is used for notify and cancel, so cancelNotification removes exactly this
     * notification.
     */
    private int APP_NOTIFICATION_ID = 1000;
    private NotificationManager mNotificationManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((OsmandApplication) getApplication()).applyTheme(this);

        // The theme is applied just above, before this call and before setContentView, so the
        // inflated views use it.
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // A transparent drawable hides the icon while keeping the up affordance enabled above.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        setContentView(R.layout.emergency_main_ready);

        mInitialSharedPreferencesUser = getSharedPreferences(getString(R.string.pref_key_user_id), 0);
        // The editor is only used to store the first-time message flag.
        mEditorUser = mInitialSharedPreferencesUser.edit();

        mAllMethods = new AllMethods();
        user_id = mAllMethods.getUserID(this);
        mActivity = this;

        final ActionBar actionBar = getActionBar();

        // Obtain the shared Tracker instance.
        mTracker = ((OsmandApplication) getApplication()).getDefaultTracker();

        mTracker.setScreenName("Screen~RoadAssistanceReady");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A page swipe selects the matching tab, and onTabSelected moves the pager to the tab's
        // position, so either control keeps the other in step.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });
        pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

        };

        // add tabs in action bar
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.emergency_tab_call)).setTabListener(tabListener));
        // Tab order, call then history, matches getItem positions 0 and 1.
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.emergency_tab_history)).setTabListener(tabListener));

        // check if first time message
        if (mInitialSharedPreferencesUser.getString(getString(R.string.pref_towservice_firstimemessage), "0").equals("0")) {
            // Shown once per preference file: after showing it, the flag is stored as "1", and
            // commit writes it at once.
            showInfoDialog(getString(R.string.emergency_ready_firsttimemessage));
            mEditorUser.putString(getString(R.string.pref_towservice_firstimemessage), "1");
            mEditorUser.commit();
        }

        // Read once at creation; nothing else in this class updates the active ids.
        AllMethods.ActiveCallResult res = mAllMethods.emergency_getLastActiveCallId(mActivity, user_id, 1);
        active_call_id = res.getCallId();
        active_company_id = res.getCompanyId();

        // Open the history tab when requested
        if(getIntent().hasExtra(getString(R.string.intent_emergency_show_history_tab)) ) {
            boolean tabClicked = getIntent().getExtras().getBoolean(getString(R.string.intent_emergency_show_history_tab));
            // Any intent that carries this extra opens the history tab, including the one built in
            // showActiveCallNotification.
            this.setCurrentItem(1, true);
        }

        // Location updates
        buildGoogleApiClient();
        // Order matters: the settings request uses both mGoogleApiClient and mLocationRequest, so
        // both are built first.
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    protected synchronized void buildGoogleApiClient() {
        // Built on the application context, so the client itself does not hold a reference to this
        // activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for high-accuracy fixes about every 2000 ms.
        mLocationRequest.setInterval(2000);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequest);
        // The settings result arrives later in this callback. SUCCESS is the only branch here that
        // starts updates.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // This first start sets mLocationListener, which later lets onConnected
                        // and onResume restart updates.
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Ask the user to change the location settings
                            status.startResolutionForResult(EmergencyServicesReadyActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location updates are not started in this case.
                        break;
                }
            }
        });
    }

    protected void startLocationUpdates() {
        // A new listener is created on each call and kept in the field so stopLocationUpdates can
        // remove it.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                // Only latitude and longitude are copied into the net.norlalix Location; accuracy,
                // time and altitude are not kept.
                setLocation =  new Location("comm");
                setLocation.setLatitude(location.getLatitude());
                setLocation.setLongitude(location.getLongitude());
            }
        };
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
    }

    /**
     * Returns null until a first fix has been stored.
     */
    public Location getSetLocation() {
        return setLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location only fills setLocation when no fix exists yet; getLastLocation
        // can return null, which leaves it unset.
        if (setLocation == null) {
            android.location.Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mCurrentLocation != null) {
                setLocation = new Location("comm");
                setLocation.setLatitude(mCurrentLocation.getLatitude());
                setLocation.setLongitude(mCurrentLocation.getLongitude());
            }
        }
        // The listener exists only after the settings callback has started updates once.
        // Reconnects after onStart resume updates, while the first connection leaves that start to
        // the callback.
        if (mLocationListener != null) {
            startLocationUpdates();
        }
    }

    public void showActiveCallNotification() {
        // Kept in the field so cancelNotification can reuse it.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(this, EmergencyServicesReadyActivity.class);
        // This extra makes the reopened activity switch to the history tab in onCreate.
        mIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);

        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its identity but gets
        // this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.emergency_56dp);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_white)
                .setLargeIcon(largeIcon)
                .setContentTitle(getString(R.string.dashboard_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.emergency_activecall_bigtext)))
                .setSubText(getString(R.string.emergency_activecall_subtext))
                .setContentText(getString(R.string.emergency_activecall_contenttext));

        mBuilder.setContentIntent(pendingIntent);
        Notification note = mBuilder.build();
        // Plain assignment replaces all flags with auto-cancel, so tapping the notification
        // removes it.
        note.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(APP_NOTIFICATION_ID, note);
    }

    private void cancelNotification() {
        // Looks up the manager when showActiveCallNotification has not run in this instance.
        if(mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(mNotificationManager != null) {
            mNotificationManager.cancel(APP_NOTIFICATION_ID);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connects in onStart and disconnects in onStop, so the client is connected only while the
        // activity is started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        // The notification is posted only when leaving with an active call; onResume cancels it on
        // return, and onDestroy cancels it when the activity goes away.
        if(active_call_id != -1) {
            showActiveCallNotification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause. onResume restarts them if the client is already connected,
        // otherwise onConnected does; the first start comes from the settings callback.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelNotification();
    }

    protected void stopLocationUpdates() {
        // Removal needs a connected client and a registered listener; before the first start the
        // listener is still null.
        if (mGoogleApiClient.isConnected() && mLocationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, mLocationListener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotification();
        // Only restarts when already connected; otherwise onConnected restarts updates after
        // connect completes.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attached fragment is recorded, including both pager pages.
        fragList.add(new WeakReference<Fragment>(fragment));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * A static class holds no reference to the activity; it only reads the static ITEMS.
     */
    public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the call fragment and 1 the history fragment; any other position
            // also gives the call fragment, though getCount limits positions to 0 and 1.
            if (position == 0)
                return new EmergencyServicesReadyCallFragment();
            else if (position == 1)
                return new EmergencyServicesReadyHistoryFragment();
            else
                return new EmergencyServicesReadyCallFragment();
        }
    }

    public void refreshHistoryList() {
        // Cleared references return null, and instanceof is false for null, so those entries are
        // skipped.
        for (WeakReference<Fragment> ref : fragList) {
            Fragment f = ref.get();
            if (f instanceof EmergencyServicesReadyHistoryFragment) {
                // Detached history fragments are skipped.
                if (!f.isDetached()) {
                    ((EmergencyServicesReadyHistoryFragment) f).reloadCommunicationList();
                }
            }
        }
    }

    public void showInfoDialog(String message) {
        // Show an informational dialog with a single OK button
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Reuses a popup layout; only its description text and OK button are used.
        final View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(message);

        // Cancelable, so back also closes the dialog besides the OK button.
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // skipDialog is final so this listener can dismiss the dialog built just above.
                skipDialog.dismiss();
            }
        });
        skipDialog.show();
    }
}
