package net.norlalix.plus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.data.FavouritePoint;
import net.norlalix.plus.GPXUtilities.GPXFile;
import net.norlalix.plus.GPXUtilities.WptPt;

/**
 * The favourite points, kept in the SQLite database "favourite" (table favourite: name, category,
 * latitude, longitude) and grouped by category. A point without a category goes to "Others".
 */
public class FavouritesDbHelper extends SQLiteOpenHelper {
	private static final String TAG = FavouritesDbHelper.class.getSimpleName();

	public static final String FAVOURITE_DB_NAME = "favourite";
	public static final String FILE_TO_SAVE = "favourites.gpx";
	public static final String DEFAULT_CATEGORY = "Others";
	private static final int DB_VERSION = 1;
	private static final String FAVOURITE_TABLE_NAME = "favourite";
	private static final String FAVOURITE_COL_NAME = "name";
	private static final String FAVOURITE_COL_CATEGORY = "category";
	private static final String FAVOURITE_COL_LAT = "latitude";
	private static final String FAVOURITE_COL_LON = "longitude";
	private static final String FAVOURITE_TABLE_CREATE = "CREATE TABLE " + FAVOURITE_TABLE_NAME + " ("
			+ FAVOURITE_COL_NAME + " TEXT, " + FAVOURITE_COL_CATEGORY + " TEXT, "
			+ FAVOURITE_COL_LAT + " DOUBLE, " + FAVOURITE_COL_LON + " DOUBLE)";

	private final OsmandApplication context;
	private List<FavouritePoint> cachedFavoritePoints;
	private Map<String, List<FavouritePoint>> favoriteGroups;

	public FavouritesDbHelper(OsmandApplication context) {
		super(context, FAVOURITE_DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FAVOURITE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void checkFavoritePoints() {
		if (cachedFavoritePoints != null) {
			return;
		}
		cachedFavoritePoints = new ArrayList<FavouritePoint>();
		favoriteGroups = new LinkedHashMap<String, List<FavouritePoint>>();
		Cursor c = getReadableDatabase().query(FAVOURITE_TABLE_NAME, new String[] { FAVOURITE_COL_NAME,
				FAVOURITE_COL_CATEGORY, FAVOURITE_COL_LAT, FAVOURITE_COL_LON }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				FavouritePoint p = new FavouritePoint(c.getDouble(2), c.getDouble(3), c.getString(0), c.getString(1));
				p.setStored(true);
				addToCache(p);
			}
		} finally {
			c.close();
		}
	}

	private void addToCache(FavouritePoint p) {
		cachedFavoritePoints.add(p);
		List<FavouritePoint> group = favoriteGroups.get(p.getCategory());
		if (group == null) {
			group = new ArrayList<FavouritePoint>();
			favoriteGroups.put(p.getCategory(), group);
		}
		group.add(p);
	}

	/** A snapshot: category to its points, in the order they were added. */
	public synchronized Map<String, List<FavouritePoint>> getFavoriteGroups() {
		checkFavoritePoints();
		Map<String, List<FavouritePoint>> copy = new LinkedHashMap<String, List<FavouritePoint>>();
		for (Map.Entry<String, List<FavouritePoint>> e : favoriteGroups.entrySet()) {
			copy.put(e.getKey(), new ArrayList<FavouritePoint>(e.getValue()));
		}
		return copy;
	}

	public synchronized List<FavouritePoint> getFavouritePoints() {
		checkFavoritePoints();
		return new ArrayList<FavouritePoint>(cachedFavoritePoints);
	}

	/** False when the same point is already stored. */
	public synchronized boolean addFavourite(FavouritePoint p) {
		checkFavoritePoints();
		if (p.getCategory() == null || p.getCategory().trim().length() == 0) {
			p.setCategory(DEFAULT_CATEGORY);
		}
		if (p.getName() == null) {
			p.setName("");
		}
		if (cachedFavoritePoints.contains(p)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(FAVOURITE_COL_NAME, p.getName());
		values.put(FAVOURITE_COL_CATEGORY, p.getCategory());
		values.put(FAVOURITE_COL_LAT, p.getLatitude());
		values.put(FAVOURITE_COL_LON, p.getLongitude());
		if (getWritableDatabase().insert(FAVOURITE_TABLE_NAME, null, values) == -1) {
			return false;
		}
		p.setStored(true);
		addToCache(p);
		return true;
	}

	public synchronized boolean deleteFavourite(FavouritePoint p) {
		checkFavoritePoints();
		int n = getWritableDatabase().delete(FAVOURITE_TABLE_NAME, FAVOURITE_COL_NAME + " = ? AND "
				+ FAVOURITE_COL_CATEGORY + " = ? AND ABS(" + FAVOURITE_COL_LAT + " - ?) < 0.0000001 AND ABS("
				+ FAVOURITE_COL_LON + " - ?) < 0.0000001", new String[] { p.getName(), p.getCategory(),
				String.valueOf(p.getLatitude()), String.valueOf(p.getLongitude()) });
		cachedFavoritePoints.remove(p);
		List<FavouritePoint> group = favoriteGroups.get(p.getCategory());
		if (group != null) {
			group.remove(p);
			if (group.isEmpty()) {
				favoriteGroups.remove(p.getCategory());
			}
		}
		p.setStored(false);
		Log.d(TAG, "deleted " + n + " " + p.getName());
		return n > 0;
	}

	/** Writes every favourite to favourites.gpx in the app folder; null when written. */
	public synchronized String exportFavorites() {
		checkFavoritePoints();
		GPXFile gpx = new GPXFile();
		for (FavouritePoint p : cachedFavoritePoints) {
			gpx.points.add(new WptPt(p.getLatitude(), p.getLongitude(), p.getName(), p.getCategory()));
		}
		return GPXUtilities.writeGpxFile(context.getAppPath(FILE_TO_SAVE), gpx, context);
	}
}
