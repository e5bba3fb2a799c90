package net.norlalix.plus;

import android.content.Context;
import android.content.SharedPreferences;

import net.norlalix.data.LatLon;

/**
 * The application's own settings, kept in one preferences file.
 */
public class OsmandSettings {

	private static final String SHARED_PREFERENCES_NAME = "net.norlalix.settings";

	private static final String LAST_KNOWN_MAP_LAT = "last_known_map_lat";
	private static final String LAST_KNOWN_MAP_LON = "last_known_map_lon";
	private static final String LAST_KNOWN_MAP_ZOOM = "last_known_map_zoom";
	private static final String MAP_LAT_TO_SHOW = "map_lat_to_show";
	private static final String MAP_LON_TO_SHOW = "map_lon_to_show";
	private static final String MAP_ZOOM_TO_SHOW = "map_zoom_to_show";
	private static final String MAP_LABEL_TO_SHOW = "map_label_to_show";
	private static final String SELECTED_POI_FILTER_FOR_MAP = "selected_poi_filter_for_map";
	private static final String LAST_SEARCHED_REGION = "last_searched_region";
	private static final String LAST_SEARCHED_DISTRICT = "last_searched_district";

	// centre of Cyprus, used until the map has been moved once
	private static final float DEFAULT_LAT = 35.1264f;
	private static final float DEFAULT_LON = 33.4299f;
	// deals are drawn from zoom 10, so a shown point needs a close zoom
	private static final int DEFAULT_ZOOM = 15;

	private final SharedPreferences globalPreferences;
	private Object objectToShow;

	public class OsmandPreference<T> {
		private final String id;
		private final T defaultValue;

		OsmandPreference(String id, T defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			if (!globalPreferences.contains(id)) {
				return defaultValue;
			}
			Object value = globalPreferences.getAll().get(id);
			return (T) value;
		}

		public boolean set(T value) {
			SharedPreferences.Editor edit = globalPreferences.edit();
			if (value == null) {
				edit.remove(id);
			} else if (value instanceof Boolean) {
				edit.putBoolean(id, (Boolean) value);
			} else if (value instanceof Integer) {
				edit.putInt(id, (Integer) value);
			} else {
				edit.putString(id, value.toString());
			}
			return edit.commit();
		}
	}

	// language of the app and of the server answers: en, el, ru, tr, zh
	public final OsmandPreference<String> PREFERRED_LOCALE = new OsmandPreference<String>("preferred_locale", "en");

	public final OsmandPreference<Boolean> SHOW_POI_OVER_MAP = new OsmandPreference<Boolean>("show_poi_over_map", false);

	public final OsmandPreference<Boolean> USE_ENGLISH_NAMES = new OsmandPreference<Boolean>("use_english_names", false);

	public final OsmandPreference<String> CURRENT_GPX_PATH = new OsmandPreference<String>("current_gpx_route", null);

	public OsmandSettings(Context ctx) {
		globalPreferences = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean usingEnglishNames() {
		return USE_ENGLISH_NAMES.get();
	}

	// the app's themes (AppTheme) have a dark action bar
	public boolean isLightActionBar() {
		return false;
	}

	public LatLon getLastKnownMapLocation() {
		float lat = globalPreferences.getFloat(LAST_KNOWN_MAP_LAT, DEFAULT_LAT);
		float lon = globalPreferences.getFloat(LAST_KNOWN_MAP_LON, DEFAULT_LON);
		return new LatLon(lat, lon);
	}

	public void setLastKnownMapLocation(double latitude, double longitude) {
		globalPreferences.edit().putFloat(LAST_KNOWN_MAP_LAT, (float) latitude)
				.putFloat(LAST_KNOWN_MAP_LON, (float) longitude).commit();
	}

	public int getLastKnownMapZoom() {
		return globalPreferences.getInt(LAST_KNOWN_MAP_ZOOM, DEFAULT_ZOOM);
	}

	public void setLastKnownMapZoom(int zoom) {
		globalPreferences.edit().putInt(LAST_KNOWN_MAP_ZOOM, zoom).commit();
	}

	/**
	 * Asks the map to open at this point. labelToShow is the popup text ("2@@@text" form),
	 * toShow the object the point stands for (favourite, store, notification ...), or null.
	 */
	public void setMapLocationToShow(double latitude, double longitude, int zoom, String historyDescription,
			String labelToShow, Object toShow) {
		SharedPreferences.Editor edit = globalPreferences.edit();
		edit.putFloat(MAP_LAT_TO_SHOW, (float) latitude);
		edit.putFloat(MAP_LON_TO_SHOW, (float) longitude);
		if (labelToShow != null) {
			edit.putString(MAP_LABEL_TO_SHOW, labelToShow);
		} else {
			edit.remove(MAP_LABEL_TO_SHOW);
		}
		edit.putInt(MAP_ZOOM_TO_SHOW, zoom);
		edit.commit();
		objectToShow = toShow;
	}

	public void setMapLocationToShow(double latitude, double longitude, int zoom, String historyDescription) {
		setMapLocationToShow(latitude, longitude, zoom, historyDescription, historyDescription, null);
	}

	/** The point set by setMapLocationToShow, or null when none is pending; clears it. */
	public LatLon getAndClearMapLocationToShow() {
		if (!globalPreferences.contains(MAP_LAT_TO_SHOW)) {
			return null;
		}
		float lat = globalPreferences.getFloat(MAP_LAT_TO_SHOW, 0);
		float lon = globalPreferences.getFloat(MAP_LON_TO_SHOW, 0);
		globalPreferences.edit().remove(MAP_LAT_TO_SHOW).remove(MAP_LON_TO_SHOW).commit();
		return new LatLon(lat, lon);
	}

	public String getAndClearMapLabelToShow() {
		String label = globalPreferences.getString(MAP_LABEL_TO_SHOW, null);
		globalPreferences.edit().remove(MAP_LABEL_TO_SHOW).commit();
		return label;
	}

	public Object getAndClearObjectToShow() {
		Object toShow = objectToShow;
		objectToShow = null;
		return toShow;
	}

	public int getMapZoomToShow() {
		return globalPreferences.getInt(MAP_ZOOM_TO_SHOW, DEFAULT_ZOOM);
	}

	public String getPoiFilterForMap() {
		return globalPreferences.getString(SELECTED_POI_FILTER_FOR_MAP, null);
	}

	public boolean setPoiFilterForMap(String filterId) {
		return globalPreferences.edit().putString(SELECTED_POI_FILTER_FOR_MAP, filterId).commit();
	}

	public String getLastSearchedRegion() {
		return globalPreferences.getString(LAST_SEARCHED_REGION, "");
	}

	public boolean setLastSearchedDistrict(String district) {
		return globalPreferences.edit().putString(LAST_SEARCHED_DISTRICT, district).commit();
	}
}
