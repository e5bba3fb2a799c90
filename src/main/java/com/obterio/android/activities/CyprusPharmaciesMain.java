/*
 * Shows on-duty pharmacies in two parts: a panel with up to three nearby pharmacies the user can
 * step through, and a sliding panel with a pager of per-day lists for the district chosen in a
 * spinner. On creation it fetches the coming week's shifts into the PharmacyShifts table, at most
 * once per calendar day, and asks Google Play services to check location settings and deliver one
 * location fix. Each fix goes to updateViews, which calls getClosestPharmacies. That method picks
 * either day pharmacies from a map POI search or the day's night-shift rows sorted by distance,
 * based on opening hours, weekday and holidays. setViews then renders the entry at closestCounter,
 * so lastLocation and mClosestPharmacies must be filled before the panel shows anything.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.helper.Pharmacy;
import com.obterio.android.parser.GetPharmacyShiftsData;
import com.obterio.android.parser.GetPharmacyShiftsList;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.norlalix.Location;
import net.norlalix.ResultMatcher;
import net.norlalix.data.Amenity;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.PoiFilter;
import net.norlalix.plus.activities.MapActivity;

/**
 * Of the callbacks these interfaces bring, onScrollChanged, onPharmacySelected and onConnected do
 * work; onFragmentInteraction, onConnectionSuspended and onConnectionFailed have empty bodies.
 */
public class CyprusPharmaciesMain extends FragmentActivity implements CyprusPharmaciesTopFragment.OnFragmentInteractionListener,
        CyprusPharmaciesFragmentBottom.OnFragmentInteractionListener,
        CyprusPharmaciesListFragment.OnPharmacyListInteractionListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
    {

    /**
     * Column positions passed to Cursor getters. They match the column order of today_pharmacies
     * in MySQLiteHelper, where distance follows at position 9. The SELECT * on PharmacyShifts is
     * read by the same positions, so that table's columns must come in the same order.
     */
    static final int SHIFT_DATE = 0;
    static final int AM = 1;
    static final int PHARMACY_NAME = 2;
    static final int ADDRESS = 3;
    static final int LOCATION_COMMENTS = 4;
    static final int DISTRICT = 5;
    static final int TELEPHONES = 6;
    static final int LONGITUDE = 7;
    static final int LATITUDE = 8;

    private final static String TAG = CyprusPharmaciesMain.class.getName();

    ViewPager mViewPager;
    MyPagerAdapter mPagerAdapter;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private String mUserId;
    /**
     * Static handle from the application's database helper, opened writable in onCreate and closed
     * in onDestroy; both the shifts task and the night-shift query use it.
     */
    private static SQLiteDatabase db;
    private TextView address;
    private DatabaseConnectionAPI mDbHelper;
    private TextView pharmacist_name;
	private Spinner districts_spinner;
    private TextView more_textview;
    LinearLayout night_graphic;
    /**
     * Length of the shift window: onCreate fetches from today's date through the date seven days
     * later.
     */
    protected final int DAYS_TO_ADD = 7;
    private SlidingUpPanelLayout mSlidingLayout;
    private Tracker mTracker;

    /**
     * Captured once in onCreate, so the opening-hour checks and the night-shift query use the
     * moment the activity was created, not the moment a location fix arrives.
     */
    Calendar currentCalendar;
    String mDateTodayShort;
    SimpleDateFormat sdf;

    /**
     * Index into mClosestPharmacies, kept in 0..2 by the arrow buttons, which are the only code
     * that changes it.
     */
    private int closestCounter = 0;
    /**
     * One-based district number; the spinner position is always this value minus one.
     */
    protected static Integer currentDistrict;
    /**
     * Stays null until the first fix from onConnected or startLocationUpdates; setViews and the
     * POI search both read it.
     */
    private Location lastLocation = null;

    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Request code that onActivityResult matches to recognise the answer from the location
     * settings dialog.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 1;


    GoogleApiClient mGoogleApiClient;


    /**
     * Three slots, replaced as a whole by updateViews; the array can become null, and slots stay
     * null when fewer than three pharmacies are found.
     */
    ContentValues[] mClosestPharmacies = new ContentValues[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Entry animation requested before super.onCreate so it applies to this activity's opening
        // transition.
        overridePendingTransition(R.anim.slide_in_right,R.anim.shrink_from_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacies_main2);
        ImageButton left_button = (ImageButton) findViewById(R.id.left_button);
        ImageButton right_button = (ImageButton) findViewById(R.id.right_button);
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        TextView no_internet_text = (TextView) findViewById(R.id.no_internet_connection);
        night_graphic = (LinearLayout) findViewById(R.id.night_graphic);


        // The panel starts collapsed; onBackPressed returns it to this state from expanded.
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // Same preferences file that storePreferences writes; mode 0 is private to the app.
        mSharedPreferences = getSharedPreferences("pharmacies", 0);

        // A fixed US English locale keeps the digits and the yyyy-MM-dd layout independent of the
        // device language, so formatted dates compare equal to stored shift dates and to the
        // holiday strings.
        sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US"));
        currentCalendar = Calendar.getInstance();
        mDateTodayShort = sdf.format(currentCalendar.getTime());

        // Obtain the shared Tracker instance.
        mTracker = ((OsmandApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Screen~Pharmacies");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Checked only once here; the notice is not hidden again if the network comes back later.
        if (!isNetworkConnected()) no_internet_text.setVisibility(View.VISIBLE);


        mDbHelper = ((OsmandApplication) getApplication()).getDatabase();
        db = mDbHelper.getWritableDatabase();


        // Default district until a location fix supplies the district of the closest pharmacy.
        currentDistrict = 2;

        mViewPager = (ViewPager) findViewById(R.id.pharmaciesPager);

		/* to change tab text size */
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


		/* District spinner */
        districts_spinner = (Spinner) findViewById(R.id.districts_spinner);
        ArrayAdapter<CharSequence> districtsAdapter = ArrayAdapter.createFromResource(this, R.array.districts, R.layout.pharmacies_spinner);
        districtsAdapter.setDropDownViewResource(R.layout.pharmacies_spinner);
        districts_spinner.setAdapter(districtsAdapter);
        // The spinner is zero-based, so district 2 selects position 1.
        districts_spinner.setSelection(currentDistrict - 1);
        districts_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Converts the position back to a one-based district and rebuilds the three day
                // fragments for it; setPagerFragments is otherwise called only after a shifts
                // download.
                setPagerFragments(position + 1);
                Log.i("Spinner position: ", String.valueOf(position));
                Log.i("Spinner id:", String.valueOf(id));
                // TODO: change data depending on which.
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // TODO: implement this if necessary.
            }

        });
        /**
         * Getting instance of the view for module "more"
         */
        more_textview = (TextView) findViewById(R.id.more_textview);

        /**
         * Some more variables needed for animation of the moving label
         */
        final LinearLayout.LayoutParams more_textview_params = (LinearLayout.LayoutParams) more_textview.getLayoutParams();
        // One-element array so the anonymous listeners below can write and read the same value.
        final int[] more_textview_startingLeft = new int[1];
        more_textview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so it re-reads the left edge on every layout
                // pass; setTranslationX does not change getLeft, so the stored value is always the
                // untranslated position.
                more_textview_startingLeft[0] = more_textview.getLeft();
            }
        });

        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                more_textview.setVisibility(View.VISIBLE);
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the spinner fades
                // in as the panel opens and is fully transparent when collapsed.
                districts_spinner.setAlpha(slideOffset);
                // Moves the label left in proportion to the slide: with a starting left of 300 px,
                // offset 0.5 gives -150 and offset 1.0 gives -300, placing it at its parent's left
                // edge.
                more_textview.setTranslationX(0 - more_textview_startingLeft[0] * slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                // Sent each time the panel reaches full expansion, so repeated openings are
                // counted separately.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Pharmacies").setAction("View_By_District").build());
            }

            @Override
            public void onPanelAnchored(View panel) {
                more_textview.setText("Panel Anchored");
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });


        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound of the three-slot array; setViews re-renders, and an empty slot only
                // logs in its catch block.
                if (closestCounter > 0) {
                    closestCounter--;
                    setViews();
                }
            }
        });
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound 2 matches the three slots of mClosestPharmacies.
                if (closestCounter < 2) {
                    closestCounter++;
                    setViews();
                }
            }
        });

        /** Setting up the Time and Dates.*/

        final Calendar today = Calendar.getInstance();
        // Formatted before the add below, because Calendar.add changes today in place and the
        // variable no longer holds today's date afterwards.
        final String today_date = sdf.format(today.getTime());
        today.add(Calendar.DATE, DAYS_TO_ADD);
        final String plus_seven_days = sdf.format(today.getTime());

        String lastShiftDate = mSharedPreferences.getString("last_shift_date", "-1");
        String lastChecked = mSharedPreferences.getString("last_checked", "-1");


        mUserId = mSharedPreferences.getString(getString(R.string.pref_user_id), "0");

        // The shifts of the coming days are fetched once a day.
        if (!lastChecked.equals(today_date) && isNetworkConnected()) {
            // Passes the start and end dates; the task replaces rows from the start date on.
            // Because last_checked is written only after a successful download, a day without
            // network leaves it unchanged and a later creation tries again.
            new PharmacyShiftsTask().execute(today_date, plus_seven_days);
        }


        // Order matters: buildLocationSettingsRequest reads both mLocationRequest and
        // mGoogleApiClient, so both are built first; the client itself connects in onStart.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
    }


    /**
     * Builds the client on the application context with the location API, and registers this
     * activity for its connection and failure callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        // Create an instance of GoogleAPIClient.

        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        /**
         * Balanced accuracy, with an update interval of 2 seconds
         */
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Interval of 2000 ms; only the first update is used, because the listener in
        // startLocationUpdates removes itself.
        mLocationRequest.setInterval(1000 * 2);

    }

    private void buildLocationSettingsRequest() {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        // Asks whether the device's location settings can satisfy mLocationRequest; the callback
        // decides what to do with the answer.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Settings already suffice, so location updates start at once.
                        startLocationUpdates();
                        return;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // If the dialog cannot be shown, no updates are requested; only the
                        // last-known fix from onConnected can fill lastLocation then.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    CyprusPharmaciesMain.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        return;
                    // No updates are requested in this case either, so the location can come only
                    // from onConnected.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //TODO: Location Settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        return;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHECK_SETTINGS is handled: RESULT_OK starts updates, and cancelling leaves
        // the activity without periodic fixes.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Clamps the spinner offset to at least 50: a scrollY of 20 gives 50, while 120 stays 120.
        float realY = Math.max(50, scrollY);
        districts_spinner.setTranslationY(realY);
    }




    /**
     * Method to initialize the FragmentManager and adapter
     */
    private void setPagerFragments(int district) {
        // Each call creates a new adapter that replaces the previous one, so the pager always
        // shows fragments for the given district.
        List<Fragment> fragments = getFragments(district);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, this);
        mViewPager.setAdapter(mPagerAdapter);
    }


    /**
     * The list order must match getPageTitle: index 0 is today, 1 tomorrow and 2 in two days.
     */
    private List<Fragment> getFragments(int district) {
        List<Fragment> fList = new ArrayList<Fragment>();

        // TODO: prepare content for list fragments here
        fList.add(CyprusPharmaciesListFragment.newInstance("Today", district));
        fList.add(CyprusPharmaciesListFragment.newInstance("Tomorrow", district));
        fList.add(CyprusPharmaciesListFragment.newInstance("In 2 days", district));
        return fList;
    }


    /**
     * Fills the closest-pharmacy panel with the currently selected pharmacy
     * and wires up its map, call and share buttons.
     */
    public void setViews() {
        // TODO: this is where i have to pass a Pharmacy datatype.
        // TODO: additional parsing needed.
        try {

            pharmacist_name = (TextView) findViewById(R.id.pharmacistName);
            // Reads the slot at closestCounter; an empty slot or a null array throws
            // NullPointerException, which the catch below logs, leaving the previous texts on
            // screen.
            pharmacist_name.setText(mClosestPharmacies[closestCounter].getAsString("pharmacy_name"));

            // Address view
            TextView addressView = (TextView) findViewById(R.id.address);
            // Joins the address and the location comments on two lines.
            String addressWithComments = mClosestPharmacies[closestCounter].getAsString("address")
                    + "\n" + mClosestPharmacies[closestCounter].getAsString("location_comments");
            addressView.setText(addressWithComments);

            Double distanceInMeters;

            // Night-shift entries carry a stored distance, which is divided by 1000 before it is
            // shown in the message. Day entries have no distance, so it is computed from
            // lastLocation instead; if lastLocation is still null, the catch below handles the
            // resulting exception.
            if (mClosestPharmacies[closestCounter].getAsDouble("distance") != null){
                distanceInMeters = mClosestPharmacies[closestCounter].getAsDouble("distance") / 1000;
            } else {

                // TODO: figuure out why does getAsDouble return -1 for values with decimals?
                Double lat = mClosestPharmacies[closestCounter].getAsDouble("latitude");
                Double longitude = mClosestPharmacies[closestCounter].getAsDouble("longitude");

                // Create a location
                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(longitude);
                distanceInMeters = lastLocation.distanceTo(location) / 1000.0;
            }

            // Change the distance to one decimal place
            DecimalFormat df = new DecimalFormat("###0.0");
            // The pattern gives one decimal place and at least one integer digit: 2345 becomes
            // 2.345, shown as "2.3", and 800 becomes "0.8".
            String distanceInKm = df.format(distanceInMeters);
            TextView header = (TextView) findViewById(R.id.label1);
            header.setText(String.format(getString(R.string.you_are_$distance_away), distanceInKm));

            ImageButton mapButton = (ImageButton) findViewById(R.id.map_button);
            // The click handler reads closestCounter when it runs, so it opens whichever pharmacy
            // is shown at that moment rather than the one from when the listener was set.
            mapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mClosestPharmacies == null || mClosestPharmacies[closestCounter] == null) return;
                    String pharmacyName = mClosestPharmacies[closestCounter].getAsString("pharmacy_name");
                    double latitude = mClosestPharmacies[closestCounter].getAsDouble("latitude");
                    double longitude = mClosestPharmacies[closestCounter].getAsDouble("longitude");
                    String name = "Pharmacy " + pharmacyName;

                    showPharmacyOnMap(latitude, longitude, pharmacyName);
                }
            });

            String telephones = mClosestPharmacies[closestCounter].getAsString("telephones");
            String delim = ", ";
            // Splits on the exact two-character separator ", ": "A, B" gives ["A", "B"]. Dialling
            // and sharing use only the first number.
            final String[] telephone = telephones.split(delim);

            ImageButton callPharmacist = (ImageButton) findViewById(R.id.call_pharmacist);
            callPharmacist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone[0]));
                    startActivity(intent);
                }
            });

            ImageButton share_pharmacy = (ImageButton) findViewById(R.id.share_pharmacy);
            share_pharmacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClosestPharmacies == null || mClosestPharmacies[closestCounter] == null) return;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pharmacy_on_call));
                    // Shared text holds the name, the address with comments, and the first phone
                    // number.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mClosestPharmacies[closestCounter].getAsString("pharmacy_name") +
                            "\n" + getString(R.string.address) + " " + mClosestPharmacies[closestCounter].getAsString("address") + " " +
                            mClosestPharmacies[closestCounter].getAsString("location_comments") +
                            "\n" + getString(R.string.telephones) + " " + telephone[0]);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
        } catch (NullPointerException exception) {
            // No location or no closest pharmacies are available yet.
            Log.e(TAG, "Failed to find closest pharmacies");
            exception.printStackTrace();
        }
    }


    /**
     * Sets the four boundary times of the current season on today's date, then chooses the day
     * source or the night source. As a side effect it shows or hides the night graphic. It can
     * return null when the day search finds nothing.
     */
    public ContentValues[] getClosestPharmacies(Location toLocation) {

        Calendar calHourOpenMorning = Calendar.getInstance();
        Calendar calHourClosingNoon = Calendar.getInstance();
        Calendar calHourOpenEvening = Calendar.getInstance();
        Calendar calHourClosingEvening = Calendar.getInstance();
        ContentValues[] closestPharmacies;


        /** set values for winter time */
        if (isWinterHours()) {
            // Winter opening windows are 08:00 to 13:30 and 15:30 to 18:30.
            calHourOpenMorning.set(Calendar.HOUR_OF_DAY, 8);
            calHourOpenMorning.set(Calendar.MINUTE, 0);
            calHourOpenMorning.set(Calendar.SECOND, 0);
            calHourOpenMorning.set(Calendar.MILLISECOND, 0);
            calHourClosingNoon.set(Calendar.HOUR_OF_DAY, 13);
            calHourClosingNoon.set(Calendar.MINUTE, 30);
            calHourClosingNoon.set(Calendar.SECOND, 0);
            calHourClosingNoon.set(Calendar.MILLISECOND, 0);
            calHourOpenEvening.set(Calendar.HOUR_OF_DAY, 15);
            calHourOpenEvening.set(Calendar.MINUTE, 30);
            calHourOpenEvening.set(Calendar.SECOND, 0);
            calHourOpenEvening.set(Calendar.MILLISECOND, 0);
            calHourClosingEvening.set(Calendar.HOUR_OF_DAY, 18);
            calHourClosingEvening.set(Calendar.MINUTE, 30);
            calHourClosingEvening.set(Calendar.SECOND, 0);
            calHourClosingEvening.set(Calendar.MILLISECOND, 0);


            // On a full holiday or Sunday the night-shift list is used all day.
            if (isFullHoliday(currentCalendar)) {
                closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                setNightGraphic(true);
            } else if (isHalfHoliday(currentCalendar)) {
                // On a half holiday only the morning window counts: at 14:00 on a Wednesday this
                // test fails, so night-shift pharmacies are listed.
                if (currentCalendar.after(calHourOpenMorning) && currentCalendar.before(calHourClosingNoon)) {
                    closestPharmacies = getClosestDayPharmacies();
                    setNightGraphic(false);
                } else {
                    closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                    setNightGraphic(true);
                }
            } else {
                // On a regular day either window counts. The after and before tests are strict, so
                // exactly 08:00:00.000 counts as closed. A winter Tuesday at 14:00 lies between
                // 13:30 and 15:30 and selects the night list.
                if (((currentCalendar.after(calHourOpenMorning) && currentCalendar.before(calHourClosingNoon)) ||
                        (currentCalendar.after(calHourOpenEvening) && currentCalendar.before(calHourClosingEvening)))) {
                    closestPharmacies = getClosestDayPharmacies();
                    setNightGraphic(false);
                } else {
                    closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                    setNightGraphic(true);
                }
            }
        } else {
            // Summer opening windows are 08:00 to 13:00 and 16:00 to 19:30, with the same
            // branching as in winter.
            calHourOpenMorning.set(Calendar.HOUR_OF_DAY, 8);
            calHourOpenMorning.set(Calendar.MINUTE, 0);
            calHourOpenMorning.set(Calendar.SECOND, 0);
            calHourOpenMorning.set(Calendar.MILLISECOND, 0);
            calHourClosingNoon.set(Calendar.HOUR_OF_DAY, 13);
            calHourClosingNoon.set(Calendar.MINUTE, 0);
            calHourClosingNoon.set(Calendar.SECOND, 0);
            calHourClosingNoon.set(Calendar.MILLISECOND, 0);
            calHourOpenEvening.set(Calendar.HOUR_OF_DAY, 16);
            calHourOpenEvening.set(Calendar.MINUTE, 0);
            calHourOpenEvening.set(Calendar.SECOND, 0);
            calHourOpenEvening.set(Calendar.MILLISECOND, 0);
            calHourClosingEvening.set(Calendar.HOUR_OF_DAY, 19);
            calHourClosingEvening.set(Calendar.MINUTE, 30);
            calHourClosingEvening.set(Calendar.SECOND, 0);
            calHourClosingEvening.set(Calendar.MILLISECOND, 0);


            if (isFullHoliday(currentCalendar)) {
                closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                setNightGraphic(true);
            } else if (isHalfHoliday(currentCalendar)) {
                if (currentCalendar.after(calHourOpenMorning) && currentCalendar.before(calHourClosingNoon)) {
                    closestPharmacies = getClosestDayPharmacies();
                    setNightGraphic(false);
                } else {
                    closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                    setNightGraphic(true);
                }
            } else {
                // For example, a summer weekday at 19:00 lies inside 16:00 to 19:30 and selects
                // the day list.
                if (((currentCalendar.after(calHourOpenMorning) && currentCalendar.before(calHourClosingNoon)) ||
                        (currentCalendar.after(calHourOpenEvening) && currentCalendar.before(calHourClosingEvening)))) {
                    closestPharmacies = getClosestDayPharmacies();
                    setNightGraphic(false);
                } else {
                    closestPharmacies = getClosestNightshiftPharmacies(mDateTodayShort, toLocation);
                    setNightGraphic(true);
                }
            }
        }

        return closestPharmacies;
    }

    /**
     * Shows the night graphic while night-shift pharmacies are listed
     */
    private void setNightGraphic(boolean set) {
        // Visible while night-shift pharmacies are listed; GONE also removes the graphic from the
        // layout.
        if (set) {
            night_graphic.setVisibility(View.VISIBLE);
        } else {
            night_graphic.setVisibility(View.GONE);
        }
    }

    /**
     * Calls doInBackground directly, so the POI search around lastLocation runs on the calling
     * thread and returns its results right away.
     */
    private ContentValues[] getClosestDayPharmacies() {
        ContentValues[] closestPharmacies = new ContentValues[3];

        PharmacyPoisTask searchTask = new PharmacyPoisTask();
        List<Amenity> pharmacies = searchTask.doInBackground();

        // An empty search returns null; updateViews then skips the district update and setViews
        // logs the failure.
        if (!pharmacies.isEmpty()) {
            for (int i = 0; i < pharmacies.size(); i++) {
                Amenity pharmacy = pharmacies.get(i);
                Float longitude = (float) pharmacy.getLocation().getLongitude();
                Float latitude = (float) pharmacy.getLocation().getLatitude();
                String description = pharmacy.getDescription();
                String address;
                String location_comments = null;
                // Splits on the literal "$$$" (each $ escaped because split takes a regex). The
                // first part is the address, the second the location comments, and any further
                // parts are ignored.
                String[] descriptionParts = description.split("\\$\\$\\$");
                if (descriptionParts.length > 1) {
                    address = descriptionParts[0];
                    location_comments = descriptionParts[1];
                } else {
                    address = descriptionParts[0];
                }

                // Day entries have no shift date, am value, district or distance; the null
                // distance makes setViews compute one from lastLocation.
                closestPharmacies[i] = pharmacyValue(null, null, pharmacy.getName(),
                        address, location_comments, null,
                        pharmacy.getPhone(), longitude, latitude, null);

                // Stops after filling slot 2. Fewer results leave the remaining slots null, and
                // the entries stay in the order the search returned them.
                if (i >= 2) return closestPharmacies;
            }
            return closestPharmacies;
        } else {
            return null;
        }
    }

    /**
     * Reads the given date's shift rows, measures each one's distance from location, and ranks the
     * rows in a throwaway table to return the nearest three.
     */
    private ContentValues[] getClosestNightshiftPharmacies(String date, @Nullable Location location) {

        // SQLite's date() reduces shift_date to YYYY-MM-DD, so stored values that also carry a
        // time still match the yyyy-MM-dd argument.
        Cursor cur = db.rawQuery("SELECT * from PharmacyShifts WHERE date(shift_date) = ?", new String[]{date});


        // the temparary database for sorting

        SQLiteDatabase temp_db = new MySQLiteHelper(getBaseContext()).getWritableDatabase();


        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            Float lat = cur.getFloat(LATITUDE);
            Float longitude = cur.getFloat(LONGITUDE);

            // Creating a Location instance with current pharmacy
            Location pharmacyLocation = new Location("");
            pharmacyLocation.setLatitude(lat);
            pharmacyLocation.setLongitude(longitude);

            // Distance from location to this pharmacy, stored with the row so the query below can
            // sort on it.
            Float distance = location.distanceTo(pharmacyLocation);
            ContentValues cv = pharmacyValue(cur.getString(SHIFT_DATE), cur.getString(AM), cur.getString(PHARMACY_NAME), cur.getString(ADDRESS),
                    cur.getString(LOCATION_COMMENTS), cur.getInt(DISTRICT), cur.getString(TELEPHONES), cur.getFloat(LONGITUDE), cur.getFloat(LATITUDE), distance);
            temp_db.insert(MySQLiteHelper.TABLE_NAME, null, cv);   /// CLOSEST PHARMACIES ARE HERE

            cur.moveToNext();
        }

        // After reading, drops shift rows dated before the queried date; rows for that date and
        // later stay.
        db.execSQL("DELETE FROM PharmacyShifts WHERE date(shift_date) < ?", new Object[]{date});
        cur.close();


        // ORDERING THE DATABASE ENTRIES ASCENDING - BY DISTANCE TO THE OBJECT
        Cursor cur_temp = temp_db.query(MySQLiteHelper.TABLE_NAME, null, null, null, null, null, "distance ASC");

        // INSERT CLOSEST THREE PHARMACIES INTO THE OBJECT THAT WILL BE RETURNED
        ContentValues[] closestNightPharmacies = new ContentValues[3];

        cur_temp.moveToFirst();
        // Copies at most three rows, using the cursor position 0..2 as the slot index; if nothing
        // matched, all three slots stay null.
        while ((cur_temp.getCount() > 0) && (cur_temp.getPosition() < 3) && !cur_temp.isAfterLast()) {
            int index = cur_temp.getPosition();
            closestNightPharmacies[index] = pharmacyValue(cur_temp.getString(SHIFT_DATE), cur_temp.getString(AM),
                    cur_temp.getString(PHARMACY_NAME), cur_temp.getString(ADDRESS), cur_temp.getString(LOCATION_COMMENTS),
                    cur_temp.getInt(DISTRICT), cur_temp.getString(TELEPHONES), cur_temp.getFloat(LONGITUDE),
                    cur_temp.getFloat(LATITUDE), cur_temp.getFloat(9));
            cur_temp.moveToNext();
        }
        cur_temp.close();
        temp_db.close();
        if (closestNightPharmacies.length > 0) {
            return closestNightPharmacies;
        } else {
            return null;
        }
    }

    /**
     * The keys equal the column names of today_pharmacies, so the result can be inserted there
     * directly; null arguments are stored as SQL NULL.
     */
    public ContentValues pharmacyValue(String shiftDate, String AM, String pharmacyName, String address,
                                       String locationComments, Integer district, String telephones, Float longitude, Float latitude, Float distance) {

        ContentValues pharmacy = new ContentValues();
        pharmacy.put("shift_date", shiftDate);
        pharmacy.put("am", AM);
        pharmacy.put("pharmacy_name", pharmacyName);
        pharmacy.put("address", address);
        pharmacy.put("location_comments", locationComments);
        pharmacy.put("district", district);
        pharmacy.put("telephones", telephones);
        pharmacy.put("longitude", longitude);
        pharmacy.put("latitude", latitude);
        pharmacy.put("distance", distance);
        return pharmacy;
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any active network exists; it does not test whether that network can reach
        // the server.
        return cm.getActiveNetworkInfo() != null;

    }

    /**
     * Writing last_checked as today makes onCreate skip the fetch for the rest of that date.
     * last_shift_date comes from values, so values must be non-null and contain shift_date.
     */
    public void storePreferences(ContentValues values, String today) {
        mSharedPreferences = getSharedPreferences("pharmacies", 0);
        mEditor = mSharedPreferences.edit();
        mEditor.putString("last_checked", today);
        mEditor.putString("last_shift_date", values.get("shift_date").toString());
        mEditor.apply();

        Log.i("Committed", mSharedPreferences.getString("last_shift_date", "no preference"));
    }


    /**
     * Stores the point, the last known map zoom and a label in the app settings, then brings the
     * map activity to the front.
     */
    private void showPharmacyOnMap(double latitude, double longitude, String pharmacyName){
        ((OsmandApplication)getApplication()).getSettings().setMapLocationToShow(
                latitude,
                longitude,
                ((OsmandApplication)getApplication()).getSettings().getLastKnownMapZoom(),
                "2@@@" + pharmacyName + " Pharmacy" );
        MapActivity.launchMapActivityMoveToTop(this);
    }

    /**
     * Calendar months are zero-based, so 9 is October and 4 is May. Winter means after the start
     * of 30 October or before the start of 30 May: November and 29 May are winter, July is summer.
     * This uses the current time, not currentCalendar.
     */
    private boolean isWinterHours(){
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final GregorianCalendar summerCutoff = new GregorianCalendar(year, 9, 30);
        final GregorianCalendar winterCutoff = new GregorianCalendar(year, 4, 30);

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        return (today.after(summerCutoff.getTime()) || today.before(winterCutoff.getTime()));
    }

    private boolean isHalfHoliday(Calendar calendar){
        // Asking for the Locale.US name makes the comparison work whatever language the device
        // uses.
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        return (day.equals("Wednesday") || day.equals("Saturday"));
    }

    private boolean isFullHoliday(Calendar calendar){
        // Fixed list of date strings in the same yyyy-MM-dd form that sdf produces.
        final List<String> holidays = Arrays.asList("2015-10-01","2015-10-28", "2015-12-25","2015-12-26",
                                            "2016-01-01", "2016-01-06", "2016-03-14", "2016-03-25", "2016-04-01",
                                            "2016-05-01", "2016-05-02", "2016-06-20", "2016-08-15", "2016-10-01",
                                            "2016-10-28", "2016-12-25", "2016-12-26", "2017-01-01", "2017-01-06",
                                            "2017-02-27", "2017-03-25", "2017-04-01", "2017-04-17", "2017-05-01",
                                            "2017-06-05", "2017-08-15", "2017-10-01", "2017-10-28", "2017-12-25",
                                            "2017-12-26", "2018-01-01", "2018-01-06", "2018-02-19", "2018-03-25",
                                            "2018-01-01", "2018-04-09", "2018-05-01", "2018-05-28", "2018-08-15",
                                            "2018-10-01", "2018-10-28", "2018-12-25", "2018-12-26" );
        String date = sdf.format(calendar.getTime());
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);

        // A date is a full holiday if it appears in the list or falls on a Sunday; for dates
        // outside the listed years, only the Sunday rule applies.
        return (holidays.contains(date) || day.equals("Sunday"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cyprus_pharmacies_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }


		/*
         * Sets up how to handle clicks on the actionbar.
		 */
        if (id == android.R.id.home) {
            // Home finishes the activity; the call still falls through to the superclass handler
            // below.
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Collapses the expanded panel on back press, otherwise leaves the activity
     */
    @Override
    public void onBackPressed() {
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
            // Called after super.onBackPressed so the exit animation applies to the finishing
            // transition, the reverse of the one set in onCreate.
            overridePendingTransition(R.anim.grow_from_bottom, R.anim.slide_out_right);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Serves the fragment list supplied at construction; the page count equals the list size, and
     * titles come from the context's string resources.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private Context context;


        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
            super(fm);
            this.fragments = fragments;
            this.context = context;
        }

        // To provide fragment based on current page
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title;

            // Named titles exist only for positions 0 to 2, matching the three fragments from
            // getFragments; any other position gets the fallback text.
            switch (position) {
                case 0: {
                    title = context.getResources().getString(R.string.today);
                    break;
                }
                case 1: {
                    title = context.getResources().getString(R.string.tomorrow);
                    break;
                }
                case 2: {
                    title = context.getResources().getString(R.string.in_two_days);
                    break;
                }
                default:
                    title = "Unknown tab";
            }
            return title;
        }

    }

    @Override
    public void onPharmacySelected(Pharmacy pharmacy) {
        // The coordinates pass through float before being widened to the double parameters of
        // showPharmacyOnMap.
        showPharmacyOnMap(pharmacy.getLatitude().floatValue(), pharmacy.getLongitute().floatValue(), pharmacy.getPharmacyName());
    }

    /**
     * In this class it is never started with execute; getClosestDayPharmacies calls doInBackground
     * directly. The lifecycle overrides only delegate to the superclass.
     */
    class PharmacyPoisTask extends AsyncTask<Void, Amenity, List<Amenity>> implements ResultMatcher<Amenity> {

        public PharmacyPoisTask() {

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<Amenity> amenities) {
            super.onPostExecute(amenities);
        }


        @Override
        protected void onProgressUpdate(Amenity... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<Amenity> doInBackground(Void... params) {
            String strFilterId = "user_pharmacies";
            OsmandApplication app = OsmandApplication.getInstance();
            PoiFilter filter = app.getPoiFilters().getFilterById(strFilterId);
            // Searches with the filter whose id is user_pharmacies around lastLocation, which must
            // be non-null; this object is passed as the result matcher.
            return filter.initializeNewSearch(lastLocation.getLatitude(), lastLocation.getLongitude(), -1, this);
        }


        // TODO: not sure if I need to implement this?
        @Override
        public boolean publish(Amenity object) {
            // Accepts every match the search reports.
            return true;
        }


    }

    /**
     * Replaces the stored shifts from date_from on with the server's (ws_getpharmacyshifts).
     */
    class PharmacyShiftsTask extends AsyncTask<String, Void, GetPharmacyShiftsList> {
        /**
         * Shared with the parser, which can set its isNetError flag; onPostExecute checks that
         * flag.
         */
        private final AllMethods mAllMethods = new AllMethods();
        private String mToday;

        @Override
        protected GetPharmacyShiftsList doInBackground(String... dates) {
            // Kept for onPostExecute, which deletes and records shifts from this start date.
            mToday = dates[0];
            try {
                return (GetPharmacyShiftsList) new GeneralPostDataParser().getPharmacyShifts(dates[0], dates[1],
                        new GetPharmacyShiftsList(), getApplicationContext(), mAllMethods);
            } catch (Exception e) {
                // Any failure turns into a null result, so onPostExecute leaves the stored shifts
                // untouched.
                Log.e(TAG, "Failed to get pharmacy shifts", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(GetPharmacyShiftsList result) {
            // Early return keeps the old rows and preferences, so last_checked is not updated and
            // the next creation fetches again.
            if (isFinishing() || mAllMethods.isNetError || result == null || result.getPharmacyshifts() == null
                    || result.getPharmacyshifts().isEmpty()) {
                return;
            }
            ContentValues values = null;
            // The delete and all inserts share one transaction; if anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the old rows remain.
            db.beginTransaction();
            try {
                // Deleting from the start date onward lets a new download replace those days
                // instead of duplicating their rows.
                db.delete("PharmacyShifts", "date(shift_date) >= ?", new String[]{mToday});
                for (GetPharmacyShiftsData shift : result.getPharmacyshifts()) {
                    values = new ContentValues();
                    values.put("shift_date", shift.getShift_date());
                    values.put("am", shift.getAm());
                    values.put("pharmacy_name", shift.getPharmacy_name());
                    values.put("address", shift.getAddress());
                    // Missing comments are stored as an empty string.
                    values.put("location_comments", shift.getLocation_comments() == null ? "" : shift.getLocation_comments());
                    values.put("district", shift.getDistrict());
                    values.put("telephones", shift.getTelephones());
                    values.put("longitude", shift.getLongitude());
                    values.put("latitude", shift.getLatitude());
                    db.insert("PharmacyShifts", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // values holds the last inserted row, whose shift_date becomes last_shift_date.
            storePreferences(values, mToday);
            // Rebuilds the pager for the district currently selected in the spinner.
            setPagerFragments(districts_spinner.getSelectedItemPosition() + 1);
            // The panel is refreshed here only if a fix already exists; otherwise the location
            // callbacks will refresh it.
            if (lastLocation != null) {
                updateViews();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only while no fix exists yet. getLastLocation can return null, in which case the
        // activity waits for startLocationUpdates.
        if (lastLocation == null) {
            android.location.Location mCurrentLocation =
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                // Converts the platform location into the Location type used by the distance and
                // search code.
                lastLocation = new Location("comm");
                lastLocation.setLatitude(mCurrentLocation.getLatitude());
                lastLocation.setLongitude(mCurrentLocation.getLongitude());
                updateViews();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    protected void startLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, new LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        // Removes itself on the first callback, so each startLocationUpdates call
                        // yields a single fix.
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                        lastLocation = new Location("comm");
                        lastLocation.setLatitude(location.getLatitude());
                        lastLocation.setLongitude(location.getLongitude());
                        updateViews();
                    }
                });
    }

    protected void updateViews() {
        // Recomputes the pharmacies for the current fix, selects the district of the first entry,
        // then renders the panel.
        mClosestPharmacies = getClosestPharmacies(lastLocation);
        if (mClosestPharmacies != null && mClosestPharmacies.length > 0) {
            try {
                // Day entries and empty slots have no district: getAsInteger then returns null or
                // the access fails, and the subtraction below throws NullPointerException, which
                // selects position 1 instead.
                currentDistrict = mClosestPharmacies[0].getAsInteger("district");
                districts_spinner.setSelection(currentDistrict - 1);
            } catch (NullPointerException e) {
                // If there is no district, fall back to the second district in the spinner.
                districts_spinner.setSelection(1);
                Log.e("No district available", e.toString());
            }
        }
        setViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the shared static database opened in onCreate.
        db.close();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting triggers onConnected; the client stays connected only while the activity is
        // started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }


    /**
     * Builds a nameless, in-memory database at version 1 that is thrown away when closed, so
     * onUpgrade never has data to migrate.
     */
    private class MySQLiteHelper extends SQLiteOpenHelper {
        private static final String TABLE_NAME = "today_pharmacies";
        /**
         * Column order must match the index constants: shift_date at 0 through latitude at 8, with
         * distance at 9.
         */
        private static final String DATABASE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " ( " +
                        "shift_date FLOAT, " +
                        "am INT, " +
                        "pharmacy_name TEXT, " +
                        "address TEXT, " +
                        "location_comments TEXT, " +
                        "district INTEGER, " +
                        "telephones TEXT, " +
                        "longitude FLOAT, " +
                        "latitude FLOAT, " +
                        "distance FLOAT );";


        public MySQLiteHelper(Context context) {
            // A null database name makes SQLiteOpenHelper open an in-memory database.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
