/*
 * Shows one deal, read by its id from the local database, with an auto-advancing image pager,
 * company details, store contacts, other ads by the same advertiser, daily offers and access to a
 * coupon. onCreate takes the deal id from the intent and draws the stored row through
 * loadDealDetailsFromDatabase. When online, it may ask the server for a newer copy; a usable reply
 * is written to the database and the same method runs again, recreating the activity if the number
 * of pager images changed. A second request fills the daily offers. onScrollChanged pins a sticky
 * header under the action bar, switches the bar's colour, and shifts the images in both image
 * lists for a parallax effect. A dialog lets the user check zoomers, stores one notification row
 * per pick, and posts the picks to the server, confirming the rows on success.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.obterio.android.helper.FeedImageView;
import com.obterio.android.helper.ObservableScrollView;
import com.obterio.android.parser.GetBillboardsAdsStores;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.parser.PopupHour;
import com.obterio.android.parser.PopupHoursList;
import com.obterio.android.volley.LruBitmapCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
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
 * Implements ObservableScrollView.Callbacks so the scroll view reports its offset to
 * onScrollChanged. The touch down and up callbacks are empty.
 */
public class CyprusDealDetailsActivity extends ToastableFragmentActivity implements ObservableScrollView.Callbacks {

	/**
	 * mActivity, mContext and mFragmentActivity all refer to this activity, so inner listeners and
	 * adapters can use them instead of a qualified this.
	 */
	private Activity mActivity;
	private Context mContext;
	private FragmentActivity mFragmentActivity;

	/**
	 * Assigned only in portrait, where the scroll callbacks are registered; onScrollChanged reads
	 * its hit rectangle.
	 */
	private ObservableScrollView mObservableScrollView;

	/**
	 * Header that onScrollChanged moves to follow the placeholder's top, or holds just under the
	 * action bar once the user has scrolled past it.
	 */
	private RelativeLayout mStickyView;
	private View mPlaceholderView;

	private ViewPager image_pager;
	private CirclePageIndicator titleIndicator;

	/**
	 * Null until the first load builds the pager. loadDealDetailsFromDatabase uses a non-null
	 * value to tell a reload, which may recreate the screen, from the first draw.
	 */
	private ScreenSlidePagerAdapter pageAdapter;

	/**
	 * Number of pager pages, returned by the adapter's getCount and kept equal to imageList's
	 * size. It starts at 1 for the main image and grows by one for each extra image found while
	 * online.
	 */
	private int images_count = 1;
	/**
	 * Next page for the auto-scroll runnable to show. onPageSelected sets it to the page the user
	 * swiped to, and each timed move increments it.
	 */
	private int current_scroll = 1;
	/**
	 * Milliseconds between automatic page moves, so a page changes every 3 seconds.
	 */
	private int IMAGE_SCROLL_DELAY = 3000;
	/**
	 * Created with the activity on the main thread, so the refreshing runnable posted to it runs
	 * there and may move the pager.
	 */
	private Handler handler = new Handler();
	private TextView title;
	private TextView category_name;
	private LinearLayout ads_details_dailyoffers;
	private LinearLayout ads_details_dailyoffers_dynamic;

	private LinearLayout ads_details_dynamic;
	private LinearLayout ads_details_multiplestores;
	private LinearLayout ads_details_multistores_dynamic;
	private LinearLayout ads_details_morefromadvertiser;
	private LinearLayout ads_details_morefromadvertiser_dynamic;
	private LinearLayout current_popuphours_dynamic;

	private TextView ads_details_more_showonmap;
	private TextView ads_details_more_share;
	private TextView ads_details_more_sendtozoomer;
	private TextView ads_details_more_inquiry;
	private TextView details_description;

	/**
	 * Deal coordinates taken from columns 4 and 5 of the deal row; ShowStoreOnMap centres the map
	 * on them.
	 */
	private double latitude, longitude;
	/**
	 * Whether the deal is stored as a favourite for mUserId. The favourite button flips it after
	 * each database change, so the next tap does the opposite.
	 */
	private boolean isAdInFavorites;

	private CircleImageView company_pic;
	private CircleImageView ads_details_favorites;

	private TextView company_name;
	private TextView company_description, company_description_readmore;

	private RelativeLayout coupon_layout;
	private TextView coupon_download_button;

	AlertDialog mCouponDialog;
	/**
	 * Action-bar background. onScrollChanged sets its alpha to 0 while the images sit under the
	 * bar and to 255 once the sticky header reaches it.
	 */
	private ColorDrawable newColor;
	
	/**
	 * The send-to-zoomer dialog, kept in a field so that both the close button and sendAdToZoomers
	 * can dismiss it.
	 */
	private AlertDialog downloadDialog;
	public ZoomAdapter mZoomAdapter = null;
	/**
	 * Zoomers the dialog list shows. It holds the same objects as listZoomersOriginal, so a
	 * checked flag set through either list is visible in both.
	 */
	List<GetZoomersDataSelect> listZoomers;
	/**
	 * Full zoomer list built by getUserZoomers; the search box filters it into listZoomers on
	 * every keystroke.
	 */
	List<GetZoomersDataSelect> listZoomersOriginal;
	private TextView empty;
	
	AllMethods mAllMethods;

	/**
	 * Shared app database taken from the application object; every local read and write on this
	 * screen goes through it.
	 */
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	List<CompanyStore> listCompanyStores;
	Cursor mCursorCompanyStores;
	Cursor mCursorDeal, mCursorAllAdvertiserAds;
	private Tracker mTracker;
	/**
	 * Gson reads the class of these objects as the target type for each reply, and each parsed
	 * reply replaces the object.
	 */
	GetBillboardsAdsStores mGetDealsAds;
	PopupHoursList mPopupHoursList;

	/**
	 * Preferences file named by R.string.pref_key_user_id. mUserId is read from it and defaults to
	 * "0", which the coupon button treats as having no user id.
	 */
	SharedPreferences mInitialuserSharedPreferences;
	SharedPreferences.Editor mEditor;
	String mUserId;
	/**
	 * Connectivity read once in onCreate. The extra images and both server requests depend on this
	 * value, while the coupon button checks the connection again on each tap.
	 */
	private boolean validNetwork;
	
	/**
	 * Untruncated company text. Read more restores it on screen, and the stores screen receives it
	 * in its extras.
	 */
	String full_company_description;
	
	ProgressDialog mProgressDialog;
	/**
	 * Deal id and name from the launching intent. dealid keys every database lookup and server
	 * request here and is parsed as an int in several places, so it must be a numeric string.
	 */
	String dealid, name;
	/**
	 * Deal description from column 2, sent as the body text when the deal is shared.
	 */
	String descr;
	
	/**
	 * Containers of daily-offer images. onScrollChanged shifts the image inside each visible one
	 * for the parallax effect.
	 */
	List<FrameLayout> frameLayoutList;
	/**
	 * The same kind of containers for the deal's current images; addCurrentHourImages clears and
	 * refills this list on each call.
	 */
	List<FrameLayout> frameLayoutList_current;
	
	/**
	 * Sets up the window, reads the intent, draws the stored deal, and starts the server requests
	 * when online. The order matters: window features go before setContentView, views are looked
	 * up before any loading, and the local draw runs before the update check because that check
	 * looks at whether the title is still empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((OsmandApplication) getApplication()).setLanguage(this);
		// Must be requested before setContentView. Overlay mode lets content draw under the action
		// bar, so the pager images show through the clear bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(null);
		
		mTracker = OsmandApplication.getInstance().getDefaultTracker();

		// The bar starts with the app colour at alpha 0, fully clear. onScrollChanged raises it to
		// 255 after scrolling.
		int colorid = getResources().getColor(R.color.zoom_main_color);
		newColor = new ColorDrawable(colorid);
		newColor.setAlpha(0); // Transparent
		getActionBar().setBackgroundDrawable(newColor);

		setContentView(R.layout.cyprus_deals_details);
		
		mActivity = this;
		mContext = this;
		mFragmentActivity = this;
		
		mAllMethods = new AllMethods();
		mGetDealsAds = new GetBillboardsAdsStores();
		mPopupHoursList = new PopupHoursList();
		
		frameLayoutList = new ArrayList<FrameLayout>();
		frameLayoutList_current = new ArrayList<FrameLayout>();
		
		mDatabaseConnectionAPI = ((OsmandApplication) getApplication()).getDatabase();

		// Both fields already have values from their initialisers, so these checks only take
		// effect if those calls returned null.
		if (imageLoader == null) {
			imageLoader = OsmandApplication.getInstance().getImageLoader();
		}
		if (lruBitmapCache == null) {
			lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();
		}
		
		// Mode 0 is Context.MODE_PRIVATE.
		mInitialuserSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
		mEditor = mInitialuserSharedPreferences.edit();
		mUserId = mInitialuserSharedPreferences.getString(getString(R.string.pref_user_id), "0");

		// Screen view hit for the analytics tracker; the click handlers below send Offers events
		// labelled with the deal id.
		mTracker.setScreenName("Screen~Deal");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The rest of onCreate needs this extra, because dealid is parsed as an int for the
		// favourite lookup below.
		if (getIntent().hasExtra(getString(R.string.intent_deal_dealid))) {
			dealid = getIntent().getExtras().getString(getString(R.string.intent_deal_dealid));
			name = getIntent().getExtras().getString(getString(R.string.intent_deal_name));
		}
		
		// A launch with a notification auto id or row id marks that stored notification as seen.
		// The row id case also records a click on this deal.
		if (getIntent().hasExtra(getString(R.string.intent_billboard_autoid))) {
			String autoid = String.valueOf(getIntent().getExtras().getInt(getString(R.string.intent_billboard_autoid)));
			mDatabaseConnectionAPI.updateNotificationSeenAutoId(autoid);
		}
		if (getIntent().hasExtra(getString(R.string.intent_billboard_rowid))) {
			String rowid = String.valueOf(getIntent().getExtras().getLong(getString(R.string.intent_billboard_rowid)));
			mDatabaseConnectionAPI.updateNotificationSeenRowId(rowid);
			mAllMethods.setClickForAdvertisements(mActivity, Integer.parseInt(dealid)); // opened from a push notification
		}
		
		// The scroll callbacks and the layout listener are attached only in portrait, so the
		// sticky header and the parallax run only in that orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
			mObservableScrollView.setCallbacks(this);

			// Runs onScrollChanged after every layout pass, so the header and the image offsets
			// are placed before the first scroll and again when views added later change the
			// layout.
			mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					onScrollChanged(mObservableScrollView.getScrollY());
				}
			});
		}
		
		mStickyView = (RelativeLayout) findViewById(R.id.sticky);
		
		image_pager = (ViewPager) findViewById(R.id.image_pager);
		mPlaceholderView = findViewById(R.id.placeholder);
		
		title = (TextView) findViewById(R.id.title);
		details_description = (TextView) findViewById(R.id.details_description);
		category_name = (TextView) findViewById(R.id.category_name);
		
		company_pic = (CircleImageView) findViewById(R.id.company_pic);
		ads_details_favorites = (CircleImageView) findViewById(R.id.ads_details_favorites);
		
		company_name = (TextView) findViewById(R.id.company_name);
		company_description = (TextView) findViewById(R.id.company_description);
		company_description_readmore = (TextView) findViewById(R.id.company_description_readmore);
		
		ads_details_dynamic = (LinearLayout) findViewById(R.id.ads_details_dynamic);
		ads_details_multiplestores = (LinearLayout) findViewById(R.id.ads_details_multiplestores);
		ads_details_multistores_dynamic = (LinearLayout) findViewById(R.id.ads_details_multistores_dynamic);

		ads_details_morefromadvertiser = (LinearLayout) findViewById(R.id.ads_details_morefromadvertiser); 
		ads_details_morefromadvertiser_dynamic = (LinearLayout) findViewById(R.id.ads_details_morefromadvertiser_dynamic);
		
		ads_details_dailyoffers = (LinearLayout) findViewById(R.id.ads_details_dailyoffers);
		ads_details_dailyoffers_dynamic = (LinearLayout) findViewById(R.id.ads_details_dailyoffers_dynamic);
		current_popuphours_dynamic = (LinearLayout) findViewById(R.id.current_popuphours_dynamic);

		titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		
		coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
		coupon_download_button = (TextView) findViewById(R.id.coupon_download_button); 
		
		// Timestamp two minutes before now, formatted as yyyy-MM-dd HH:mm:ss; for example 14:05:30
		// becomes 14:03:30. It goes to checkForDealUpdate together with the deal id.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.MINUTE, -2);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		
		validNetwork = mAllMethods.check_Internet(getApplicationContext());
		
		// Sets the starting favourite icon. The zoom-in animation plays here only when the deal is
		// already a favourite.
		isAdInFavorites = mDatabaseConnectionAPI.isAdInFavorite(mActivity, Integer.valueOf(dealid), Integer.valueOf(mUserId));
		if (isAdInFavorites) {
			ads_details_favorites.setImageResource(R.drawable.ads_details_removefromfavorites);
			Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
			ads_details_favorites.setAnimation(zoomin);
			ads_details_favorites.startAnimation(zoomin);
		}
		
		// Each tap changes the favourite row in the database, swaps the icon, replays the
		// animation, flips isAdInFavorites and logs a Save or Unpin event labelled with the deal
		// id.
		ads_details_favorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAdInFavorites) {
					mDatabaseConnectionAPI.removeAdFromFavorite(mActivity, Integer.valueOf(dealid), Integer.valueOf(mUserId));
					ads_details_favorites.setImageResource(R.drawable.ads_details_addtofavorites);
					Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
					ads_details_favorites.setAnimation(zoomin);
					ads_details_favorites.startAnimation(zoomin);
					isAdInFavorites = false;
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Unpin Offer").setLabel(String.valueOf(dealid)).build());
				}
				else {
					mDatabaseConnectionAPI.addAdAsFavorite(mActivity, Integer.valueOf(dealid), Integer.valueOf(mUserId));
					ads_details_favorites.setImageResource(R.drawable.ads_details_removefromfavorites);
					Animation zoomin = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin_to_normal);
					ads_details_favorites.setAnimation(zoomin);
					ads_details_favorites.startAnimation(zoomin);
					isAdInFavorites = true;
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Save Offer").setLabel(String.valueOf(dealid)).build());
				}
			}
		});
		
		// Draws from the database first so stored data appears at once. This call closes the
		// screen when the database returns no cursor, or when the row is missing while offline.
		loadDealDetailsFromDatabase();
		
		// The daily offers section stays hidden until showOtherDailyOffers receives at least one
		// entry.
		ads_details_dailyoffers.setVisibility(View.GONE);
		
		
		
		if (validNetwork) {
			// A title that is still empty means no stored row was drawn, so the server copy is
			// always requested. Otherwise checkForDealUpdate decides whether to request it.
			if (title.length() == 0 || mDatabaseConnectionAPI.checkForDealUpdate(mActivity, dealid, formattedDate)) {
				checkForServerUpdates();
			}
			
			showOtherDailyOffers();
		}
		
		ads_details_more_showonmap = (TextView) findViewById(R.id.ads_details_more_showonmap);
		ads_details_more_share = (TextView) findViewById(R.id.ads_details_more_share);
		ads_details_more_sendtozoomer = (TextView) findViewById(R.id.ads_details_more_sendtozoomer);
		ads_details_more_inquiry = (TextView) findViewById(R.id.ads_details_more_inquiry);
		
		ads_details_more_showonmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowStoreOnMap();
			}
		});

		// Shares the intent's deal name as the subject and the stored description as the text. A
		// device with no share target throws ActivityNotFoundException, which is caught, so the
		// tap does nothing.
		ads_details_more_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType("text/plain"); 
				intent.putExtra(Intent.EXTRA_SUBJECT, name); 
				intent.putExtra(Intent.EXTRA_TEXT, descr); 
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Share Offer").setLabel(dealid).build());
				try { 
				startActivity(Intent.createChooser(intent, "Share via")); 
				}catch (ActivityNotFoundException exception) { 
				} 
			}
		});
		
		ads_details_more_sendtozoomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSendToZoomerDialog();
			}
		});
		
		// Opens the inquiry screen with the deal id, a billboarddeal flag of "1", and the company
		// texts as shown at tap time, which may be the shortened description.
		ads_details_more_inquiry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Offer Inquiry").setLabel(dealid).build());
				Intent i = new Intent(mActivity, CyprusSendInquiryActivity.class);
				i.putExtra("ad_id", dealid);
				i.putExtra("billboarddeal", "1");
				i.putExtra("company_name", company_name.getText());
				i.putExtra("company_description", company_description.getText());
				mActivity.startActivity(i);
			}
		});
		
		
	}
	
	/**
	 * Posts the user id, the deal id, and a random number with the value AllMethods.LMhashNew
	 * derives from it to the daily-offers endpoint. The reply is parsed into a PopupHoursList. The
	 * section becomes visible if the list has entries, its old rows are removed, and
	 * addPopupHourToScreen appends one block per entry in list order. Network errors are ignored.
	 */
	private void showOtherDailyOffers() {
		
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", mAllMethods.getUserID(mActivity.getApplicationContext()));
		mParams.put("dealid", dealid);
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_getdealdailyoffers), mParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson gson = new Gson();
				// Passing the current object's class tells Gson the type to build; the field is
				// then replaced by the parsed object.
				mPopupHoursList = gson.fromJson(response.toString(), mPopupHoursList.getClass());
				
				if (mPopupHoursList.getPopupHours().size() > 0) {
					ads_details_dailyoffers.setVisibility(View.VISIBLE);
				}
				
				// Removing the old rows first keeps a repeated reply from stacking duplicate
				// blocks.
				ads_details_dailyoffers_dynamic.removeAllViews();
				
				for (int j = 0; j < mPopupHoursList.getPopupHours().size(); j++) {
					PopupHour mPopupHour = mPopupHoursList.getPopupHours().get(j);
					addPopupHourToScreen(mPopupHour);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// DefaultRetryPolicy(10000, 0, ...) gives a 10-second timeout and no retry, so a single
		// failure ends the request.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Rebuilds the current images section from a semicolon-separated list of file names; for
	 * example "a.jpg;b.jpg" gives two image containers. Each name is appended to the popups image
	 * URL, both for loading and for the full-screen viewer. The view group and
	 * frameLayoutList_current are cleared first, so each call replaces the previous set. The
	 * wrapper layout is added even when the list is null or empty.
	 */
	private void addCurrentHourImages(String images) {

		current_popuphours_dynamic.removeAllViews();
		frameLayoutList_current.clear();

		LinearLayout mLinearLayout = new LinearLayout(mActivity);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (!TextUtils.isEmpty(images)) {
			String[] imagesarray = images.split(";");
			
			// The section becomes visible when splitting yields at least one name. A null or empty
			// string leaves its visibility as it was.
			if (imagesarray.length > 0) {
				current_popuphours_dynamic.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < imagesarray.length; i++) {
				// The image is 240dp tall inside a 200dp container and centre-cropped. That leaves
				// 40dp of image the parallax shift in onScrollChanged can move through the
				// container.
				int image_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
				
				int container_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
				
				FeedImageView customimage = new FeedImageView(mActivity);

				LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_height);
				customimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// These margins are raw pixels, not dp, so the image sits 10px below its
				// container's top on every density.
				int leftp = 0, topp = 10, rightp = 0, bottomp = 0;
				imageLayoutParams.setMargins(leftp, topp, rightp, bottomp);
				customimage.setLayoutParams(imageLayoutParams);
				// The second argument is "1" followed by the file name, the same pattern the pager
				// fragments use for the same images.
				customimage.setImageUrl(getString(R.string.ws_popups_image_url) + imagesarray[i], "1" + imagesarray[i], OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(), "ads", false);
				// The full URL is stored in the view tag, so the click listener reads it back from
				// the clicked view.
				customimage.setTag(getString(R.string.ws_popups_image_url) + imagesarray[i]);
				customimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String imageurl = (String) v.getTag();

						ArrayList<String> imagep = new ArrayList<String>();
						imagep.add(imageurl);

						// on image click launch the full screen view
						Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
						// The viewer gets a one-element list at position 0, so it shows only the
						// tapped image.
						i.putExtra("position", 0);
						i.putStringArrayListExtra("image_list", imagep);
						mActivity.startActivity(i);
					}
				});
				FrameLayout mFrameLayout = new FrameLayout(mContext);
				LinearLayout.LayoutParams mFrameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, container_height);
				mFrameLayout.setLayoutParams(mFrameLayoutParams);
				mFrameLayout.addView(customimage);
				// Registering the container here is what makes onScrollChanged apply the parallax
				// shift to this image.
				frameLayoutList_current.add(mFrameLayout);
				mLinearLayout.addView(mFrameLayout);
			}
		}
		
		current_popuphours_dynamic.addView(mLinearLayout);
	}

	/**
	 * Appends one daily-offer block to the section: a bold time range, the title and description
	 * on two lines, then each image in a parallax container added to frameLayoutList. Both dates
	 * are read as yyyy-MM-dd HH:mm:ss and shown as HH:mm; for example a start at 09:00:00 and an
	 * end at 11:30:00 give "09:00 - 11:30".
	 */
	private void addPopupHourToScreen(PopupHour mPopupHour) {

		LinearLayout mLinearLayout = new LinearLayout(mActivity);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		String hourstext = "";
		Calendar calendar = Calendar.getInstance();
		Format formatter = new SimpleDateFormat("HH:mm");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_from = null;
		Date date_to = null;
		// Both parses share one try. A bad start date leaves both dates null and an empty range; a
		// bad end date keeps the start, giving for example "09:00 - ".
		try {
			date_from = format.parse(mPopupHour.getDate_from());
			date_to = format.parse(mPopupHour.getDate_to());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (date_from != null) {
			calendar.setTime(date_from);
			hourstext = formatter.format(calendar.getTime()) + " - ";
		}

		if (date_to != null) {
			calendar.setTime(date_to);
			hourstext += formatter.format(calendar.getTime());
		}

		// String concatenation shows a null title or description as the text "null".
		String finaltext = mPopupHour.getTitle() + "\n";
		finaltext += mPopupHour.getDescription();
		
		TextView mTextView = new TextView(mActivity);
		// Padding values here are raw pixels. 30px above the time line separates consecutive offer
		// blocks.
		mTextView.setPadding(0, 30, 0, 0);
		mTextView.setTextSize(15);
		mTextView.setTypeface(null, Typeface.BOLD);
		mTextView.setTextColor(getResources().getColor(R.color.color_black));
		mTextView.setText(hourstext);
		
		TextView mTextView1 = new TextView(mActivity);
		mTextView1.setPadding(0, 0, 0, 10);
		mTextView1.setTextSize(15);
		mTextView1.setTextColor(getResources().getColor(R.color.color_black));
		mTextView1.setText(finaltext);
		
		mLinearLayout.addView(mTextView);
		mLinearLayout.addView(mTextView1);
		
		String image = mPopupHour.getAdimage();

		if (!TextUtils.isEmpty(image)) {
			// Same container and URL scheme as addCurrentHourImages, but containers go to
			// frameLayoutList, which is not cleared, so repeated replies add to it.
			String[] imagesarray = image.split(";");

			for (int i = 0; i < imagesarray.length; i++) {
				
				int image_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
				
				int container_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
				
				FeedImageView customimage = new FeedImageView(mActivity);

				LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_height);
				customimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int leftp = 0, topp = 10, rightp = 0, bottomp = 0;
				imageLayoutParams.setMargins(leftp, topp, rightp, bottomp);
				customimage.setLayoutParams(imageLayoutParams);
				customimage.setImageUrl(getString(R.string.ws_popups_image_url) + imagesarray[i], "1" + imagesarray[i], OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(), "ads", false);
				customimage.setTag(getString(R.string.ws_popups_image_url) + imagesarray[i]);
				customimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String imageurl = (String) v.getTag();

						ArrayList<String> imagep = new ArrayList<String>();
						imagep.add(imageurl);

						// on image click launch the full screen view
						Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
						i.putExtra("position", 0);
						i.putStringArrayListExtra("image_list", imagep);
						mActivity.startActivity(i);
					}
				});
				FrameLayout mFrameLayout = new FrameLayout(mContext);
				LinearLayout.LayoutParams mFrameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, container_height);
				mFrameLayout.setLayoutParams(mFrameLayoutParams);
				mFrameLayout.addView(customimage);
				frameLayoutList.add(mFrameLayout);
				mLinearLayout.addView(mFrameLayout);
			}
		}

		ads_details_dailyoffers_dynamic.addView(mLinearLayout);
		
	}

	/**
	 * Requests this deal from the on-demand endpoint, sending the user id, the app's unique id,
	 * the deal id and the random number with its hash. Only a reply with exactly one ad is used:
	 * AllMethods.insertAdsStores writes it, and if it reports that the ad was added,
	 * loadDealDetailsFromDatabase draws again from the database. A reply with zero or several ads,
	 * or a network error, changes nothing on screen.
	 */
	private void checkForServerUpdates() {
		
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", mAllMethods.getUserID(mActivity.getApplicationContext()));
		mParams.put("uniqueid", OsmandApplication.userUniqueId);
		mParams.put("dealid", dealid);
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_getdealondemand), mParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson gson = new Gson();
				mGetDealsAds = gson.fromJson(response.toString(), mGetDealsAds.getClass());
				
				
				// A reply whose ads list is missing makes size() throw inside the listener, so a
				// valid reply must include the list even when it is empty.
				if (mGetDealsAds.getAds().size() == 1) {
					GetBillboardsListStores mAds = mGetDealsAds.getAds().get(0);
					boolean added = mAllMethods.insertAdsStores(mActivity.getApplicationContext(), mAds, false);
					if (added) {
						loadDealDetailsFromDatabase();
					}
				}
				
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	}
	
	/**
	 * Fills the screen from the deal row using fixed column indexes: 1 title, 2 description, 3
	 * current images, 4 and 5 coordinates, 6 ad type, 17 advertiser, 18 coupon flag, 19 to 21
	 * company name, description and image, 26 main image, 27 extra images. It then builds the
	 * stores, the other ads and the coupon button. It runs from onCreate and again after a server
	 * update.
	 */
	private void loadDealDetailsFromDatabase() {
		
		mCursorDeal = mDatabaseConnectionAPI.getDealByID(mActivity, dealid);
		if (mCursorDeal != null) {
			if (mCursorDeal.getCount() > 0) {
				
				mCursorDeal.moveToFirst();
				
				title.setText(mCursorDeal.getString(1));
				descr = mCursorDeal.getString(2);
				details_description.setText(mCursorDeal.getString(2));

				// A null name, when no ad type has this id, leaves the category label with its
				// previous text.
				String cat_name = getAdtypeCategoryNameById(mCursorDeal.getInt(6));
				if (cat_name != null) {
					category_name.setText(cat_name);
				}
				
				company_name.setText(mCursorDeal.getString(19));
				
				// The company picture comes from the disk copy if present, otherwise from the
				// company image URL plus the file name in column 21.
				loadCompanyImageFromDiskOrWeb(getString(R.string.ws_company_image_url), mCursorDeal.getString(21), company_pic);
				
				addCompanyDescriptionInformation(mCursorDeal.getString(20));
				
				// The listener is installed on every load. Read more swaps in the full text and
				// hides itself, and nothing here shows it again for the same text.
				company_description_readmore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						company_description.setText(full_company_description);
						company_description_readmore.setVisibility(View.GONE);
						
						mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Company Read more").setLabel(company_name.getText().toString()).build());
						
					}
				});
				
				latitude = mCursorDeal.getDouble(4);
				longitude = mCursorDeal.getDouble(5);
				
				// The old count is kept so a reload can tell whether the number of pager pages
				// changed.
				int old_images_count = images_count;

				imageList = new ArrayList<String>();
				imagePaths = new ArrayList<String>();

				// Page 0 is always the main image from column 26. Extra images from column 27 are
				// added only when online; for example "x.jpg;y.jpg" gives images_count 3.
				images_count = 1;
				imageList.add(mCursorDeal.getString(26));
				imagePaths.add(mActivity.getResources().getString(R.string.ws_popups_image_url) + mCursorDeal.getString(26));
				
				if (validNetwork) {
					String image2 = mCursorDeal.getString(27);

					if (image2 != null) {
						if (!image2.isEmpty()) {
							String[] imagesarray = image2.split(";");

							for (int i = 0; i < imagesarray.length; i++) {
								imageList.add(imagesarray[i]);
								imagePaths.add(mActivity.getResources().getString(R.string.ws_popups_image_url) + imagesarray[i]);
								images_count++;
							}
						}
					}
				}
				
				String current_deal_images = mCursorDeal.getString(3);
				addCurrentHourImages(current_deal_images);
				
				// if number of images is different
				if (pageAdapter != null && images_count != old_images_count) {
					// refresh activity
					if (Build.VERSION.SDK_INT >= 11) {
						// The adapter's count comes from images_count, so a changed number of
						// pages is handled by recreating the screen, which runs onCreate again
						// with the same intent. Below API 11 the same happens by finishing and
						// restarting with no transition animations.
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

				// The pager is set up once per activity, guarded by whether the indicator already
				// has a pager. The first setup also starts the auto-scroll loop after
				// IMAGE_SCROLL_DELAY.
				if (!titleIndicator.isViewPagerSet()) {
					pageAdapter = new ScreenSlidePagerAdapter(mFragmentActivity);
					image_pager.setAdapter(pageAdapter);
					
					handler.postDelayed(refreshing, IMAGE_SCROLL_DELAY);

					// Keeps current_scroll in step with the page the user swipes to, so
					// auto-scroll continues from there instead of jumping back.
					image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							current_scroll = position;
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});

					titleIndicator.setViewPager(image_pager);
				}
				
				// The stores cursor is closed right after its views are built. The listeners below
				// capture only plain strings, not the cursor.
				mCursorCompanyStores = mDatabaseConnectionAPI.getStoresByAdID(mActivity, dealid);
				addStoreInformationToScreen(mCursorCompanyStores);
				// the stores heading opens the company stores screen
				final String tel = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_advertiser_telephone)));
				final String mail = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_advertiser_email)));
				final String web = mCursorDeal.getString(mCursorDeal.getColumnIndex(getString(R.string.db_billboards_url)));
				ads_details_multiplestores.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mActivity, CyprusViewCompanyStoresActivity.class).putExtra("ad_id", dealid).putExtra("deal_name", title.getText().toString())
								.putExtra("billboarddeal", "1").putExtra("company_name", company_name.getText().toString()).putExtra("company_description", full_company_description)
								.putExtra("company_telephone", tel == null ? "" : tel).putExtra("company_email", mail == null ? "" : mail).putExtra("company_website", web == null ? "" : web));
					}
				});
				if (mCursorCompanyStores != null) {
					mCursorCompanyStores.close();
				}
				
				// Other ads by the advertiser in column 17, excluding this deal. The section is
				// built while the cursor is open, and the cursor is closed right after.
				mCursorAllAdvertiserAds = mDatabaseConnectionAPI.getAdsByAdvertiserExcludeOne(mActivity, mCursorDeal.getInt(17), dealid);
				addMoreByAdvertiserToScreen();
				
				if (mCursorAllAdvertiserAds != null) {
					mCursorAllAdvertiserAds.close();
				}
				
				// A value of 1 in column 18 shows the coupon block; any other value hides it.
				if (mCursorDeal.getInt(18) == 1) {
					coupon_layout.setVisibility(View.VISIBLE);
				} else {
					coupon_layout.setVisibility(View.GONE);
				}
				
			}
			else if (!validNetwork) {
				finish();
			}
		}
		else {
			finish();
		}
		// The deal cursor is closed here on every path, after every value needed from it has been
		// read.
		if (mCursorDeal != null) {
			mCursorDeal.close();
		}
		
		// Runs on every path, so the coupon button always has a listener, and a coupon the user
		// already holds changes the label.
		setCouponButtonAction();
		
	}
	
	/**
	 * Message dialog with a single Ok button that only dismisses it; the coupon button uses it for
	 * the offline message.
	 */
	public void showDialog(String title, String msg) {
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setTitle(title)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Number from column 1 of the user's coupon row for this deal, or "-1" when none was found.
	 */
	String couponNumber = "-1";

	/**
	 * If the user already has a coupon row for this deal, the button label changes to the
	 * view-coupon text. A tap with user id "0" sets the first-run preference and opens the init
	 * screen. Otherwise the tap needs a live connection and opens coupon details with the deal id
	 * and ad type "1".
	 */
	private void setCouponButtonAction() {

		Cursor mCursorCoupon = mDatabaseConnectionAPI.getCouponByUserAd(mContext, dealid, mUserId);
		
		if (mCursorCoupon != null) {
			if (mCursorCoupon.getCount()>0) {
				mCursorCoupon.moveToFirst();
				couponNumber = mCursorCoupon.getString(1);
				coupon_download_button.setText(getString(R.string.zoom_deal_details_viewcouponbutton_text));
			}
		}
		if (mCursorCoupon != null) {
			mCursorCoupon.close();
		}

		coupon_download_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// "0" is the default stored when no user id has been saved.
				if (mUserId.equals("0")) {
					mEditor.putBoolean(mActivity.getString(R.string.pref_first_time_run), true);
					// commit writes the preference synchronously, so the flag is stored before the
					// init screen starts.
					mEditor.commit();
					Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
					mActivity.startActivity(mIntent);
				}
				else {
				
					if (!mAllMethods.check_Internet(getApplicationContext())) {
						showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_content));
					}
					else {
						Intent intent = new Intent(mActivity, CyprusCouponDetailsActivity.class);
						intent.putExtra(getString(R.string.intent_coupon_adid), dealid);
						intent.putExtra(getString(R.string.intent_coupon_adtype), "1");
						startActivity(intent);
						
					}
				}
			}
		});

	}
	
	/**
	 * The full text is kept for "read more". Anything longer than 200 characters is cut to the
	 * first 200, then back to the last space if it has one, and ".." is appended. If the last space in the first
	 * 200 characters is at index 195, the shown text is 195 characters plus "..".
	 */
	private void addCompanyDescriptionInformation(String description) {
		full_company_description = description;
		int maxlength = 200;
		// description must not be null, since its length is read; read more is made visible only
		// when text is cut.
		if (description.length() > maxlength) {
			String stringCut = description.substring(0, maxlength);
			int lastSpace = stringCut.lastIndexOf(" ");
			description = (lastSpace >= 0 ? stringCut.substring(0, lastSpace) : stringCut) + "..";
			company_description_readmore.setVisibility(View.VISIBLE);
		}
		company_description.setText(description);
	}
	
	/**
	 * Adds a tappable row for each other ad in mCursorAllAdvertiserAds. Column 8 picks the row
	 * kind: 0 adds a billboard row, 1 adds a deal row, and any other value adds nothing. Column 12
	 * is the ad id, 1 the name, 4 and 5 the coordinates. The section is hidden when the cursor is
	 * null or empty, and old rows are removed first so a reload does not duplicate them.
	 */
	private void addMoreByAdvertiserToScreen() {
		
		if (mCursorAllAdvertiserAds != null) {
			
			ads_details_morefromadvertiser_dynamic.removeAllViews();
			ads_details_morefromadvertiser.setVisibility(View.VISIBLE);
			
			if (mCursorAllAdvertiserAds.moveToFirst()) {
				do {
					
					int id = mCursorAllAdvertiserAds.getInt(12);
					int adtype = mCursorAllAdvertiserAds.getInt(8);
					
					if (adtype == 0) {
						moreFromAdvertiserAddBillboard(mCursorAllAdvertiserAds.getInt(12), mCursorAllAdvertiserAds.getString(1), mCursorAllAdvertiserAds.getDouble(4),mCursorAllAdvertiserAds.getDouble(5));
					}
					else if (adtype == 1) {
						moreFromAdvertiserAddDeal(mCursorAllAdvertiserAds.getInt(12), mCursorAllAdvertiserAds.getString(1), mCursorAllAdvertiserAds.getDouble(4),mCursorAllAdvertiserAds.getDouble(5));
					}
				} while (mCursorAllAdvertiserAds.moveToNext());
			}
			else {
				ads_details_morefromadvertiser.setVisibility(View.GONE);
			}
		}
		else {
			ads_details_morefromadvertiser.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Builds a row with a 55dp circular deal icon and the underlined ad name. Tapping opens a new
	 * instance of this screen for that ad, passing the id, name and coordinates as strings, then
	 * records a click for the ad.
	 */
	private void moreFromAdvertiserAddDeal(int adid, String adname, final double lat, final double lng) {
		
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

		// The 80dp left margin puts the text after the 55dp icon and its 10dp margins on both
		// sides, 75dp in total.
		int circle_pixels_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		LayoutParams mCircleImageParams = new LayoutParams(circle_pixels_size, circle_pixels_size);
		// The 10dp value serves here as the icon's left and right margin, with none above or
		// below.
		mCircleImageParams.setMargins(margin_top_pixels, 0, margin_top_pixels, 0);
		
		CircleImageView mImageView = new CircleImageView(mActivity);
		mImageView.setLayoutParams(mCircleImageParams);
		mImageView.setBorderWidth(2);
		mImageView.setBorderColor(Color.WHITE);
		
		mImageView.setImageResource(R.drawable.ads_details_morefromadvertiser_deal);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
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
				Intent mIntent = new Intent(mActivity, CyprusDealDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), String.valueOf(adid));
								
				mIntent.putExtra(getResources().getString(R.string.intent_deal_name),  adname);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_lat), String.valueOf(lat));
				mIntent.putExtra(getResources().getString(R.string.intent_deal_lon), String.valueOf(lng));
				
				startActivity(mIntent);
				// startActivity only queues the launch, so the click is still recorded from this
				// screen afterwards.
				new AllMethods().setClickForAdvertisements(mActivity, adid);
			}
		});
		
		ads_details_morefromadvertiser_dynamic.addView(mRelativeLayout);
		
	}
	
	
	/**
	 * Same row as moreFromAdvertiserAddDeal with the billboard icon, but a tap opens the billboard
	 * details screen under its own intent keys.
	 */
	private void moreFromAdvertiserAddBillboard(int adid, String adname, final double lat, final double lng) {
		
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);

		int circle_pixels_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		LayoutParams mCircleImageParams = new LayoutParams(circle_pixels_size, circle_pixels_size);
		mCircleImageParams.setMargins(margin_top_pixels, 0, margin_top_pixels, 0);
		
		CircleImageView mImageView = new CircleImageView(mActivity);
		mImageView.setLayoutParams(mCircleImageParams);
		mImageView.setBorderWidth(2);
		mImageView.setBorderColor(Color.WHITE);
		
		mImageView.setImageResource(R.drawable.ads_details_morefromadvertiser_billboard);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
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
				Intent mIntent = new Intent(mActivity, CyprusBillboardDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), String.valueOf(adid));
								
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_name),  adname);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_lat), String.valueOf(lat));
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_lon), String.valueOf(lng));
				
				startActivity(mIntent);
				new AllMethods().setClickForAdvertisements(mActivity, adid);
			}
		});
		
		ads_details_morefromadvertiser_dynamic.addView(mRelativeLayout);
		
	}
	
	/**
	 * Hides and empties both store sections, then picks a layout by row count. One store fills
	 * ads_details_dynamic with its address and contact rows; several stores fill
	 * ads_details_multistores_dynamic with a bold name before each; zero rows or a null cursor
	 * leave both hidden. Columns: 2 name, 3 base address, 4 placed before it, 5 and 6 after it, 8
	 * district id, 9 and 10 coordinates, 12 phone, 13 fax, 14 email, 15 website.
	 */
	private void addStoreInformationToScreen(Cursor mCursorCompanyStores) {
		ads_details_dynamic.setVisibility(View.GONE);
		ads_details_dynamic.removeAllViews();
		
		ads_details_multiplestores.setVisibility(View.GONE);
		ads_details_multistores_dynamic.removeAllViews();
		
		if (mCursorCompanyStores != null) {

			if (mCursorCompanyStores.getCount() == 1) {
				//add single store information
				mCursorCompanyStores.moveToFirst();
				
				// Example: column 3 "Main St", 4 "12", 5 "Floor 2" and 6 empty give "12, Main St,
				// Floor 2", then the district name on a new line. Columns 4 to 6 must not be null,
				// since isEmpty is called on them.
				String address = mCursorCompanyStores.getString(3);
				if (!mCursorCompanyStores.getString(4).isEmpty()) {
					address = mCursorCompanyStores.getString(4) + ", " + address;
				}
				if (!mCursorCompanyStores.getString(5).isEmpty()) {
					address = address + ", " + mCursorCompanyStores.getString(5);
				}
				if (!mCursorCompanyStores.getString(6).isEmpty()) {
					address = address + ", " + mCursorCompanyStores.getString(6);
				}
				address = address + "\n" + CommonUtilities.getDistrictById(mActivity, mCursorCompanyStores.getInt(8));
				
				addDynamicAddressView(address, mCursorCompanyStores.getString(2), mCursorCompanyStores.getDouble(9), mCursorCompanyStores.getDouble(10), ads_details_dynamic);
				
				// Each contact field that is present gets a divider and then its row;
				// TextUtils.isEmpty treats null and empty the same way.
				if (!TextUtils.isEmpty(mCursorCompanyStores.getString(12))) {
					// The no-argument separator goes to ads_details_dynamic, which is the
					// single-store layout.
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
			}
			else if (mCursorCompanyStores.getCount() > 1) {
				//add multiple store information
				if (mCursorCompanyStores.moveToFirst()) {
					
					do {
						
						// In the multi-store layout the store name heads each block, because more
						// than one store shares the section.
						addDynamicStoreNameView(mCursorCompanyStores.getString(2));
						
						String address = mCursorCompanyStores.getString(3);
						if (!mCursorCompanyStores.getString(4).isEmpty()) {
							address = mCursorCompanyStores.getString(4) + ", " + address;
						}
						if (!mCursorCompanyStores.getString(5).isEmpty()) {
							address = address + ", " + mCursorCompanyStores.getString(5);
						}
						if (!mCursorCompanyStores.getString(6).isEmpty()) {
							address = address + ", " + mCursorCompanyStores.getString(6);
						}
						address = address + "\n" + CommonUtilities.getDistrictById(mActivity, mCursorCompanyStores.getInt(8));
						
						addDynamicAddressView(address, mCursorCompanyStores.getString(2), mCursorCompanyStores.getDouble(9), mCursorCompanyStores.getDouble(10), ads_details_multistores_dynamic);
						
						if (!TextUtils.isEmpty(mCursorCompanyStores.getString(12))) {
							// Here the separator has to name the multi-store layout, because the
							// no-argument version targets the single-store one.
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
				ads_details_multiplestores.setVisibility(View.VISIBLE);
				ads_details_dynamic.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A 1px full-width divider in the separator colour, added to the given layout, or to ads_details_dynamic when none is given.
	 */
	private void addDynamicSeperatorView() {
		addDynamicSeperatorView(ads_details_dynamic);
	}

	/**
	 * The divider is one raw pixel tall, so it stays a hairline on every density, and it spans the
	 * full width of its parent.
	 */
	private void addDynamicSeperatorView(LinearLayout dynamic_layout) {
		LayoutParams mLayoutDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View mDividerView = new View(mActivity);
		mDividerView.setPadding(0, 10, 0, 0);
		mDividerView.setLayoutParams(mLayoutDividerParams);
		mDividerView.setBackgroundColor(getResources().getColor(R.color.zoom_separator_color));
		dynamic_layout.addView(mDividerView);
	}
	
	/**
	 * Bold store heading with a 14dp top margin. It is always added to the multi-store layout.
	 */
	private void addDynamicStoreNameView(String name) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		mLayoutParams.setMargins(0, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(0, 10, 0, 10);
		mTextView.setTextSize(15);
		mTextView.setTypeface(null, Typeface.BOLD);
		mTextView.setTextColor(getResources().getColor(R.color.color_black));
		mTextView.setText(name);
		
		mRelativeLayout.addView(mTextView);
		
		ads_details_multistores_dynamic.addView(mRelativeLayout);
	}
	
	/**
	 * Address row. A tap stores the given coordinates, the last known map zoom and the store name
	 * as the map location to show, then brings the map screen to the front.
	 */
	private void addDynamicAddressView(String address, final String name, final double lat, final double lon, LinearLayout dynamic_layout) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		mLayoutParams.setMargins(0, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
		mTextView.setTextSize(15);
		mTextView.setTextColor(getResources().getColor(R.color.color_black));
		mTextView.setText(address);
		
		mRelativeLayout.addView(mTextView);
		
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(lat, lon, ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), name, name, name);
				MapActivity.launchMapActivityMoveToTop(mActivity);
			}
		});
		
		dynamic_layout.addView(mRelativeLayout);
		
	}
	
	/**
	 * Phone row with an icon and underlined text indented 40dp. A tap logs a call event and opens
	 * the dialer with the number filled in. ACTION_DIAL does not place the call, so it needs no
	 * call permission.
	 */
	private void addDynamicPhoneView(String telephones, LinearLayout dynamic_layout) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		ImageView mImageView = new ImageView(mActivity);
		mImageView.setImageResource(R.drawable.c_adsdetails_phone);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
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
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Offer Call").setLabel(dealid).build());
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// The whole trimmed field goes into the tel: URI, so a field with several numbers
				// reaches the dialer unchanged.
				callIntent.setData(Uri.parse("tel:" + telephones.trim()));
				startActivity(callIntent);
			}
		});
		
		dynamic_layout.addView(mRelativeLayout);
		
	}

	/**
	 * Fax row with the same layout as the phone row but plain text. A tap also opens the dialer,
	 * without logging an event.
	 */
	private void addDynamicFaxView(final String fax, LinearLayout dynamic_layout) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		ImageView mImageView = new ImageView(mActivity);
		mImageView.setImageResource(R.drawable.c_adsdetails_fax);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
		mTextView.setTextSize(15);
		mTextView.setText(fax);
		mTextView.setTextColor(getResources().getColor(R.color.color_black));
		
		mRelativeLayout.addView(mImageView);
		mRelativeLayout.addView(mTextView);
		
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + fax.trim()));
				startActivity(callIntent);
			}
		});
		
		dynamic_layout.addView(mRelativeLayout);
		
	}

	/**
	 * Email row. A tap logs an event and opens a chooser of apps that handle message/rfc822, with
	 * the address filled in as the recipient.
	 */
	private void addDynamicEmailView(final String email, LinearLayout dynamic_layout) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		ImageView mImageView = new ImageView(mActivity);
		mImageView.setImageResource(R.drawable.c_adsdetails_email);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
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
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Offer Email").setLabel(dealid).build());
				Intent callIntent = new Intent(Intent.ACTION_SEND);
				callIntent.setType("message/rfc822");
				callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				startActivity(Intent.createChooser(callIntent, "Send Email"));
			}
		});
		
		dynamic_layout.addView(mRelativeLayout);
		
	}

	private void addDynamicWebsiteView(String website, LinearLayout dynamic_layout) {
		RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
		
		int margin_left_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int margin_top_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		
		ImageView mImageView = new ImageView(mActivity);
		mImageView.setImageResource(R.drawable.c_adsdetails_website);
		
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(margin_left_pixels, margin_top_pixels, 0, 0);
		
		TextView mTextView = new TextView(mActivity);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setPadding(20, 10, 0, 10);
		mTextView.setTextSize(15);
		mTextView.setTextColor(Color.BLACK);
		SpannableString spanString = new SpannableString(website);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mTextView.setText(spanString);
		
		mRelativeLayout.addView(mImageView);
		mRelativeLayout.addView(mTextView);
		mRelativeLayout.setTag(website);
		
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Offer Website").setLabel(dealid).build());
				String _website = (String) v.getTag();
				_website = _website.trim();
				
				if (!(_website.startsWith("http://") || _website.startsWith("https://"))) {
					_website = "http://" + _website;
				}
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_website));
				startActivity(browserIntent);
				
			}
		});
		
		dynamic_layout.addView(mRelativeLayout);
	}
	
	
	
	/**
	 * Linear search of the app-wide ad type list for a matching pk. It returns the first match's
	 * name, or null when no pk matches.
	 */
	private String getAdtypeCategoryNameById(int adtypeid) {
		String name = null;
		
		for (int j = 0; j < OsmandApplication.listAdTypes.size(); j++) {
			if (OsmandApplication.listAdTypes.get(j).getPk() == adtypeid) {
				name = OsmandApplication.listAdTypes.get(j).getName();
				break;
			}
		}
		
		return name;
	}
	
	
	/**
	 * Looks for the file in the company image folder on external storage. If the file exists it is
	 * decoded and shown; otherwise path plus filename is downloaded with Volley, shown, and saved
	 * under the same name, so later visits read it from disk. mkdirs runs on every call and does
	 * nothing when the folder already exists.
	 */
	private void loadCompanyImageFromDiskOrWeb(String path, final String filename, final CircleImageView profilePic) {

		final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/company/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();

		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		final String filePath = profilepicimagefile.toString() + "/" + filename;
		File file = new File(filePath);
		if (file.exists()) /* Try and load file from Disk */{
			try {
				bitmap = AllMethods.decodeBitmapFile(file, options);
				profilePic.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} 
		else /* Make a Volley request to download the image */{

			// Width and height 0 ask Volley not to scale the image. With no error listener, a
			// failed download leaves the current picture in place.
			ImageRequest ir = new ImageRequest(path + filename, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {

					profilePic.setImageBitmap(response);
					saveProfileImageToDisk(response, filename);
				}
			}, 0, 0, null, null);

			ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			OsmandApplication.getInstance().addToRequestQueue(ir);

		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 50 into the company folder under filename.
	 * doInBackground only hands the bitmap on, so the compression and the file write happen in
	 * onPostExecute on the main thread. A failed write is logged as a warning and not retried.
	 */
	private void saveProfileImageToDisk(final Bitmap bitmap, final String filename) {

		if (bitmap != null) {

			final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/company/";
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();

			new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					return params[0];
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					try {
						String filePath = profilepicimagepath.toString() + "/" + filename;
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);

						BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
							bos.flush();
						} finally {
							// Closing in finally releases the file even when compress or flush
							// throws.
							bos.close();
						}
					} catch (FileNotFoundException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					}
				}
			}.execute(bitmap);
		}
	}
	
	/**
	 * Called with the scroll offset by the scroll view and after each layout pass. It moves the
	 * sticky header to the placeholder's top, or pins it under the action bar once scrollY plus
	 * the bar height passes that top, and makes the bar opaque at the same point. It then shifts
	 * the image in each partly visible container of both image lists according to how far that
	 * container is from the screen centre.
	 */
	@Override
	public void onScrollChanged(int scrollY) {
		
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// actionBarHeight stays 0 if the theme does not define actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		int images_container_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
		float maxval = Math.max(mPlaceholderView.getTop(), scrollY);
		
		// Example: placeholder top 600px and bar 168px. At scrollY 400 the header stays at 600
		// with a clear bar; at scrollY 500, since 668 is greater than 600, it moves to 668 and the
		// bar turns opaque.
		if (scrollY + actionBarHeight > mPlaceholderView.getTop()) {
			maxval = scrollY + actionBarHeight;
			newColor.setAlpha(255);
		}
		else {
			newColor.setAlpha(0);
		}
		
		mStickyView.setTranslationY(maxval);
		Rect scrollBounds = new Rect();
		mObservableScrollView.getHitRect(scrollBounds);
		
		
		for (int i = 0; i < frameLayoutList.size(); i++) {

			FrameLayout layout = frameLayoutList.get(i);

			// getLocalVisibleRect returns false for a container that is fully off screen, so
			// hidden images keep their last offset and are skipped.
			if (layout.getLocalVisibleRect(scrollBounds)) {

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);

				float density = getResources().getDisplayMetrics().density;
				// Dividing by density and then applying the dp unit multiplies back, so
				// screen_height_pixels equals heightPixels up to rounding.
				float dpHeight = outMetrics.heightPixels / density;
				int screen_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());

				int half_screen_height = screen_height_pixels / 2;
				int container_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
				// center is the screen y at which a 200dp container's top would sit if the
				// container were centred vertically.
				int center = half_screen_height - (container_height_pixels / 2);
				ImageView mImageView = (ImageView) layout.getChildAt(0);

				int[] loc_screen = { 0, 0 };
				layout.getLocationOnScreen(loc_screen);

				// final_loc is the container's distance from that centre as a percentage of half
				// the screen, using integer division. Example with density 2, half screen 800px,
				// centre 600px and container top at 1000px: 100*400/800 = 50, so the image moves
				// up by 50*0.4*2 = 40px.
				int final_loc = 100 * (loc_screen[1] - center) / half_screen_height;
				mImageView.setTranslationY(-final_loc * 0.4f * density);
			}
		}
		
		// Same shift for the current images, with the same 200dp height used as the centring
		// reference.
		for (int i = 0; i < frameLayoutList_current.size(); i++) {

			FrameLayout layout = frameLayoutList_current.get(i);

			if (layout.getLocalVisibleRect(scrollBounds)) {

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);

				float density = getResources().getDisplayMetrics().density;
				float dpHeight = outMetrics.heightPixels / density;
				int screen_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());

				int image_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

				int half_screen_height = screen_height_pixels / 2;
				int center = half_screen_height - (image_height_pixels / 2);

				ImageView mImageView = (ImageView) layout.getChildAt(0);

				int[] loc_screen = { 0, 0 };
				layout.getLocationOnScreen(loc_screen);

				int final_loc = 100 * (loc_screen[1] - center) / half_screen_height;
				mImageView.setTranslationY(-final_loc * 0.4f * density);
			}
		}
		
	}

	/**
	 * Only the scroll offset drives the layout on this screen, so touch start and end need no
	 * handling.
	 */
	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}

	/**
	 * Image file names for the pager pages, indexed like imagePaths; loadDealDetailsFromDatabase
	 * replaces both lists on each run.
	 */
	List<String> imageList = new ArrayList<String>();

	/**
	 * Opens the full-screen viewer at a stored page, with every pager image URL as the list.
	 */
	class OnImageClickListener implements View.OnClickListener {

		int _postion;

		public OnImageClickListener(int position) {
			this._postion = position;
		}

		@Override
		public void onClick(View v) {
			// launch full screen activity
			Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
			i.putExtra("position", _postion);
			i.putStringArrayListExtra("image_list", imagePaths);
			mActivity.startActivity(i);
		}

	}
	
	/**
	 * Field initialisers run before onCreate, so these already hold the app's shared image loader
	 * and bitmap cache.
	 */
	ImageLoader imageLoader = OsmandApplication.getInstance().getImageLoader();
	LruBitmapCache lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();
	/**
	 * Full URLs of every pager image, passed to each page fragment and to the full-screen viewer.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	
	/**
	 * Supplies one CyprusAdImageFragment per image, and only position 0 gets true as the first
	 * argument. As a FragmentStatePagerAdapter it can destroy off-screen fragments and call
	 * getItem again for the same position, so getItem builds each page from imageList alone.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private final FragmentActivity mContext;
		private final FragmentManager mFragmentManager;

		public ScreenSlidePagerAdapter(FragmentActivity context) {
			super(context.getSupportFragmentManager());
			mContext = context;
			mFragmentManager = context.getSupportFragmentManager();
		}

		@Override
		public int getCount() {
			// Reads images_count live; it matches imageList's size, so getItem's indexes stay
			// within the list.
			return images_count;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			if (position == 0) {
				fragment = new CyprusAdImageFragment(true, getString(R.string.ws_popups_image_url) + imageList.get(position), "1" + imageList.get(position), "ads", imagePaths, position);
			} else {
				fragment = new CyprusAdImageFragment(false, getString(R.string.ws_popups_image_url) + imageList.get(position), "1" + imageList.get(position), "ads", imagePaths, position);
			}

			return fragment;
		}

	}

	/**
	 * Auto-scroll step. While current_scroll is a valid page, it moves there smoothly, schedules
	 * itself again and advances. Past the last page it stops rescheduling, so the pager rests on
	 * the last image. With three images, pages 1 and 2 show at 3 and 6 seconds; at 9 seconds
	 * current_scroll is 3 and the loop ends.
	 */
	private final Runnable refreshing = new Runnable() {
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ads_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu entries repeat the on-screen actions: send to zoomer, inquiry, map and share run the
	 * same steps as the text buttons, and home closes the screen. Other ids go to the superclass,
	 * and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_sendtozoomer:
			ShowSendToZoomerDialog();
			break;
		case R.id.menu_inquiry:
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Offer Inquiry").setLabel(dealid).build());
			Intent i = new Intent(mActivity, CyprusSendInquiryActivity.class);
			i.putExtra("ad_id", dealid);
			i.putExtra("billboarddeal", "1");
			i.putExtra("company_name", company_name.getText());
			i.putExtra("company_description", company_description.getText());
			mActivity.startActivity(i);
			break;
		case R.id.menu_viewonmap:
			ShowStoreOnMap();
			break;
		case R.id.menu_share:
			Intent intent = new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, name); 
			intent.putExtra(Intent.EXTRA_TEXT, descr); 
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Share Offer").setLabel(dealid).build());
			try { 
			startActivity(Intent.createChooser(intent, "Share via")); 
			}catch (ActivityNotFoundException exception) { 
			} 
			break;
		case android.R.id.home:
			finish();
	   	break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	
	/**
	 * Builds the send dialog. It loads the zoomers from the database, copies them into the shown
	 * list, and connects search, row toggling, the close button and sending. empty is looked up
	 * before getUserZoomers runs because that method sets its visibility.
	 */
	private void ShowSendToZoomerDialog() {

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("Send Offer to Zoomer").setLabel(dealid).build());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = mActivity.getLayoutInflater().inflate(R.layout.cyprus_ads_share, null);
		
		final ListView zoomers_list = (ListView) view.findViewById(R.id.zoomers_list);
		final EditText listview_search = (EditText) view.findViewById(R.id.listview_search);
		
		ImageButton sendtozoomer_popup_close= (ImageButton) view.findViewById(R.id.sendtozoomer_popup_close);
		LinearLayout ads_senttozoomersbutton_container= (LinearLayout) view.findViewById(R.id.ads_senttozoomersbutton_container);
		
		final EditText listview_message = (EditText) view.findViewById(R.id.listview_message);
		
		empty = (TextView) view.findViewById(R.id.empty);

		getUserZoomers(null);

		// A new list holding the same objects, so filtering changes which zoomers are shown
		// without losing their checked flags.
		listZoomers = new ArrayList<GetZoomersDataSelect>(listZoomersOriginal);

		mZoomAdapter = new ZoomAdapter(mActivity);
			
		zoomers_list.setAdapter(mZoomAdapter);

		// Tapping the empty label opens the zoomers screen with its set-fragment extra equal to 1.
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CyprusMyZoomersActivity.class);
				intent.putExtra(getResources().getString(R.string.intent_myzoomers_setfragment), 1);
				startActivity(intent);
			}
		});

		// A row tap flips the zoomer's checked flag and updates that row's checkbox through its
		// view holder, so the model and the view agree.
		zoomers_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				GetZoomersDataSelect zoomer = (GetZoomersDataSelect) mZoomAdapter.getItem(position);

				zoomer.setIschecked(!zoomer.isIschecked());
				ZoomerViewHolder viewHolder = (ZoomerViewHolder) item.getTag();
				viewHolder.getCheckBox().setChecked(zoomer.isIschecked());
			}
		});
		
		// Each change rebuilds listZoomers from the full list. A zoomer is kept if its display
		// name, else its email, else its username contains the trimmed search text, ignoring case.
		// The isadded flag stops a zoomer from being added twice. A field shorter than the
		// untrimmed search length is skipped; for example "box" matches "Inbox" but not "Bo".
		listview_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1,int arg2, int arg3) {
				// When user changed the Text
				int textlength = listview_search.getText().length();
				listZoomers.clear();

				for (int i = 0; i < listZoomersOriginal.size(); i++) {

					boolean isadded = false;

					if (!TextUtils.isEmpty(listZoomersOriginal.get(i).getDisplayName())) {
						if (textlength <= listZoomersOriginal.get(i).getDisplayName().length()) {
							if (listZoomersOriginal.get(i).getDisplayName().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
								isadded = true;
								listZoomers.add(listZoomersOriginal.get(i));
							}
						}
					}

					if (!isadded) {
						if (!TextUtils.isEmpty(listZoomersOriginal.get(i).getEmail())) {
							if (textlength <= listZoomersOriginal.get(i).getEmail().length()) {
								if (listZoomersOriginal.get(i).getEmail().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
									isadded = true;
									listZoomers.add(listZoomersOriginal.get(i));
								}
							}
						}
					}

					if (!isadded) {
						if (!TextUtils.isEmpty(listZoomersOriginal.get(i).getUsername())) {
							if (textlength <= listZoomersOriginal.get(i).getUsername().length()) {
								if (listZoomersOriginal.get(i).getUsername().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
									listZoomers.add(listZoomersOriginal.get(i));
								}
							}
						}
					}

				}
				mZoomAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Cancelable lets the back key or a tap outside close the dialog without sending anything.
		builder.setCancelable(true);
		builder.setView(view);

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
				// Sends with the typed message. sendAdToZoomers dismisses the dialog only when at
				// least one shown zoomer is checked.
				sendAdToZoomers(listview_message.getText().toString());
			}
		});

		downloadDialog.show();
	}

	/**
	 * Posts to the UI thread, so callers on any thread can show a long toast.
	 */
	protected void showToast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AccessibleToast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only zoomers in the current filtered list are considered. For each checked one, a
	 * notification row is inserted locally with type 1, subtype 2, sent 1, the deal id as title
	 * and the deal name as description, its row id is kept, and the zoomer's pk is added to a
	 * comma list. With none checked, only a prompt is shown. Otherwise the ids are posted, and a
	 * reply with flag true confirms every new row and shows success.
	 */
	public void sendAdToZoomers(final String message) {

		String zoomersStringList = "";
		final List<Long> rowidlist = new ArrayList<Long>();

		for (int i = 0; i < listZoomers.size(); i++) {
			if (listZoomers.get(i).isIschecked()) {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put(getString(R.string.db_notification_userid), mAllMethods.getUserID(mActivity));
				mContentValues.put(getString(R.string.db_notification_type),1);
				mContentValues.put(getString(R.string.db_notification_subtype),2);
				mContentValues.put(getString(R.string.db_notification_sent),1);
				mContentValues.put(getString(R.string.db_notification_title), dealid);
				mContentValues.put(getString(R.string.db_notification_description), name);
				mContentValues.put(getString(R.string.db_notification_message), message);
				mContentValues.put(getString(R.string.db_notification_userid_ref),listZoomers.get(i).getPk().toString());
				mContentValues.put(getString(R.string.db_notification_userid_ref_name),listZoomers.get(i).getDisplayName());
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDateandTime = sdf.format(new Date());
				mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
				
				long newrowid = mDatabaseConnectionAPI.onInsertProject(getString(R.string.db_notification), mContentValues);
				rowidlist.add(newrowid);
				
				// Example: pks 7 and 12 build "7,12,", and the request sends "7,12" after the
				// trailing comma is cut.
				zoomersStringList = zoomersStringList + listZoomers.get(i).getPk().toString() + ",";
			}
		}

		if (zoomersStringList.equals("")) {
			showToast(getString(R.string.zoom_sendlocation_selectazoomer));
		} else {
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", mUserId);
			mParams.put("user_ref", zoomersStringList.substring(0, zoomersStringList.length() - 1));
			mParams.put("type", "1");
			mParams.put("subtype", "2");
			mParams.put("title", dealid);
			mParams.put("message", message);

			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew(randomNumber);
			mParams.put("hash1", randomNumber);
			mParams.put("hash2", LHashNumber);

			// Copy for the callback. The rows are passed to updateNotificationSentConfirm only
			// after a reply whose flag is true.
			final List<Long> updaterowid = new ArrayList<Long>(rowidlist);
			downloadDialog.dismiss();
			
			CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_zoomersentadtozoomers), mParams, new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// A reply without a flag key shows no toast; a false flag, an unreadable
						// flag or a network error shows the failure toast.
						if (response.has("flag")) {
							boolean success = response.getBoolean("flag");
							if (success) {
								for (int i = 0; i < updaterowid.size(); i++) {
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
			}, new com.android.volley.Response.ErrorListener() {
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
	 * Reads the user's zoomers (listing type 1, no search text) into new objects using columns 1
	 * and 3 to 11, and shows the empty label when there are none. It replaces listZoomersOriginal,
	 * so earlier checked flags are dropped. empty must already be looked up, and the cursor must
	 * not be null.
	 */
	public void getUserZoomers(String searchText) {

		Cursor mCursorObject = mDatabaseConnectionAPI.zoomers_GetUserZoomersListing(mActivity, 1, null, mUserId);
		listZoomersOriginal = new ArrayList<GetZoomersDataSelect>();

		if (mCursorObject.getCount() > 0) {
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
			} while (mCursorObject.moveToNext());
		} else {
			empty.setVisibility(View.VISIBLE);
		}
		mCursorObject.close();
	}

	/**
	 * Keeps a row's four views in the row's tag, so a recycled row does not have to look them up
	 * again.
	 */
	private static class ZoomerViewHolder {

		private CheckBox checkBox;
		private TextView textViewTitle;
		private TextView textViewSubTitle;
		private CircleImageView imageviewIcon;

		public ZoomerViewHolder() {
		}

		public ZoomerViewHolder(TextView textViewTitle, TextView textViewSubTitle, CircleImageView imageviewIcon, CheckBox checkBox) {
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
	 * Adapter over listZoomers, where each item id is simply the position; notifyDataSetChanged
	 * after filtering redraws it.
	 */
	public class ZoomAdapter extends BaseAdapter {
		Context mContex;
		LayoutInflater inf;

		public ZoomAdapter(Context c) {
			super();
		}

		public int getCount() {
			return listZoomers.size();
		}

		public Object getItem(int position) {
			return listZoomers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The title and subtitle depend on which names are present. A display name becomes the
		 * title, with "username (email)" or just the email below it. Without one, a username
		 * becomes the title with the email below. With neither, only the email shows. A null
		 * username counts as empty.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView zoomers_row_title, zoomers_row_subtitle;
			CircleImageView zoomerIcon;

			CheckBox select_checkbox;
			GetZoomersDataSelect mGetZoomersData = listZoomers.get(position);

			if (convertView == null) {
				
				convertView = mActivity.getLayoutInflater().inflate(R.layout.cyprus_myzoomers_select_list_row, null);

				zoomers_row_title = (TextView) convertView.findViewById(R.id.zoomers_row_title);
				zoomers_row_subtitle = (TextView) convertView.findViewById(R.id.zoomers_row_subtitle);
				zoomerIcon = (CircleImageView) convertView.findViewById(R.id.zoomerIcon);

				select_checkbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);

				convertView.setTag(new ZoomerViewHolder(zoomers_row_title, zoomers_row_subtitle, zoomerIcon, select_checkbox));

				// The listener is set once per new row and reads the position from the checkbox
				// tag, which every bind resets, so a recycled row updates the zoomer it currently
				// shows.
				select_checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int pos = Integer.parseInt(v.getTag().toString());
						GetZoomersDataSelect contact = listZoomers.get(pos);
						contact.setIschecked(cb.isChecked());
					}
				});
			} else {
				ZoomerViewHolder viewHolder = (ZoomerViewHolder) convertView.getTag();
				select_checkbox = viewHolder.getCheckBox();
				zoomers_row_title = viewHolder.getTextViewTitle();
				zoomers_row_subtitle = viewHolder.getTextViewSubTitle();
				zoomerIcon = viewHolder.getImageViewIcon();
			}

			select_checkbox.setTag(position);
			String displayname, username, email;

			displayname = mGetZoomersData.getDisplayName();
			username = mGetZoomersData.getUsername() == null ? "" : mGetZoomersData.getUsername();
			email = mGetZoomersData.getEmail();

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

			select_checkbox.setChecked(mGetZoomersData.isIschecked());

			// A picture-remove value of "1" means the placeholder icon is shown for this row.
			boolean showpic = true;
			if (!TextUtils.isEmpty(mGetZoomersData.getProfilePicRemove())) {
				if (mGetZoomersData.getProfilePicRemove().equals("1")) {
					showpic = false;
				}
			}

			// With a picture name or a Facebook id, the photo is read from disk by pk. A missing
			// file falls back to the placeholder, and no download starts here.
			if (showpic) {
				if (!TextUtils.isEmpty(mGetZoomersData.getProfilePic()) || !TextUtils.isEmpty(mGetZoomersData.getFacebookID())) {
					Bitmap bitmap = loadUserPhotoFromDisk(mGetZoomersData.getPk());
					if (bitmap != null) {
						zoomerIcon.setImageBitmap(bitmap);
					} else {
						zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
					}
				}
				else {
					zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
				}
			}
			else {
				zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
			}

			return convertView;
		}
	}

	/**
	 * Plain holder for a store's name and coordinates.
	 */
	public class CompanyStore {
		private String name;
		private double lat;
		private double lng;
		
		public CompanyStore(String _name, double _lat, double _lng) {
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
	
	/**
	 * Logs a map event, stores the deal's coordinates with the last known map zoom and the
	 * intent's deal name as the location to show, then brings the map screen to the front.
	 */
	private void ShowStoreOnMap() {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Offers").setAction("View Offer on Map").setLabel(dealid).build());
		((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(latitude, longitude, ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), name, name, name);
		MapActivity.launchMapActivityMoveToTop(mActivity);
	}

	/**
	 * Model for one zoomer, plus the ischecked flag the dialog toggles. Fields start as empty
	 * strings, but the setters store whatever the cursor returns, null included.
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
		
		private boolean ischecked;

		public GetZoomersDataSelect() {

		}

		/**
		 * Copies every field except modified and profile_pic_remove, which keep their empty
		 * defaults.
		 */
		public GetZoomersDataSelect(GetZoomersDataSelect mGetZoomersData) {
			pk = mGetZoomersData.getPk();
			username = mGetZoomersData.getUsername();
			email_id = mGetZoomersData.getEmail();
			facebook_id = mGetZoomersData.getFacebookID();
			display_name = mGetZoomersData.getDisplayName();
			favorite = mGetZoomersData.getFavorite();
			users_zoomers_id = mGetZoomersData.getUsersZoomersId();
			profile_pic = mGetZoomersData.getProfilePic();
			ischecked = mGetZoomersData.isIschecked();
		}

		public String getPk() {
			return pk;
		}

		public void setPk(String _pk) {
			pk = _pk;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String _username) {
			username = _username;
		}

		public String getEmail() {
			return email_id;
		}

		public void setEmail(String _emailid) {
			email_id = _emailid;
		}

		public String getFacebookID() {
			return facebook_id;
		}

		public void setFacebookID(String _facebookid) {
			facebook_id = _facebookid;
		}

		public String getDisplayName() {
			return display_name;
		}

		public void setDisplayName(String _displayname) {
			display_name = _displayname;
		}

		public String getFavorite() {
			return favorite;
		}

		public void setFavorite(String _favorite) {
			favorite = _favorite;
		}

		public String getUsersZoomersId() {
			return users_zoomers_id;
		}

		public void setUsersZoomersId(String _users_zoomers_id) {
			users_zoomers_id = _users_zoomers_id;
		}

		public String getProfilePic() {
			return profile_pic;
		}

		public void setProfilePic(String _profilepic) {
			profile_pic = _profilepic;
		}

		public String getProfilePicRemove() {
			return profile_pic_remove;
		}

		public void setProfilePicRemove(String _profile_pic_remove) {
			profile_pic_remove = _profile_pic_remove;
		}

		public String getModified() {
			return modified;
		}

		public void setModified(String _modified) {
			modified = _modified;
		}

		public boolean isIschecked() {
			return ischecked;
		}

		public void setIschecked(boolean ischecked) {
			this.ischecked = ischecked;
		}

	}
	
	/**
	 * Decodes userphotos/user_<id>.png from external storage; for example id 42 reads user_42.png.
	 * It returns null when the file is missing or cannot be opened.
	 */
	private Bitmap loadUserPhotoFromDisk(String user_id) {
		Bitmap bitmap = null;
		final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";

		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		final String filePath = profilepicimagefile.toString() + "/user_"+user_id+".png";
		File file = new File(filePath);
		if (file.exists()) /* Try and load file from Disk */{
			try {
				bitmap = AllMethods.decodeBitmapFile(file, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Used by the auto-scroll runnable to move the pager, with smooth scrolling when the flag is
	 * true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		image_pager.setCurrentItem(item, smoothScroll);
	}

}
