package com.obterio.android.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.GPXUtilities.GPXFile;
import net.norlalix.plus.GPXUtilities.Track;
import net.norlalix.plus.GPXUtilities.TrkSegment;
import net.norlalix.plus.GPXUtilities.WptPt;

/**
 * Draws the chosen GPX file: its tracks and routes as lines, its waypoints as dots.
 */
public class GPXLayer extends OsmandMapLayer {

	private OsmandMapTileView view;
	private Paint linePaint;
	private Paint pointPaint;
	private GPXFile gpxFile;

	@Override
	public void initLayer(OsmandMapTileView view) {
		this.view = view;
		float density = view.getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setColor(Color.argb(0xC0, 0x20, 0x60, 0xE0));
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(Color.rgb(0x20, 0x60, 0xE0));
	}

	/** The file to draw, or null for none. */
	public void setGpxFile(GPXFile gpxFile) {
		this.gpxFile = gpxFile;
		view.refreshMap();
	}

	@Override
	public void onPrepareBufferImage(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		if (gpxFile == null) {
			return;
		}
		for (Track t : gpxFile.tracks) {
			for (TrkSegment s : t.segments) {
				drawLine(canvas, tileBox, s.points);
			}
		}
		float radius = 4 * tileBox.getDensity();
		for (WptPt p : gpxFile.points) {
			canvas.drawCircle(tileBox.getPixXFromLatLon(p.lat, p.lon), tileBox.getPixYFromLatLon(p.lat, p.lon),
					radius, pointPaint);
		}
	}

	private void drawLine(Canvas canvas, RotatedTileBox tileBox, List<WptPt> points) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			WptPt p = points.get(i);
			float x = tileBox.getPixXFromLatLon(p.lat, p.lon);
			float y = tileBox.getPixYFromLatLon(p.lat, p.lon);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, linePaint);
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
