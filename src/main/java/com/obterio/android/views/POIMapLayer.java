package com.obterio.android.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.obterio.android.activities.CyprusPoiDetailsActivity;
import com.obterio.android.parser.AmenityObject;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.ResultMatcher;
import net.norlalix.data.Amenity;
import net.norlalix.data.LatLon;
import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.PoiFilter;

/**
 * Draws the POIs found by the map's POI filter from startZoom on; a tap on one opens its details.
 */
public class POIMapLayer extends OsmandMapLayer {
	private static final int startZoom = 12;

	private final Activity mActivity;
	private OsmandMapTileView view;
	private Paint paint;
	private List<Amenity> amenities = new ArrayList<Amenity>();
	private SearchTask searchTask;

	public POIMapLayer(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initLayer(OsmandMapTileView view) {
		this.view = view;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x2E, 0x8B, 0x57));
	}

	/** Searches the filter's POIs around the map centre; null clears them from the map. */
	public void setFilter(PoiFilter filter) {
		if (searchTask != null) {
			searchTask.cancel(false);
			searchTask = null;
		}
		amenities = new ArrayList<Amenity>();
		if (filter != null) {
			searchTask = new SearchTask(filter, view.getLatitude(), view.getLongitude());
			searchTask.execute();
		}
		view.refreshMap();
	}

	@Override
	public void onPrepareBufferImage(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		if (view.getZoom() < startZoom) {
			return;
		}
		float r = 5 * tileBox.getDensity();
		for (Amenity a : amenities) {
			LatLon l = a.getLocation();
			canvas.drawCircle(tileBox.getPixXFromLatLon(l.getLatitude(), l.getLongitude()),
					tileBox.getPixYFromLatLon(l.getLatitude(), l.getLongitude()), r, paint);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		if (view.getZoom() < startZoom) {
			return false;
		}
		for (Amenity a : amenities) {
			if (isNear(point, tileBox, a.getLocation().getLatitude(), a.getLocation().getLongitude(), 12)) {
				Intent intent = new Intent(mActivity, CyprusPoiDetailsActivity.class);
				intent.putExtra("amenityobject", new AmenityObject(a));
				mActivity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public void destroyLayer() {
		setFilter(null);
	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}

	private class SearchTask extends AsyncTask<Void, Void, List<Amenity>> implements ResultMatcher<Amenity> {
		private final PoiFilter filter;
		private final double lat;
		private final double lon;

		SearchTask(PoiFilter filter, double lat, double lon) {
			this.filter = filter;
			this.lat = lat;
			this.lon = lon;
		}

		@Override
		protected List<Amenity> doInBackground(Void... params) {
			return filter.initializeNewSearch(lat, lon, -1, this);
		}

		@Override
		public boolean publish(Amenity object) {
			return true;
		}

		@Override
		protected void onPostExecute(List<Amenity> result) {
			if (result != null) {
				amenities = result;
				view.refreshMap();
			}
		}
	}
}
