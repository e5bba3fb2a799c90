/*
 * Shows a paged list of offers read from the local database, with controls that narrow or reorder
 * it and a swipe gesture that pulls fresh data from the server. The category and area spinners,
 * the three tabs and searchForAd each clear the shared paging counters, swap in a new list and
 * adapter, and reload page 0 through loadMoreFromDB. The list's scroll listener appends the next
 * page as the user nears the end. A swipe refresh starts the billboard and deal downloads
 * together, and checkDownloadedData rebuilds the list only once both have set their flags. The
 * distance sort instead waits until updateLocation accepts a location fix and then rebuilds the
 * list with that position.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FeedListAdapterDeals;
import com.obterio.android.parser.FeedItem;
import com.obterio.android.parser.GetBillboardsAdsStores;
import com.obterio.android.parser.GetBillboardsListStores;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.Location;
import net.norlalix.plus.OsmAndLocationProvider;
import net.norlalix.plus.OsmandApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyprusOffersCategoriesFragment extends Fragment implements AbsListView.OnScrollListener, OsmAndLocationProvider.OsmAndLocationListener {

    // Log tag
    public static final String TAG = "CyprusOffersCategoriesFragment";
    /**
     * Created with the fragment, so it runs on that thread's looper; it runs the refreshing
     * Runnable and its one-second retries.
     */
    private Handler handler = new Handler();
    /**
     * Base address for the network page request in loadMore(int, boolean), which appends "/" and
     * the page number.
     */
    private String URL_FEED = "http://www.deals.example/admin/getalldeals/10";
    private DynamicListView listView;
    private SwipeRefreshLayout swipeLayout;
    private FeedListAdapterDeals listAdapter;
    /**
     * The list the current adapter shows. Every reset replaces it with a new list, so click and
     * load code must read this field at the time it runs.
     */
    private List<FeedItem> feedItems;
    LinearLayout layout_filter_bar;
    private RadioButton radio_button_all;
    private RadioButton radio_button_nearby;
    private RadioButton radio_button_favourites;
    Cursor mCursorObject;
    DatabaseConnectionAPI mDatabaseConnectionAPI;
    /**
     * Maps each category label shown in the spinner to its id, and the all-categories label to -1.
     * If two rows share a label, the later put wins, so both spinner entries give the same id.
     */
    public HashMap<String, Integer> map_adtypes;
    private Tracker mTracker;
    // Current stuff for pagination (scroll to load more)
    private int visibleThreshold = 2;
    /**
     * Index of the last page appended by scrolling; it is raised only after that page's rows have
     * appeared in the list.
     */
    private int currentPage = 0;
    /**
     * Row count seen when the last load finished; a later count above it means the pending page
     * has arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a page load is pending. It starts true so that the rows from the initial
     * loadMore(0) are counted as the first arrival.
     */
    private boolean loading = true;
    /**
     * True while the network page request is in flight; the refreshing Runnable waits on it.
     */
    private boolean loading_req = false;
    /**
     * Keeps currentPage at 0 when page 0 arrives, because page 0 comes from loadMore(0) and not
     * from scrolling. From then on, each scroll-triggered page raises the counter.
     */
    private boolean firstrun = true;
    private AlertDialog sortbydistancedialog;
    public int SORT_BY_NAME = 1;
    public int SORT_BY_INSERT_DATE = 2;
    public int SORT_BY_EXPIRY_DATE = 3;
    public int SORT_BY_TYPE = 4;
    public int SORT_BY_DISTANCE = 5;
    public int SORT_BY_FAVORITE = 6;
    /**
     * Passed to getOffersListing as the sort mode; it starts as insert date and is set by the tabs
     * and setSortType.
     */
    public int CURRENT_SORT = SORT_BY_INSERT_DATE;
    Spinner spinner_categories;
    /**
     * -1 is what the area handler stores for the first spinner entry; otherwise it holds the
     * spinner position.
     */
    int selected_district = -1;
    /**
     * -1 matches the all-categories entry in map_adtypes.
     */
    int selected_category = -1;
    Spinner spinner_areas;
    /**
     * Search text passed to the database query; it stays null until searchForAd sets it, and
     * resets keep it.
     */
    String searchText = null;
    /**
     * Each download sets its own flag on success. checkDownloadedData rebuilds only when both
     * flags are true, and setSortType and updateLocation set both to force a rebuild without
     * downloading.
     */
    private boolean downloadedBillboards = false;
    private boolean downloadedDeals = false;
    /**
     * The accepted location fix. Only when it is non-null does the query get latitude and
     * longitude, and setSortType clears it on every sort change.
     */
    private Location setLocation = null;
    AllMethods mAllMethods;
    SharedPreferences mInitialSharedPreferences;
    SharedPreferences.Editor mEditor;
    SwingBottomInAnimationAdapter animationAdapter;
    OsmandApplication mApplication;

    public CyprusOffersCategoriesFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new CyprusOffersCategoriesFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cyprus_offers_list, container, false);

        // The page counter restarts whenever the view is created again.
        currentPage = 0;
        // Must exist before getAdTypeCategories fills it further down.
        map_adtypes = new HashMap<String, Integer>();
        mApplication = OsmandApplication.getInstance();
        mDatabaseConnectionAPI = mApplication.getDatabase();


        mAllMethods = new AllMethods();
        // These preferences hold the last-update timestamps that the two downloads send and then
        // overwrite.
        mInitialSharedPreferences = getActivity().getSharedPreferences(getString(R.string.pref_key_offers), Activity.MODE_PRIVATE);
        mEditor = mInitialSharedPreferences.edit();

        mTracker = ((OsmandApplication) getActivity().getApplication())
                .getDefaultTracker();

        mTracker.setScreenName("Screen~Market");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        listView = (DynamicListView) view.findViewById(R.id.list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        layout_filter_bar = (LinearLayout) view.findViewById(R.id.layout_filter_bar);

        spinner_categories = (Spinner) view.findViewById(R.id.spinner_categories);
        spinner_areas = (Spinner) view.findViewById(R.id.spinner_areas);
        radio_button_all = (RadioButton) view.findViewById(R.id.radio_button_all);
        radio_button_nearby = (RadioButton) view.findViewById(R.id.radio_button_nearby);
        radio_button_favourites = (RadioButton) view.findViewById(R.id.radio_button_favourites);


        feedItems = new ArrayList<FeedItem>();
        listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);

        // Fills feedItems with page 0 from the database before the adapter is attached, so the
        // first layout already has rows.
        loadMore(0);
        // Only this first adapter is wrapped for the swing-in animation; later resets attach the
        // plain FeedListAdapterDeals directly.
        animationAdapter = new SwingBottomInAnimationAdapter(listAdapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The click position indexes feedItems directly, which holds while the list has no
                // header rows.
                FeedItem myoffer = feedItems.get(position);
                int adtype = myoffer.getAdtypeId();

                // Ad type 0 opens billboard details; any other type opens deal details. Both pass
                // the id as a string plus the name, and record an advertisement click.
                if (adtype == 0) {
                    Intent mIntent = new Intent(getActivity(), CyprusBillboardDetailsActivity.class);
                    mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), String.valueOf(myoffer.getId()));
                    mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), myoffer.getName());
                    startActivity(mIntent);
                    AllMethods mAllMethods = new AllMethods();
                    mAllMethods.setClickForAdvertisements(getActivity(), myoffer.getId());

                } else {
                    Intent mIntent = new Intent(getActivity(), CyprusDealDetailsActivity.class);
                    mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), String.valueOf(myoffer.getId()));
                    mIntent.putExtra(getResources().getString(R.string.intent_deal_name), myoffer.getName());
                    startActivity(mIntent);
                    AllMethods mAllMethods = new AllMethods();
                    mAllMethods.setClickForAdvertisements(getActivity(), myoffer.getId());
                }

                // Sends an analytics event labelled with the offer id, whichever screen was
                // opened.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Offers")
                        .setAction("View offer")
                        .setLabel(String.valueOf(myoffer.getId()))
                        .build());
            }


        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only while the first visible row's top edge is not
                // above the list's top. Without this, scrolling back up mid-list would start a
                // refresh instead of scrolling.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                swipeLayout.setEnabled(topRowVerticalPosition >= 0);

                // The arrival check for a pending load. For example, after loadMore(0) adds 10
                // rows, the count passes 0, so previousTotal becomes 10 and currentPage stays 0 on
                // the first run. When page 1 later takes the count to 20, currentPage becomes 1.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        if (!firstrun) {
                            currentPage++;
                        }
                    }
                }
                // The zero check stops an empty list from requesting page 1. If a page adds no
                // rows, loading stays true and no further page is asked for until a reset.
                if (!loading && totalItemCount != 0 && totalItemCount - visibleItemCount <= visibleThreshold + firstVisibleItem) {
                    // Requests the page after the last one counted; rows are appended to
                    // feedItems, not replaced.
                    loadMoreFromDB(currentPage + 1, false);
                    firstrun = false;
                    loading = true;
                }
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posted instead of run inline, so the Runnable can repost itself while a page
                // request is pending.
                handler.post(refreshing);
            }
        });


        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        final List<String> adtypes_list = getAdTypeCategories();

        //fill spinner with ad types
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item, adtypes_list);

        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        spinner_categories.setAdapter(dataAdapter);
        spinner_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against a position outside the label list before it is used as an index.
                if (position < 0 || position >= adtypes_list.size()) return;
                if (map_adtypes.containsKey(adtypes_list.get(position))) {
                    int catid = map_adtypes.get(adtypes_list.get(position));
                    selected_category = catid;

                    // The reset shared by every filter: zero the counters so the next arrival
                    // counts as page 0, give the adapter a new empty list, and load page 0 with
                    // the new filter.
                    currentPage = 0;
                    previousTotal = 0;
                    firstrun = true;
                    feedItems = new ArrayList<FeedItem>();
                    listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);

                    listView.setAdapter(listAdapter);
                    loadMore(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Spinner positions double as district values, so this array's order must match the ids
        // the database query expects.
        final String[] areas_array = getResources().getStringArray(R.array.ads_areas);

        ArrayAdapter<String> adapter_areas = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, areas_array);

        adapter_areas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_areas.setAdapter(adapter_areas);
        spinner_areas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < 0 || position >= areas_array.length) return;
                // Position 0 means no area filter (-1); any other position is stored as the
                // district value itself.
                if (position == 0) {
                    selected_district = -1;
                } else {
                    selected_district = spinner_areas.getSelectedItemPosition();
                }

                currentPage = 0;
                previousTotal = 0;
                firstrun = true;
                feedItems = new ArrayList<FeedItem>();
                listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);

                listView.setAdapter(listAdapter);
                loadMore(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }


        });


        final Drawable tabIndicator;
        // From API 21 the drawable is loaded with the theme; older versions use the overload
        // without it.
        if (Build.VERSION.SDK_INT >= 21) {
            tabIndicator = getActivity().getResources().getDrawable(R.drawable.tab_indicator_orange, getActivity().getApplicationContext().getTheme());
        } else {
            tabIndicator = getActivity().getResources().getDrawable(R.drawable.tab_indicator_orange);
        }

        radio_button_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this tab and restores insert-date order; the search text, category and
                // area filters stay as they were.
                setRadioButtonSelected(radio_button_all, tabIndicator);

                currentPage = 0;
                previousTotal = 0;
                firstrun = true;
                feedItems = new ArrayList<FeedItem>();
                listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);

                listView.setAdapter(listAdapter);

                CURRENT_SORT = SORT_BY_INSERT_DATE;

                loadMore(0);
            }
        });

        radio_button_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No reload happens here; setSortType starts the location search, and the list is
                // rebuilt when a fix is accepted.
                setRadioButtonSelected(radio_button_nearby, tabIndicator);
                setSortType(SORT_BY_DISTANCE);
            }
        });

        radio_button_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonSelected(radio_button_favourites, tabIndicator);
                currentPage = 0;
                previousTotal = 0;
                firstrun = true;
                feedItems = new ArrayList<FeedItem>();
                listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);

                listView.setAdapter(listAdapter);

                // Favourites is a sort mode passed to the query, applied with the same reset as
                // the other tabs.
                CURRENT_SORT = SORT_BY_FAVORITE;
                loadMore(0);
            }
        });


        return view;
    }

    /**
     * Compound drawables come as left, top, right, bottom, so index 1 keeps each button's icon.
     * Only the selected button gets the indicator as its bottom drawable; a button that matches
     * none of the three clears all three indicators.
     */
    private void setRadioButtonSelected(RadioButton radiobutton, Drawable tabindicator) {

        final Drawable all = radio_button_all.getCompoundDrawables()[1];
        final Drawable nearby = radio_button_nearby.getCompoundDrawables()[1];
        final Drawable favourites = radio_button_favourites.getCompoundDrawables()[1];
        if (radiobutton.equals(radio_button_all)) {

            radio_button_favourites.setCompoundDrawablesWithIntrinsicBounds(null, favourites, null, null);
            radio_button_nearby.setCompoundDrawablesWithIntrinsicBounds(null, nearby, null, null);

            radio_button_all.setCompoundDrawablesWithIntrinsicBounds(null, all, null, tabindicator);
        } else if (radiobutton.equals(radio_button_nearby)) {
            radio_button_favourites.setCompoundDrawablesWithIntrinsicBounds(null, favourites, null, null);
            radio_button_nearby.setCompoundDrawablesWithIntrinsicBounds(null, nearby, null, tabindicator);
            radio_button_all.setCompoundDrawablesWithIntrinsicBounds(null, all, null, null);
        } else if (radiobutton.equals(radio_button_favourites)) {
            radio_button_favourites.setCompoundDrawablesWithIntrinsicBounds(null, favourites, null, tabindicator);
            radio_button_nearby.setCompoundDrawablesWithIntrinsicBounds(null, nearby, null, null);
            radio_button_all.setCompoundDrawablesWithIntrinsicBounds(null, all, null, null);
        } else {

            radio_button_favourites.setCompoundDrawablesWithIntrinsicBounds(null, favourites, null, null);
            radio_button_nearby.setCompoundDrawablesWithIntrinsicBounds(null, nearby, null, null);
            radio_button_all.setCompoundDrawablesWithIntrinsicBounds(null, all, null, null);
        }
    }


    /**
     * Categories Spinner handling
     */
    private List<String> getAdTypeCategories() {


        // The all-categories entry comes first and maps to -1. Each cursor row then adds its label
        // from column 2, mapped to the id in column 1, and the cursor is closed before returning.
        List<String> list = new ArrayList<String>();
        Cursor mCursorAdTypes = mDatabaseConnectionAPI.getAdTypeListing(getActivity());

        list.add(getString(R.string.marketplace_allcategories));
        map_adtypes.put(getString(R.string.marketplace_allcategories), -1);

        for (int i = 0; i < mCursorAdTypes.getCount(); i++) {
            mCursorAdTypes.moveToPosition(i);
            list.add(mCursorAdTypes.getString(2));
            map_adtypes.put(mCursorAdTypes.getString(2), mCursorAdTypes.getInt(1));
        }
        mCursorAdTypes.close();
        return list;
    }

    /************
     * Swipe Down to refresh stuff
     **************/
    private final Runnable refreshing = new Runnable() {
        public void run() {
            try {
                // A refresh waits while a page request is in flight, checking again every second.
                // Otherwise it clears both flags and starts both downloads, which finish
                // independently. Any exception is printed so the posted task does not crash the
                // thread.
                if (loading_req) {
                    handler.postDelayed(this, 1000);
                } else {
                    downloadedBillboards = false;
                    downloadedDeals = false;
                    downloadAllCyprusBillboards();
                    downloadAllCyprusDeals();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void reloadAds() {
        // Lets other code start the same refresh as a swipe.
        handler.post(refreshing);
    }


    /************
     * Sort Ads by various filters
     **************/
    public void setSortType(int type) {
        // Every sort change drops the previous fix. The distance sort starts listening for
        // location and defers the reload to updateLocation. Every other sort sets both download
        // flags so checkDownloadedData rebuilds at once from the database, with no network call.
        CURRENT_SORT = type;
        setLocation = null;
        if (CURRENT_SORT == SORT_BY_DISTANCE) {
            startLocationService();
            showLocationSearchDialog();
        } else {
            downloadedBillboards = true;
            downloadedDeals = true;
            checkDownloadedData();
        }

    }

    /**
     * on swipe load more marketplace ads
     *
     * @param pagenumber
     */
    private void loadMore(int pagenumber) {
        // The single-argument overload always reads from the database without forcing a refresh.
        loadMoreFromDB(pagenumber, false);
    }


    /**
     * This function will load the ads that have been stored in database
     *
     * @param pagenumber-
     * @param forceRefresh-
     */
    private void loadMoreFromDB(int pagenumber, boolean forceRefresh) {
        // Latitude and longitude stay null when no fix has been accepted, so only a distance sort
        // that found a position sends coordinates.
        String lat = null;
        String lng = null;
        if (setLocation != null) {
            lat = String.valueOf(setLocation.getLatitude());
            lng = String.valueOf(setLocation.getLongitude());
        }
        mCursorObject = mDatabaseConnectionAPI.getOffersListing(getActivity(), CURRENT_SORT, false, searchText, selected_category, selected_district, pagenumber, lat, lng);
        if (mCursorObject != null) {
            // Columns are read by position, so the query's column order must match these indices.
            // Each row becomes a FeedItem appended after any earlier pages; an empty or null
            // cursor adds nothing.
            if (mCursorObject.getCount() > 0) {
                mCursorObject.moveToFirst();
                do {
                    FeedItem newad = new FeedItem();
                    newad.setId(mCursorObject.getInt(12));
                    newad.setCategoryId(mCursorObject.getInt(6));
                    int adtypeid = mCursorObject.getInt(8);
                    String image = mCursorObject.getString(26);
                    String image2 = mCursorObject.getString(27);
                    newad.setAdtypeId(adtypeid);
                    newad.setName(mCursorObject.getString(1));
                    newad.setLat(mCursorObject.getDouble(4));
                    newad.setLng(mCursorObject.getDouble(5));
                    newad.setImage(image);
                    newad.setImage2(image2);
                    newad.setProfilePic(mCursorObject.getString(21));
                    newad.setTimeStamp(mCursorObject.getString(10));
                    newad.setStatus(mCursorObject.getString(2));

                    newad.setOfferType(mCursorObject.getInt(28));
                    newad.setOfferDescr(mCursorObject.getString(29));

                    feedItems.add(newad);

                } while (mCursorObject.moveToNext());
            }
            // The cursor is closed once all rows are copied into FeedItems.
            mCursorObject.close();
        }
        // Called even when nothing was added, so the adapter always redraws after a load.
        listAdapter.notifyDataSetChanged();
    }

    private void loadMore(int pagenumber, boolean forceRefresh) {

        // The page number goes both in the path and, for fresh requests, in the currentPage body
        // field.
        String feed = URL_FEED + "/" + String.valueOf(pagenumber);
        Cache cache = OsmandApplication.getInstance().getRequestQueue().getCache();
        if (forceRefresh) {
            // A forced refresh clears the whole Volley cache, not just this page's entry.
            cache.clear();
        }
        Cache.Entry entry = cache.get(feed);
        // A cached entry is decoded as UTF-8 JSON and parsed at once, with no network call and no
        // change to loading_req.
        if (entry != null && !forceRefresh) {
            // fetch the data from cache
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    parseJsonFeed(new JSONObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("currentPage", String.valueOf(pagenumber));
            // Set before the request is queued and cleared in both callbacks, so the refreshing
            // Runnable waits until a response or an error arrives.
            loading_req = true;
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                    feed, new JSONObject(params), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Parsing json
                    loading_req = false;
                    swipeLayout.setRefreshing(false);
                    if (response != null) {
                        parseJsonFeed(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loading_req = false;
                    swipeLayout.setRefreshing(false);
                }
            }) {
            };


            int socketTimeout = 10000; // 10 seconds
            // A 10-second timeout and zero retries, so a failure reaches the error listener after
            // one attempt.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonReq.setRetryPolicy(policy);

            // Adding request to volley request queue
            OsmandApplication.getInstance().addToRequestQueue(jsonReq);
        }
    }


    /**
     * Scrolling up and down
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Same arrival logic as the list's own scroll listener, except that currentPage rises on
        // every arrival, page 0 included, and an empty list is not excluded from loading.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        if (!loading && totalItemCount - visibleItemCount <= visibleThreshold + firstVisibleItem) {

            loadMore(currentPage + 1);

            loading = true;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Parsing json reponse and passing the data to feed view list adapter
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            // Expects a "feed" array. Each object must have id, title, description, companyPic and
            // updateddate, while image may be null; a missing key throws, and the items added
            // before it stay in feedItems.
            JSONArray feedArray = response.getJSONArray("feed");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                item.setId(feedObj.getInt("id"));
                item.setName(feedObj.getString("title"));

                // Image might be null sometimes
                String image = feedObj.isNull("image") ? null : feedObj
                        .getString("image");
                item.setImage(image);
                item.setStatus(feedObj.getString("description"));
                item.setProfilePic(feedObj.getString("companyPic"));
                item.setTimeStamp(feedObj.getString("updateddate"));

                String feedUrl = null;
                // Feed items built from JSON never carry a URL.
                item.setUrl(feedUrl);

                feedItems.add(item);
            }
            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void searchForAd(String query) {

        // Stores the query and reloads from page 0; the text stays in force across later filter
        // and sort changes until replaced.
        searchText = query;
        currentPage = 0;
        previousTotal = 0;
        firstrun = true;
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);
        listView.setAdapter(listAdapter);
        loadMore(0);
    }


    /**
     * Get all billboards updated since last updated date from server
     */

    private void downloadAllCyprusBillboards() {

        // Defaults to "-1" when no billboard download has ever succeeded; the stored value is sent
        // as updatedate.
        String billboard_last_update = mInitialSharedPreferences.getString(getString(R.string.pref_ofers_billboard_last_update_date), "-1");
        if (mAllMethods.check_Internet(getActivity())) {

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", mAllMethods.getUserID(getActivity().getApplicationContext()));
            mParams.put("uniqueid", OsmandApplication.userUniqueId);
            mParams.put("updatedate", billboard_last_update);
            // A fresh random number and its hash go as hash1 and hash2 with every request.
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                    getString(R.string.ws_main_url) + getString(R.string.ws_getallcyprusbillboards), mParams,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity and getString would fail, so it is ignored then.
                            if (isAdded()) {
                                Gson gson = new Gson();
                                GetBillboardsAdsStores mGetBillboardsAds = new GetBillboardsAdsStores();
                                // Gson maps the response onto GetBillboardsAdsStores. Each ad is
                                // stored through insertAdsStores with true here, where the deals
                                // download passes false.
                                GetBillboardsAdsStores mGetBillboardsAds1 = gson.fromJson(response.toString(), mGetBillboardsAds.getClass());
                                for (int j = 0; j < mGetBillboardsAds1.getAds().size(); j++) {
                                    GetBillboardsListStores mAds = mGetBillboardsAds1.getAds().get(j);
                                    mAllMethods.insertAdsStores(getActivity(), mAds, true);
                                }

                                // The saved timestamp is the device's local time when the response
                                // arrives, formatted as year-month-day hours:minutes:seconds.
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = df.format(c.getTime());

                                // Save last update date on preferences
                                mEditor.putString(getString(R.string.pref_ofers_billboard_last_update_date), formattedDate);
                                mEditor.commit();

                                // Whichever download finishes second finds both flags set and
                                // triggers the rebuild.
                                downloadedBillboards = true;
                                checkDownloadedData();

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeLayout.setRefreshing(false);
                    // On failure this flag stays false, so the other download's success does not
                    // rebuild the list until a later refresh. The host activity is told the reload
                    // ended.
                    if (isAdded()) ((CyprusOffersCategoriesActivity) getActivity()).finishReloadListAds();
                }
            });

            // A 20-second timeout with zero retries.
            int socketTimeout = 20000; // 20 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

        } else {
            swipeLayout.setRefreshing(false);
            if (isAdded()) ((CyprusOffersCategoriesActivity) getActivity()).finishReloadListAds();
        }
    }

    /**
     * Get all deals updated since last updated date from server
     */

    private void downloadAllCyprusDeals() {
        // Same flow as the billboard download, against the deals endpoint, with its own
        // last-update preference.
        String deal_last_update = mInitialSharedPreferences.getString(getString(R.string.pref_ofers_deal_last_update_date), "-1");
        if (mAllMethods.check_Internet(getActivity())) {

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", mAllMethods.getUserID(getActivity().getApplicationContext()));
            mParams.put("uniqueid", OsmandApplication.userUniqueId);
            mParams.put("updatedate", deal_last_update);
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                    getString(R.string.ws_main_url) + getString(R.string.ws_getallcyprusdeals), mParams,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (isAdded()) {
                                Gson gson = new Gson();
                                GetBillboardsAdsStores mGetBillboardsAdsDeals = new GetBillboardsAdsStores();
                                GetBillboardsAdsStores mGetBillboardsAdsDeals1 = gson.fromJson(response.toString(), mGetBillboardsAdsDeals.getClass());
                                for (int j = 0; j < mGetBillboardsAdsDeals1.getAds().size(); j++) {
                                    GetBillboardsListStores mAds = mGetBillboardsAdsDeals1.getAds().get(j);

                                    // Stored with false, and with the application context rather
                                    // than the activity.
                                    mAllMethods.insertAdsStores(getActivity().getApplicationContext(), mAds, false);
                                }
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = df.format(c.getTime());

                                // Save last update date on preferences
                                mEditor.putString(getString(R.string.pref_ofers_deal_last_update_date), formattedDate);
                                mEditor.commit();

                                downloadedDeals = true;
                                checkDownloadedData();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeLayout.setRefreshing(false);
                    if (isAdded()) ((CyprusOffersCategoriesActivity) getActivity()).finishReloadListAds();
                }
            });

            int socketTimeout = 20000; // 20 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

        }

    }

    private void checkDownloadedData() {
        // Runs only once both flags are true. It resets paging, loads page 0 with the current
        // sort, filters and location, clears both flags for the next refresh, stops the spinner
        // and notifies the host, which must be a CyprusOffersCategoriesActivity.
        if (downloadedBillboards == true && downloadedDeals == true) {
            currentPage = 0;
            previousTotal = 0;
            firstrun = true;
            // Empties the list the old adapter still holds before the field points to a new one.
            feedItems.clear();
            feedItems = new ArrayList<FeedItem>();
            listAdapter = new FeedListAdapterDeals(getActivity(), feedItems);
            listView.setAdapter(listAdapter);
            loadMore(0);

            downloadedBillboards = false;
            downloadedDeals = false;
            swipeLayout.setRefreshing(false);
            ((CyprusOffersCategoriesActivity) getActivity()).finishReloadListAds();

        }
    }

    @Override
    public void updateLocation(Location location) {
        // process here location
        if (location != null && location.getAccuracy() < 100) {
            setLocation = location;

            endSearchCurrentLocation();
            hideLocationSearchDialog();

            downloadedBillboards = true;
            downloadedDeals = true;
            checkDownloadedData();
        }
    }

    private OsmAndLocationProvider getLocationProvider() {
        return mApplication.getLocationProvider();
    }

    public void startLocationService() {
        // Resumes the shared provider's updates before registering, so fixes start arriving to
        // this listener.
        getLocationProvider().resumeAllUpdates();
        getLocationProvider().addLocationListener(this);
    }

    public void endSearchCurrentLocation() {
        // Pauses all of the provider's updates and unregisters this fragment; calling it again is
        // harmless to the list.
        getLocationProvider().pauseAllUpdates();
        getLocationProvider().removeLocationListener(this);
    }

    /**
     * Offers only a cancel button, which stops listening. setLocation stays null, so the list is
     * not rebuilt until another sort or refresh.
     */
    public void showLocationSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.search_position_current_location_search));
        builder.setNegativeButton(R.string.zoomer_findzoomers_radarinfo_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        endSearchCurrentLocation();
                    }
                });

        sortbydistancedialog = builder.create();
        sortbydistancedialog.show();
    }

    public void hideLocationSearchDialog() {
        // Null until the first distance search, so there is nothing to dismiss before then.
        if (sortbydistancedialog != null) {
            sortbydistancedialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // A distance sort with no accepted fix may still be listening, even after the dialog was
        // cancelled with back.
        if (CURRENT_SORT == SORT_BY_DISTANCE && setLocation == null) {
            endSearchCurrentLocation();
        }
        // Closes any open search dialog before the view is torn down.
        hideLocationSearchDialog();
        super.onDestroyView();
    }
}
