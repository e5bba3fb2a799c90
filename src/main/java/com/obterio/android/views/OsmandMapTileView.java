package com.obterio.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.data.RotatedTileBox;

/**
 * The map view: a Web-Mercator window (RotatedTileBox) with zoom and centre, panned by dragging.
 * The map engine is not part of the app, so the base map is a plain background with the tile
 * grid; the layers draw their objects on top. Taps and long presses go first to the press
 * listener, then to the layers from the top one down until one consumes them.
 */
public class OsmandMapTileView extends View {
	public static final int MIN_ZOOM = 2;
	public static final int MAX_ZOOM = 19;

	public interface OnMapPressListener {
		boolean onMapTap(PointF point);

		boolean onMapLongPress(PointF point);
	}

	private final RotatedTileBox tileBox;
	private final List<OsmandMapLayer> layers = new ArrayList<OsmandMapLayer>();
	private final DrawSettings drawSettings = new DrawSettings();
	private final Paint gridPaint = new Paint();
	private final GestureDetector gestureDetector;
	private OnMapPressListener pressListener;
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	private boolean bufferDirty = true;

	public OsmandMapTileView(Context context) {
		this(context, null);
	}

	public OsmandMapTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tileBox = new RotatedTileBox(0, 0, MIN_ZOOM, getResources().getDisplayMetrics().density, 0, 0);
		gridPaint.setColor(Color.rgb(0xD6, 0xD2, 0xC8));
		gridPaint.setStrokeWidth(1);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float cx = tileBox.getPixWidth() / 2f + distanceX;
				float cy = tileBox.getPixHeight() / 2f + distanceY;
				setLatLon(tileBox.getLatFromPixel(cx, cy), tileBox.getLonFromPixel(cx, cy));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				PointF point = new PointF(e.getX(), e.getY());
				if (pressListener != null && pressListener.onMapTap(point)) {
					return true;
				}
				for (int i = layers.size() - 1; i >= 0; i--) {
					if (layers.get(i).onSingleTap(point, tileBox)) {
						return true;
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				PointF point = new PointF(e.getX(), e.getY());
				if (pressListener != null && pressListener.onMapLongPress(point)) {
					return;
				}
				for (int i = layers.size() - 1; i >= 0; i--) {
					if (layers.get(i).onLongPressEvent(point, tileBox)) {
						return;
					}
				}
			}
		});
	}

	public void setOnMapPressListener(OnMapPressListener listener) {
		this.pressListener = listener;
	}

	public void addLayer(OsmandMapLayer layer) {
		layers.add(layer);
		layer.initLayer(this);
		refreshMap();
	}

	public void removeAllLayers() {
		for (OsmandMapLayer layer : layers) {
			layer.destroyLayer();
		}
		layers.clear();
	}

	public int getZoom() {
		return tileBox.getZoom();
	}

	public void setZoom(int zoom) {
		tileBox.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		refreshMap();
	}

	public double getLatitude() {
		return tileBox.getLatitude();
	}

	public double getLongitude() {
		return tileBox.getLongitude();
	}

	public void setLatLon(double latitude, double longitude) {
		tileBox.setLatLonCenter(latitude, longitude);
		refreshMap();
	}

	/** A copy of the current window, for converting between pixels and lat/lon. */
	public RotatedTileBox getCurrentRotatedTileBox() {
		return tileBox.copy();
	}

	/** Redraws the map and every layer; may be called from any thread. */
	public void refreshMap() {
		bufferDirty = true;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		tileBox.setPixelDimensions(w, h);
		if (w > 0 && h > 0) {
			bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(bufferBitmap);
		}
		refreshMap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bufferBitmap == null) {
			return;
		}
		if (bufferDirty) {
			bufferDirty = false;
			prepareBuffer();
			// Layers may finish loading images into the buffer after this pass; show them then.
			postInvalidateDelayed(1000);
		}
		canvas.drawBitmap(bufferBitmap, 0, 0, null);
		for (OsmandMapLayer layer : layers) {
			layer.onDraw(canvas, tileBox, drawSettings);
		}
	}

	private void prepareBuffer() {
		bufferCanvas.drawColor(Color.rgb(0xF1, 0xEE, 0xE8));
		float tileSize = (float) tileBox.getTileSizePx();
		double tileX = tileBox.getTileX(tileBox.getLongitude());
		double tileY = tileBox.getTileY(tileBox.getLatitude());
		float startX = (float) ((tileBox.getPixWidth() / 2.0 - (tileX - Math.floor(tileX)) * tileSize) % tileSize);
		float startY = (float) ((tileBox.getPixHeight() / 2.0 - (tileY - Math.floor(tileY)) * tileSize) % tileSize);
		for (float x = startX; x < tileBox.getPixWidth(); x += tileSize) {
			bufferCanvas.drawLine(x, 0, x, tileBox.getPixHeight(), gridPaint);
		}
		for (float y = startY; y < tileBox.getPixHeight(); y += tileSize) {
			bufferCanvas.drawLine(0, y, tileBox.getPixWidth(), y, gridPaint);
		}
		for (OsmandMapLayer layer : layers) {
			layer.onPrepareBufferImage(bufferCanvas, tileBox, drawSettings);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
