/*
 * Shows one billboard advertisement on a scrolling details screen and lets the user act on it.
 * onCreate reads the ad id from the launching intent, binds the views and calls
 * loadDealDetailsFromDatabase. That method fills the title, description, category, company block,
 * image pager, store contacts, other ads by the same advertiser and the coupon button from local
 * database cursors. When the device is online and the local row is empty or
 * checkForBillboardUpdate returns true, checkForServerUpdates fetches the ad, stores it and runs
 * the same loader again. Favourites, sharing, inquiries, map display and sending the ad to
 * selected contacts hang off click listeners and the options menu. Fields such as billboardid,
 * name, descr, imageList, images_count and listZoomers are shared between these paths, so the
 * views must be bound before the loader runs.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CirclePageIndicator;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.ObservableScrollView;
import com.obterio.android.parser.GetBillboardsAdsStores;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.volley.LruBitmapCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.ToastableFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObservableScrollView.Callbacks so that, in portrait, the scroll view reports its
 * offset to onScrollChanged, which pins the sticky header and switches the action bar background
 * between transparent and opaque.
 */
public class CyprusBillboardDetailsActivity extends ToastableFragmentActivity implements ObservableScrollView.Callbacks{

    // Initialize Activity
    private Activity mActivity;
    /**
     * Both fields hold this activity; anonymous listeners use mActivity as their Context, and the
     * pager adapter needs the FragmentActivity form to reach the support fragment manager.
     */
    private FragmentActivity mFragmentActivity;

    // Initialize Helpers
    AllMethods mAllMethods;
    /**
     * Comes from the application object, so every screen works on the same database connection.
     */
    DatabaseConnectionAPI mDatabaseConnectionAPI;

    // Parsers
    GetBillboardsAdsStores mGetDealsAds;

    // Initialize Cursors
    Cursor mCursorDeal;
    /**
     * These cursors live only for one load: loadDealDetailsFromDatabase and ShowStoresOnMap open
     * them, hand them to helper methods and close them before returning.
     */
    Cursor mCursorCompanyStores;
    Cursor mCursorAllAdvertiserAds;

    // Initialize Widgets
    AlertDialog mCouponDialog;
    /**
     * Created again each time the send dialog opens; it reads listZoomers directly, so filtering
     * that list and calling notifyDataSetChanged is enough to refresh the rows.
     */
    public ZoomAdapter mZoomAdapter = null;
    ProgressDialog mProgressDialog;

    // User Variables
    String mUserId;

    // Initialize Shared Preferences
    SharedPreferences mInitialuserSharedPreferences;
    /**
     * Used only by the coupon button when no user is signed in, to set the first-time-run flag
     * before the start screen opens.
     */
    SharedPreferences.Editor mEditor;

    // Initialize Objects
    Tracker mTracker;

    /**
     * onScrollChanged moves the sticky header so that it sits over the placeholder until the
     * scroll reaches it, then keeps it just under the action bar.
     */
    private RelativeLayout mStickyView;
    private View mPlaceholderView;
    private ObservableScrollView mObservableScrollView;
    private TextView title,details_description,category_name;
    private CircleImageView company_pic;
    private TextView company_name,company_description,company_description_readmore;
    private LinearLayout ads_details_multistores_dynamic;
    private LinearLayout ads_details_multiplestores;
    private LinearLayout ads_details_dynamic;
    private LinearLayout ads_details_morefromadvertiser;
    private LinearLayout ads_details_morefromadvertiser_dynamic;

    /**
     * The same icon both adds and removes the favourite; its drawable shows which of the two
     * actions the next tap will do.
     */
    private CircleImageView ads_details_favorites;
    private TextView ads_details_more_showonmap,ads_details_more_share,ads_details_more_sendtozoomer,ads_details_more_inquiry;


    // Zoom Intent
    String billboardid,name,descr;

    // Favorite Ad
    private boolean isAdInFavorites;

    /**
     * Checked once in onCreate. It decides whether extra pager images are added, whether the
     * server is asked for the ad, and whether an empty local row closes the screen.
     */
    private boolean validNetwork;

    private ViewPager image_pager;
    private CirclePageIndicator titleIndicator;
    private ScreenSlidePagerAdapter pageAdapter;
    private RelativeLayout coupon_layout;

    /**
     * Number of pager pages: 1 for the main image plus one per extra image.
     * loadDealDetailsFromDatabase compares the new count with the old one to decide whether the
     * activity must be rebuilt.
     */
    private int images_count=1;
    /**
     * Next page the auto-scroll moves to. It starts at 1 so that the first tick moves from page 0
     * to page 1, and onPageSelected overwrites it when the user swipes.
     */
    private int current_scroll=1;
    /**
     * Milliseconds between auto-scroll steps of the image pager.
     */
    private int IMAGE_SCROLL_DELAY = 3000;

    /**
     * Index-aligned with the store picker's adapter in ShowStoresOnMap, so the clicked row number
     * picks the store's coordinates.
     */
    List<CompanyStore> listCompanyStores;
    /**
     * The filtered view of the contacts that ZoomAdapter shows and that sendAdToZoomers reads; the
     * search box clears and refills it from listZoomersOriginal.
     */
    List<GetZoomersDataSelect> listZoomers;
    /**
     * Full contact list read from the database by getUserZoomers, which the search filter never
     * changes.
     */
    List<GetZoomersDataSelect> listZoomersOriginal;
    private TextView empty;
    /**
     * Holds the send-to-contacts dialog so that its close button and sendAdToZoomers can dismiss
     * it.
     */
    private AlertDialog downloadDialog;

    /**
     * Taken from the application when the activity is constructed; onCreate asks again if either
     * value is still null.
     */
    ImageLoader imageLoader = OsmandApplication.getInstance().getImageLoader();
    LruBitmapCache lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();

    /**
     * File names of the pager images. The main image comes first, followed by the extra images in
     * the order they are stored.
     */
    List<String> imageList = new ArrayList<>();

    /**
     * Created on the main thread when the activity is constructed, so the auto-scroll runnable it
     * posts runs on the main thread and may touch the pager.
     */
    private Handler handler = new Handler();

    /**
     * Full image URLs, in the same order and of the same length as imageList. They are passed to
     * each page fragment and to the fullscreen viewer.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Stays "-1" until setCouponButtonAction finds a stored coupon for this user and ad; it then
     * holds column 1 of that coupon row.
     */
    String couponNumber = "-1";

    /**
     * The untruncated company description. The read-more link restores it, and the stores screen
     * receives it as an extra.
     */
    String full_company_description;

    /**
     * One shared drawable is set as the action bar background, so changing its alpha in
     * onScrollChanged changes the bar itself: 0 is fully transparent and 255 is opaque.
     */
    private ColorDrawable newColor;

    /**
     * Its label changes to the view-coupon text once a coupon for this user and ad exists locally.
     */
    private TextView coupon_download_button;


    /**
     * Sets up the screen in a fixed order. Language and theme come first, then the window feature,
     * then the layout. Intent extras and notification bookkeeping follow, then view binding,
     * favourites, the local load, the optional server refresh and finally the action links.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * Calling super, setting the user language - from settings, and
         * applying color theme
         */
        super.onCreate(savedInstanceState);
        ((OsmandApplication) getApplication()).setLanguage(this);
        ((OsmandApplication) getApplication()).applyTheme(this);

        // Window features must be requested before setContentView. The overlay lets the content
        // draw under the action bar, so the transparent bar floats over the image pager.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(null);
        newColor = new ColorDrawable(getResources().getColor(R.color.zoom_main_color));
        newColor.setAlpha(0);
        // A colour with alpha 0 makes the bar invisible at first; onScrollChanged raises the alpha
        // once the content scrolls under it.
        getActionBar().setBackgroundDrawable(newColor);

        setContentView(R.layout.cyprus_billboards_details);

        mActivity  = this;
        mFragmentActivity = this;

        mAllMethods = new AllMethods();
        mGetDealsAds = new GetBillboardsAdsStores();
        // Later database calls all go through this application-wide connection rather than a
        // connection owned by the activity.
        mDatabaseConnectionAPI = ((OsmandApplication)getApplication()).getDatabase();

        // The field initialisers already asked the application for these; asking again here only
        // matters if the application had not set them up when the activity was constructed.
        if(imageLoader==null){
            imageLoader =  OsmandApplication.getInstance().getImageLoader();
        }

        if(lruBitmapCache==null){
            lruBitmapCache =  OsmandApplication.getInstance().getLruBitmapCache();
        }

        // Initialize User ID Shared Preferences
        mInitialuserSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
        // Kept as a field so that the coupon click listener can write and commit the
        // first-time-run flag later.
        mEditor = mInitialuserSharedPreferences.edit();

        // Initialize Current User's ID from Initial SharedPreferences
        mUserId = mInitialuserSharedPreferences.getString(getString(R.string.pref_user_id), "0");

        // GA Tracker Object
        mTracker = OsmandApplication.getInstance().getDefaultTracker();
        // Records one screen view for this screen name with the analytics tracker on every
        // onCreate, including after recreate().
        mTracker.setScreenName("Screen~Billboard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // billboardid is only set when this extra is present. Later code parses it with
        // Integer.valueOf and Integer.parseInt, so it is expected to hold digits.
        if (getIntent().hasExtra(getString(R.string.intent_billboard_billboardid))) {

            /**
             * Getting the Billboard data from the intent
             */
            billboardid = getIntent().getExtras().getString(getString(R.string.intent_billboard_billboardid));
            name = getIntent().getExtras().getString(getString(R.string.intent_billboard_name));

        }


        // The auto id arrives as an int extra and is turned into a string before the database
        // call.
        if (getIntent().hasExtra(getString(R.string.intent_billboard_autoid))) {

            /**
             * Getting the Notification auto id from the intent
             */
            String autoid = String.valueOf(getIntent().getExtras().getInt(getString(R.string.intent_billboard_autoid)));

            /**
             * Updating the Notification as Seen
             */
            mDatabaseConnectionAPI.updateNotificationSeenAutoId(autoid);

        }

        // The row id arrives as a long extra. This branch also registers a click for the ad, so it
        // relies on the billboard id extra having been read above.
        if (getIntent().hasExtra(getString(R.string.intent_billboard_rowid))) {

            /**
             * Getting the Notification row id from the intent
             */
            String rowid = String.valueOf(getIntent().getExtras().getLong(getString(R.string.intent_billboard_rowid)));

            /**
             * Updating the Notification as Seen
             */
            mDatabaseConnectionAPI.updateNotificationSeenRowId(rowid);
            mAllMethods.setClickForAdvertisements(mActivity, Integer.parseInt(billboardid)); // opened from a push notification

        }

        // Only the portrait layout wires the observable scroll view. In landscape
        // mObservableScrollView stays null and onScrollChanged is never called.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
            mObservableScrollView.setCallbacks(this);

            // The listener re-applies the current scroll offset after every layout pass, so the
            // sticky header and bar colour are right before the first scroll and after content
            // changes size. It is never removed.
            mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    onScrollChanged(mObservableScrollView.getScrollY());

                }
            });

        }

        // Every view below is looked up before loadDealDetailsFromDatabase runs, because that
        // method writes into all of them.
        mStickyView = (RelativeLayout) findViewById(R.id.sticky);
        mPlaceholderView = findViewById(R.id.placeholder);

        title = (TextView)findViewById(R.id.title);
        details_description = (TextView)findViewById(R.id.details_description);
        category_name = (TextView)findViewById(R.id.category_name);

        company_pic = (CircleImageView)findViewById(R.id.company_pic);
        ads_details_favorites = (CircleImageView)findViewById(R.id.ads_details_favorites);

        company_name = (TextView)findViewById(R.id.company_name);
        company_description = (TextView)findViewById(R.id.company_description);
        company_description_readmore = (TextView)findViewById(R.id.company_description_readmore);

        ads_details_dynamic = (LinearLayout)findViewById(R.id.ads_details_dynamic);
        ads_details_multiplestores = (LinearLayout)findViewById(R.id.ads_details_multiplestores);
        ads_details_multistores_dynamic = (LinearLayout)findViewById(R.id.ads_details_multistores_dynamic);

        ads_details_morefromadvertiser = (LinearLayout)findViewById(R.id.ads_details_morefromadvertiser);
        ads_details_morefromadvertiser_dynamic = (LinearLayout)findViewById(R.id.ads_details_morefromadvertiser_dynamic);

        coupon_layout = (RelativeLayout)findViewById(R.id.coupon_layout);
        coupon_download_button = (TextView)findViewById(R.id.coupon_download_button);

        image_pager = (ViewPager)findViewById(R.id.image_pager);
        titleIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);

        // Cutoff handed to checkForBillboardUpdate: the current time minus ten minutes, formatted
        // as text. At 12:30:00 it gives the same day's 12:20:00; how the cutoff is compared is up
        // to that database method.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.MINUTE, -10);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        // Network state is sampled once here; the coupon button checks again when clicked.
        validNetwork = mAllMethods.check_Internet(getApplicationContext());

        // Read once, then kept in step with the database by the click listener below, which flips
        // the flag after each add or remove.
        isAdInFavorites = mDatabaseConnectionAPI.isAdInFavorite(mActivity,Integer.valueOf(billboardid),Integer.valueOf(mUserId));

        // Shows the remove icon with a zoom-in animation when the ad is already saved; otherwise
        // the layout's default icon stays.
        if(isAdInFavorites==true){
            ads_details_favorites.setImageResource(R.drawable.ads_details_removefromfavorites);
            Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
            ads_details_favorites.setAnimation(zoomin);
            ads_details_favorites.startAnimation(zoomin);
        }

        // Each tap writes to the database first, then swaps the icon, animates it and flips
        // isAdInFavorites, so the next tap takes the other branch.
        ads_details_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isAdInFavorites==true){

                    // Both branches parse billboardid and mUserId as integers for the favourites
                    // table.
                    mDatabaseConnectionAPI.removeAdFromFavorite(mActivity,Integer.valueOf(billboardid),Integer.valueOf(mUserId));
                    ads_details_favorites.setImageResource(R.drawable.ads_details_addtofavorites);
                    Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
                    ads_details_favorites.setAnimation(zoomin);
                    ads_details_favorites.startAnimation(zoomin);
                    isAdInFavorites=false;

                    /**
                     * Event Tracking Code on Favorites
                     */
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Offers")
                            .setAction("Unpin Offer")
                            .setLabel(String.valueOf(billboardid))
                            .build());

                }else{

                    mDatabaseConnectionAPI.addAdAsFavorite(mActivity,Integer.valueOf(billboardid),Integer.valueOf(mUserId));
                    ads_details_favorites.setImageResource(R.drawable.ads_details_removefromfavorites);
                    Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
                    ads_details_favorites.setAnimation(zoomin);
                    ads_details_favorites.startAnimation(zoomin);
                    isAdInFavorites=true;

                    /**
                     * Event Tracking Code on Favorites
                     */
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Offers")
                            .setAction("Save Offer")
                            .setLabel(String.valueOf(billboardid))
                            .build());

                }

            }
        });

        /**
        * Load billboard details from the local database
        */
        loadDealDetailsFromDatabase();

        // The server is asked only when online and when the title is empty or checkForBillboardUpdate
        // returns true. The screen was filled from the local database just above either way.
        if(validNetwork == true){

            /**
             * Check for updates for billboard with id and last modified
             */
            if(title.length() == 0 || mDatabaseConnectionAPI.checkForBillboardUpdate(mActivity,billboardid,formattedDate) == true) {
                // The response handler refills the screen only when the server returns exactly one
                // ad and it was stored.
                checkForServerUpdates();
            }

        }

        // These links are bound after the first load; their handlers read name, descr and
        // billboardid only when clicked.
        ads_details_more_showonmap = (TextView)findViewById(R.id.ads_details_more_showonmap);
        ads_details_more_share = (TextView)findViewById(R.id.ads_details_more_share);
        ads_details_more_sendtozoomer = (TextView)findViewById(R.id.ads_details_more_sendtozoomer);
        ads_details_more_inquiry = (TextView)findViewById(R.id.ads_details_more_inquiry);

        ads_details_more_showonmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowStoresOnMap();

            }
        });

        // Shares plain text: the subject is the intent's ad name and the body is descr, which is
        // set only once the ad row has been loaded.
        ads_details_more_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Create the new Intent using the 'Send' action.
                Intent share = new Intent(Intent.ACTION_SEND);

                // Set the MIME type
                share.setType("text/plain");

                // Add the relevant extras
                share.putExtra(Intent.EXTRA_SUBJECT, name);
                // descr stays null if no ad row was loaded, so the shared text would carry no
                // body.
                share.putExtra(Intent.EXTRA_TEXT, descr);

                // Event Tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Share Offer")
                        .setLabel(billboardid)
                        .build());

                // Fire!
                try {
                    // The chooser lists every app that accepts plain-text sends. A missing target
                    // is caught and ignored, so the tap then does nothing.
                    startActivity(Intent.createChooser(share, "Share via"));
                } catch (android.content.ActivityNotFoundException ex) {

                }

            }
        });

        ads_details_more_sendtozoomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is sent inside ShowSendToZoomerDialog, so this path and the menu path
                // record the same event.
                ShowSendToZoomerDialog();
            }
        });

        ads_details_more_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Event Tracking Code on Inquiries
                 */
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Offer Inquiry")
                        .setLabel(billboardid)
                        .build());


                // billboarddeal "0" is the value this screen sends wherever it marks its own ad
                // kind, and it matches adtype 0, which addMoreByAdvertiserToScreen routes back to
                // this activity.
                Intent i = new Intent(mActivity, CyprusSendInquiryActivity.class);
                i.putExtra("ad_id", billboardid);
                i.putExtra("billboarddeal","0");
                // getText() returns a CharSequence, so the receiving screen gets these two extras
                // as CharSequence values, not Strings.
                i.putExtra("company_name",company_name.getText());
                i.putExtra("company_description",company_description.getText());

                mActivity.startActivity(i);
            }
        });

    }

    /**
     * Asks the server once for this billboard. The POST carries the user id, the app's unique id,
     * the billboard id and a random number with its hash. The JSON reply is parsed with Gson into
     * the type of mGetDealsAds. Only a reply with exactly one ad is stored, and the screen is
     * reloaded only if insertAdsStores reports success. Network errors are ignored, so the screen
     * keeps its local data.
     */
    private void checkForServerUpdates() {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mAllMethods.getUserID(mActivity.getApplicationContext()));
        mParams.put("uniqueid", OsmandApplication.userUniqueId);
        mParams.put("billboardid",billboardid);

        // hash1 carries the random value and hash2 the result of AllMethods.LMhashNew on it; the
        // server receives both.
        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1",randomNumber);
        mParams.put("hash2",LHashNumber);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,getString(R.string.ws_main_url) + getString(R.string.ws_getbillboardondemand), mParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        // Gson builds a new object of the same class and the field is replaced, so
                        // getAds() reflects only this reply.
                        mGetDealsAds = gson.fromJson(response.toString(), mGetDealsAds.getClass());

                        // A reply with no ads or with several ads is ignored, leaving the screen
                        // as loaded from the database.
                        if(mGetDealsAds.getAds().size()==1) {

                            // Getting data for billboard
                            GetBillboardsListStores mAds = mGetDealsAds.getAds().get(0);

                            // Adding data for billboard to the database
                            boolean added = mAllMethods.insertAdsStores(mActivity.getApplicationContext(),mAds,true);

                            if(added==true) {
                                // Reloading may call recreate() if the number of images changed,
                                // so this callback can rebuild the whole activity.
                                loadDealDetailsFromDatabase();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Setting retry to 0, no more retry if first time fails
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Fills the screen from the billboard row, read by column position: 1 title, 2 description, 6
     * ad type id, 17 the key passed to getAdsByAdvertiserExcludeOne, 18 coupon flag, 19 company
     * name, 20 company description, 21 company image file, 26 main image and 27 a ";"-separated
     * list of extra images. A null cursor closes the screen. An empty row closes it only when
     * offline; online, it stays up so the server reply can fill it.
     */
    private void loadDealDetailsFromDatabase() {

        mCursorDeal = mDatabaseConnectionAPI.getBillboardByID(mActivity,billboardid);
        if(mCursorDeal!=null){
            if(mCursorDeal.getCount()>0){

                // Only the first row is used; the query is by id, so one row is expected.
                mCursorDeal.moveToFirst();
                title.setText(mCursorDeal.getString(1));

                // Kept in a field because both share paths send it as the body.
                descr = mCursorDeal.getString(2);
                details_description.setText(mCursorDeal.getString(2));

                // A null name leaves whatever category text the view already shows.
                String cat_name = getAdtypeCategoryNameById(mCursorDeal.getInt(6));
                if(cat_name!=null){
                    category_name.setText(cat_name);
                }

                company_name.setText(mCursorDeal.getString(19));
                // Shows the cached company picture from disk, or downloads and caches it, using
                // the file name in column 21.
                loadCompanyImageFromDiskOrWeb(getString(R.string.ws_company_image_url),mCursorDeal.getString(21),company_pic);
                // Column 20 is expected to be non-null, since toString() is called on it before
                // truncation.
                addCompanyDescriptionInformation(mCursorDeal.getString(20).toString());

                // Set again on every reload, replacing the earlier listener. Expanding the text
                // hides the link until the next load shows it again.
                company_description_readmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Event Tracking
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Offers")
                                .setAction("Company Read more")
                                .setLabel(company_name.getText().toString())
                                .build());

                        company_description.setText(full_company_description);
                        company_description_readmore.setVisibility(View.GONE);

                    }
                });

                // Snapshot taken before the lists are rebuilt, so a reload can tell whether the
                // page count changed.
                int old_images_count=images_count;

                // Both lists are rebuilt from scratch. The count restarts at 1 for the main image,
                // which is added unconditionally.
                imageList = new ArrayList<String>();
                imagePaths = new ArrayList<>();
                images_count = 1;
                imageList.add(mCursorDeal.getString(26));
                imagePaths.add(mActivity.getResources().getString(R.string.ws_billboards_image_url) + mCursorDeal.getString(26));

                // Extra images are only added when the device was online at onCreate; offline the
                // pager shows the main image alone.
                if(validNetwork==true){
                    String image2 = mCursorDeal.getString(27);
                    if(image2!=null && !image2.isEmpty()){

                        // For example, "a.jpg;b.jpg" adds two entries and images_count becomes 3.
                        // String.split drops trailing empty parts, so "a.jpg;b.jpg;" gives the
                        // same result.
                        String[] imagesarray = image2.split(";");
                        for(int i=0;i<imagesarray.length;i++){

                            imageList.add(imagesarray[i]);
                            imagePaths.add(mActivity.getResources().getString(R.string.ws_billboards_image_url) + imagesarray[i]);
                            images_count++;

                        }
                    }

                }

                // On the first load the pager is not attached yet. So only a later reload with a
                // different image count rebuilds the activity instead of reusing the attached
                // pager.
                if(titleIndicator.isViewPagerSet() && images_count!=old_images_count){

                    // Tells the attached pager the count changed before the activity is rebuilt
                    // below.
                    pageAdapter.notifyDataSetChanged();

                    /**
                     * Reload the Activity if the number of images changed
                     */
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        // recreate() rebuilds the activity from the same intent. Below Honeycomb
                        // the activity finishes and restarts itself instead, and
                        // overridePendingTransition(0, 0) after both finish and startActivity
                        // suppresses the close and open animations.
                        recreate();
                    } else {
                        Intent intent = getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }

                // Runs on the first load, including the first load after recreate(), because the
                // indicator has no pager yet. Later reloads with an unchanged image count skip it
                // and keep the existing adapter.
                if (!titleIndicator.isViewPagerSet()) {

                    pageAdapter = new ScreenSlidePagerAdapter(mFragmentActivity);
                    image_pager.setAdapter(pageAdapter);

                    // The first auto-scroll step fires IMAGE_SCROLL_DELAY (3000 ms) after the
                    // pager gets its adapter.
                    handler.postDelayed(refreshing, IMAGE_SCROLL_DELAY);

                    image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // A swipe moves the auto-scroll's position to the chosen page. The
                            // next tick therefore targets the page already shown and then
                            // continues from there.
                            current_scroll = position;
                        }
                    });

                    // Attaching the indicator is what makes isViewPagerSet() true, the flag that
                    // both checks above rely on. It is done after setAdapter, so the indicator
                    // sees the page count.
                    titleIndicator.setViewPager(image_pager);


                }

                // Store rows for this ad are rendered from this cursor before it is closed a few
                // lines below.
                mCursorCompanyStores = mDatabaseConnectionAPI.getStoresByAdID(mActivity,billboardid);
                addStoreInformationToScreen(mCursorCompanyStores);
                // the stores heading opens the company stores screen
                final String tel = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_advertiser_telephone)));
                final String mail = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_advertiser_email)));
                final String web = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_url)));
                ads_details_multiplestores.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures only strings and views, not the cursor, so it
                        // still works after both cursors are closed.
                        startActivity(new Intent(mActivity, CyprusViewCompanyStoresActivity.class).putExtra("ad_id", billboardid).putExtra("deal_name", title.getText().toString())
                                .putExtra("billboarddeal", "0").putExtra("company_name", company_name.getText().toString()).putExtra("company_description", full_company_description)
                                .putExtra("company_telephone", tel == null ? "" : tel).putExtra("company_email", mail == null ? "" : mail).putExtra("company_website", web == null ? "" : web));
                    }
                });

                // Close the cursor
                mCursorCompanyStores.close();

                // Column 17 identifies the advertiser. The query excludes this billboard, so the
                // section lists only the advertiser's other ads.
                mCursorAllAdvertiserAds = mDatabaseConnectionAPI.getAdsByAdvertiserExcludeOne(mActivity,mCursorDeal.getInt(17),billboardid);
                // addMoreByAdvertiserToScreen reads the field, so the field must be set before the
                // call and closed only afterwards.
                addMoreByAdvertiserToScreen();

                if (mCursorAllAdvertiserAds!=null){
                    mCursorAllAdvertiserAds.close();
                }

                // A value of 1 in column 18 shows the coupon block; any other value hides it.
                if (mCursorDeal.getInt(18) == 1) {

                    coupon_layout.setVisibility(View.VISIBLE);

                } else {

                    coupon_layout.setVisibility(View.GONE);

                }

            }else if(!validNetwork){

                // Offline with no local row there is nothing to show and no way to fetch it, so
                // the screen closes.
                finish();

            }
        }else{
            // A null cursor closes the screen whatever the network state.
            finish();
        }

        // Close the cursor
        if(mCursorDeal!=null){
            mCursorDeal.close();
        }

        // Runs after every load, whichever branch was taken, so the button label and listener
        // follow the current coupon state.
        setCouponButtonAction();

    }
    /**
     * Shows a dialog with one "Ok" button that only dismisses it; the coupon button uses it for
     * the offline notice.
     */
    public void showDialog(String title , String msg ) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setTitle(title)
                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Close dialog
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Relabels the coupon button when a coupon for this user and ad is stored, then sets its click
     * handling. With no signed-in user ("0") the tap sets the first-time-run flag and opens the
     * start screen. When offline it shows a dialog. Otherwise it opens the coupon details for this
     * ad with ad type "0". The listener is replaced on every reload.
     */
    private void setCouponButtonAction(){

        Cursor mCursorCoupon = mDatabaseConnectionAPI.getCouponByUserAd(mActivity,billboardid,mUserId);

        if(mCursorCoupon!=null && mCursorCoupon.getCount()>0){

            mCursorCoupon.moveToFirst();
            // Only the first matching coupon row is read; its column 1 becomes couponNumber.
            couponNumber=mCursorCoupon.getString(1);

            coupon_download_button.setText(getString(R.string.zoom_deal_details_viewcouponbutton_text));

        }


        if(mCursorCoupon!=null){
            mCursorCoupon.close();
        }

        coupon_download_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Event Tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Download Coupon")
                        .setLabel( billboardid)
                        .build());

                if(mUserId.equals("0")) {

                    // commit() writes the preference synchronously, so the flag is stored before
                    // the next screen starts.
                    mEditor.putBoolean(mActivity.getString(R.string.pref_first_time_run), true);
                    mEditor.commit();

                    Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
                    mActivity.startActivity(mIntent);

                } else {

                    // Connectivity is checked again at click time rather than reusing validNetwork
                    // from onCreate.
                    if(mAllMethods.check_Internet(getApplicationContext())==false){

                        showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));

                    } else {


                        Intent intent = new Intent(mActivity,CyprusCouponDetailsActivity.class);
                        intent.putExtra(getString(R.string.intent_coupon_adid),billboardid);
                        // "0" is the same ad kind value this screen passes to the inquiry and
                        // stores screens.
                        intent.putExtra(getString(R.string.intent_coupon_adtype),"0");
                        mActivity.startActivity(intent);


                    }

                }

            }

        });

    }

    /**
     * Keeps the full text for the read-more link and shows at most the first 200 characters. The
     * cut falls back to the last space inside them, if any, and ends with "..". A 250-character
     * text whose last space in the first 200 sits at index 195 shows its first 195 characters
     * plus "..".
     */
    private void addCompanyDescriptionInformation(String description){

        full_company_description = description;

        int maxlength = 200;
        if(description.length()>maxlength){
            String stringCut = description.substring(0, maxlength);
            int lastSpace = stringCut.lastIndexOf(" ");
            description = (lastSpace >= 0 ? stringCut.substring(0, lastSpace) : stringCut) + "..";
            company_description_readmore.setVisibility(View.VISIBLE);

        }

        company_description.setText(description);

    }

    /**
     * Lists the advertiser's other ads from the cursor, reading column 12 as the id, 1 as the
     * name, 4 and 5 as coordinates and 8 as the type. Type 0 adds a billboard row, type 1 adds a
     * deal row, and any other type is skipped. A null or empty cursor hides the whole section.
     */
    private void addMoreByAdvertiserToScreen(){

        if(mCursorAllAdvertiserAds!=null)    {

            ads_details_morefromadvertiser.setVisibility(View.VISIBLE);

            // Rows are appended to the existing container; nothing is removed first.
            if (mCursorAllAdvertiserAds.moveToFirst())
            {

                do
                {

                    int adid = mCursorAllAdvertiserAds.getInt(12);

                    int adtype = mCursorAllAdvertiserAds.getInt(8);

                    if(adtype==0){

                        moreFromAdvertiserAddBillboard(mCursorAllAdvertiserAds.getInt(12),mCursorAllAdvertiserAds.getString(1),mCursorAllAdvertiserAds.getDouble(4),mCursorAllAdvertiserAds.getDouble(5));

                    }else if(adtype==1){

                        moreFromAdvertiserAddDeal(mCursorAllAdvertiserAds.getInt(12),mCursorAllAdvertiserAds.getString(1),mCursorAllAdvertiserAds.getDouble(4),mCursorAllAdvertiserAds.getDouble(5));

                    }

                } while (mCursorAllAdvertiserAds.moveToNext());

            }else{
                ads_details_morefromadvertiser.setVisibility(View.GONE);
            }
        } else {
            ads_details_morefromadvertiser.setVisibility(View.GONE);
        }

    }

    /**
     * Adds a deal row: a 55 dp circular icon with 10 dp on each side, and an underlined name
     * starting 80 dp from the left, clear of the icon's 75 dp. On a screen with density 2.0 these
     * become 110, 20 and 160 pixels.
     */
    private void moreFromAdvertiserAddDeal(int adid,String adname,double lat,double lng){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);


        int circle_image_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());


        RelativeLayout.LayoutParams circleImageLayoutParams = new RelativeLayout.LayoutParams(circle_image_size,circle_image_size);
        // The 10 dp value is used for the left and right margins here, not the top.
        circleImageLayoutParams.setMargins(margin_top_pixels, 0, margin_top_pixels, 0);


        CircleImageView mImageView = new CircleImageView(mActivity);
        mImageView.setLayoutParams(circleImageLayoutParams);
        mImageView.setBorderWidth(2);
        mImageView.setBorderColor(Color.WHITE);
        mImageView.setImageResource(R.drawable.ads_details_morefromadvertiser_deal);



        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        // Padding is in raw pixels, while setTextSize(15) is in scaled pixels, the default unit.
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));

        SpannableString spanString = new SpannableString(adname);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);



        // Opens the deal screen with the id, name and coordinates, all passed as strings, then
        // registers a click for that ad through a fresh AllMethods instance.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(mActivity,CyprusDealDetailsActivity.class);
                mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), String.valueOf(adid));
                mIntent.putExtra(getResources().getString(R.string.intent_deal_name), adname);
                mIntent.putExtra(getResources().getString(R.string.intent_deal_lat),String.valueOf(lat));
                mIntent.putExtra(getResources().getString(R.string.intent_deal_lon),String.valueOf(lng));
                startActivity(mIntent);


                /**
                 * Registering the click on the advertisement
                 */
                AllMethods mAllMethods = new AllMethods();
                mAllMethods.setClickForAdvertisements(mActivity, adid);

            }
        });

        ads_details_morefromadvertiser_dynamic.addView(mRelativeLayout);

    }

    /**
     * Adds a billboard row laid out like the deal row. A tap opens a new instance of this same
     * activity for the other billboard, stacked on top of this one.
     */
    private void moreFromAdvertiserAddBillboard(int adid, String adname, double lat, double lng){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        // For circle image on left side
        int circle_image_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams circleImageLayoutParams = new RelativeLayout.LayoutParams(circle_image_size,circle_image_size);
        circleImageLayoutParams.setMargins(margin_top_pixels, 0, margin_top_pixels, 0);

        CircleImageView mImageView = new CircleImageView(mActivity);
        mImageView.setLayoutParams(circleImageLayoutParams);
        mImageView.setBorderWidth(2);
        mImageView.setBorderColor(Color.WHITE);
        mImageView.setImageResource(R.drawable.ads_details_morefromadvertiser_billboard);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));

        SpannableString spanString = new SpannableString(adname);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);

        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the billboard intent keys that onCreate reads, so the new instance loads
                // the chosen ad.
                Intent mIntent = new Intent(mActivity,CyprusBillboardDetailsActivity.class);
                mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), String.valueOf(adid));
                mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), adname);
                mIntent.putExtra(getResources().getString(R.string.intent_billboard_lat),String.valueOf(lat));
                mIntent.putExtra(getResources().getString(R.string.intent_billboard_lon),String.valueOf(lng));
                startActivity(mIntent);

                AllMethods mAllMethods = new AllMethods();
                mAllMethods.setClickForAdvertisements(mActivity, adid);

            }
        });

        ads_details_morefromadvertiser_dynamic.addView(mRelativeLayout);

    }

    /**
     * Rebuilds the store section. Both containers are first cleared and hidden, so repeated loads
     * do not duplicate rows and zero stores leave nothing visible. One store shows its details in
     * ads_details_dynamic. Several stores go into the multi-store container, each headed by its
     * bold name. Column 2 is read as the name, 3 to 6 as address parts, 8 as the district id, 9
     * and 10 as coordinates, and 12 to 15 as phone, fax, email and website.
     */
    private void addStoreInformationToScreen(Cursor mCursorCompanyStores){

        ads_details_dynamic.setVisibility(View.GONE);
        ads_details_dynamic.removeAllViews();

        ads_details_multiplestores.setVisibility(View.GONE);
        ads_details_multistores_dynamic.removeAllViews();

        if(mCursorCompanyStores!=null){

            if (mCursorCompanyStores.getCount() == 1) {

                mCursorCompanyStores.moveToFirst();

                // Column 4 is put in front and columns 5 and 6 are added after, each joined with
                // ", ". For example "Unit 2" + "High St 5" + "" + "3041" gives "Unit 2, High St 5,
                // 3041", followed by a new line and the district name.
                String address = mCursorCompanyStores.getString(3);
                // These three columns are read as non-null strings; empty ones are left out of the
                // address.
                if(!mCursorCompanyStores.getString(4).isEmpty()){
                    address = mCursorCompanyStores.getString(4) + ", " + address;
                }

                if(!mCursorCompanyStores.getString(5).isEmpty()){
                    address = address + ", " + mCursorCompanyStores.getString(5);
                }

                if(!mCursorCompanyStores.getString(6).isEmpty()){
                    address = address + ", " + mCursorCompanyStores.getString(6);
                }

                address = address + "\n" + CommonUtilities.getDistrictById(mActivity,mCursorCompanyStores.getInt(8));

                addDynamicAddressView(address,mCursorCompanyStores.getString(2),mCursorCompanyStores.getDouble(9),mCursorCompanyStores.getDouble(10),ads_details_dynamic);

                // TextUtils.isEmpty treats null and "" alike, so a missing contact field simply
                // adds no row. Each row that is added is preceded by a divider.
                if (!TextUtils.isEmpty(mCursorCompanyStores.getString(12))) {
                    // The no-argument divider goes into ads_details_dynamic, the same container as
                    // this single store's rows.
                    addDynamicSeperatorView();
                    addDynamicPhoneView(mCursorCompanyStores.getString(12),ads_details_dynamic);
                }

                if (!TextUtils.isEmpty(mCursorCompanyStores.getString(13))) {
                    addDynamicSeperatorView();
                    addDynamicFaxView(mCursorCompanyStores.getString(13),ads_details_dynamic);
                }

                if (!TextUtils.isEmpty(mCursorCompanyStores.getString(14))) {
                    addDynamicSeperatorView();
                    addDynamicEmailView(mCursorCompanyStores.getString(14),ads_details_dynamic);
                }

                if (!TextUtils.isEmpty(mCursorCompanyStores.getString(15))) {
                    addDynamicSeperatorView();
                    addDynamicWebsiteView(mCursorCompanyStores.getString(15),ads_details_dynamic);
                }

                ads_details_dynamic.setVisibility(View.VISIBLE);
                ads_details_multiplestores.setVisibility(View.GONE);

            } else if (mCursorCompanyStores.getCount() > 1) {

                if (mCursorCompanyStores.moveToFirst()){

                    do {


                        // The bold name separates one store's block from the next, since only the
                        // multi-store layout shows names.
                        addDynamicStoreNameView(mCursorCompanyStores.getString(2));

                        String address = mCursorCompanyStores.getString(3);
                        if(!mCursorCompanyStores.getString(4).isEmpty()){
                            address = mCursorCompanyStores.getString(4) + ", " + address;
                        }

                        if(!mCursorCompanyStores.getString(5).isEmpty()){
                            address = address + ", " + mCursorCompanyStores.getString(5);
                        }

                        if(!mCursorCompanyStores.getString(6).isEmpty()){
                            address = address + ", " + mCursorCompanyStores.getString(6);
                        }

                        address = address + "\n" + CommonUtilities.getDistrictById(mActivity,mCursorCompanyStores.getInt(8));

                        addDynamicAddressView(address,mCursorCompanyStores.getString(2),mCursorCompanyStores.getDouble(9),mCursorCompanyStores.getDouble(10),ads_details_multistores_dynamic);

                        if (!TextUtils.isEmpty(mCursorCompanyStores.getString(12))) {
                            addDynamicSeperatorView(ads_details_multistores_dynamic);
                            addDynamicPhoneView(mCursorCompanyStores.getString(12),ads_details_multistores_dynamic);
                        }

                        if (!TextUtils.isEmpty(mCursorCompanyStores.getString(13))) {
                            addDynamicSeperatorView(ads_details_multistores_dynamic);
                            addDynamicFaxView(mCursorCompanyStores.getString(13),ads_details_multistores_dynamic);
                        }

                        if (!TextUtils.isEmpty(mCursorCompanyStores.getString(14))) {
                            addDynamicSeperatorView(ads_details_multistores_dynamic);
                            addDynamicEmailView(mCursorCompanyStores.getString(14),ads_details_multistores_dynamic);
                        }

                        if (!TextUtils.isEmpty(mCursorCompanyStores.getString(15))) {
                            addDynamicSeperatorView(ads_details_multistores_dynamic);
                            addDynamicWebsiteView(mCursorCompanyStores.getString(15),ads_details_multistores_dynamic);
                        }

                    } while (mCursorCompanyStores.moveToNext());

                }

                // The multi-store wrapper is shown only after every store row has been added.
                ads_details_multiplestores.setVisibility(View.VISIBLE);
                ads_details_dynamic.setVisibility(View.GONE);



            }

        }

    }

    /**
     * A divider one raw pixel high; the height is in pixels, not dp. It goes into the given
     * layout, or into ads_details_dynamic when none is given.
     */
    private void addDynamicSeperatorView(){
        addDynamicSeperatorView(ads_details_dynamic);
    }

    private void addDynamicSeperatorView(LinearLayout dynamic_layout){

        // For Dividing View
        RelativeLayout.LayoutParams mLayoutDividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);

        View mDividerView = new View(mActivity);
        mDividerView.setPadding(0, 10, 0, 0);
        mDividerView.setLayoutParams(mLayoutDividerParams);
        mDividerView.setBackgroundColor(getResources().getColor(R.color.zoom_separator_color));

        dynamic_layout.addView(mDividerView);

    }

    /**
     * Always writes into the multi-store container. The 14 dp top margin spaces one store's block
     * from the previous one.
     */
    private void addDynamicStoreNameView(String name){

        // Initializing the layout
        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        // For title name
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(0, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(0, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTypeface(null, Typeface.BOLD);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));
        mTextView.setText(name);

        // Adding Dynamic View to the layout
        mRelativeLayout.addView(mTextView);

        // Adding main Layout into the View
        ads_details_multistores_dynamic.addView(mRelativeLayout);

    }

    /**
     * Adds a tappable address row. A tap records a map event, sets the map location to lat/lon at
     * the last known zoom with the store name as all three labels, and brings the map activity to
     * the front. The coordinates are final so the listener can capture them.
     */
    private void addDynamicAddressView(String address,String name,final double lat,final double lon,final LinearLayout dynamic_layout){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(0, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));
        mTextView.setText(address);

        mRelativeLayout.addView(mTextView);

        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Event Tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("View Offer on Map")
                        .setLabel(billboardid)
                        .build());

                ((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(lat,
                        lon, ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), name, name, name);

                MapActivity.launchMapActivityMoveToTop(mActivity);



            }
        });

        dynamic_layout.addView(mRelativeLayout);

    }

    /**
     * Adds an underlined phone row with an icon. The 40 dp left margin leaves room for the icon. A
     * tap opens the dialer with "tel:" plus the trimmed number, for example " 22 123456 " becomes
     * "tel:22 123456"; ACTION_DIAL fills in the number but does not place the call.
     */
    private void addDynamicPhoneView(String telephones,LinearLayout dynamic_layout){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        ImageView mImageView = new ImageView(mActivity);
        mImageView.setImageResource(R.drawable.c_adsdetails_phone);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));

        SpannableString spanString = new SpannableString(telephones);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);

        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Event Tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Offer Call")
                        .setLabel(billboardid)
                        .build());

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + telephones.trim()));
                startActivity(callIntent);

            }
        });

        dynamic_layout.addView(mRelativeLayout);

    }

    /**
     * Adds a fax row, laid out like the phone row but with plain text. A tap also opens the dialer
     * and records the same "Offer Call" action.
     */
    private void addDynamicFaxView(String fax,LinearLayout dynamic_layout){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        ImageView mImageView = new ImageView(mActivity);
        mImageView.setImageResource(R.drawable.c_adsdetails_fax);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setText(fax);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);

        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Event Tracking

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Offer Call")
                        .setLabel(billboardid)
                        .build());

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + fax.trim()));
                startActivity(callIntent);

            }
        });

        dynamic_layout.addView(mRelativeLayout);

    }

    /**
     * Adds an underlined email row. A tap builds an ACTION_SEND with the message/rfc822 type and
     * the address in EXTRA_EMAIL, and the chooser offers apps that accept that type.
     */
    private void addDynamicEmailView(final String email,LinearLayout dynamic_layout){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        ImageView mImageView = new ImageView(mActivity);
        mImageView.setImageResource(R.drawable.c_adsdetails_email);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.color_black));

        SpannableString spanString = new SpannableString(email);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);

        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Event Tracking

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Offer Email")
                        .setLabel(billboardid)
                        .build());

                Intent callIntent = new Intent(Intent.ACTION_SEND);
                callIntent.setType("message/rfc822");
                callIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                startActivity(Intent.createChooser(callIntent, "Send Email"));

            }
        });

        dynamic_layout.addView(mRelativeLayout);

    }

    private void addDynamicWebsiteView(final String website,LinearLayout dynamic_layout){

        RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

        int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        ImageView mImageView = new ImageView(mActivity);
        mImageView.setImageResource(R.drawable.c_adsdetails_website);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(mLayoutParams);
        mTextView.setPadding(20, 10, 0,10);
        mTextView.setTextSize(15);
        mTextView.setTextColor(Color.BLACK);

        SpannableString spanString = new SpannableString(website);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTextView.setText(spanString);

        mRelativeLayout.addView(mImageView);
        mRelativeLayout.addView(mTextView);


        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Event Tracking

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("Offer Website")
                        .setLabel(billboardid)
                        .build());

                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("http://" + website.trim()));
                startActivity(callIntent);

            }
        });

        dynamic_layout.addView(mRelativeLayout);

    }

    /**
     * Linear scan of the application's ad type list. It returns the name of the first entry whose
     * pk equals the id, or null when none matches.
     */
    private String getAdtypeCategoryNameById(int adtypeid) {

        for(int j=0;j<OsmandApplication.listAdTypes.size();j++){

            if(OsmandApplication.listAdTypes.get(j).getPk()==adtypeid){

                return OsmandApplication.listAdTypes.get(j).getName();

            }

        }

        return null;

    }

    /**
     * Shows a company picture from the cache folder under external storage if the file exists,
     * decoding it on the calling thread. Otherwise it downloads path + filename once, with a 10 s
     * timeout and no retries, shows the result and saves it under the same file name. A failed
     * download has no error listener, so the view keeps its current image.
     */
    private void loadCompanyImageFromDiskOrWeb(String path,final String filename,CircleImageView profilePic) {

        String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/company/";

        File profilepicimagefile = new File(profilepicimagepath);
        // mkdirs() does nothing when the folder already exists; calling it here ensures the folder
        // is there before a download is saved into it.
        profilepicimagefile.mkdirs();

        BitmapFactory.Options options =  new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap;

        String filePath = profilepicimagefile.toString() + "/" + filename;
        File file = new File(filePath);

        /**
         * Load from disk
         */

        if (file.exists())
        {

            try
            {

                // A FileNotFoundException from decoding is only printed, leaving the image view
                // unchanged.
                bitmap = AllMethods.decodeBitmapFile(file, options);
                profilePic.setImageBitmap(bitmap);

            }
            catch (FileNotFoundException e)
            {

                e.printStackTrace();

            }

        }
        else
        {

            /**
             * Else load from web and store in disk
             */

            ImageRequest ir = new ImageRequest(path + filename, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {

                    profilePic.setImageBitmap(response);
                    saveProfileImageToDisk(response,filename);

                }
            }, 0, 0, null, null);

            ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            OsmandApplication.getInstance().addToRequestQueue(ir);

        }

    }

    /**
     * Saves a downloaded picture as a JPEG at quality 50 under the given file name in the company
     * cache folder; a null bitmap is skipped. doInBackground only returns the bitmap it was given,
     * so the compression and file write run in onPostExecute, on the main thread.
     */
    private void saveProfileImageToDisk(Bitmap bitmap, final String filename) {

        if (bitmap!= null)
        {

            final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/company/";
            File profilepicimagefile = new File(profilepicimagepath);
            profilepicimagefile.mkdirs();

            new AsyncTask<Bitmap, Void, Bitmap>()
            {
                @Override
                protected Bitmap doInBackground(Bitmap... params)
                {
                    return params[0];
                }

                @Override
                protected void onPostExecute(Bitmap bitmap)
                {
                    try {
                        String filePath = profilepicimagepath.toString() + "/" + filename;

                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);

                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                            bos.flush();
                        } finally {
                            // The finally block closes the buffered stream, and with it the file
                            // stream beneath, even when compress or flush throws.
                            bos.close();
                        }
                    }

                    catch (FileNotFoundException e)
                    {
                        // Failures are only logged, and the download is retried on the next load
                        // only if no file was created.
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }
                    catch (IOException e)
                    {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }

                }
            }.execute(bitmap);
        }

    }

    /**
     * Serves one CyprusAdImageFragment per image. getCount reads images_count and getItem reads
     * imageList live, so both must be rebuilt together before the pager asks again. The state
     * adapter discards fragments that leave the screen and builds them anew through getItem.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter  {

        private final FragmentActivity mContext;
        private final FragmentManager mFragmentManager;


        public ScreenSlidePagerAdapter(FragmentActivity context) {
            super(context.getSupportFragmentManager());
            mContext = context;
            mFragmentManager = context.getSupportFragmentManager();

        }

        @Override
        public int getCount() {
            return images_count;
        }

        @Override
        public Fragment getItem(int position) {
            // Only page 0 gets true as the first argument. Each fragment also receives the full
            // image URL, "0" plus the file name (for example "0a.jpg"), the "ads" tag, the whole
            // URL list and its own position.
            return position == 0 ? new CyprusAdImageFragment(true, getString(R.string.ws_billboards_image_url) + imageList.get(position),"0" + imageList.get(position) ,"ads" , imagePaths , position) : new CyprusAdImageFragment(false, getString(R.string.ws_billboards_image_url) + imageList.get(position),"0" + imageList.get(position), "ads",imagePaths,position);
        }



    }

    /**
     * Positions the sticky header and sets the bar colour from the scroll offset. For example,
     * with the placeholder top at 900 px and a 112 px bar, scrollY 700 gives 812 ≤ 900: the header
     * stays at 900 and the bar is transparent. scrollY 850 gives 962 > 900: the header moves to
     * 962 and the bar becomes opaque.
     */
    @Override
    public void onScrollChanged(int scrollY) {

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // actionBarHeight stays 0 when the theme does not resolve the attribute, and the
            // header then pins at the very top of the visible area.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        // In the else branch scrollY + actionBarHeight ≤ top, so this maximum is always the
        // placeholder top there.
        float maxval = Math.max(mPlaceholderView.getTop(),scrollY);

        if(scrollY+actionBarHeight > mPlaceholderView.getTop()) {

            maxval = scrollY + actionBarHeight;

            newColor.setAlpha(255);

        } else {

            newColor.setAlpha(0);

        }

        mStickyView.setTranslationY(maxval);

    }

    /**
     * Required by ObservableScrollView.Callbacks; touch events need no handling on this screen.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    /**
     * Adds the share, send, inquiry and view-on-map items from ads_details_menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ads_details_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Menu items repeat the on-screen links. Share sends the same text as the share link but
     * records no event; inquiry and view-on-map call the same code. Home closes the screen, and
     * unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_share:

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, name);
                intent.putExtra(Intent.EXTRA_TEXT, descr);

                try {
                    startActivity(Intent.createChooser(intent, "Share via"));
                } catch (android.content.ActivityNotFoundException ex) {

                }

                handled = true;
                break;

            case R.id.menu_sendtozoomer:
                ShowSendToZoomerDialog();
                handled = true;
                break;

            case R.id.menu_inquiry:
                Intent i = new Intent(mActivity, CyprusSendInquiryActivity.class);
                i.putExtra("ad_id", billboardid);
                i.putExtra("billboarddeal","0");
                i.putExtra("company_name",company_name.getText());
                i.putExtra("company_description",company_description.getText());

                mActivity.startActivity(i);

                handled = true;
                break;
            case R.id.menu_viewonmap:


                ShowStoresOnMap();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;

    }

    /**
     * Builds and shows the send-to-contacts dialog. The full contact list is loaded and copied
     * into the filtered list the adapter shows. Taps on rows toggle selection, the search box
     * filters, and the send area hands the message to sendAdToZoomers. The tracking event is sent
     * as soon as the dialog is opened, before anything is sent.
     */
    private void ShowSendToZoomerDialog() {

        // Event Tracking Code on Zoomers
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Offers")
                .setAction("Send Offer to Zoomer")
                .setLabel(billboardid)
                .build());


        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        LayoutInflater inflater   = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.cyprus_ads_share, null);
        ListView zoomers_list = (ListView)mView.findViewById(R.id.zoomers_list);

        final EditText listview_search = (EditText) mView.findViewById(R.id.listview_search);

        ImageButton sendtozoomer_popup_close = (ImageButton) mView.findViewById(R.id.sendtozoomer_popup_close);

        LinearLayout ads_senttozoomersbutton_container = (LinearLayout) mView.findViewById(R.id.ads_senttozoomersbutton_container);

        final EditText listview_message = (EditText) mView.findViewById(R.id.listview_message);

        // empty must be bound before getUserZoomers runs, because that method sets its visibility.
        empty = (TextView) mView.findViewById(R.id.empty);

        getUserZoomers(null);
        // A separate list is needed because the search clears and refills listZoomers; the contact
        // objects themselves are shared, so a checked state survives filtering.
        listZoomers = new ArrayList<GetZoomersDataSelect>(listZoomersOriginal);

        mZoomAdapter = new ZoomAdapter(mActivity);
        zoomers_list.setAdapter(mZoomAdapter);

        // The empty-list message doubles as a link to the contacts screen, opened on its fragment
        // 1.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity,CyprusMyZoomersActivity.class);
                intent.putExtra(getResources().getString(R.string.intent_myzoomers_setfragment),1);
                startActivity(intent);



            }
        });


        // Flips the contact's ischecked flag and mirrors it on the row's checkbox through the view
        // holder stored in the row's tag.
        zoomers_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id)
            {

                GetZoomersDataSelect zoomer = (GetZoomersDataSelect) mZoomAdapter.getItem(position);
                zoomer.ischecked = !zoomer.ischecked;
                ZoomerViewHolder viewHolder = (ZoomerViewHolder) item.getTag();
                viewHolder.getCheckBox().setChecked(zoomer.ischecked);
            }

        });




        listview_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rebuilds listZoomers on each keystroke. A contact is added at most once: display
            // name first, then email, then username. Each match is a case-insensitive contains
            // check against the trimmed search text. A field shorter than the untrimmed text is
            // skipped. Empty text matches every contact with at least one non-empty field of the
            // three.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int textlength = listview_search.getText().length();


                listZoomers.clear();
                for (int i = 0; i < listZoomersOriginal.size(); i++) {

                    boolean isadded = false;
                    if (!TextUtils.isEmpty(listZoomersOriginal.get(i).getDisplayName())) {
                        if (textlength <= listZoomersOriginal.get(i).getDisplayName().length())
                        {
                            if(listZoomersOriginal.get(i).getDisplayName().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
                                isadded = true;
                                listZoomers.add(listZoomersOriginal.get(i));
                            }
                        }
                    }

                    if(isadded == false && !TextUtils.isEmpty(listZoomersOriginal.get(i).getEmail())) {

                        if (textlength <= listZoomersOriginal.get(i).getEmail().length())
                        {
                            if(listZoomersOriginal.get(i).getEmail().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
                                isadded = true;
                                listZoomers.add(listZoomersOriginal.get(i));
                            }
                        }
                    }

                    if(isadded == false && !TextUtils.isEmpty(listZoomersOriginal.get(i).getUsername())) {

                        if (textlength <= listZoomersOriginal.get(i).getUsername().length())
                        {
                            if(listZoomersOriginal.get(i).getUsername().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
                                listZoomers.add(listZoomersOriginal.get(i));
                            }

                        }
                    }


                }

                // The adapter reads listZoomers directly, so this call is all that refreshes the
                // visible rows.
                mZoomAdapter.notifyDataSetChanged();

            }

        });

        builder.setCancelable(true);
        builder.setView(mView);

        // Stored in the field so that the close button and sendAdToZoomers can dismiss the same
        // dialog.
        downloadDialog = builder.create();

        sendtozoomer_popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadDialog.dismiss();

            }
        });



        ads_senttozoomersbutton_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendAdToZoomers(listview_message.getText().toString());

            }
        });

        downloadDialog.show();

    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise, so the toast can be
     * requested from any thread.
     */
    protected void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AccessibleToast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the ad to the checked contacts in listZoomers. Contacts hidden by the current search
     * are not looked at. Each one first gets a local notification row, and its row id is kept.
     * With none checked, a toast asks for a selection and the dialog stays open. Otherwise the
     * dialog closes and one POST goes to the server. A true "flag" marks every stored row as
     * confirmed; a false flag, bad JSON or a network error shows a failure toast.
     */
    public void sendAdToZoomers(String message) {

        String zoomersStringList = "";
        List<Long> rowidlist = new ArrayList<Long>();
        for (int i = 0; i < listZoomers.size(); i++) {

            if (listZoomers.get(i).ischecked) {

                ContentValues mContentValues = new ContentValues();
                mContentValues.put(getString(R.string.db_notification_userid),mAllMethods.getUserID(mActivity));
                mContentValues.put(getString(R.string.db_notification_type),1);
                mContentValues.put(getString(R.string.db_notification_subtype),1);
                mContentValues.put(getString(R.string.db_notification_sent),1);
                mContentValues.put(getString(R.string.db_notification_title),billboardid);
                mContentValues.put(getString(R.string.db_notification_description),name);
                mContentValues.put(getString(R.string.db_notification_message),message);
                mContentValues.put(getString(R.string.db_notification_userid_ref),listZoomers.get(i).getPk().toString());
                mContentValues.put(getString(R.string.db_notification_userid_ref_name),listZoomers.get(i).getDisplayName());

                // The timestamp is taken per contact in local time, in the same yyyy-MM-dd
                // HH:mm:ss form used elsewhere in this class.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                mContentValues.put(getString(R.string.db_notification_notification_date),currentDateandTime);

                // onInsertProject returns the new row id, and the ids are kept so that a
                // successful reply can confirm exactly these rows.
                rowidlist.add(mDatabaseConnectionAPI.onInsertProject(getString(R.string.db_notification),mContentValues));

                zoomersStringList = zoomersStringList + listZoomers.get(i).getPk().toString() + ",";


            }

        }


        // An empty string means no contact was checked; nothing is posted and the dialog stays
        // open.
        if (zoomersStringList.equals("")) {

            showToast(getString(R.string.zoom_sendlocation_selectazoomer));

        } else {


            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", mUserId);
            // Removes the trailing comma: contacts with pk "12" and "40" build "12,40," and send
            // "12,40".
            mParams.put("user_ref", zoomersStringList.substring(0, zoomersStringList.length() - 1));
            mParams.put("type", "1");
            mParams.put("subtype", "1");
            mParams.put("title", billboardid);
            mParams.put("message", message);

            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1",randomNumber);
            mParams.put("hash2",LHashNumber);

            // A copy held in a final local, so the response listener can capture it.
            final List<Long> updaterowid = new ArrayList<Long>(rowidlist);

            downloadDialog.dismiss();

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_zoomersentadtozoomers), mParams,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without a "flag" key leaves the rows unconfirmed and
                                // shows no toast.
                                if (response.has("flag")) {

                                    boolean success = response.getBoolean("flag");

                                    if (success) {

                                        for(int i=0;i<updaterowid.size();i++) {

                                            mDatabaseConnectionAPI.updateNotificationSentConfirm(String.valueOf(updaterowid.get(i)));

                                        }

                                        showToast(getString(R.string.zoom_sendad_success));


                                    } else {

                                        showToast(getString(R.string.zoom_sendad_fail));
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(getString(R.string.zoom_sendad_fail));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(getString(R.string.zoom_sendad_fail));
                }
            });

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);


        }

    }

    /**
     * Reads the user's contacts into a new listZoomersOriginal and shows the empty message when
     * there are none. Cursor columns 1 and 3 to 11 are read by position into each
     * GetZoomersDataSelect. The cursor is expected to be non-null, since getCount is called on it
     * directly.
     */
    public void getUserZoomers(String searchText) {

        Cursor mCursorObject;

        /**
         * Load Zoomers into List
         */

        mCursorObject = mDatabaseConnectionAPI.zoomers_GetUserZoomersListing(mActivity,1,null,mUserId);
        listZoomersOriginal = new ArrayList<GetZoomersDataSelect>();

        if(mCursorObject.getCount() > 0) {

            empty.setVisibility(View.GONE);

            mCursorObject.moveToFirst();
            do {
                GetZoomersDataSelect zoomer = new GetZoomersDataSelect();
                zoomer.setUsersZoomersId(mCursorObject.getString(1));
                zoomer.setPk(mCursorObject.getString(3));
                zoomer.setFavorite(mCursorObject.getString(4));
                zoomer.setModified(mCursorObject.getString(5));
                zoomer.setUsername(mCursorObject.getString(6));
                zoomer.setEmail(mCursorObject.getString(7));
                zoomer.setDisplayName(mCursorObject.getString(8));
                zoomer.setFacebookID(mCursorObject.getString(9));
                zoomer.setProfilePic(mCursorObject.getString(10));
                zoomer.setProfilePicRemove(mCursorObject.getString(11));

                listZoomersOriginal.add(zoomer);
            }while(mCursorObject.moveToNext());
        } else {
            empty.setVisibility(View.VISIBLE);
        }

        /**
         * Close the Cursor
         */
        mCursorObject.close();

    }

    /**
     * Decodes "user_<id>.png" from the user-photo folder under external storage. It returns null
     * when the file is missing or cannot be opened. getView calls it on the main thread each time
     * a row is bound.
     */
    private Bitmap loadUserPhotoFromDisk(String user_id) {

        Bitmap bitmap = null;
        String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";

        File profilepicimagefile = new File(profilepicimagepath);
        profilepicimagefile.mkdirs();

        BitmapFactory.Options options =  new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String filePath = profilepicimagefile.toString() + "/user_" + user_id + ".png";
        File file = new File(filePath);

        if (file.exists())
        {

            try
            {

                bitmap = AllMethods.decodeBitmapFile(file, options);

            }
            catch (FileNotFoundException e)
            {

                e.printStackTrace();

            }

        }

        return bitmap;
    }

    /**
     * List adapter over listZoomers. The item id is simply the position, and each row's checkbox
     * tag is updated so its click writes to the right contact.
     */
    public class ZoomAdapter extends BaseAdapter {

        LayoutInflater inf;
        Context mContex;

        public ZoomAdapter(Context mContext) {

        }

        @Override
        public int getCount() {
            return listZoomers.size();
        }

        @Override
        public Object getItem(int position) {
            return listZoomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the ZoomerViewHolder stored in each row's tag and fills in the text,
         * the check state and the picture for the contact at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declaring Variables
            TextView zoomers_row_title,zoomers_row_subtitle;
            CircleImageView zoomerIcon;
            CheckBox select_checkbox;

            GetZoomersDataSelect mGetZoomersData = listZoomers.get(position);

            if (convertView == null) {

                convertView = mActivity.getLayoutInflater().inflate(R.layout.cyprus_myzoomers_select_list_row, null);

                zoomers_row_title = (TextView) convertView.findViewById(R.id.zoomers_row_title);
                zoomers_row_subtitle = (TextView) convertView.findViewById(R.id.zoomers_row_subtitle);
                zoomerIcon = (CircleImageView) convertView.findViewById(R.id.zoomerIcon);

                select_checkbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                convertView.setTag(new ZoomerViewHolder(zoomers_row_title, zoomers_row_subtitle, zoomerIcon,select_checkbox));

                select_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CheckBox cb = (CheckBox) v;
                        // The tag is reset to the current position on every bind, so a recycled
                        // row's checkbox updates the contact now shown, not the one it was created
                        // for.
                        int pos = Integer.parseInt(v.getTag().toString());
                        GetZoomersDataSelect contact = listZoomers.get(pos);

                        contact.ischecked = cb.isChecked();
                    }


                });

            } else {

                ZoomerViewHolder viewHolder = (ZoomerViewHolder)convertView.getTag();

                select_checkbox = viewHolder.getCheckBox();
                zoomers_row_title = viewHolder.getTextViewTitle();
                zoomers_row_subtitle = viewHolder.getTextViewSubTitle();

                zoomerIcon = viewHolder.getImageViewIcon();

            }


            select_checkbox.setTag(position);

            String displayname = mGetZoomersData.getDisplayName();
            String username = mGetZoomersData.getUsername() == null ? "" : mGetZoomersData.getUsername();
            String email = mGetZoomersData.getEmail();


            // A display name that is null or "" falls back to the username as title with the email
            // as subtitle, or to the email alone when there is no username.
            if (displayname == null) {

                if (username.equals("")) {

                    zoomers_row_title.setText(email);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.GONE);

                } else {

                    zoomers_row_title.setText(username);
                    zoomers_row_subtitle.setText(email);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.VISIBLE);


                }


            } else if (displayname.equals("")) {


                if (username.equals("")) {

                    zoomers_row_title.setText(email);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.GONE);

                } else {

                    zoomers_row_title.setText(username);
                    zoomers_row_subtitle.setText(email);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.VISIBLE);


                }

            } else {

                zoomers_row_title.setText(displayname);
                zoomers_row_title.setVisibility(View.VISIBLE);
                zoomers_row_subtitle.setVisibility(View.VISIBLE);

                if (username.equals("")) {

                    zoomers_row_subtitle.setText(email);

                } else {

                    zoomers_row_subtitle.setText(username + " (" + email + ")");

                }

            }


            // Restores the check state from the model, so a recycled row never shows a previous
            // contact's tick.
            select_checkbox.setChecked(mGetZoomersData.ischecked);

            // profile_pic_remove "1" forces the placeholder. Otherwise, a contact with neither a
            // picture nor a Facebook id gets the placeholder, and the rest try the cached photo
            // for their pk, falling back to the placeholder.
            boolean showpic = true;
            if (!TextUtils.isEmpty(mGetZoomersData.getProfilePicRemove())) {
                if (mGetZoomersData.getProfilePicRemove().equals("1")) {
                    showpic = false;
                }
            }

            if (showpic == true) {

                if (TextUtils.isEmpty(mGetZoomersData.getProfilePic()) && TextUtils.isEmpty(mGetZoomersData.getFacebookID())) {

                    zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);

                } else {

                    Bitmap bitmap = loadUserPhotoFromDisk(mGetZoomersData.getPk());
                    if (bitmap != null) {
                        zoomerIcon.setImageBitmap(bitmap);
                    } else {
                        zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
                    }

                }

            } else {

                zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);

            }

            return convertView;

        }

    }

    /**
     * Holds one row's four views, so getView can reuse a recycled row without looking its children
     * up again.
     */
    private static class ZoomerViewHolder {
        private CheckBox checkBox;
        private TextView textViewTitle;
        private TextView textViewSubTitle;
        private CircleImageView imageviewIcon;

        public ZoomerViewHolder() {
        }

        public ZoomerViewHolder(TextView textViewTitle, TextView textViewSubTitle, CircleImageView imageviewIcon,CheckBox checkBox) {
            this.checkBox = checkBox;
            this.textViewTitle = textViewTitle;
            this.textViewSubTitle = textViewSubTitle;
            this.imageviewIcon = imageviewIcon;

        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public void setTextViewTitle(TextView textView) {
            this.textViewTitle = textView;
        }

        public TextView getTextViewSubTitle() {
            return textViewSubTitle;
        }

        public void setTextViewSubTitle(TextView textView) {
            this.textViewSubTitle = textView;
        }

        public CircleImageView getImageViewIcon() {
            return imageviewIcon;
        }

        public void setImageViewIcon(CircleImageView imageView) {
            this.imageviewIcon = imageView;
        }
    }

    /**
     * One contact in the send dialog plus its selection flag. Fields start as "", but setters may
     * store nulls from the cursor, which is why getView checks for null. The copy constructor
     * leaves profile_pic_remove and modified at their defaults.
     */
    public class GetZoomersDataSelect {

        String users_zoomers_id = "";
        String pk = "";
        String username = "";
        String email_id = "";
        String facebook_id = "";
        String display_name = "";
        String favorite = "";
        String profile_pic = "";
        String profile_pic_remove = "";
        String modified = "";

        /**
         * Private, but the enclosing activity reads and writes it directly, which Java allows for
         * members of inner classes.
         */
        private boolean ischecked;

        public GetZoomersDataSelect() {

        }

        public GetZoomersDataSelect(GetZoomersDataSelect zdata) {

            pk=zdata.getPk();
            username=zdata.getUsername();
            email_id=zdata.getEmail();
            facebook_id=zdata.getFacebookID();
            display_name=zdata.getDisplayName();
            favorite=zdata.getFavorite();
            users_zoomers_id=zdata.getUsersZoomersId();
            profile_pic=zdata.getProfilePic();
            ischecked=zdata.isIschecked();

        }

        public String getPk() {
            return pk;
        }

        public void setPk(String _pk) {
            this.pk = _pk;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String _username) {
            this.username = _username;
        }

        public String getEmail() {
            return email_id;
        }

        public void setEmail(String _emailid) {
            this.email_id = _emailid;
        }

        public String getFacebookID() {
            return facebook_id;
        }

        public void setFacebookID(String _facebookid) {
            this.facebook_id = _facebookid;
        }

        public String getDisplayName() {
            return display_name;
        }

        public void setDisplayName(String _displayname) {
            this.display_name = _displayname;
        }

        public String getFavorite() {
            return favorite;
        }

        public void setFavorite(String _favorite) {
            this.favorite = _favorite;
        }

        public String getUsersZoomersId() {
            return users_zoomers_id;
        }

        public void setUsersZoomersId(String _users_zoomers_id) {
            this.users_zoomers_id = _users_zoomers_id;
        }

        public String getProfilePic() {
            return profile_pic;
        }

        public void setProfilePic(String _profilepic) {
            this.profile_pic = _profilepic;
        }

        public String getProfilePicRemove() {
            return profile_pic_remove;
        }

        public void setProfilePicRemove(String _profile_pic_remove) {
            this.profile_pic_remove = _profile_pic_remove;
        }

        public String getModified() {
            return modified;
        }

        public void setModified(String _modified) {
            this.modified = _modified;
        }

        public boolean isIschecked() {
            return ischecked;
        }

        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }
    }

    /**
     * Opens the map for this ad's stores. A single store is shown straight away. Several stores
     * give a picker whose row index selects from listCompanyStores, filled in the same order. No
     * stores does nothing. The picker works from CompanyStore copies, so closing the cursor at the
     * end does not affect a later choice.
     */
    private void ShowStoresOnMap(){

        mCursorCompanyStores = mDatabaseConnectionAPI.getStoresByAdID(mActivity,billboardid);
        if(mCursorCompanyStores!=null) {

            if (mCursorCompanyStores.getCount() == 1) {

                mCursorCompanyStores.moveToFirst();

                ((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(mCursorCompanyStores.getDouble(9),
                        mCursorCompanyStores.getDouble(10), ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), mCursorCompanyStores.getString(2), mCursorCompanyStores.getString(2), mCursorCompanyStores.getString(2));

                MapActivity.launchMapActivityMoveToTop(mActivity);


            } else if (mCursorCompanyStores.getCount() > 1) {

                listCompanyStores = new ArrayList<CompanyStore>();

                // Store names go into the adapter and name plus coordinates into listCompanyStores
                // in one loop, keeping the two index-aligned.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

                builderSingle.setTitle(mActivity.getResources().getString(R.string.ads_details_selectastore));

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

                if (mCursorCompanyStores.moveToFirst()) {

                    do {

                        arrayAdapter.add(mCursorCompanyStores.getString(2));
                        listCompanyStores.add(new CompanyStore(mCursorCompanyStores.getString(2),mCursorCompanyStores.getDouble(9),mCursorCompanyStores.getDouble(10)));

                    } while (mCursorCompanyStores.moveToNext());
                }

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = arrayAdapter.getItem(which);


                        CompanyStore store  = listCompanyStores.get(which);

                        ((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(store.getLat(),
                                store.getLng(), ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), store.getName(), store.getName(), store.getName());

                        MapActivity.launchMapActivityMoveToTop(mActivity);

                    }
                });


                builderSingle.show();

            }

        }

        if(mCursorCompanyStores!=null) {
            mCursorCompanyStores.close();
        }

    }

    /**
     * Name and coordinates copied out of the store cursor, so the picker can use them after the
     * cursor is closed.
     */
    public class CompanyStore {

        private String name;
        private double lat;
        private double lng;

        public CompanyStore(String _name,double _lat,double _lng) {

            this.name = _name;
            this.lat = _lat;
            this.lng = _lng;

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

    }

    // Auto-scrolls the image pager one page every IMAGE_SCROLL_DELAY until the last page
    private final Runnable refreshing = new Runnable() {
        // With 3 images: the first tick moves to page 1 and sets current_scroll to 2, the second
        // moves to page 2 and sets it to 3, and the third finds 3 > 2 and posts nothing more, so
        // scrolling stops on the last page. An exception is printed and also ends the chain.
        public void run() {
            try {

                if (current_scroll <= pageAdapter.getCount() - 1) {

                   setCurrentItem(current_scroll, true);

                   handler.postDelayed(this, IMAGE_SCROLL_DELAY);
                   current_scroll++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves the image pager to the given page; refreshing uses it for each auto-scroll step.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        image_pager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Opens the fullscreen viewer on the image at the stored position, passing the full URL list
     * so that the viewer can page through all the images.
     */
    class OnImageClickListener implements View.OnClickListener {

        int _postion;

        // constructor
        public OnImageClickListener(int position) {
            this._postion = position;
        }

        @Override
        public void onClick(View v) {

            // on selecting an image
            // launch full screen activity
            Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
            i.putExtra("position", _postion);
            i.putStringArrayListExtra("image_list", imagePaths);
            mActivity.startActivity(i);

        }

    }

}
