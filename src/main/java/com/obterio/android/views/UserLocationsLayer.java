package com.obterio.android.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.NotificationItem;

import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.OsmandApplication;

/**
 * Draws the shared locations the user chose to keep on the map (OsmandApplication
 * listUserLocationsOnMap) with the sender's name; a tap shows the shared-location popup again.
 */
public class UserLocationsLayer extends OsmandMapLayer {

	private final Activity mActivity;
	private Paint pointPaint;
	private Paint textPaint;

	public UserLocationsLayer(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initLayer(OsmandMapTileView view) {
		float density = view.getResources().getDisplayMetrics().density;
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(Color.rgb(0x8E, 0x24, 0xAA));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(13 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onPrepareBufferImage(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		float r = 6 * tileBox.getDensity();
		for (NotificationItem item : OsmandApplication.listUserLocationsOnMap) {
			String[] latlon = item.getDescription().split(",");
			float x = tileBox.getPixXFromLatLon(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
			float y = tileBox.getPixYFromLatLon(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
			canvas.drawCircle(x, y, r, pointPaint);
			if (item.getUserid_ref_name() != null) {
				canvas.drawText(item.getUserid_ref_name(), x, y - 2 * r, textPaint);
			}
		}
	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		for (NotificationItem item : OsmandApplication.listUserLocationsOnMap) {
			String[] latlon = item.getDescription().split(",");
			if (isNear(point, tileBox, Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]), 12)) {
				new AllMethods().displayToastShareLocation(mActivity,
						(OsmandApplication) mActivity.getApplication(), item);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}
}
