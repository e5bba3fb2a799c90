/*
 * Shows a dashboard with two tiles, ambulance and road assistance, each summing up the user's
 * stored emergency service listings. On every resume, updateUi reads a subscription preference and
 * queries the database for each service's rows. The result sets each tile's text, its tick or
 * warning icon, and a boolean flag. The click listeners read that flag later to choose which
 * activity to open. The close button and the home item both finish the activity.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obterio.android.R;
import com.obterio.android.helper.DatabaseConnectionAPI;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.OsmandIntents;

public class EmergencyServicesDashboard extends AppCompatActivity {

    private Activity mActivity;
    /**
     * Preference file named by pref_key_user_id, mode 0 (private); it holds the user id and the
     * per-service subscription flags read in updateUi.
     */
    SharedPreferences mInitialSharedPreferencesUser;
    /**
     * Read once in onCreate, defaulting to "0" when nothing is stored, and passed to both listing
     * queries.
     */
    private String user_id;

    private OsmandApplication mApplication;
    private DatabaseConnectionAPI mDatabaseConnectionAPI;

    private RelativeLayout layout_ambulanceservice;
    private RelativeLayout layout_roadassistance;

    private ImageButton emergency_close_button;
    private ImageView image_amb_ok;
    private ImageView image_roadassistance_ok;
    private TextView text_amb_description;
    private TextView text_roadassistance_description;
    private Tracker mTracker;
    /**
     * Both subscribe flags stay false until updateUi sees a non-"0" preference together with at
     * least one row for that service.
     */
    private boolean roadassistance_subscribe = false;
    private boolean ambulance_subscribe = false;
    /**
     * Warning flags become true when any row's column 10 equals -1; updateUi resets them first on
     * each run.
     */
    private boolean ambulance_warning = false;
    private boolean roadassistance_warning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Chooses the animations used for the transition that opens this activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink_from_top);
        super.onCreate(savedInstanceState);
        mActivity = this;
        mApplication = OsmandApplication.getInstance();
        mDatabaseConnectionAPI = mApplication.getDatabase();
        setContentView(R.layout.emergency_dashboard);

        mInitialSharedPreferencesUser = getSharedPreferences(getString(R.string.pref_key_user_id), 0);
        user_id = mInitialSharedPreferencesUser.getString(getString(R.string.pref_user_id), "0");

        layout_ambulanceservice = (RelativeLayout) findViewById(R.id.layout_ambulanceservice);
        layout_roadassistance = (RelativeLayout) findViewById(R.id.layout_roadassistance);
        emergency_close_button = (ImageButton) findViewById(R.id.emergency_close_button);
        image_amb_ok = (ImageView) findViewById(R.id.image_amb_ok);
        image_roadassistance_ok = (ImageView) findViewById(R.id.image_roadassistance_ok);
        text_amb_description = (TextView) findViewById(R.id.text_amb_description);
        text_roadassistance_description = (TextView) findViewById(R.id.text_roadassistance_description);

        // Obtain the shared Tracker instance.
        mTracker = ((OsmandApplication) getApplication()).getDefaultTracker();

        // The screen view hit is sent once per creation, not on every resume.
        mTracker.setScreenName("Screen~EmergencyDashboard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        layout_ambulanceservice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag holds what the latest updateUi found: false opens the activity from
                // getAmbulanceActivity, true opens the ambulance ready activity.
                if (!ambulance_subscribe) {
                    startActivity(new Intent(mActivity, OsmandIntents.getAmbulanceActivity()));
                } else {
                    startActivity(new Intent(mActivity, OsmandIntents.getEmergencyAmbulanceReadyActivity()));
                }
            }
        });

        layout_roadassistance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same choice for road assistance, based on roadassistance_subscribe.
                if (!roadassistance_subscribe) {
                    startActivity(new Intent(mActivity, OsmandIntents.getEmergencyActivity()));
                } else {
                    startActivity(new Intent(mActivity, OsmandIntents.getEmergencyReadyActivity()));
                }
            }
        });

        emergency_close_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Display zoomin effect for 0 sized images to normal
        Animation zoom_in;
        zoom_in = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_zero_to_normal);
        // The 400 ms duration overrides whatever duration the animation resource sets.
        zoom_in.setDuration(400);
        emergency_close_button.startAnimation(zoom_in);
    }

    /**
     * Runs the same steps for each service, with ambulance first: read the preference flag, query
     * the rows (last argument 5 for ambulance, 1 for road assistance), scan for a warning, then
     * set the text, icon and flag.
     */
    private void updateUi() {

        // Reset so a warning found on an earlier resume does not stay set after the rows change.
        ambulance_warning = false;
        roadassistance_warning = false;

        // Get Ambulance subscription state
        String subscribe = mInitialSharedPreferencesUser.getString(getString(R.string.pref_ambulance_subscribed), "0");

        Cursor mCursorObject;
        mCursorObject = mDatabaseConnectionAPI.zoomers_GetEmergencyServiceListing(mActivity, 1, null, user_id, 5);
        // The count check keeps the do-while from reading column 10 on an empty cursor, which has
        // no first row.
        if (mCursorObject.getCount() > 0) {
            mCursorObject.moveToFirst();

            do {
                // Column 10 is read by position. The loop stops at the first -1. For example,
                // values 0, -1, 0 stop at the second row with the warning set.
                int db_warning = mCursorObject.getInt(10);
                if(db_warning == -1) {
                    ambulance_warning = true;
                    break;
                }
            }while (mCursorObject.moveToNext());
        }

        if (!subscribe.equals("0") && mCursorObject.getCount() > 0) { // the flag outlives the rows (another user logged in)
            // The count comes from the cursor rows, not from the preference. For example, 3 rows
            // with no warning give "3 <plural text> - <ready text>". Exactly 1 row uses the
            // singular text.
            String amb_text_descr = mCursorObject.getCount() + " "
                    + (mCursorObject.getCount() == 1 ? getString(R.string.emergency_dashboard_subscription_text) : getString(R.string.emergency_dashboard_subscriptions_text)) +
                    " - " + (!ambulance_warning ? getString(R.string.emergency_dashboard_subscriptions_ready_text) : getString(R.string.emergency_dashboard_subscriptions_warning_text));
            text_amb_description.setText(amb_text_descr);
            ambulance_subscribe = true;
            // The icon shows only in the subscribed branch; GONE in the other branch also frees
            // its space in the layout.
            image_amb_ok.setVisibility(View.VISIBLE);

            if(ambulance_warning)
                image_amb_ok.setImageResource(R.drawable.emergency_warning_icon2);
            else
                image_amb_ok.setImageResource(R.drawable.emergency_tick_icon);
        } else {
            text_amb_description.setText(getString(R.string.emergency_dashboard_nosubscriptions_text));
            ambulance_subscribe = false;
            image_amb_ok.setVisibility(View.GONE);
        }
        // Closed only here because getCount is still needed to build the description text.
        mCursorObject.close();

        // The string and cursor variables are reused for road assistance, which reads the tow
        // service preference.
        subscribe = mInitialSharedPreferencesUser.getString(getString(R.string.pref_towservice_subscribe), "0");

        mCursorObject = mDatabaseConnectionAPI.zoomers_GetEmergencyServiceListing(mActivity, 1, null, user_id, 1);
        if (mCursorObject.getCount() > 0) {
            mCursorObject.moveToFirst();
            do {
                int db_warning = mCursorObject.getInt(10);
                if(db_warning == -1) {
                    roadassistance_warning = true;
                    break;
                }
            }while (mCursorObject.moveToNext());
        }

        if (!subscribe.equals("0") && mCursorObject.getCount() > 0) { // the flag outlives the rows (another user logged in)
            // Same text format and singular/plural rule as the ambulance tile, applied to the road
            // assistance rows.
            String amb_text_descr = mCursorObject.getCount() + " "
                    + (mCursorObject.getCount() == 1 ? getString(R.string.emergency_dashboard_subscription_text) : getString(R.string.emergency_dashboard_subscriptions_text)) +
                    " - " + (!roadassistance_warning ? getString(R.string.emergency_dashboard_subscriptions_ready_text) : getString(R.string.emergency_dashboard_subscriptions_warning_text));
            text_roadassistance_description.setText(amb_text_descr);
            roadassistance_subscribe = true;
            image_roadassistance_ok.setVisibility(View.VISIBLE);

            if(roadassistance_warning)
                image_roadassistance_ok.setImageResource(R.drawable.emergency_warning_icon2);
            else
                image_roadassistance_ok.setImageResource(R.drawable.emergency_tick_icon);
        } else {
            text_roadassistance_description.setText(getString(R.string.emergency_dashboard_nosubscriptions_text));
            roadassistance_subscribe = false;
            image_roadassistance_ok.setVisibility(View.GONE);
        }
        mCursorObject.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu show, but nothing is inflated, so it has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes the activity rather than moving to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here, and not only in onCreate, means that coming back from the activities
        // these tiles open shows current counts, icons and flags.
        updateUi();
    }

}
