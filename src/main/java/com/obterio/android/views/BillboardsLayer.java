/*
 * Draws billboard frames with downloaded pictures at the map positions in the shared
 * OsmandApplication.listMapBillboards, and opens a details screen when one is tapped. initLayer
 * must run before drawing or tapping, since it sets the view, the paint and the frame bitmap whose
 * size fixes the picture box. Each buffer pass draws a frame for every billboard inside the
 * visible bounds and asks Picasso for its picture, which is drawn into that pass's canvas when it
 * arrives. A tap gathers the billboards whose frame covers the point into
 * listSelectedBillboardsID. One hit opens its details directly, several open a chooser dialog, and
 * both go through startIntent.
 */
package com.obterio.android.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obterio.android.R;
import com.obterio.android.activities.CyprusBillboardDetailsActivity;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.parser.BillboardMapObject;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.data.LatLon;
import net.norlalix.data.QuadRect;
import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.routing.RoutingHelper;

public class BillboardsLayer extends OsmandMapLayer implements ContextMenuLayer.IContextMenuProvider,DatabaseConnectionAPI.NewBillboardsListener {
	private static final String TAG = BillboardsLayer.class.getSimpleName();
	private OsmandMapTileView view;
	private DisplayMetrics dm;
	/**
	 * Below this zoom no billboards are drawn, taps are ignored and getRadiusPoi returns 0.
	 */
	private static final int startZoom = 6;
	private Paint paint;
	private Bitmap bitmapBackground;

	/**
	 * Size and offset of the picture box inside the frame bitmap, in pixels, set once in
	 * initLayer.
	 */
	private int iwidth,iheight;
	private int ileftmargin, itopmargin;
	private int bwidth, bheight;

	Activity mActivity;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	ArrayList<BillboardMapObject> listSelectedBillboardsID = new ArrayList<BillboardMapObject>();
	// Picasso keeps targets only weakly, so the pending image loads of the last pass are held here
	private final List<Target> imageTargets = new ArrayList<Target>();
	/**
	 * Index picked in the chooser dialog, reset to 0 each time the dialog is built so it matches
	 * the preselected first row.
	 */
	int selectedPosition = 0;

	OsmandApplication mOsmandApplication;
	RoutingHelper mRoutingHelper;

	public BillboardsLayer(Activity activity) {
		this.mActivity = activity;
		mOsmandApplication = (OsmandApplication) mActivity.getApplication();
		mRoutingHelper = mOsmandApplication.getRoutingHelper();
	}

	@Override
	public void initLayer(OsmandMapTileView view) {
		this.view = view;
		dm = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		wmgr.getDefaultDisplay().getMetrics(dm);

		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setTextSize(12);

		this.bitmapBackground = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.c_billboard_map);

		bwidth = bitmapBackground.getWidth();
		bheight = bitmapBackground.getHeight();
		// adjust image width,height to fit in the billboard
		iwidth = bwidth - bwidth*12/90;
		// Integer arithmetic scales the box to the frame. A 90x98 frame gives width 78 and height
		// 53, with the picture 6 px from the left edge and 12 px from the top, so the 12 px cut
		// from the width is split evenly between both sides.
		iheight = bheight*53/98;
		ileftmargin = bwidth*12/90/2;
		itopmargin = bheight*12/98;

	}

	@Override
	public void destroyLayer() {

	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}


	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, final DrawSettings settings) {

	}

	@Override
	public void onPrepareBufferImage(final Canvas canvas, RotatedTileBox tileBox, final DrawSettings settings) {
		if (view.getZoom() >= startZoom) {
			try {
				// A null list means no billboard data has arrived yet, so the pass draws nothing.
				if (OsmandApplication.listMapBillboards == null) return;
			} catch (Exception e) {
				Log.i("DRAW-BB-LAYER", "PROBLEM GETTING CURSOR MUST BE NULL");
				e.printStackTrace();
				return;
			}
			QuadRect latlonRect = tileBox.getLatLonBounds();
			// Dropping the previous pass's targets leaves only the loads started by this pass
			// held.
			imageTargets.clear();

			for (int i=0; i < OsmandApplication.listMapBillboards.size(); i++) {
				double billboardLat = OsmandApplication.listMapBillboards.get(i).getLatitude();
				double billboardLon = OsmandApplication.listMapBillboards.get(i).getLongitude();

				// check if it is inside the bounding box
				if (billboardLat < latlonRect.bottom || billboardLat > latlonRect.top
						||billboardLon < latlonRect.left || billboardLon >latlonRect.right) continue;

				// get coordinates to draw
				final int x = (int) tileBox.getPixXFromLatLon(billboardLat, billboardLon);
				// Screen pixels of the billboard's location; the frame is drawn with its bottom
				// centre on this point.
				final int y = (int) tileBox.getPixYFromLatLon(billboardLat, billboardLon);

				String billboardID = OsmandApplication.listMapBillboards.get(i).getName();

				Target mytarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// Offsetting the frame's top-left corner by the margins puts the picture
						// inside the box computed in initLayer.
						canvas.drawBitmap(bitmap,x - bitmapBackground.getWidth()/2+ileftmargin,y-bitmapBackground.getHeight()+itopmargin,paint);
						// a picture that came late is shown by the next pass, from Picasso's memory cache
						if (from != Picasso.LoadedFrom.MEMORY) view.refreshMap();
					}

					// A failed load leaves the frame drawn without a picture.
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) { }
				};

				//Draw billboard first before the image
				canvas.drawBitmap(bitmapBackground, x - bitmapBackground.getWidth()/2, y- bitmapBackground.getHeight(),paint);
				// The image URL is the base address from resources followed by the billboard's own
				// image path, and the picture is scaled to the box size.
				Picasso.with(mActivity).load(mActivity.getResources().getString(R.string.ws_billboards_image_url)+OsmandApplication.listMapBillboards.get(i).getImageUrl())
						.resize(iwidth, iheight)
						.into(mytarget);
				imageTargets.add(mytarget);

			}

		} // end if

	}

	@Override
	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {

		return false;
	}

	// Touch radius in pixels for the current zoom
	public int getRadiusPoi(RotatedTileBox tb) {
		// Adds the fractional zoom scale to the integer zoom so the radius follows pinch zooming.
		float zoom = tb.getZoom() + tb.getZoomScale();

		int r = 0;

		// Example: effective zoom 15.5 falls in the band up to 16, giving 24, which at density 2
		// becomes 48 px.
		if (zoom < startZoom) r = 0;
		else if (zoom <= 15) {
			r = 20;
		} else if (zoom <= 16) {
			r = 24;
		} else if (zoom <= 17) {
			r = 26;
		} else r = 28;

		return (int) (r * tb.getDensity());
	}
	/**
	 * Rebuilds listSelectedBillboardsID from scratch on each call, keeping every billboard whose
	 * frame rectangle contains the tap point.
	 */
	public void getFavoriteFromPoint(PointF point, RotatedTileBox tileBox) {
		int ex = (int) point.x;
		int ey = (int) point.y;
		int compare = getRadiusPoi(tileBox);
		int radius = compare * 3 / 2;
		StringBuilder d = new StringBuilder();


		listSelectedBillboardsID = new ArrayList<BillboardMapObject>();

		int w = bitmapBackground.getWidth() /2;
		int h = bitmapBackground.getHeight();


		for (int i = 0; i < OsmandApplication.listMapBillboards.size(); i++) {
			double billboardLat = OsmandApplication.listMapBillboards.get(i).getLatitude();
			double billboardLon = OsmandApplication.listMapBillboards.get(i).getLongitude();
			final int x = (int) tileBox.getPixXFromLatLon(billboardLat, billboardLon);
			final int y = (int) tileBox.getPixYFromLatLon(billboardLat, billboardLon);


			// Hit when the tap is within half the frame width of the anchor horizontally and
			// within the frame height above it. With a 90x98 frame anchored at (200,300), a tap at
			// (230,250) hits because 30 <= 45, 50 <= 98 and 300 > 250.
			if ( (Math.abs(x-ex) <= w) && Math.abs(y-ey) <= h) {
				if ( y > ey) {
					String billboardName = OsmandApplication.listMapBillboards.get(i).getName();
					d.append(billboardName);
					d.append("\n\n");
					listSelectedBillboardsID.add(OsmandApplication.listMapBillboards.get(i));
				}
			}
		}
	}

	/**
	 * True when the object is within radius sideways, at most radius/2 above the tap and at most
	 * three radii below it.
	 */
	private boolean calculateBelongs(int ex, int ey, int objx, int objy, int radius) {
		return Math.abs(objx - ex) <= radius && ey - objy <= radius / 2 && objy - ey <= radius * 3;
	}

	public void getFavoriteFromPoint(RotatedTileBox tb, PointF point, List<Object> res) {

	}

	@Override
	public void collectObjectsFromPoint(PointF point, RotatedTileBox tileBox, List<Object> res) {
		getFavoriteFromPoint(tileBox, point, res);
	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		Log.d(TAG, "billboardlayer single tap:");

		// Taps are ignored when no data has arrived or the map is zoomed out below the drawing
		// threshold.
		if (OsmandApplication.listMapBillboards == null || view.getZoom() < startZoom) return false;

		getFavoriteFromPoint(point, tileBox);

		if (listSelectedBillboardsID.size() == 1) {
			startIntent(listSelectedBillboardsID.get(0));
		} else if (listSelectedBillboardsID.size()>1) {
			selectBillboards();
		}

		// Returns false even when a billboard was opened.
		return false;
	}
	
	/**
	 * Sends the billboard id as a string, plus its name and coordinates, under keys taken from
	 * string resources, then parses the id back to an int to record the click.
	 */
	public void startIntent(BillboardMapObject billboardMapObject) {
		Intent mIntent = new Intent(view.getContext(), CyprusBillboardDetailsActivity.class);
		String strBillboardId = String.valueOf(billboardMapObject.getBillboardId());
		mIntent.putExtra(view.getContext().getResources().getString(R.string.intent_billboard_billboardid), strBillboardId);
		mIntent.putExtra(view.getContext().getResources().getString(R.string.intent_billboard_name), billboardMapObject.getName());
		mIntent.putExtra(view.getContext().getResources().getString(R.string.intent_billboard_lat), billboardMapObject.getLatitude());
		mIntent.putExtra(view.getContext().getResources().getString(R.string.intent_billboard_lon), billboardMapObject.getLongitude());

		view.getContext().startActivity(mIntent);
		AllMethods mAllMethods = new AllMethods();
		// record the click
		mAllMethods.setClickForAdvertisements(mActivity, Integer.parseInt(strBillboardId));
	}

	public void selectBillboards() {

		// Dialog rows follow the order of listSelectedBillboardsID, so the chosen row index maps
		// straight to the billboard opened on OK.
		CharSequence[] billboards = new CharSequence[listSelectedBillboardsID.size()];

		for(int i=0;i<listSelectedBillboardsID.size();i++) {
			billboards[i] = listSelectedBillboardsID.get(i).getName();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("Select Billboards");
		selectedPosition = 0;
		alert.setSingleChoiceItems(billboards, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedPosition = which;
			}
		});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startIntent(listSelectedBillboardsID.get(selectedPosition));
			}
		});
		alert.show();
	}


	@Override
	public String getObjectDescription(Object o) {
		if (o instanceof BillboardMapObject) {
			return ((BillboardMapObject) o).getName();
		}
		return null;
	}

	@Override
	public String getObjectName(Object o) {
		if (o instanceof BillboardMapObject) {
			return ((BillboardMapObject) o).getName();
		}
		return null;
	}

	@Override
	public LatLon getObjectLocation(Object o) {
		if (o instanceof BillboardMapObject) {
			// Builds the location from the billboard's own latitude and longitude; other object
			// types get null.
			return new LatLon(((BillboardMapObject) o).getLatitude(),((BillboardMapObject) o).getLongitude());
		}
		return null;
	}

	@Override
	public void billboardDataUpdated() {
		Log.d(TAG,"BILLBOARDDATAUPDATED()");
		view.refreshMap();

	}

}
