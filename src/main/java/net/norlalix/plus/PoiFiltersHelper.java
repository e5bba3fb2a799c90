package net.norlalix.plus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obterio.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.norlalix.data.AmenityType;

/**
 * The POI filters, kept in the SQLite database "poi_filters": table poi_filters (filter_id,
 * filter_name) and poi_filters_categories (filter_id, category, subcategory; a null subcategory
 * accepts the whole category). The standard filters "user_custom_id" and "user_pharmacies" are
 * created with the database.
 */
public class PoiFiltersHelper {
	private static final String FILTERS_DB_NAME = "poi_filters";
	private static final int DB_VERSION = 1;
	private static final String FILTER_TABLE = "poi_filters";
	private static final String CATEGORIES_TABLE = "poi_filters_categories";
	private static final String COL_ID = "filter_id";
	private static final String COL_NAME = "filter_name";
	private static final String COL_CATEGORY = "category";
	private static final String COL_SUBCATEGORY = "subcategory";

	private final OsmandApplication application;
	private final PoiFilterDbHelper dbHelper;
	private List<PoiFilter> cacheFilters;

	public PoiFiltersHelper(OsmandApplication application) {
		this.application = application;
		this.dbHelper = new PoiFilterDbHelper(application);
	}

	public PoiFilter getFilterById(String filterId) {
		for (PoiFilter f : getUserDefinedPoiFilters()) {
			if (f.getFilterId().equals(filterId)) {
				return f;
			}
		}
		return null;
	}

	/** Every stored filter, the standard ones included (see PoiFilter.isStandardFilter). */
	public synchronized List<PoiFilter> getUserDefinedPoiFilters() {
		if (cacheFilters == null) {
			cacheFilters = new ArrayList<PoiFilter>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = db.query(FILTER_TABLE, new String[] { COL_ID, COL_NAME }, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					String id = c.getString(0);
					PoiFilter f = new PoiFilter(c.getString(1), id, loadCategories(db, id), application);
					f.setStandardFilter(id.equals(PoiFilter.CUSTOM_FILTER_ID) || id.equals(PoiFilter.PHARMACIES_FILTER_ID));
					cacheFilters.add(f);
				}
			} finally {
				c.close();
			}
		}
		return cacheFilters;
	}

	private Map<AmenityType, LinkedHashSet<String>> loadCategories(SQLiteDatabase db, String filterId) {
		Map<AmenityType, LinkedHashSet<String>> map = new LinkedHashMap<AmenityType, LinkedHashSet<String>>();
		Cursor c = db.query(CATEGORIES_TABLE, new String[] { COL_CATEGORY, COL_SUBCATEGORY }, COL_ID + " = ?",
				new String[] { filterId }, null, null, null);
		try {
			while (c.moveToNext()) {
				AmenityType t = AmenityType.fromString(c.getString(0));
				if (c.isNull(1)) {
					map.put(t, null);
				} else {
					if (!map.containsKey(t)) {
						map.put(t, new LinkedHashSet<String>());
					}
					if (map.get(t) != null) {
						map.get(t).add(c.getString(1));
					}
				}
			}
		} finally {
			c.close();
		}
		return map;
	}

	/** False when a filter with the same id exists. */
	public synchronized boolean createPoiFilter(PoiFilter filter) {
		if (getFilterById(filter.getFilterId()) != null) {
			return false;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			insertFilter(db, filter.getFilterId(), filter.getName(), filter.getAcceptedTypes());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		cacheFilters.add(filter);
		return true;
	}

	public synchronized boolean editPoiFilter(PoiFilter filter) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			deleteFilter(db, filter.getFilterId());
			insertFilter(db, filter.getFilterId(), filter.getName(), filter.getAcceptedTypes());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/** Standard filters are never removed. */
	public synchronized boolean removePoiFilter(PoiFilter filter) {
		if (filter.isStandardFilter()) {
			return false;
		}
		deleteFilter(dbHelper.getWritableDatabase(), filter.getFilterId());
		getUserDefinedPoiFilters().remove(filter);
		return true;
	}

	private static void deleteFilter(SQLiteDatabase db, String filterId) {
		db.delete(FILTER_TABLE, COL_ID + " = ?", new String[] { filterId });
		db.delete(CATEGORIES_TABLE, COL_ID + " = ?", new String[] { filterId });
	}

	private static void insertFilter(SQLiteDatabase db, String filterId, String name,
			Map<AmenityType, LinkedHashSet<String>> types) {
		ContentValues v = new ContentValues();
		v.put(COL_ID, filterId);
		v.put(COL_NAME, name);
		db.insert(FILTER_TABLE, null, v);
		for (Map.Entry<AmenityType, LinkedHashSet<String>> e : types.entrySet()) {
			if (e.getValue() == null) {
				insertCategory(db, filterId, e.getKey(), null);
			} else {
				for (String sub : e.getValue()) {
					insertCategory(db, filterId, e.getKey(), sub);
				}
			}
		}
	}

	private static void insertCategory(SQLiteDatabase db, String filterId, AmenityType type, String subType) {
		ContentValues v = new ContentValues();
		v.put(COL_ID, filterId);
		v.put(COL_CATEGORY, type.getDefaultTag());
		v.put(COL_SUBCATEGORY, subType);
		db.insert(CATEGORIES_TABLE, null, v);
	}

	private static class PoiFilterDbHelper extends SQLiteOpenHelper {
		private final Context context;

		PoiFilterDbHelper(Context context) {
			super(context, FILTERS_DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + FILTER_TABLE + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_NAME + " TEXT)");
			db.execSQL("CREATE TABLE " + CATEGORIES_TABLE + " (" + COL_ID + " TEXT, " + COL_CATEGORY + " TEXT, "
					+ COL_SUBCATEGORY + " TEXT)");
			insertFilter(db, PoiFilter.CUSTOM_FILTER_ID, context.getString(R.string.poi_filter_custom_filter),
					new LinkedHashMap<AmenityType, LinkedHashSet<String>>());
			Map<AmenityType, LinkedHashSet<String>> pharmacies = new LinkedHashMap<AmenityType, LinkedHashSet<String>>();
			pharmacies.put(AmenityType.HEALTHCARE, new LinkedHashSet<String>());
			pharmacies.get(AmenityType.HEALTHCARE).add("pharmacy");
			insertFilter(db, PoiFilter.PHARMACIES_FILTER_ID, context.getString(R.string.poi_filter_pharmacies), pharmacies);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
