/*
 * Shows a two-tab screen (call and history) whose action-bar tabs and swipe pager keep each other
 * in step, and tracks the device position, which it exposes through getSetLocation. onCreate wires
 * the pager and tabs, shows a one-time info dialog keyed by a shared preference, reads the last
 * active call, then builds the location client and request and checks the location settings. The
 * client connects in onStart and disconnects in onStop; updates start from onResume, from
 * onConnected after a reconnect, or from the settings check, and stop in onPause. When an active
 * call id is known, leaving the screen posts a notification that reopens it on the history tab,
 * and resuming or destroying the screen cancels that notification.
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

public class EmergencyAmbulanceServicesReadyActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	private Tracker mTracker;
	
	/**
	 * Read by the adapter's getCount; it must match the two tabs added in onCreate, because
	 * selecting a page selects the tab with the same index.
	 */
	private static final int ITEMS = 2; // total number of pages

	private ScreenSlidePagerAdapter pageAdapter;
	private ViewPager viewPager;

	private Activity mActivity;	
	
	/**
	 * Filled by onAttachFragment and scanned by refreshHistoryList; entries are never removed, so
	 * a reference may have been cleared and return null.
	 */
	private List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();
	
	/**
	 * Set in onCreate from the last active call lookup; onStop posts the notification only when
	 * this differs from -1.
	 */
	public int active_call_id = -1;
	public int active_company_id = -1;

	/**
	 * Stays null until onConnected finds a last known fix or the first update arrives; only
	 * latitude and longitude are copied into it.
	 */
	private Location setLocation = null;

	private SharedPreferences mInitialSharedPreferencesUser;
	private SharedPreferences.Editor mEditorUser;
	private AllMethods mAllMethods;
	private String user_id = "";

	/**
	 * notify and cancel use the same id, so a later post replaces the earlier notification and
	 * cancelNotification removes it.
	 */
	private int APP_NOTIFICATION_ID = 1000;
	private NotificationManager mNotificationManager = null;

	//Location
	protected static final int REQUEST_CHECK_SETTINGS = 1;
	protected LocationRequest mLocationRequest;
	protected LocationSettingsRequest mLocationSettingsRequest;
	GoogleApiClient mGoogleApiClient;
	protected LocationListener mLocationListener; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// THEME Setting : Need to this call before onCreate

		((OsmandApplication) getApplication()).applyTheme(this);

		super.onCreate(savedInstanceState);
		
		//Show arrow back button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		getActionBar().setIcon(colorDrawable);
		//Show arrow back button end

		setContentView(R.layout.emergency_main_ready);
		
		// Besides identifying the user's preferences file, this also stores the first-time dialog
		// flag.
		mInitialSharedPreferencesUser = getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
		mEditorUser = mInitialSharedPreferencesUser.edit();
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(this);
		mActivity = this;
		
		ActionBar actionBar = getActionBar();		
		
		//GA tracker
		mTracker = ((OsmandApplication)getApplication()).getDefaultTracker();
		mTracker.setScreenName("Screen~AmbulanceReady");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		//GA tracker end
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Paired with the tab listener below: a swipe selects the matching tab, and a tab
		// selection moves the pager to the same index.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
            }
        });
        
        pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pageAdapter);		
		 
       
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create a tab listener that is called when the user changes tabs.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        	
        	@Override
        	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        		viewPager.setCurrentItem(tab.getPosition());

        	}

        	@Override
        	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

        	@Override
        	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
        };
        // Add 2 tabs, specifying the tab's text and TabListener
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.emergency_tab_call)).setTabListener(tabListener));        
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.emergency_tab_history)).setTabListener(tabListener));        
        

		//Information Dialog For first time
		if( mInitialSharedPreferencesUser.getString(getString(R.string.pref_ambulanceservice_firstimemessage), "0").equals("0") ){
			showInfoDialog( getString(R.string.ambulanceservice_ready_firsttimemessage) );
			// The flag is saved as "1" right after the dialog is shown, so the dialog appears only
			// while the stored value is missing or "0".
			mEditorUser.putString(getString(R.string.pref_ambulanceservice_firstimemessage), "1");
	        mEditorUser.commit();
		}
		//Information Dialog For first time END
		

		//Check for Active call
		AllMethods.ActiveCallResult  res = mAllMethods.emergency_getLastActiveCallId(mActivity,user_id, 5);                
		// A call id other than -1 makes onStop post the active call notification.
		active_call_id = res.getCallId();		
		active_company_id = res.getCompanyId();
		//End Check for active call
	        	
		
		//Check if the activity started from Notification and show the HISTORY tab
		if(getIntent().hasExtra(getString(R.string.intent_emergency_show_history_tab))){					
			@SuppressWarnings("unused")
			boolean temp = getIntent().getExtras().getBoolean(getString(R.string.intent_emergency_show_history_tab));
				
			// Index 1 is the history page; the page listener then selects the matching tab.
			setCurrentItem(1,true);			
			
		}
		//Check if the activity started from Notification and show the HISTORY tab END
		
		//Location
	    // Kick off the process of building a GoogleApiClient and requesting the LocationServices API.
		buildGoogleApiClient();
	    
	    // Create the LocationRequest object
	    createLocationRequest();
	    
        // Uses mLocationRequest and mGoogleApiClient, so it must run after the two calls above.
        buildLocationSettingsRequest();	
        
        //Location End
	}
	
	//Location
	protected synchronized void buildGoogleApiClient() {
	    // Building does not connect; onStart connects, and the results arrive in this activity's
	    // onConnected, onConnectionSuspended and onConnectionFailed.
	    mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
	        .addApi(LocationServices.API)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .build();
	}
	
	protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // High accuracy, with updates requested every 2000 ms, about every two seconds.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);        
        mLocationRequest.setInterval( 2000 );
    }
        
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(mLocationRequest);

        mLocationSettingsRequest = builder.build();
        // The settings check is asynchronous; the callback below decides whether updates start.
        final PendingResult<LocationSettingsResult> result =
        		LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
        	@Override
            public void onResult(LocationSettingsResult result) {
            	final Status status = result.getStatus();
            				
            	switch (status.getStatusCode()) {
            	case LocationSettingsStatusCodes.SUCCESS:
            		// Settings already satisfy the request, so updates start at once.
            		startLocationUpdates();
            		break;
            	case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:					

            		try {
            			// Show the dialog by calling startResolutionForResult(), and check the result
            			// in onActivityResult().
            			status.startResolutionForResult(EmergencyAmbulanceServicesReadyActivity.this, REQUEST_CHECK_SETTINGS);
            		} catch (IntentSender.SendIntentException e) {
            		}
            		break;
            	// Any other status starts nothing here; onResume still starts updates whenever the
            	// client is connected.
            	default:
            		break;
            	}
            }
        });
 
    }
    
    protected void startLocationUpdates() {
    	
    	
	    // Each call makes a new listener and stores it in the field; stopLocationUpdates removes
	    // the one held there.
	    mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location loc) {
				// Each fix replaces setLocation with a new object holding only latitude and
				// longitude.
				setLocation = new Location("comm");
				setLocation.setLatitude(loc.getLatitude());
				setLocation.setLongitude(loc.getLongitude());
			}
		};
		
        // Needs the client connected; callers are the settings callback, onConnected and onResume
        // after its isConnected check.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, mLocationListener);
    }
    
    /**
     * Returns null until a first fix has been received.
     */
    public Location getSetLocation() {
		return setLocation;
    }
    //Location end
	
	@Override
	public void onConnected(Bundle bundle) {
		
		// Seeds the position from the last known fix only if no update has arrived yet; if
		// getLastLocation gives null, setLocation stays null.
		if (setLocation == null) {
			android.location.Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
					mGoogleApiClient);			
			
			if (mCurrentLocation != null) {
				setLocation = new Location("comm");
				setLocation.setLatitude(mCurrentLocation.getLatitude());
				setLocation.setLongitude(mCurrentLocation.getLongitude());				

			}
		}
		
		// On a reconnect after onStop, restart the updates that were running before.
		if (mLocationListener != null) {
			startLocationUpdates();
		}
		
	}

	@Override
	public void onConnectionSuspended(int i) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}
	
	/**
	 * Shows Active Call Notification
	 */	
	public void showActiveCallNotification(){

		  // Kept in the field so cancelNotification can reuse it.
		  mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		  		  
		  // Tapping reopens this activity with the history extra set to true, which makes onCreate
		  // move to page 1.
		  Intent mIntent = new Intent(this, EmergencyAmbulanceServicesReadyActivity.class);
		  mIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
		  // With request code 0 and FLAG_UPDATE_CURRENT, a repeated post reuses the same
		  // PendingIntent and updates its extras.
		  PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		  Bitmap largeIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.emergency_56dp);

		  
		  //Build the notification
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
				    .setSmallIcon(R.drawable.icon_white)
				    .setLargeIcon(largeIcon)
				    .setContentTitle(getString(R.string.dashboard_title))
					.setStyle(new NotificationCompat.BigTextStyle()
				    .bigText(getString(R.string.emergency_activecall_bigtext)))
				    .setSubText(getString(R.string.emergency_activecall_subtext))
				    .setContentText(getString(R.string.emergency_activecall_contenttext));
				    mBuilder.setContentIntent(pendingIntent);			          
			        Notification note = mBuilder.build();
			        // Assigning the field replaces any flags set by build with FLAG_AUTO_CANCEL,
			        // so the notification clears when tapped.
			        note.flags = Notification.FLAG_AUTO_CANCEL;
			        
			        mNotificationManager.notify(APP_NOTIFICATION_ID, note);
			        //Build the notification END
			        
	}
	/**
	 * Shows Active Call Notification END
	 */		
	
	private void cancelNotification(){

		  // Fetches the manager when showActiveCallNotification has not run yet.
		  if (mNotificationManager == null) {
		    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		   }

		  if( mNotificationManager!= null ){

			  mNotificationManager.cancel( APP_NOTIFICATION_ID);			    

		  }

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Connecting leads to onConnected, which seeds the position and restarts updates once a
	    // listener exists.
	    mGoogleApiClient.connect();	    
	}
	
	 @Override
	 protected void onStop() {
	     super.onStop();
	     mGoogleApiClient.disconnect();
	     // Only a known active call (id not -1) leaves a notification behind after the screen
	     // stops.
	     if(active_call_id != -1){
		     showActiveCallNotification();		    	 
	     }
	 }	
	 
	 @Override
	protected void onPause() {
		super.onPause();
		// Removes updates only if they were started and the client is still connected; otherwise
		// nothing happens.
		stopLocationUpdates();
	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any active call notification when the activity is destroyed.
		cancelNotification();
	}
	 
	 protected void stopLocationUpdates() {
		    if (mLocationListener != null && mGoogleApiClient.isConnected()) {
		        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
		    }
		    
	}
	 
    @Override
    public void onResume() {
		super.onResume();
				
		// Any notification posted by onStop is removed once the screen is back in the foreground.
		cancelNotification();
		
        // On the first start the client is usually not connected yet, so updates begin instead
        // from the settings callback.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
		
	}
    
    @Override	
	public void onAttachFragment (Fragment fragment) {
    	// Every attached fragment is recorded, whatever its type.
    	fragList.add(new WeakReference<Fragment>(fragment));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty.
		return true;
	

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button		
			
		if(item.getItemId() == android.R.id.home){
			// Up closes this screen; the call still falls through to super.
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * A simple pager adapter that represents 2 ScreenSlidePageFragment objects, in
	 * sequence.
	 */
	public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {    

		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {            
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the call page and 1 the history page; any other position falls back to
			// the call page, though getCount of 2 only asks for 0 and 1.
			Fragment fragment;
			
			if(position == 0){
				fragment = new EmergencyAmbulanceServicesReadyCallFragment();
			}else if(position == 1){
				fragment = new EmergencyAmbulanceServicesReadyHistoryFragment();
			}
			else{
				fragment = new EmergencyAmbulanceServicesReadyCallFragment();
			}
			
			return fragment;
		}		
	}
	
	public void setCurrentItem (int item, boolean smoothScroll) {
	        viewPager.setCurrentItem(item, smoothScroll);
	}

	public void refreshHistoryList(){
		// A cleared reference gives null, which fails the instanceof test, so only live, attached
		// history fragments reload.
		for (WeakReference<Fragment> ref : fragList){
 	        Fragment f = ref.get();
 	        if (f instanceof EmergencyAmbulanceServicesReadyHistoryFragment && !f.isDetached() ){
 	        	
 	        	((EmergencyAmbulanceServicesReadyHistoryFragment)f).reloadCommunicationList();
 	
 	        }
 	    }
			
	}
	
	public void showInfoDialog(String message){
		AlertDialog skipDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater mInflater = getLayoutInflater();
		// Reuses a popup layout and replaces its description text with the given message.
		View view = mInflater.inflate(R.layout.cyprus_welcome_nointernet_popup,null);
		
		Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
		TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text.setText(message);
		builder.setCancelable(true);
		builder.setView(view);

		skipDialog = builder.create();
		
		// The OK button dismisses the dialog; setCancelable(true) also lets back or an outside tap
		// close it.
		zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				skipDialog.dismiss();						

			}
			
		});
                        
		skipDialog.show();
	}
	
	
}
