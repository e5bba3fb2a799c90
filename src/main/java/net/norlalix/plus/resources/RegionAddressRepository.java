package net.norlalix.plus.resources;

import android.content.Context;
import android.database.Cursor;

import com.obterio.android.R;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.data.LatLon;
import net.norlalix.plus.OsmandApplication;

/**
 * The cities of one region, narrowed to a district from the asset database's cities table.
 */
public class RegionAddressRepository {
	private final OsmandApplication app;
	private final List<String> cities = new ArrayList<String>();
	private String district;

	public RegionAddressRepository(OsmandApplication app) {
		this.app = app;
	}

	public synchronized void flushtCityList() {
		cities.clear();
		district = null;
	}

	/** The district whose cities are loaded; null before the first load. */
	public synchronized String getDistrict() {
		return district;
	}

	public synchronized List<String> getCityList() {
		return new ArrayList<String>(cities);
	}

	/** The position of a city from the cities table's latitude/longitude, or null. */
	public LatLon getCityLocation(String city, Context ctx) {
		Cursor c = app.getDatabase().onQueryGetCursor(ctx.getString(R.string.db_cities),
				new String[] { ctx.getString(R.string.db_city_latitude), ctx.getString(R.string.db_city_longitude) },
				ctx.getString(R.string.db_city_name) + " = ?", new String[] { city }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? new LatLon(c.getDouble(0), c.getDouble(1)) : null;
		} finally {
			c.close();
		}
	}

	/** Loads the cities of the district (all cities for an unknown district). */
	public synchronized void loadCityListByDistrict(String district, Context ctx) {
		cities.clear();
		Cursor c = app.getDatabase().getCitiesbyDistrict(ctx, district);
		if (c != null) {
			while (c.moveToNext()) {
				cities.add(c.getString(0));
			}
			c.close();
		}
		this.district = district;
	}
}
