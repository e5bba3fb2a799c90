package net.norlalix.plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obterio.android.R;
import com.obterio.android.Toastable;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CurrentLocationService;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.parser.BillboardMapObject;
import com.obterio.android.parser.DealMapObject;
import com.obterio.android.parser.GetAdTypesDataImage;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.parser.NotificationItem;
import com.obterio.android.volley.LruBitmapCache;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.norlalix.plus.api.ExternalServiceAPI;
import net.norlalix.plus.download.DownloadIndexesThread;
import net.norlalix.plus.resources.ResourceManager;
import net.norlalix.plus.routing.RoutingHelper;

public class OsmandApplication extends Application implements ClientContext {

	private static final String TAG = OsmandApplication.class.getSimpleName();
	private static final String APP_DIR = "zoomcy/";

	public static final String NOTIFICATION_BROADCAST_ACTION = "com.obterio.android.NOTIFICATION_BROADCAST_ACTION";

	// filled by the splash screen and the push registration; "" until then so requests never carry null
	public static String userUniqueId = "";
	public static String userDeviceName = "";
	public static String userDeviceAppVersionCode = "";
	public static String regId = "";

	public static boolean isFirstTimeRun = false;
	public static boolean isUpdateFirstTimeRun = false;

	public static Toastable currentToastable;
	public static List<GetBillboardsListStores> mFlashMessageQueue = new CopyOnWriteArrayList<GetBillboardsListStores>();

	// what the map layers draw
	public static List<BillboardMapObject> listMapBillboards = new CopyOnWriteArrayList<BillboardMapObject>();
	public static List<DealMapObject> listMapDeals = new CopyOnWriteArrayList<DealMapObject>();
	public static List<GetAdTypesDataImage> listAdTypes = new CopyOnWriteArrayList<GetAdTypesDataImage>();
	// shared locations the user keeps on the map (Notification rows type 2/subtype 1 with title '1')
	public static List<NotificationItem> listUserLocationsOnMap = new CopyOnWriteArrayList<NotificationItem>();

	public static Intent locationService;
	public static DownloadIndexesThread downloadIndexesThread;

	private static OsmandApplication mInstance;

	private OsmandSettings osmandSettings;
	private DatabaseConnectionAPI mDatabase;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private LruBitmapCache mLruBitmapCache;
	private Tracker mTracker;
	private AllMethods mAllMethods;
	private ExternalServiceAPI externalServiceAPI;
	private ResourceManager resourceManager;
	private OsmAndLocationProvider locationProvider;
	private TargetPointsHelper targetPointsHelper;
	private FavouritesDbHelper favorites;
	private PoiFiltersHelper poiFilters;
	private RoutingHelper routingHelper;
	private Locale preferredLocale;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		osmandSettings = new OsmandSettings(this);
		checkPrefferedLocale();

		mDatabase = new DatabaseConnectionAPI(this);
		try {
			mDatabase.createDataBase();
		} catch (IOException e) {
			Log.e(TAG, "database not created " + e);
		}

		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		locationService = new Intent(this, CurrentLocationService.class);

		getMapAdTypeListFromDB();
		loadMapListsFromDB();
	}

	public static synchronized OsmandApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (preferredLocale != null && !newConfig.locale.getLanguage().equals(preferredLocale.getLanguage())) {
			Locale.setDefault(preferredLocale);
			newConfig.locale = preferredLocale;
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/** Applies PREFERRED_LOCALE to the application's resources. */
	public void checkPrefferedLocale() {
		Configuration config = getBaseContext().getResources().getConfiguration();
		String lang = osmandSettings.PREFERRED_LOCALE.get();
		preferredLocale = TextUtils.isEmpty(lang) ? null : new Locale(lang);
		if (preferredLocale != null && !config.locale.getLanguage().equals(lang)) {
			Locale.setDefault(preferredLocale);
			config.locale = preferredLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/** Applies PREFERRED_LOCALE to an activity's resources (call before setContentView). */
	public void setLanguage(Context context) {
		checkPrefferedLocale();
		if (preferredLocale != null) {
			Configuration config = context.getResources().getConfiguration();
			if (!config.locale.getLanguage().equals(preferredLocale.getLanguage())) {
				config.locale = preferredLocale;
				context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			}
		}
	}

	/** Called before super.onCreate: the theme comes from the manifest, the language from the settings. */
	public void applyTheme(Activity activity) {
		setLanguage(activity);
	}

	public OsmandSettings getSettings() {
		return osmandSettings;
	}

	public DatabaseConnectionAPI getDatabase() {
		return mDatabase;
	}

	public String getUniqueID() {
		return userUniqueId;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public LruBitmapCache getLruBitmapCache() {
		if (mLruBitmapCache == null) {
			mLruBitmapCache = new LruBitmapCache();
		}
		return mLruBitmapCache;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), getLruBitmapCache());
		}
		return mImageLoader;
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}

	public synchronized AllMethods getAllMethodsInstance() {
		if (mAllMethods == null) {
			mAllMethods = new AllMethods();
		}
		return mAllMethods;
	}

	public ExternalServiceAPI getExternalServiceAPI() {
		if (externalServiceAPI == null) {
			externalServiceAPI = new ExternalServiceAPI(this);
		}
		return externalServiceAPI;
	}

	public File getAppPath(String path) {
		if (path == null) {
			path = "";
		}
		return new File(Environment.getExternalStorageDirectory(), APP_DIR + path);
	}

	public void showToastMessage(int msgId, Object... args) {
		Toast.makeText(this, MessageFormat.format(getString(msgId), args), Toast.LENGTH_LONG).show();
	}

	public synchronized ResourceManager getResourceManager() {
		if (resourceManager == null) {
			resourceManager = new ResourceManager(this);
		}
		return resourceManager;
	}

	public synchronized OsmAndLocationProvider getLocationProvider() {
		if (locationProvider == null) {
			locationProvider = new OsmAndLocationProvider(this);
		}
		return locationProvider;
	}

	public synchronized TargetPointsHelper getTargetPointsHelper() {
		if (targetPointsHelper == null) {
			targetPointsHelper = new TargetPointsHelper(this);
		}
		return targetPointsHelper;
	}

	public synchronized FavouritesDbHelper getFavorites() {
		if (favorites == null) {
			favorites = new FavouritesDbHelper(this);
		}
		return favorites;
	}

	public synchronized PoiFiltersHelper getPoiFilters() {
		if (poiFilters == null) {
			poiFilters = new PoiFiltersHelper(this);
		}
		return poiFilters;
	}

	public synchronized RoutingHelper getRoutingHelper() {
		if (routingHelper == null) {
			routingHelper = new RoutingHelper(this);
		}
		return routingHelper;
	}

	public static void printQueue() {
		Log.d(TAG, "flash ads queued: " + mFlashMessageQueue.size());
		for (GetBillboardsListStores ad : mFlashMessageQueue) {
			Log.d(TAG, "  " + ad.getPk() + " " + ad.getAdtitle());
		}
	}

	/** Rebuilds listAdTypes from the shown ad types in the database, with their cached icons. */
	public static void getMapAdTypeListFromDB() {
		OsmandApplication app = getInstance();
		Cursor cursor = app.getDatabase().getAdTypeListing(app);
		if (cursor == null) {
			return;
		}
		String iconDir = Environment.getExternalStorageDirectory() + "/zoomcy/images/adtype/black/";
		List<GetAdTypesDataImage> types = new CopyOnWriteArrayList<GetAdTypesDataImage>();
		while (cursor.moveToNext()) {
			GetAdTypesDataImage type = new GetAdTypesDataImage();
			type.setPk(cursor.getInt(cursor.getColumnIndex(app.getString(R.string.db_adtype_category_id))));
			type.setName(cursor.getString(cursor.getColumnIndex(app.getString(R.string.db_adtype_type_name))));
			type.setStatus(cursor.getInt(cursor.getColumnIndex(app.getString(R.string.db_adtype_type_status))));
			type.setImage(cursor.getString(cursor.getColumnIndex(app.getString(R.string.db_adtype_image))));
			type.setDateUpdated(cursor.getString(cursor.getColumnIndex(app.getString(R.string.db_adtype_updated))));
			type.setOrder(cursor.getInt(cursor.getColumnIndex(app.getString(R.string.db_adtype_order))));
			type.setShowOnMap(cursor.getInt(cursor.getColumnIndex(app.getString(R.string.db_adtype_showonmap))));
			if (type.getImage() != null) {
				File icon = new File(iconDir + type.getImage());
				if (icon.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(icon.getAbsolutePath());
					type.setAdTypeImage(bitmap);
				}
			}
			types.add(type);
		}
		cursor.close();
		listAdTypes = types;
	}

	/** Puts the billboards and deals that have not expired on the map lists. */
	private void loadMapListsFromDB() {
		Cursor cursor = mDatabase.onQueryGetCursor(getString(R.string.db_BillBoards), new String[] {
				getString(R.string.db_billboards_id), getString(R.string.db_billboards_type),
				getString(R.string.db_billboards_subject), getString(R.string.db_billboards_latitude),
				getString(R.string.db_billboards_longitude), getString(R.string.db_billboards_adimage1),
				getString(R.string.db_type_id) }, "date(" + getString(R.string.db_billboards_expiry_date) + ") >= date()",
				null, null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			try {
				if (cursor.getInt(1) == 0) {
					addNewMapBillboardOnList(cursor.getInt(0), cursor.getString(2), cursor.getDouble(3),
							cursor.getDouble(4), cursor.getString(5));
				} else {
					addNewMapDealOnList(cursor.getInt(0), cursor.getString(2), cursor.getDouble(3),
							cursor.getDouble(4), cursor.getInt(6));
				}
			} catch (Exception e) {
				Log.e(TAG, "bad ad row " + e);
			}
		}
		cursor.close();

		String userId = getSharedPreferences(getString(R.string.pref_key_user_id), MODE_PRIVATE)
				.getString(getString(R.string.pref_user_id), "0");
		Cursor locations = mDatabase.zoomers_GetNotificationUserLocations(this, userId);
		if (locations == null) {
			return;
		}
		while (locations.moveToNext()) {
			String[] latlon = locations.getString(locations.getColumnIndex(getString(R.string.db_notification_description))).split(",");
			addRemoveUserLocationOnMapEntry(locations.getInt(locations.getColumnIndex("auto_id")),
					Integer.parseInt(userId),
					locations.getInt(locations.getColumnIndex(getString(R.string.db_notification_userid_ref))),
					locations.getString(locations.getColumnIndex(getString(R.string.db_notification_userid_ref_name))),
					locations.getString(locations.getColumnIndex(getString(R.string.db_notification_message))),
					locations.getString(locations.getColumnIndex(getString(R.string.db_notification_notification_date))),
					Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
		}
		locations.close();
	}

	public static void addNewMapBillboardOnList(int id, String name, double lat, double lon, String image) {
		for (BillboardMapObject b : listMapBillboards) {
			if (b.getBillboardId() == id) {
				listMapBillboards.remove(b);
			}
		}
		listMapBillboards.add(new BillboardMapObject(id, name, lat, lon, image));
	}

	public static void addNewMapDealOnList(int id, String name, double lat, double lon, int catId) {
		for (DealMapObject d : listMapDeals) {
			if (d.getDealId() == id) {
				listMapDeals.remove(d);
			}
		}
		listMapDeals.add(new DealMapObject(id, name, lat, lon, catId));
	}

	/** Adds the shared location to the map, or removes it when it is already there; true when added. */
	public static boolean addRemoveUserLocationOnMapEntry(int autoId, int userId, int useridRef, String refName,
			String message, String date, double lat, double lon) {
		for (NotificationItem item : listUserLocationsOnMap) {
			if (item.getAuto_id() == autoId) {
				listUserLocationsOnMap.remove(item);
				return false;
			}
		}
		NotificationItem item = new NotificationItem();
		item.setAuto_id(autoId);
		item.setType(NotificationItem.TYPE_SEND_RECEIVE_MSG);
		item.setSubtype(1);
		item.setUserid_ref(useridRef);
		item.setUserid_ref_name(refName);
		item.setMessage(message);
		item.setNotification_date(date);
		item.setDescription(lat + "," + lon);
		listUserLocationsOnMap.add(item);
		return true;
	}

	public static void clearUserLocationOnMapList() {
		listUserLocationsOnMap.clear();
	}
}
