package net.norlalix.plus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.data.LatLon;

/**
 * The navigation destination and the intermediate points before it, kept in preferences so they
 * survive restarts.
 */
public class TargetPointsHelper {
	// the preferences file of OsmandSettings
	private static final String PREFS_NAME = "net.norlalix.settings";
	private static final String KEY_LAT = "point_navigate_lat";
	private static final String KEY_LON = "point_navigate_lon";
	private static final String KEY_INTERMEDIATE = "intermediate_points";

	private final SharedPreferences prefs;

	public TargetPointsHelper(OsmandApplication app) {
		prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The destination, or null when none is set. */
	public LatLon getPointToNavigate() {
		if (!prefs.contains(KEY_LAT)) {
			return null;
		}
		return new LatLon(Double.parseDouble(prefs.getString(KEY_LAT, "0")),
				Double.parseDouble(prefs.getString(KEY_LON, "0")));
	}

	public List<LatLon> getIntermediatePoints() {
		List<LatLon> points = new ArrayList<LatLon>();
		for (String p : prefs.getString(KEY_INTERMEDIATE, "").split(";")) {
			if (p.length() > 0) {
				String[] ll = p.split(",");
				points.add(new LatLon(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
			}
		}
		return points;
	}

	/** Makes the point the destination; with keepIntermediate false the route is cleared first. */
	public void navigateToPoint(LatLon point, boolean keepIntermediate) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_LAT, String.valueOf(point.getLatitude()));
		editor.putString(KEY_LON, String.valueOf(point.getLongitude()));
		if (!keepIntermediate) {
			editor.remove(KEY_INTERMEDIATE);
		}
		editor.commit();
	}

	/** Adds a stop on the way to the destination, after the ones already set. */
	public void addIntermediatePoint(LatLon point) {
		List<LatLon> points = getIntermediatePoints();
		points.add(point);
		StringBuilder sb = new StringBuilder();
		for (LatLon p : points) {
			sb.append(p.getLatitude()).append(',').append(p.getLongitude()).append(';');
		}
		prefs.edit().putString(KEY_INTERMEDIATE, sb.toString()).commit();
	}
}
