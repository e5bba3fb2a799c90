package com.obterio.android.views;

import android.graphics.Canvas;
import android.graphics.PointF;

import net.norlalix.data.RotatedTileBox;

/**
 * A layer of the map view. onPrepareBufferImage draws into the view's buffer bitmap, which is
 * rebuilt on every refreshMap(); onDraw draws straight onto the screen canvas afterwards.
 */
public abstract class OsmandMapLayer {

	public abstract void initLayer(OsmandMapTileView view);

	public abstract void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings);

	public void onPrepareBufferImage(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
	}

	public abstract void destroyLayer();

	public abstract boolean drawInScreenPixels();

	/** Returns true when the layer consumed the tap. */
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		return false;
	}

	/** Returns true when the layer consumed the long press. */
	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {
		return false;
	}

	/** True when the screen point lies within radiusDp (scaled by density) of the location. */
	protected static boolean isNear(PointF point, RotatedTileBox tileBox, double lat, double lon, float radiusDp) {
		float r = radiusDp * tileBox.getDensity();
		return Math.abs(tileBox.getPixXFromLatLon(lat, lon) - point.x) <= r
				&& Math.abs(tileBox.getPixYFromLatLon(lat, lon) - point.y) <= r;
	}
}
