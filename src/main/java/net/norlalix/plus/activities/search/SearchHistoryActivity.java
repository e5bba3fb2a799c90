package net.norlalix.plus.activities.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The points chosen in earlier searches, newest first. Picking one returns result 1 with
 * SELECT_POINT_INTENT_KEY (name), SELECT_POINT_LAT and SELECT_POINT_LON.
 * The history is kept as JSON in the preferences file "search_history".
 */
public class SearchHistoryActivity extends SearchByNameAbstractActivity<SearchHistoryActivity.HistoryEntry> {
	private static final String TAG = SearchHistoryActivity.class.getSimpleName();
	public static final String SELECT_POINT_INTENT_KEY = "SELECT_POINT_INTENT_KEY";
	public static final String SELECT_POINT_LAT = "SELECT_POINT_LAT";
	public static final String SELECT_POINT_LON = "SELECT_POINT_LON";
	public static final int SELECT_POINT_RESULT_OK = 1;
	private static final String HISTORY_PREFS = "search_history";
	private static final String HISTORY_KEY = "history";
	private static final int HISTORY_SIZE = 30;

	public static class HistoryEntry {
		final String name;
		final double lat;
		final double lon;

		HistoryEntry(String name, double lat, double lon) {
			this.name = name;
			this.lat = lat;
			this.lon = lon;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialListToFilter = getHistory(this);
		filterList();
	}

	public static List<HistoryEntry> getHistory(Context ctx) {
		List<HistoryEntry> list = new ArrayList<HistoryEntry>();
		SharedPreferences prefs = ctx.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(prefs.getString(HISTORY_KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new HistoryEntry(o.getString("name"), o.getDouble("lat"), o.getDouble("lon")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad history", e);
		}
		return list;
	}

	/** Puts the point first in the history, replacing an entry of the same name. */
	public static void addToHistory(Context ctx, String name, double lat, double lon) {
		List<HistoryEntry> list = getHistory(ctx);
		JSONArray array = new JSONArray();
		try {
			array.put(new JSONObject().put("name", name).put("lat", lat).put("lon", lon));
			for (HistoryEntry e : list) {
				if (!e.name.equals(name) && array.length() < HISTORY_SIZE) {
					array.put(new JSONObject().put("name", e.name).put("lat", e.lat).put("lon", e.lon));
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Cannot store history", e);
			return;
		}
		ctx.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit().putString(HISTORY_KEY, array.toString()).commit();
	}

	@Override
	protected Comparator<? super HistoryEntry> createComparator() {
		return null;
	}

	@Override
	public String getText(HistoryEntry obj) {
		return obj.name;
	}

	@Override
	public void itemSelected(HistoryEntry obj) {
		addToHistory(this, obj.name, obj.lat, obj.lon);
		Intent data = new Intent();
		data.putExtra(SELECT_POINT_INTENT_KEY, obj.name);
		data.putExtra(SELECT_POINT_LAT, obj.lat);
		data.putExtra(SELECT_POINT_LON, obj.lon);
		setResult(SELECT_POINT_RESULT_OK, data);
		finish();
	}
}
