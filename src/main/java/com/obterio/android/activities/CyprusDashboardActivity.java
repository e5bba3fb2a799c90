/*
 * Builds the dashboard screen. On creation it applies theme and language, sets the profile picture
 * as the action bar icon and starts a location service. It also queues three Volley POST requests
 * (user zoomers, billboards, deals), whose responses are stored through AllMethods, and registers
 * a receiver that either reloads index files or offers a download dialog sized against free space.
 * Fragments are added, shown or hidden through manageFragment, keyed by FragmentTags. Each
 * attached fragment is kept as a weak reference so deal and notification updates can reach live
 * instances. The unread count is held in a static field so the badge can be restored whenever the
 * menu is rebuilt.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FragmentTags;
import com.obterio.android.helper.GoogleAPILocationService;
import com.obterio.android.helper.MultipartEntity;
import com.obterio.android.helper.OwnerInfo;
import com.obterio.android.helper.WeatherInfo;
import com.obterio.android.parser.GetBillboardsAdsStores;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.parser.GetZoomersList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.OsmandIntents;
import net.norlalix.plus.activities.ToastableFragmentActivity;
import net.norlalix.plus.download.DownloadEntry;
import net.norlalix.plus.download.DownloadFileHelper;
import net.norlalix.plus.download.DownloadIndexesThread;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: the database reports new notifications through one, and
 * the dashboard and new-notification fragments report interactions and unseen counts back through
 * the other two.
 */
public class CyprusDashboardActivity extends ToastableFragmentActivity implements DatabaseConnectionAPI.NewNotificationListener, CyprusDashboardFragment2.OnDashboardInteractionListener, CyprusNewNotificationFragment.NewNotificationFragmentInteractor {
	/**
	 * Badge inside the bell's action view; it stays null until onCreateOptionsMenu runs, which is
	 * why setNotificationsCounter checks it before touching the view.
	 */
	TextView notificationsBadge;
	/**
	 * Filled by onAttachFragment with every fragment attached to this activity. Cleared references
	 * return null from get() and fail the instanceof checks, so loops over the list skip them.
	 * Entries are never removed here.
	 */
	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();
	private DownloadFileHelper downloadFileHelper = null;
	private AlertDialog downloadDialog;
	/**
	 * Becomes true once the download dialog has been shown and is carried across recreation
	 * through onSaveInstanceState, so the receiver does not open the dialog again.
	 */
	private boolean dialogShown = false;
	private Activity mActivity;
	/**
	 * Gson uses these objects only for their class; each successful response replaces the field
	 * with a newly parsed instance.
	 */
	private GetBillboardsAdsStores mGetBillboardsAds, mGetBillboardsAdsDeals;
	/**
	 * The value "0" stands for no registered account; the zoomers download, the profile upload and
	 * the profile button all branch on it.
	 */
	private String mUserId;
	AllMethods mAllMethods;
	SharedPreferences mInitialSharedPreferencesUser, mInitialSharedPreferences;
	SharedPreferences.Editor mEditorUser, mEditor;
	private View mView;
	private DrawerLayout mDrawerLayout;
    private Tracker mTracker;
	OsmandApplication mApplication;
	/**
	 * Static so the last known unread count outlives this instance and can be applied when a
	 * recreated menu builds the badge.
	 */
	static int mUnreadNotifications = 0;

	/**
	 * Sets up preferences, the profile icon, analytics, the location service, the three downloads
	 * and the receiver, then adds the dashboard fragment only on a fresh start, because after
	 * recreation the fragment manager restores fragments itself.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		((OsmandApplication) getApplication()).applyTheme( this );
		// The theme is applied before super.onCreate so it is in place before the window and
		// content view are created.
		super.onCreate( savedInstanceState );

		// set language (from preferences)
		final OsmandApplication osmandApplication = ( (OsmandApplication) getApplication() );
		osmandApplication.setLanguage( this );

		setContentView( R.layout.cyprus_dashboard_framelayout2 );

		// The home icon is clickable but shows no up arrow; its clicks arrive in
		// onOptionsItemSelected as android.R.id.home and open the login or profile screen.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		
		mAllMethods = new AllMethods();

		mApplication = (OsmandApplication) getApplication();
		mActivity = this;

		// init adsstore object
		mGetBillboardsAds = new GetBillboardsAdsStores();
		mGetBillboardsAdsDeals = new GetBillboardsAdsStores();

		// user preferences
		mInitialSharedPreferencesUser = getSharedPreferences( getString( R.string.pref_key_user_id ), MODE_PRIVATE );
		mEditorUser = mInitialSharedPreferencesUser.edit();
		// Falls back to "0" when no id is stored, which the rest of the class treats as not logged
		// in.
		mUserId = mInitialSharedPreferencesUser.getString( getString( R.string.pref_user_id ), "0" );
		mInitialSharedPreferences = getSharedPreferences( getString( R.string.pref_key_offers ), MODE_PRIVATE );
		mEditor = mInitialSharedPreferences.edit();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.new_drawer_layout);
		
		// get the user profile info if not updated
		new OwnerInfo( this );

		// init the profile image
		initProfileImage();

        // Records one screen view for the dashboard each time the activity is created.
        mTracker = ((OsmandApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Screen~Dashboard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// if user is not linked with a company tracking is allowed
		try {
			// The location service starts when the user is not linked with a company ("0"), the company
			// link's location service otherwise. A failure is logged and the dashboard still opens.
			if( mInitialSharedPreferencesUser.getString( getString( R.string.pref_user_linkwithcompany ), "0" ).equals( "0" ) ) {
				getApplicationContext().startService( OsmandApplication.locationService );
			} else {
				getApplicationContext().startService( new Intent( this, GoogleAPILocationService.class ) );
			}
		} catch( Exception e ) {
			Log.e( "CyprusDashboardActivity", "FAILED TO START SERVICE LOG FOLLOWS : " );
			e.printStackTrace();
		}

		// Each of these three calls only queues an asynchronous request and returns at once; their
		// results are handled later in the response listeners.
		donwloadUserZoomers();

		// download all the cyprus billboards and deals
		downloadAllCyprusBillboards();
		downloadAllCyprusDeals();

		// listen for broadcasts regarding files download
		downloadFileHelper = new DownloadFileHelper(mApplication);
		// The receiver registered here is unregistered in onDestroy. It listens on the
		// application's notification action for both file-update checks and download offers.
		registerReceiver(broadcastReceiver, new IntentFilter(OsmandApplication.NOTIFICATION_BROADCAST_ACTION));

		// The update notification is inserted only on a first run, or first run after an update,
		// when the installed version code equals 180.
		int currentVersion = Integer.parseInt( getAppVersionCode() );

		// if it is first time run
		if( ( OsmandApplication.isFirstTimeRun || OsmandApplication.isUpdateFirstTimeRun ) && currentVersion == 180 ) {
			// Builds one notification row whose message packs several values into a single string,
			// separated by "@@@".
			ContentValues mContentValues = new ContentValues();
			mContentValues.put( getString( R.string.db_notification_userid ), mAllMethods.getUserID( this ) );
			mContentValues.put( getString( R.string.db_notification_type ), 11 );
			mContentValues.put( getString( R.string.db_notification_subtype ), 2 );
			mContentValues.put( getString( R.string.db_notification_description ), "-1,-1" );
			mContentValues.put( getString( R.string.db_notification_message ), getString( R.string.updatemessage_title ) + "@@@" + getString( R.string.updatemessage_description ) + "@@@KKL546@@@-1@@@0@@@0@@@0@@@" + getString( R.string.updatemessage_buttontext ) + "@@@7@@@-1" );
			mContentValues.put( getString( R.string.db_notification_userid_ref ), 373 );
			mContentValues.put( getString( R.string.db_notification_userid_ref_name ), "Zoom Cyprus" );
			// Dates are stored as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, the
			// same pattern the other inserts and saved download dates use.
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String currentDateandTime = sdf.format( new Date() );
			mContentValues.put( getString( R.string.db_notification_notification_date ), currentDateandTime );

			mApplication.getDatabase().onInsertProject( getString( R.string.db_notification ), mContentValues );

			// Clearing the update flag stops this row from being inserted again while the process
			// lives. isFirstTimeRun is cleared later, when the download dialog is shown, and
			// checkForFileUpdates below starts the index reload that leads to that dialog.
			OsmandApplication.isUpdateFirstTimeRun = false;

			// get the update status and inform the user
			checkForFileUpdates();
		}

		// The dashboard is added without a back stack entry so Back never removes it. On
		// recreation only dialogShown is read back from the saved state.
		if( savedInstanceState == null ) {
			manageFragment( CyprusDashboardFragment2.newInstance(), FragmentTags.DASHBOARD, false );
		} else {
			dialogShown = savedInstanceState.getBoolean( "dialogShown" );

			final CyprusDashboardFragment2 fr = (CyprusDashboardFragment2) getSupportFragmentManager().findFragmentByTag( String.valueOf( FragmentTags.DASHBOARD ) );
		}
	}

    /**
     * Called after new deals are stored; it asks every live dashboard fragment held in fragList to
     * reload its deals list.
     */
    private void updateDashboardDeals() {
        for (WeakReference<Fragment> f : fragList) {
            Fragment t = f.get();
            if (t instanceof CyprusDashboardFragment2) {
                ((CyprusDashboardFragment2) t).updateDealsList();
            }
        }
    }

	/**
	 * Crops to a centred square of the shorter side, e.g. 300x200 becomes 200x200, then uses that
	 * side as the corner radius. A radius of at least half the side makes the drawable show as a
	 * circle.
	 */
	private RoundedBitmapDrawable getRoundedBitmap( Bitmap bitmap ) {
		int dimension = Math.min( bitmap.getWidth(), bitmap.getHeight() );
		bitmap = ThumbnailUtils.extractThumbnail( bitmap, dimension, dimension );

		RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create( getResources(), bitmap );
		rbd.setCornerRadius( dimension );

		return rbd;
	}

	// init the profile photo of the user
	private void initProfileImage() {
		// check if the profile picture is updated in and in the database
		String profilepicture = mInitialSharedPreferencesUser.getString( getString( R.string.pref_user_profile_picture ), "-1" );

		// file not uploaded
		if( profilepicture.equals( "-1" ) ) {
			// The owner's contact photo is used only while the preference is still "-1" and the
			// owner has a photo id other than -1. With the value "-2" neither branch runs, and any
			// other value loads the copy saved on disk.
			OwnerInfo ownerinfo = new OwnerInfo( mActivity );
			if( ownerinfo.photoid != -1 ) {
				// try to get the imge
				Bitmap bitmap = CommonUtilities.queryContactImage( mActivity, ownerinfo.photoid );

				// the file exists
				if( bitmap != null ) {
					// update UI
					getActionBar().setIcon( getRoundedBitmap( bitmap ) );
				}

				// if the user is registered in Zoom upload it in the server
				if( !mUserId.equals( "0" ) ) {
					// The flag is set to "1" before the upload starts; UploadTask resets it to
					// "-1" on a non-200 status or a request failure, so a later launch tries
					// again. The disk copy written here is what later launches load.
					mEditorUser.putString( getString( R.string.pref_user_profile_picture ), "1" );
					mEditorUser.commit();
					saveImageToDisk( bitmap, mUserId );
					new UploadTask().execute( bitmap );
				}
			}
		}
		else if( !profilepicture.equals( "-2" ) ) {
			// load the picture from disk
			loadProfilePhotoFromDisk( mUserId );
		}
	}
	
	/**
	 * Loads user_<id>.png from the userphotos folder on external storage and sets it as the action
	 * bar icon; when the file is missing, the icon is left unchanged.
	 */
	private void loadProfilePhotoFromDisk( String userid ) {
		String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
		File profilepicimagefile = new File( profilepicimagepath );
		// mkdirs returns false when the folder already exists; its result is not needed.
		profilepicimagefile.mkdirs();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for 32-bit ARGB pixels, which keeps the alpha channel that the PNG
		// written by saveImageToDisk can hold.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// For user id 42 the path ends in userphotos/user_42.png, the same file name that
		// saveImageToDisk writes.
		String filePath = profilepicimagefile.toString() + "/" + "user_" + userid + ".png";
		File file = new File( filePath );
		Bitmap bitmap;
		if( file.exists() ) {

			try {
				bitmap = BitmapFactory.decodeStream( new FileInputStream( file ), null, options );

				// set new icon
				getActionBar().setIcon( getRoundedBitmap( bitmap ) );
			} catch( FileNotFoundException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the bitmap as PNG to the path that loadProfilePhotoFromDisk reads; a null bitmap
	 * writes nothing. The background step only passes the bitmap through, so compressing and
	 * writing run in onPostExecute on the main thread.
	 */
	private void saveImageToDisk( final Bitmap bitmap, final String userid ) {
		if( bitmap != null ) {
			String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";

			File profilepicimagefile = new File( profilepicimagepath );
			profilepicimagefile.mkdirs();

			new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground( Bitmap... params ) {
					return params[0];
				}

				@Override
				protected void onPostExecute( Bitmap bitmap ) {
					try {

						String filePath = profilepicimagepath.toString() + "/" + "user_" + userid + ".png";

						FileOutputStream fileOutputStream = new FileOutputStream( filePath );

						BufferedOutputStream bos = new BufferedOutputStream( fileOutputStream );

						// PNG is lossless, so the quality value 100 has no effect on the output.
						bitmap.compress( Bitmap.CompressFormat.PNG, 100, bos );

						// Flush before close pushes the buffered bytes to the file. Both catch
						// blocks only log, so a failed save leaves no usable file and the icon
						// falls back to the contact photo path on a later launch only if the
						// preference is "-1".
						bos.flush();
						bos.close();

					} catch( FileNotFoundException e ) {
						Log.w( "TAG", "Error saving image file: " + e.getMessage() );
					} catch( IOException e ) {
						Log.w( "TAG", "Error saving image file: " + e.getMessage() );
					}
				}
			}.execute( bitmap );
		}
	}

	// get update status
	private void checkForFileUpdates() {
		// Replaces the shared static DownloadIndexesThread with a new one bound to this activity
		// and asks it to reload the index files. The receiver later reads entriesToDownload from
		// this same static instance.
		OsmandApplication.downloadIndexesThread = new DownloadIndexesThread( mActivity );
		OsmandApplication.downloadIndexesThread.setApplication( mApplication );
		OsmandApplication.downloadIndexesThread.runReloadIndexFiles();
	}

	/**
	 * Sums the entry sizes and compares the total with free space to choose the dialog text.
	 * Example: entries of 120 and 80 total 200; with 1000 free the ratio 0.2 is at most 0.4, so
	 * the plain question is shown and a download notification is stored. With 400 free the ratio
	 * 0.5 selects the text that also states the free space, and no notification is stored.
	 */
	protected void downloadFilesPreCheckSpace( List<DownloadEntry> list ) {
		double sz = 0;
		for( DownloadEntry e : list ) {
			sz += e.sizeMB;
		}
		final double sizeToDownload = sz;
		final double sp = OsmandApplication.downloadIndexesThread.getAvailableSpace();

		AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
		View view = mActivity.getLayoutInflater().inflate( R.layout.cyprus_downloadfiles_popup, null );

		// define views
		ImageButton zoom_downloadfiles_popup_close = (ImageButton) view.findViewById( R.id.zoom_downloadfiles_popup_close );
		TextView zoom_downloadfiles_popup_firsttime_text = (TextView) view.findViewById( R.id.zoom_downloadfiles_popup_firsttime_text );
		TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById( R.id.zoom_downloadfiles_popup_description_text );
		LinearLayout zoom_downloadfiles_popup_cancelbutton_container = (LinearLayout) view.findViewById( R.id.zoom_downloadfiles_popup_cancelbutton_container );
		LinearLayout zoom_downloadfiles_popup_downloadbutton_container = (LinearLayout) view.findViewById( R.id.zoom_downloadfiles_popup_downloadbutton_container );

		// if it is the first time show then define label and listeners
		if( OsmandApplication.isFirstTimeRun ) {
			zoom_downloadfiles_popup_firsttime_text.setVisibility( View.VISIBLE );
		}

		// A free-space value of zero or less, including -1, is handled like enough space, so the
		// plain question is shown whenever free space is unknown.
		if( sp == -1 || sp <= 0 || ( sizeToDownload / sp ) <= 0.4 ) {
			zoom_downloadfiles_popup_description_text.setText( MessageFormat.format( getString( R.string.download_files_question ), list.size(), sizeToDownload ) );

			// setting notification
			DatabaseConnectionAPI mDatabaseAPI = mApplication.getDatabase();
			// Remove all download files update notification before allowing the user to continue
			mDatabaseAPI.zoomers_DeleteAllNotificationsForFileUpdates( mActivity, mUserId );

			// The row stores the file count in the title and the total size in the description.
			// executeNotificationUpdatedListener then informs the database's registered listeners
			// that notifications changed.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put( getString( R.string.db_notification_userid ), mUserId );
			mContentValues.put( getString( R.string.db_notification_type ), 3 );
			mContentValues.put( getString( R.string.db_notification_subtype ), 2 );
			mContentValues.put( getString( R.string.db_notification_title ), String.valueOf( list.size() ) );
			mContentValues.put( getString( R.string.db_notification_description ), String.valueOf( sizeToDownload ) );

			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String currentDateandTime = sdf.format( new Date() );
			mContentValues.put( getString( R.string.db_notification_notification_date ), currentDateandTime );

			mDatabaseAPI.onInsertProject( getString( R.string.db_notification ), mContentValues );
			mDatabaseAPI.executeNotificationUpdatedListener();

		} else {
			zoom_downloadfiles_popup_description_text.setText( MessageFormat.format( getString( R.string.download_files_question_space ), list.size(), sizeToDownload, sp ) );
		}

		builder.setCancelable( true );
		builder.setView( view );
		// The listeners are attached after create() because each one dismisses downloadDialog, the
		// field assigned here.
		downloadDialog = builder.create();

		// listeners
		zoom_downloadfiles_popup_downloadbutton_container.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The download-files fragment is opened before the dialog is dismissed;
				// manageFragment adds it to the back stack.
				openDownloadFilesFragment();

				downloadDialog.dismiss();
			}
		} );

		zoom_downloadfiles_popup_cancelbutton_container.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {

				downloadDialog.dismiss();
			}
		} );

		zoom_downloadfiles_popup_close.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				downloadDialog.dismiss();
			}
		} );

		// reset the first time flag and show the dialog
		OsmandApplication.isFirstTimeRun = false;
		downloadDialog.show();

		// Stays true for the rest of this instance and is saved across recreation, so later
		// download broadcasts do not reopen the dialog.
		dialogShown = true;
	}

	// get the current version of the application
	public String getAppVersionCode() {
		// Returns the versionCode as a string; onCreate parses it back to an int for the version
		// comparison.
		PackageInfo pInfo = null;
		try {
			pInfo = mActivity.getPackageManager().getPackageInfo( mActivity.getPackageName(), 0 );
		} catch( Exception e ) {
		}
		return String.valueOf( pInfo.versionCode );
	}

	// on update status receiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// One broadcast action carries two cases. Intents with the check-for-file-updates key
		// reload the index files when its value is true. Intents without it offer the download
		// dialog when entries are waiting and the dialog has not yet been shown.
		@Override
		public void onReceive( Context context, Intent intent ) {

			// check if it is file update
			if( intent.getExtras().containsKey( getString( R.string.intent_notification_checkforfileupdates ) ) ) {
				boolean reloadIndexes = intent.getExtras().getBoolean( getString( R.string.intent_notification_checkforfileupdates ) );
				if( reloadIndexes ) {
					checkForFileUpdates();
					Log.d( "OsmandApplication", "reloading index files in dashboard" );
				}
			} else {
				// get the settings
				intent.getExtras().getInt( getString( R.string.intent_notification_setting ) );

				// start downloading
				if( !dialogShown ) {
					// Proceeds only when the shared download thread holds entries.
					// flattenDownloadEntries turns them into the flat list whose sizes
					// downloadFilesPreCheckSpace adds up.
					downloadFileHelper = new DownloadFileHelper( mApplication );
					if( OsmandApplication.downloadIndexesThread.entriesToDownload != null && OsmandApplication.downloadIndexesThread.entriesToDownload.size() > 0 ) {
						List<DownloadEntry> list = OsmandApplication.downloadIndexesThread.flattenDownloadEntries();
						if( list.size() > 0 ) {
							downloadFilesPreCheckSpace( list );
						}
					}
				}
			}
		}
	};

	// download the zoomers of the user
	private void donwloadUserZoomers() {
		// request if account is created
		if( !mUserId.equals( "0" ) ) {
			// Only registered users request their zoomers. hash1 is a fresh random number and
			// hash2 is AllMethods.LMhashNew of it; both are sent with the user id.
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put( "user_id", mUserId );
			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew( randomNumber );
			mParams.put( "hash1", randomNumber );
			mParams.put( "hash2", LHashNumber );

			CustomRequest jsObjRequest = new CustomRequest( Method.POST, getString( R.string.ws_zoomerusers_url ) + getString( R.string.ws_getuserzoomers2 ), mParams, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse( JSONObject response ) {
					// this is the successful response
					Gson gson = new Gson();
					GetZoomersList mGetZoomersList = new GetZoomersList();
					// Gson builds a new GetZoomersList from the JSON; the instance created above
					// only supplies the class.
					mGetZoomersList = gson.fromJson( response.toString(), mGetZoomersList.getClass() );

					// store the zoomers in the database
					mAllMethods.insertZoomersInDB( mActivity, mUserId, mGetZoomersList );
				}
			}, new Response.ErrorListener() {
				// Errors are ignored, so a failed request stores nothing and is not retried.
				@Override
				public void onErrorResponse( VolleyError error ) {

				}
			} );

			// A 20000 ms timeout with 0 retries means a slow or failed request is abandoned after
			// one attempt.
			jsObjRequest.setRetryPolicy( new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

			// Adding request to request queue
			OsmandApplication.getInstance().addToRequestQueue( jsObjRequest );
		}
	}

	// download cyprus billboards
	private void downloadAllCyprusBillboards() {
		// When no earlier download date is stored, "-1" is sent as updatedate.
		String billboard_last_update = mInitialSharedPreferences.getString( getString( R.string.pref_ofers_billboard_last_update_date ), "-1" );

		// if wifi is connected
		if( getMyApplication().getExternalServiceAPI().isWifiConnected() ) {
			// Runs only on Wi-Fi. On other connections the stored date stays unchanged, so the
			// next Wi-Fi run asks from that same date.
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put( "user_id", mAllMethods.getUserID( mActivity.getApplicationContext() ) );
			mParams.put( "uniqueid", OsmandApplication.userUniqueId );
			mParams.put( "updatedate", billboard_last_update );

			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew( randomNumber );
			mParams.put( "hash1", randomNumber );
			mParams.put( "hash2", LHashNumber );

			CustomRequest jsObjRequest = new CustomRequest( Method.POST, getString( R.string.ws_main_url ) + getString( R.string.ws_getallcyprusbillboards ), mParams, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse( JSONObject response ) {
					// the server side returned a json with the full store info
					Gson gson = new Gson();
					// Replaces mGetBillboardsAds with the parsed response, and the loop below
					// reads the new instance.
					mGetBillboardsAds = gson.fromJson( response.toString(), mGetBillboardsAds.getClass() );

					// insert all stores in database
					GetBillboardsListStores mAds;

					// Each billboard is stored with true here, while the deals download passes
					// false to the same insert call.
					for( int j = 0; j < mGetBillboardsAds.getAds().size(); j++ ) {
						mAds = mGetBillboardsAds.getAds().get( j );
						mAllMethods.insertAdsStores( mActivity.getApplicationContext(), mAds, true );
					}

					// The timestamp is saved only after a successful response and after the
					// inserts, so a failed request keeps the older date for the next call.
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					String formattedDate = df.format( c.getTime() );

					// save the billboards last download date
					mEditor.putString( getString( R.string.pref_ofers_billboard_last_update_date ), formattedDate );
					mEditor.commit();

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse( VolleyError error ) {

				}
			} );

			// Same policy as the other requests: one attempt with a 20000 ms timeout.
			jsObjRequest.setRetryPolicy( new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

			// Adding request to request queue
			OsmandApplication.getInstance().addToRequestQueue( jsObjRequest );
		}
	}

	// download cyprus deals
	private void downloadAllCyprusDeals() {
		// check if a date is stored in sharedprefs for last deal update
		String deal_last_update = mInitialSharedPreferences.getString( getString( R.string.pref_ofers_deal_last_update_date ), "-1" );

		// if wifi is connected
		if( getMyApplication().getExternalServiceAPI().isWifiConnected() ) {
			// Same Wi-Fi-only rule as the billboards; the deal date is kept separately from the
			// billboard date.
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put( "user_id", mAllMethods.getUserID( mActivity.getApplicationContext() ) );
			mParams.put( "uniqueid", OsmandApplication.userUniqueId );
			mParams.put( "updatedate", deal_last_update );

			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew( randomNumber );
			mParams.put( "hash1", randomNumber );
			mParams.put( "hash2", LHashNumber );

			CustomRequest jsObjRequest = new CustomRequest( Method.POST, getString( R.string.ws_main_url ) + getString( R.string.ws_getallcyprusdeals ), mParams, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse( JSONObject response ) {
					// the server side returned a json with the full store info
					Gson gson = new Gson();
					// Replaces mGetBillboardsAdsDeals with the parsed response, and the loop below
					// reads the new instance.
					mGetBillboardsAdsDeals = gson.fromJson( response.toString(), mGetBillboardsAdsDeals.getClass() );

					// insert all stores in database
					GetBillboardsListStores mAds;

					// Deals are stored through the same insert routine as billboards, with false
					// as the last argument.
					for( int j = 0; j < mGetBillboardsAdsDeals.getAds().size(); j++ ) {
						mAds = mGetBillboardsAdsDeals.getAds().get( j );
						mAllMethods.insertAdsStores( mActivity.getApplicationContext(), mAds, false );
					}

					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					String formattedDate = df.format( c.getTime() );

					// save the deals last download date
					mEditor.putString( getString( R.string.pref_ofers_deal_last_update_date ), formattedDate );
					// Once the date is saved, the live dashboard fragments are told to reload
					// their deals, so the new rows appear without reopening the screen.
					mEditor.commit();

					// update the holder with the new deals
                    updateDashboardDeals();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse( VolleyError error ) {

				}
			} );

			jsObjRequest.setRetryPolicy( new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

			// Adding request to request queue
			OsmandApplication.getInstance().addToRequestQueue( jsObjRequest );
		}
	}

	// upload the photo to the server
	private class UploadTask extends AsyncTask<Bitmap, Void, Void> {
		/**
		 * Compresses the bitmap to PNG in memory and posts it as multipart data with user_id,
		 * hash1, hash2 and the image part, named from the current time in milliseconds plus
		 * ".png".
		 */
		@Override
		protected Void doInBackground( Bitmap... bitmaps ) {
			if( bitmaps[0] != null ) {
				mActivity.setProgress( 0 );

				Bitmap bitmap = bitmaps[0];
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
				// The compressed bytes are wrapped in an input stream so MultipartEntity can read
				// them as the file part.
				InputStream in = new ByteArrayInputStream( stream.toByteArray() );

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost( getString( R.string.ws_zoomerusers_url ) + getString( R.string.ws_updateprofilepic ) );

				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart( "user_id", mAllMethods.getUserID( mActivity ) );
				String randomNumber = AllMethods.createRandomNumber();
				String LHashNumber = AllMethods.LMhashNew( randomNumber );
				reqEntity.addPart( "hash1", randomNumber );
				reqEntity.addPart( "hash2", LHashNumber );
				reqEntity.addPart( "myFile", System.currentTimeMillis() + ".png", in );
				httppost.setEntity( reqEntity );

				try {
					// Any status other than 200 resets the preference to "-1", as do both
					// exception branches below, so initProfileImage tries the upload again on a
					// later launch.
					if( httpclient.execute( httppost ).getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
						mEditorUser.putString( getString( R.string.pref_user_profile_picture ), "-1" );
						mEditorUser.commit();
					}
				} catch( ClientProtocolException e ) {
					e.printStackTrace();
					mEditorUser.putString( getString( R.string.pref_user_profile_picture ), "-1" );
					mEditorUser.commit();
				} catch( IOException e ) {
					e.printStackTrace();
					mEditorUser.putString( getString( R.string.pref_user_profile_picture ), "-1" );
					mEditorUser.commit();
				} finally {
					// Shutting down the connection manager in finally releases the client's
					// connections whether the request succeeded or threw.
					httpclient.getConnectionManager().shutdown();
				}

				if( in != null ) {
					try {
						in.close();
					} catch( IOException e ) {
						e.printStackTrace();
					}
				}

				if( stream != null ) {
					try {
						stream.close();
					} catch( IOException e ) {
						e.printStackTrace();
					}
				}
			}

			// The task produces no result; the two callbacks below only call the superclass.
			return null;
		}

		@Override
		protected void onProgressUpdate( Void... values ) {
			super.onProgressUpdate( values );
		}

		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
		}
	}

	// on destry the activity stop the services
	@Override
	protected void onDestroy() {
		// unregister the receiver
		mActivity.unregisterReceiver( broadcastReceiver );

		// stop the location service
		try {
			// The receiver registered in onCreate is unregistered before this point. A failure to
			// stop the location service is only logged, so super.onDestroy still runs.
			mActivity.getApplicationContext().stopService( OsmandApplication.locationService );
		} catch( Exception e ) {
			Log.e( "CyprusDashboardActivity", "FAILED TO STOP SERVICE LOG FOLLOWS : " );
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Saved under the same key that onCreate reads back on recreation.
		outState.putBoolean( "dialogShown", dialogShown );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for database notification callbacks on every resume. logoutCheck then closes
		// the dashboard if the first-run flag has been set, e.g. by the profile button for a user
		// without an account.
		mApplication.getDatabase().registerNewNotificationListener( this );

		logoutCheck();
	}

	// if the user logged out close the dashboard
	private void logoutCheck() {
		// The flag defaults to false, so a missing preference keeps the dashboard open.
		Boolean isfirstrun = mInitialSharedPreferencesUser.getBoolean( getString( R.string.pref_first_time_run ), false );
		if( isfirstrun ) {
			finish();
		}
	}

	// override the onCreate menu
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.dashboard_menu_new, menu );
	
		
		// menuRef and menuItem are captured by the click listener below.
		final Menu menuRef = menu;
		MenuItem menuItem = menuRef.findItem( R.id.notification_bell );

		// With a custom action view, taps land on that view rather than reaching
		// onOptionsItemSelected. The listener below forwards them through performIdentifierAction
		// so the bell case still toggles the drawer.
		MenuItemCompat.setActionView( menuItem, R.layout.notification_update_count );

		View bellAndBadge = MenuItemCompat.getActionView( menuItem );
		notificationsBadge = (TextView) bellAndBadge.findViewById( R.id.notif_badge );

		// The badge starts from the static count: below 1 it is hidden, otherwise the number is
		// shown, e.g. 3 shows "3".
		if( mUnreadNotifications < 1 ) {
			notificationsBadge.setVisibility( View.GONE );
		} else {
			notificationsBadge.setVisibility( View.VISIBLE );
			notificationsBadge.setText( String.valueOf( mUnreadNotifications ) );
		}

		bellAndBadge.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				menuRef.performIdentifierAction( menuItem.getItemId(), 0 );
			}
		} );

		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Each handled item still returns false at the end; unknown ids show a toast with the id.
		switch( item.getItemId() ) {
			case android.R.id.home:
                goToLoginOrProfileActivity();
				break;
			case R.id.action_search:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Dashboard")
                        .setAction("Search Button")
                        .build());

				Intent search = new Intent( mActivity, OsmandIntents.getSearchActivity() );
				// REORDER_TO_FRONT brings an existing search activity forward instead of stacking
				// a second copy.
				search.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( search );

				break;
			case R.id.notification_bell:
				// Go to notification center
				toggleNotificationDrawer();
				break;
			case R.id.notification_center:
				openNotificationCenter();
				break;
			case R.id.settings:

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Dashboard")
                        .setAction("Settings Button")
                        .build());

				Intent intent = new Intent( mActivity, OsmandIntents.getSettingsActivity() );
				startActivity( intent );

				break;
			default:
				Toast.makeText( this, item.getItemId() + " clicked", Toast.LENGTH_SHORT ).show();
				break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turns off the transition animation for whatever screen replaces this one.
		overridePendingTransition( 0, 0 );
	}

	private OsmandApplication getMyApplication() {
		return (OsmandApplication) getApplication();
	}

	/**
	 * Works as a toggle keyed by tag. A visible fragment with that tag is hidden and the back
	 * stack popped; a hidden one is shown again; if none exists, newInstanceFragment is added to
	 * content_frame. The dashboard is never hidden, and the back stack is used only for new
	 * additions when requested. newInstanceFragment matters only in the add case, so the close
	 * methods can pass the existing instance.
	 */
	private void manageFragment( Fragment newInstanceFragment, FragmentTags tag, boolean addToBackStack ) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// set transition animation
		if( tag == FragmentTags.NEWAPPVERSION ) {
			// The new-version fragment gets its own animations; every other tag except the
			// dashboard uses the left/right set, and the dashboard gets none.
			ft.setCustomAnimations( R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit );
		} else if( tag != FragmentTags.DASHBOARD )
			ft.setCustomAnimations( R.anim.enterleft, R.anim.exitright, R.anim.popenterleft, R.anim.popexitright );

		Fragment currentIntanceFragment = findFragmentByTag( tag );

		// Calling openNotificationCenter twice: the first call finds no NOTIFICATION fragment and
		// adds it with a back stack entry; the second finds it visible, hides it and pops that
		// entry.
		if( ( currentIntanceFragment != null ) && !currentIntanceFragment.isHidden() ) {
			// dashboard fragment can not be removed in any way
			if( tag != FragmentTags.DASHBOARD ) {
				ft.hide( currentIntanceFragment );
				fm.popBackStack();
			}
		} else if( currentIntanceFragment != null ) {
			ft.show( currentIntanceFragment );
		} else {
			currentIntanceFragment = newInstanceFragment;
			ft.add( R.id.content_frame, currentIntanceFragment, tag.toString() );
			if( addToBackStack )
				ft.addToBackStack( null );
		}

		// commit schedules the transaction on the main thread rather than running it immediately.
		ft.commit();
	}

	// find a fragment with a tag
	private Fragment findFragmentByTag( FragmentTags tag ) {
		// Fragments are added with tag.toString(), so the same string finds them again.
		return getSupportFragmentManager().findFragmentByTag( tag.toString() );
	}

	@Override
	public void onAttachFragment( Fragment fragment ) {
		// Called for every fragment attached to this activity. The weak reference keeps the list
		// from holding detached fragments in memory.
		fragList.add( new WeakReference<Fragment>( fragment ) );
	}

	public void refreshDashboardNotificationsCounter() {
		// Reads the current user's notification count from the database and passes it to
		// setNotificationsCounter.
		setNotificationsCounter( mApplication.getDatabase().getNumberOfNotificationsForUser( this, mUserId ) );
	}

	/**
	 * Badge changes are posted through runOnUiThread so callers on other threads can use this
	 * method. Before the menu exists only the static count is stored, and onCreateOptionsMenu
	 * applies it later.
	 */
	public void setNotificationsCounter( final int notificationsCounter ) {
		if( notificationsBadge != null )
		// put the notifications counter label on the dashboard only if necessary
		{
			if( notificationsCounter > 0 ) {
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						notificationsBadge.setVisibility( View.VISIBLE );
						notificationsBadge.setText( String.valueOf( notificationsCounter ) );
					}
				} );
			} else {
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						notificationsBadge.setVisibility( View.GONE );
					}
				} );
			}
		}

		mUnreadNotifications = notificationsCounter;
	}
	
	// go to the profile or login activity
	private void goToLoginOrProfileActivity(){

        // if the user is not logged in
        if( mUserId.equals( "0" ) ) {
            // Without an account the first-run flag is set before the init activity starts, so
            // logoutCheck finishes this dashboard on its next onResume.
            mEditorUser.putBoolean( mActivity.getString( R.string.pref_first_time_run ), true );
            mEditorUser.commit();

            Intent mIntent = new Intent( mActivity, CyprusZoomInitFragmentActivity.class );
            mActivity.startActivity( mIntent );

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Dashboard")
                    .setAction("Profile Button")
                    .setLabel("User is not logged in")
                    .build());
        }
        else{
            // A logged-in user goes straight to the profile view; the analytics label records
            // which branch was taken.
            startActivity(new Intent(mActivity, CyprusProfileViewActivity.class));

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Dashboard")
                    .setAction("Profile Button")
                    .setLabel("User is logged in")
                    .build());
        }
	}

	// refresh all fragments
	public void refreshNotFragmentNotifications() {
		// Skips cleared references and detached fragments, and calls loadMore(0) on each remaining
		// notification fragment.
		for( WeakReference<Fragment> ref : fragList ) {
			Fragment f = ref.get();

			if( ( f instanceof CyprusNotificationFragment ) && !f.isDetached() ) {
				( (CyprusNotificationFragment) f ).loadMore( 0 );
			}
		}
	}

	/**
	 * Each open/close pair passes the same tag to manageFragment, so either call of a pair toggles
	 * that fragment's visibility.
	 */
	public void openDownloadFilesFragment() {
		manageFragment( CyprusDownloadFilesFragment.newInstance(), FragmentTags.DOWNLOADFILES, true );
	}

	public void closeDownloadFilesFragment( Fragment instance ) {
		manageFragment( instance, FragmentTags.DOWNLOADFILES, true );
	}

	public void openNotificationCenter() {
		manageFragment( CyprusNotificationFragment.newInstance(), FragmentTags.NOTIFICATION, true );
	}
	
	/**
	 * Toggles the right-side drawer; the analytics event is sent only when the drawer opens.
	 */
	public void toggleNotificationDrawer(){
	    if( mDrawerLayout.isDrawerOpen( Gravity.RIGHT ) ) {
			mDrawerLayout.closeDrawer( Gravity.RIGHT );
		} else {
			mDrawerLayout.openDrawer( Gravity.RIGHT );

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Dashboard")
                    .setAction("Notifications")
                    .build());
        }
	}
	
	public void closeNotificationCenter( Fragment instance ) {
		manageFragment( instance, FragmentTags.NOTIFICATION, true );
	}

	/**
	 * A new weather fragment is built only if none is attached yet; otherwise the existing one is
	 * shown or hidden.
	 */
	public void openWeatherInformation( final WeatherInfo weatherinfo ) {
		manageFragment( CyprusWeatherFragment.newInstance( weatherinfo ), FragmentTags.WEATHER, true );
	}

	public void closeWeatherInformation( Fragment instance ) {
		manageFragment( instance, FragmentTags.WEATHER, true );
	}

	/**
	 * The version and update text reach the fragment only when it is newly created.
	 */
	public void openNewAppVersionFragment( String version, String updatetext ) {
		manageFragment( CyprusNewAppVersionFragment.newInstance( version, updatetext ), FragmentTags.NEWAPPVERSION, true );
	}

	public void closeNewAppVersionFragment( Fragment instance ) {
		manageFragment( instance, FragmentTags.NEWAPPVERSION, true );
	}

	// refresh all fragments of new notification ui
	@Override
	public void NotificationUpdated() {
		// Forwards the update to each live, attached new-notification fragment, then recounts the
		// unread notifications for the toolbar badge.
		for( WeakReference<Fragment> ref : fragList ) {
			Fragment f = ref.get();

			if( ( f instanceof CyprusNewNotificationFragment ) && !f.isDetached() ) {
				( (CyprusNewNotificationFragment) f ).NotificationUpdated();
			}
		}

		// update the notifcatons count of the toolbar
		refreshDashboardNotificationsCounter();
	}

	@Override
	public void onFragmentInteraction( Uri uri ) {

	}

	/**
	 * Back first closes an open right drawer. Only when the drawer is closed does the default
	 * handling pop fragments or finish the activity.
	 */
	@Override
	public void onBackPressed() {
		if( mDrawerLayout.isDrawerOpen( Gravity.RIGHT ) ) {
			toggleNotificationDrawer();
		}
		else{
			super.onBackPressed();
		}
		
	}

	/**
	 * The new-notification fragment reports its unseen count here, and that count replaces
	 * whatever value the badge last showed.
	 */
	@Override
	public void updateNotificationCount(
			int unseenNotifCount) {
		
		// change the unseen notification count in the toolbar
		setNotificationsCounter( unseenNotifCount );
		
	}

}
