package net.norlalix.plus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.obterio.android.R;

import net.norlalix.data.FavouritePoint;
import net.norlalix.data.LatLon;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.TargetPointsHelper;

/**
 * Actions on a point offered by the map and the detail screens: add it to the favourites, make
 * it the destination or a stop on the way, then show it on the map.
 */
public class MapActivityActions {
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_NAME = "name";
	private static final String FAVOURITE_CATEGORY = "Others";

	/** The dialog saves the point that prepareAddFavouriteDialog puts into args. */
	public static Dialog createAddFavouriteDialog(final Activity activity, final Bundle args) {
		final EditText editText = new EditText(activity);
		editText.setId(android.R.id.edit);
		editText.setSingleLine(true);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.add_to_favourite)
				.setView(editText)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						if (name.length() == 0) {
							name = args.getString(KEY_NAME);
						}
						FavouritePoint point = new FavouritePoint(args.getDouble(KEY_LATITUDE),
								args.getDouble(KEY_LONGITUDE), name, FAVOURITE_CATEGORY);
						OsmandApplication app = (OsmandApplication) activity.getApplication();
						if (app.getFavorites().addFavourite(point)) {
							Toast.makeText(activity, activity.getString(R.string.favourite_added, name),
									Toast.LENGTH_SHORT).show();
						}
					}
				}).create();
	}

	public static void prepareAddFavouriteDialog(Activity activity, Dialog dialog, Bundle args,
			double lat, double lon, String name) {
		args.putDouble(KEY_LATITUDE, lat);
		args.putDouble(KEY_LONGITUDE, lon);
		args.putString(KEY_NAME, name);
		EditText editText = (EditText) dialog.findViewById(android.R.id.edit);
		editText.setText(name);
		editText.selectAll();
	}

	/** Makes the point the destination, asking first whether to keep the stops already set. */
	public static void directionsToDialogAndLaunchMap(final Activity activity, final double lat,
			final double lon, final String name) {
		final TargetPointsHelper targets = ((OsmandApplication) activity.getApplication()).getTargetPointsHelper();
		if (targets.getIntermediatePoints().isEmpty()) {
			targets.navigateToPoint(new LatLon(lat, lon), false);
			showOnMap(activity, lat, lon, R.string.context_menu_item_destination_point, name);
			return;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				targets.navigateToPoint(new LatLon(lat, lon), which == DialogInterface.BUTTON_POSITIVE);
				showOnMap(activity, lat, lon, R.string.context_menu_item_destination_point, name);
			}
		};
		new AlertDialog.Builder(activity).setTitle(name)
				.setMessage(R.string.keep_intermediate_points)
				.setPositiveButton(R.string.default_buttons_yes, listener)
				.setNegativeButton(R.string.default_buttons_no, listener).show();
	}

	/**
	 * Without a destination the point becomes it; otherwise the user chooses between a new
	 * destination (the old one becomes the last stop) and a stop before the destination.
	 */
	public static void addWaypointDialogAndLaunchMap(final Activity activity, final double lat,
			final double lon, final String name) {
		final TargetPointsHelper targets = ((OsmandApplication) activity.getApplication()).getTargetPointsHelper();
		final LatLon destination = targets.getPointToNavigate();
		if (destination == null) {
			targets.navigateToPoint(new LatLon(lat, lon), false);
			showOnMap(activity, lat, lon, R.string.context_menu_item_destination_point, name);
			return;
		}
		String[] items = { activity.getString(R.string.context_menu_item_destination_point),
				activity.getString(R.string.context_menu_item_intermediate_point) };
		new AlertDialog.Builder(activity).setTitle(name)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							targets.addIntermediatePoint(destination);
							targets.navigateToPoint(new LatLon(lat, lon), true);
							showOnMap(activity, lat, lon, R.string.context_menu_item_destination_point, name);
						} else {
							targets.addIntermediatePoint(new LatLon(lat, lon));
							showOnMap(activity, lat, lon, R.string.context_menu_item_intermediate_point, name);
						}
					}
				}).show();
	}

	private static void showOnMap(Activity activity, double lat, double lon, int kindRes, String name) {
		OsmandSettings settings = ((OsmandApplication) activity.getApplication()).getSettings();
		settings.setMapLocationToShow(lat, lon, settings.getLastKnownMapZoom(),
				"2@@@" + activity.getString(kindRes) + ": " + name);
		MapActivity.launchMapActivityMoveToTop(activity);
	}
}
