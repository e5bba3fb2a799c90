package com.obterio.android.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.norlalix.data.LatLon;
import net.norlalix.data.RotatedTileBox;

/**
 * Marks one chosen location on the map with a pin and shows its text in a popup view; a tap on
 * the popup hides both.
 */
public class ContextMenuLayer extends OsmandMapLayer {

	/** A layer whose objects can be picked from a point of the map. */
	public interface IContextMenuProvider {

		void collectObjectsFromPoint(PointF point, RotatedTileBox tileBox, List<Object> o);

		LatLon getObjectLocation(Object o);

		String getObjectDescription(Object o);

		String getObjectName(Object o);
	}

	private final TextView popupView;
	private OsmandMapTileView view;
	private LatLon latLon;
	private Paint pinPaint;
	private Paint pinStrokePaint;

	public ContextMenuLayer(TextView popupView) {
		this.popupView = popupView;
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation(null, null);
			}
		});
	}

	@Override
	public void initLayer(OsmandMapTileView view) {
		this.view = view;
		float density = view.getResources().getDisplayMetrics().density;
		pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pinPaint.setColor(Color.rgb(0xE0, 0x40, 0x20));
		pinStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pinStrokePaint.setStyle(Paint.Style.STROKE);
		pinStrokePaint.setStrokeWidth(2 * density);
		pinStrokePaint.setColor(Color.WHITE);
	}

	/** Shows the pin at latLon with the text; a null location hides the popup. */
	public void setLocation(LatLon latLon, String text) {
		this.latLon = latLon;
		if (latLon == null || text == null || text.length() == 0) {
			popupView.setVisibility(View.GONE);
		} else {
			popupView.setText(text);
			popupView.setVisibility(View.VISIBLE);
		}
		view.refreshMap();
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		if (latLon != null) {
			float x = tileBox.getPixXFromLatLon(latLon.getLatitude(), latLon.getLongitude());
			float y = tileBox.getPixYFromLatLon(latLon.getLatitude(), latLon.getLongitude());
			float r = 7 * tileBox.getDensity();
			canvas.drawCircle(x, y, r, pinPaint);
			canvas.drawCircle(x, y, r, pinStrokePaint);
		}
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}
}
