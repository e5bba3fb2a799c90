/*
 * Shows the detail screen for one point of interest that arrives as a serialized AmenityObject in
 * the launching intent. onCreate fills the name, category and address, then adds one tappable row
 * each for phone, email and website when the amenity has them, with thin dividers between rows. It
 * builds a Monday-to-Sunday opening-hours list with today highlighted, and a horizontal strip of
 * remote images loaded with Picasso. Action bar items hand the amenity's coordinates and name to
 * the map, favourite, directions and waypoint helpers. Tapping an image opens a full-screen viewer
 * at that image's index.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obterio.android.R;
import com.obterio.android.parser.AmenityObject;

import java.util.ArrayList;
import java.util.Calendar;

import net.norlalix.plus.OsmAndFormatter;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.TargetPointsHelper;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.MapActivityActions;
import net.norlalix.plus.activities.ToastableActivity;
import net.norlalix.util.OpeningHoursParser;

public class CyprusPoiDetailsActivity extends ToastableActivity {

    private TextView zoom_poidetails_name;
    private TextView zoom_poidetails_address;
    private LinearLayout zoom_poidetails_dynamic;

    private TextView zoom_poidetails_type;
    private RelativeLayout zoom_poidetails_relative_openinghours_container;
    private LinearLayout zoom_poidetails_linear_openinghours_container;
    private LinearLayout zoom_poidetails_openinghours_dynamic;
    private LinearLayout zoom_poi_images_linear_container;
    /**
     * Whether the parsed opening hours cover the moment onCreate ran; it is only set when the
     * hours parse, and it picks the open or closed text.
     */
    private boolean isOpened;
    /**
     * Whether the weekly schedule rows are shown; the header click listener flips it together with
     * the visibility of zoom_poidetails_openinghours_dynamic.
     */
    private boolean openinghours_scedule_expanded = false;
    private ImageView zoom_poidetails_workinghours_imageview;
    private AmenityObject amenity;
    /**
     * Item ids passed to menu.add and matched in onOptionsItemSelected.
     */
    private static final int NAVIGATE_TO = 0;
    private static final int ADD_WAYPOINT = 1;
    private static final int SHOW_ON_MAP = 2;
    private static final int ONLINE_SEARCH = 3;
    private static final int SELECT_POINT = 4;
    private static final int ADD_TO_FAVORITE = 5;
    public static final String SELECT_ADDRESS_POINT_INTENT_KEY = "SELECT_ADDRESS_POINT_INTENT_KEY";
    public static final String SELECT_ADDRESS_POINT_LAT = "SELECT_ADDRESS_POINT_LAT";
    public static final String SELECT_ADDRESS_POINT_LON = "SELECT_ADDRESS_POINT_LON";

    public static final int SELECT_ADDRESS_POINT_RESULT_OK = 1;
    private Activity mActivity;

    /**
     * Full image URLs in the same order as the image views added to the strip, so the index given
     * to each OnImageClickListener points at that image's URL.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((OsmandApplication) getApplication()).applyTheme(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.cyprus_poi_details);
        mActivity = this;
        Intent i = getIntent();
        // The intent must carry an AmenityObject under "amenityobject"; the lines below
        // dereference amenity without a null check.
        amenity = (AmenityObject) i.getSerializableExtra("amenityobject");

        zoom_poidetails_name = (TextView) findViewById(R.id.zoom_poidetails_name);
        zoom_poidetails_address = (TextView) findViewById(R.id.zoom_poidetails_address);
        zoom_poidetails_dynamic = (LinearLayout) findViewById(R.id.zoom_poidetails_dynamic);
        zoom_poidetails_type = (TextView) findViewById(R.id.zoom_poidetails_type);
        zoom_poidetails_relative_openinghours_container = (RelativeLayout) findViewById(R.id.zoom_poidetails_relative_openinghours_container);
        zoom_poidetails_linear_openinghours_container = (LinearLayout) findViewById(R.id.zoom_poidetails_linear_openinghours_container);
        zoom_poidetails_openinghours_dynamic = (LinearLayout) findViewById(R.id.zoom_poidetails_openinghours_dynamic);

        zoom_poidetails_workinghours_imageview = (ImageView) findViewById(R.id.zoom_poidetails_workinghours_imageview);
        zoom_poi_images_linear_container = (LinearLayout) findViewById(R.id.zoom_poi_images_linear_container);

        getActionBar().setTitle(amenity.getName());

        zoom_poidetails_name.setText(amenity.getName());

        zoom_poidetails_type.setText(OsmAndFormatter.getPoiCategory(amenity, (OsmandApplication) getApplication(), ((OsmandApplication) getApplication()).getSettings().USE_ENGLISH_NAMES.get()));
        String fulladdress = amenity.getAddress();
        // Location comments, when present, go on a second line under the street address.
        if (amenity.getLocationComments() != null)
            fulladdress = fulladdress + "\n" + amenity.getLocationComments();
        zoom_poidetails_address.setText(fulladdress);


        boolean dynamicViewAdd = false;
        // One-pixel-high, full-width divider placed between contact rows.
        RelativeLayout.LayoutParams mLayoutDividerParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // Rows are appended in the order phone, email, website, and dynamicViewAdd records whether
        // any row exists yet. A divider is added only when a row is already there, so none appears
        // above the first row. Example: with no phone but both email and site, the email row comes
        // first with no divider, then a divider, then the site row.
        if (amenity.getPhone() != null) {
            addDynamicPhoneView();
            dynamicViewAdd = true;
        }


        if (amenity.getEmail() != null) {
            if (dynamicViewAdd) {
                View mDividerView = new View(mActivity);
                mDividerView.setPadding(0, 10, 0, 0);
                mDividerView.setLayoutParams(mLayoutDividerParams);
                mDividerView.setBackgroundColor(getResources().getColor(R.color.color_lightgrey));
                zoom_poidetails_dynamic.addView(mDividerView);
            }
            addDynamicEmailView();
            dynamicViewAdd = true;
        }
        if (amenity.getSite() != null) {
            if (dynamicViewAdd) {
                View mDividerView = new View(mActivity);
                mDividerView.setPadding(0, 10, 0, 0);
                mDividerView.setLayoutParams(mLayoutDividerParams);
                mDividerView.setBackgroundColor(getResources().getColor(R.color.color_lightgrey));
                zoom_poidetails_dynamic.addView(mDividerView);
            }
            addDynamicWebsiteView();
            dynamicViewAdd = true;
        }

        // With no phone, email or site, the whole contact block is hidden.
        if (dynamicViewAdd == false)
            zoom_poidetails_dynamic.setVisibility(View.GONE);


        if (amenity.getOpeningHours() != null) {
            OpeningHoursParser.OpeningHours rs = OpeningHoursParser.parseOpenedHours(amenity.getOpeningHours());
            // When the hours string does not parse, rs is null and this block adds no rows and
            // sets no open or closed text.
            if (rs != null) {
                Calendar inst = Calendar.getInstance();
                inst.setTimeInMillis(System.currentTimeMillis());
                isOpened = rs.isOpenedForTime(inst);
                TextView zoom_poidetails_workinghours_now_opentext = (TextView) findViewById(R.id.zoom_poidetails_workinghours_now_opentext);
                if (isOpened) {
                    zoom_poidetails_workinghours_now_opentext.setText(R.string.zoom_poidetails_open_text);
                    // Only the open state changes the icon; the closed state keeps whatever image
                    // the layout gives the view.
                    zoom_poidetails_workinghours_imageview.setImageResource(R.drawable.c_poidetails_openinghours_open);
                } else {
                    zoom_poidetails_workinghours_now_opentext.setText(R.string.zoom_poidetails_close_text);
                }
                TextView zoom_poidetails_workinghours_now_hours = (TextView) findViewById(R.id.zoom_poidetails_workinghours_now_hours);
                String todaySchedule = rs.getDailySchedule(inst);
                zoom_poidetails_workinghours_now_hours.setText(todaySchedule);
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the shift lands Monday on
                // 0. Example: Wednesday is 4, and (4 + 5) % 7 = 2; Sunday is 1, and (1 + 5) % 7 =
                // 6.
                int j = inst.get(Calendar.DAY_OF_WEEK);
                // index of today in daysStr, with Monday as 0
                int d = (j + 5) % 7;

                // Rewinds a fresh calendar by d days to this week's Monday, then emits one row per
                // day before today, moving forward one day after each query. Example on Wednesday
                // (d = 2): rows for Mo and Tu, queried on Monday and Tuesday.
                inst = Calendar.getInstance();
                inst.setTimeInMillis(System.currentTimeMillis());
                inst.add(Calendar.DAY_OF_MONTH, -d);
                for (int k = 0; k < d; k++) {
                    String dayName = daysStr[k];
                    String daySchedule = rs.getDailySchedule(inst);
                    addNewDynamicSchedule(dayName, daySchedule, false);
                    inst.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Today's row reuses the schedule already computed above and is the only
                // highlighted row.
                addNewDynamicSchedule(daysStr[d], todaySchedule, true);
                // A fresh calendar restarts at now. The day is added before each query, so k = d +
                // 1 gets tomorrow's schedule. On Wednesday the loop adds Th through Su at +1 to +4
                // days, finishing the week in Monday-first order.
                inst = Calendar.getInstance();
                inst.setTimeInMillis(System.currentTimeMillis());
                for (int k = d + 1; k < 7; k++) {
                    String dayName = daysStr[k];
                    inst.add(Calendar.DAY_OF_MONTH, 1);
                    String daySchedule = rs.getDailySchedule(inst);
                    addNewDynamicSchedule(dayName, daySchedule, false);
                }
            }
        } else {
            zoom_poidetails_relative_openinghours_container.setVisibility(View.GONE);
            zoom_poidetails_linear_openinghours_container.setVisibility(View.GONE);
        }

        // Tapping the hours header shows or hides the weekly rows. The first tap always makes them
        // visible, because the flag starts false.
        zoom_poidetails_relative_openinghours_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openinghours_scedule_expanded == false) {
                    zoom_poidetails_openinghours_dynamic.setVisibility(View.VISIBLE);
                    openinghours_scedule_expanded = true;
                } else {
                    zoom_poidetails_openinghours_dynamic.setVisibility(View.GONE);
                    openinghours_scedule_expanded = false;
                }
            }
        });

        String poiimages = amenity.getImages();
        if (poiimages != null) {
            // The image field is split on runs of semicolons, so "a;;b" yields two names. Each
            // name is appended to the ws_pois_image_url string to form a full URL.
            String[] parts = poiimages.split("[;]+");
            for (int j = 0; j < parts.length; j++) {
                ImageView mImageView1 = addDynamicImage();
                mImageView1.setTag(0);
                // Picasso shows the placeholder drawable until the remote image loads into the
                // view.
                Picasso.with(mActivity).load(mActivity.getResources().getString(R.string.ws_pois_image_url) + parts[j]).placeholder(R.drawable.c_image_placeholder).into(mImageView1);
                // The URL is recorded at the same index j that the click listener receives,
                // keeping imagePaths and the strip aligned.
                imagePaths.add(mActivity.getResources().getString(R.string.ws_pois_image_url) + parts[j]);
                mImageView1.setOnClickListener(new OnImageClickListener(j));

            }
        } else {
            ((HorizontalScrollView) findViewById(R.id.zoom_poi_images_horizontalscrollview)).setVisibility(View.GONE);
            findViewById(R.id.zoom_poi_images_divider).setVisibility(View.GONE);
        }
        // super.onCreate runs after all views have been built.
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps a 220×220 pixel, centre-cropped image in a centred 250×250 pixel box, leaving a
     * 15-pixel margin on each side. It appends the box to the end of the strip and returns the
     * inner ImageView for loading and click handling.
     */
    private ImageView addDynamicImage() {
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(220, 220));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(250, 250));
        layout.setGravity(Gravity.CENTER);
        layout.addView(imageView);
        zoom_poi_images_linear_container.addView(layout);
        return imageView;
    }

    /**
     * Monday-first day labels, indexed by d as computed in onCreate.
     */
    private static final String[] daysStr = new String[]{"Mo",
            "Tu", "We", "Th", "Fr", "Sa", "Su"};

    /**
     * Appends one horizontal row to the schedule container, day label then schedule text, so rows
     * appear in call order. When highlight is set, the bold day label gets an orange background
     * with white text.
     */
    private void addNewDynamicSchedule(String dayName, String daySchedule, boolean highlight) {

        LinearLayout mLinearLayout = new LinearLayout(mActivity);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setPadding(0, 20, 0, 0);
        TextView mTextViewDayName = new TextView(mActivity);
        mTextViewDayName.setTypeface(null, Typeface.BOLD);
        if (highlight) {
            mTextViewDayName.setBackgroundColor(Color.parseColor("#ed8000"));
            mTextViewDayName.setTextColor(Color.parseColor("#ffffff"));
        }

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextViewDayName.getId());

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(10, 5, 0, 0);
        mTextView.setText(daySchedule);

        mTextViewDayName.setText(dayName);

        mLinearLayout.addView(mTextViewDayName);
        mLinearLayout.addView(mTextView);
        zoom_poidetails_openinghours_dynamic.addView(mLinearLayout);

    }

    /**
     * Builds the phone row: icon plus underlined number. Tapping it opens the dialer pre-filled
     * with the trimmed number through ACTION_DIAL, which does not place the call itself.
     */
    private void addDynamicPhoneView() {
        LinearLayout mLinearLayout = new LinearLayout(mActivity);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setPadding(20, 20, 0, 10);
        ImageView mImageView = new ImageView(mActivity);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0, 10);
        mTextView.setTextSize(17);
        mImageView.setImageResource(R.drawable.c_poidetails_telephone);

        // The underline spans the whole string, from index 0 to its length.
        SpannableString spanString = new SpannableString(amenity.getPhone());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mLinearLayout.addView(mImageView);
        mLinearLayout.addView(mTextView);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + amenity.getPhone().trim()));
                startActivity(callIntent);

            }

        });
        zoom_poidetails_dynamic.addView(mLinearLayout);
    }

    /**
     * Builds the email row like the phone row. Tapping it sends an ACTION_SEND intent of type
     * message/rfc822 with the trimmed address as the recipient, shown through a chooser titled
     * "Send Email".
     */
    private void addDynamicEmailView() {
        LinearLayout mLinearLayout = new LinearLayout(mActivity);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setPadding(20, 20, 0, 10);
        ImageView mImageView = new ImageView(mActivity);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0, 10);
        mTextView.setTextSize(17);


        mImageView.setImageResource(R.drawable.c_poidetails_mail);
        SpannableString spanString = new SpannableString(amenity.getEmail());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mLinearLayout.addView(mImageView);
        mLinearLayout.addView(mTextView);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_SEND);
                callIntent.setType("message/rfc822");
                callIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{amenity.getEmail().trim()});
                startActivity(Intent.createChooser(callIntent, "Send Email"));

            }

        });
        zoom_poidetails_dynamic.addView(mLinearLayout);
    }

    /**
     * Builds the website row with the same layout as the phone and email rows. Tapping it opens
     * the site with ACTION_VIEW.
     */
    private void addDynamicWebsiteView() {
        LinearLayout mLinearLayout = new LinearLayout(mActivity);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setPadding(20, 20, 0, 10);
        ImageView mImageView = new ImageView(mActivity);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0, 10);
        mTextView.setTextSize(17);

        mImageView.setImageResource(R.drawable.c_poidetails_site);
        SpannableString spanString = new SpannableString(amenity.getSite());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mLinearLayout.addView(mImageView);
        mLinearLayout.addView(mTextView);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                // A site string with no scheme is opened as http. startActivity throws
                // ActivityNotFoundException when no installed app handles it.
                String site = amenity.getSite().trim();
                Uri siteUri = Uri.parse(site);
                if (siteUri.getScheme() == null)
                    siteUri = Uri.parse("http://" + site);
                callIntent.setData(siteUri);
                startActivity(callIntent);

            }

        });
        zoom_poidetails_dynamic.addView(mLinearLayout);
    }


    /**
     * Adds four action-bar items, each always shown with its text. Since light is fixed to false,
     * every item gets the dark icon variant.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean light = false;
        MenuItem menuItem = menu
                .add(0, NAVIGATE_TO, 0, R.string.get_directions)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItem.setIcon(light ? R.drawable.ic_action_gdirections_light
                : R.drawable.ic_action_gdirections_dark);
        TargetPointsHelper targets = ((OsmandApplication) getApplication())
                .getTargetPointsHelper();
        // The waypoint item's label depends on the target points at the time the menu is built: it
        // reads as an intermediate point when a navigation target already exists, and as the
        // destination otherwise. Both variants use the ADD_WAYPOINT id.
        if (targets.getPointToNavigate() != null) {
            menuItem = menu
                    .add(0, ADD_WAYPOINT, 0,
                            R.string.context_menu_item_intermediate_point)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuItem.setIcon(light ? R.drawable.ic_action_flage_light
                    : R.drawable.ic_action_flage_dark);
        } else {
            menuItem = menu
                    .add(0, ADD_WAYPOINT, 0,
                            R.string.context_menu_item_destination_point)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuItem.setIcon(light ? R.drawable.ic_action_flag_light
                    : R.drawable.ic_action_flag_dark);
        }


        menuItem = menu
                .add(0, SHOW_ON_MAP, 0, R.string.search_shown_on_map)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItem.setIcon(light ? R.drawable.ic_action_marker_light
                : R.drawable.ic_action_marker_dark);

        menuItem = menu
                .add(0, ADD_TO_FAVORITE, 0,
                        R.string.add_to_favourite).setShowAsActionFlags(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItem.setIcon(light ? R.drawable.ic_action_fav_light
                : R.drawable.ic_action_fav_dark);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == SHOW_ON_MAP) {
            ((OsmandApplication) getApplication()).getSettings()
                    .setMapLocationToShow(amenity.getLatitude(),
                            amenity.getLongitude(), 16,
                            "2" + "@@@" + amenity.getName());
            MapActivity.launchMapActivityMoveToTop(mActivity);
        } else if (item.getItemId() == ADD_TO_FAVORITE) {
            // The empty Bundle is shared by the create and prepare calls. The dialog is shown
            // first, then filled with the amenity's coordinates and name.
            final Bundle b = new Bundle();
            Dialog dlg = MapActivityActions.createAddFavouriteDialog(
                    mActivity, b);
            dlg.show();
            MapActivityActions.prepareAddFavouriteDialog(mActivity, dlg,
                    b, amenity.getLatitude(), amenity.getLongitude(),
                    amenity.getName());
        } else if (item.getItemId() == NAVIGATE_TO) {
            // Directions and waypoint both delegate to MapActivityActions with the amenity's
            // coordinates and name.
            MapActivityActions.directionsToDialogAndLaunchMap(mActivity,
                    amenity.getLatitude(),
                    amenity.getLongitude(), amenity.getName());
        } else if (item.getItemId() == ADD_WAYPOINT) {

            MapActivityActions.addWaypointDialogAndLaunchMap(
                    mActivity, amenity.getLatitude(),
                    amenity.getLongitude(), amenity.getName());
        }

        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for one strip image that opens the full-screen viewer on the complete URL list
     * at the index it was created with.
     */
    class OnImageClickListener implements android.view.View.OnClickListener {

        /**
         * Index of this image in imagePaths, fixed when the listener is created.
         */
        int _postion;

        public OnImageClickListener(int position) {
            _postion = position;
        }

        // Opens the image list in full screen at the given position
        @Override
        public void onClick(View v) {
            // launch full screen activity
            Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
            // The viewer receives the start index under "position" and the URL list under
            // "image_list".
            i.putExtra("position", _postion);
            i.putStringArrayListExtra("image_list", imagePaths);
            mActivity.startActivity(i);
        }

    }
}
