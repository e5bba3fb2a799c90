/*
 * Draws markers for the deals in the application's shared deal list onto the map buffer, and opens
 * a details screen when a tap lands on one or more of them. initLayer must run before drawing or
 * tapping, because it stores the map view and decodes the three marker bitmaps.
 * onPrepareBufferImage and onSingleTap both read listMapDeals from the application object, and
 * drawing also reads listAdTypes. A tap fills listSelectedDealsID, then either opens the single
 * hit directly or shows a single-choice dialog whose OK button opens the chosen deal.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obterio.android.R;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.DealMapObject;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.data.LatLon;
import net.norlalix.data.QuadRect;
import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.OsmandApplication;

public class DealsLayer extends OsmandMapLayer implements
		ContextMenuLayer.IContextMenuProvider {

	private OsmandMapTileView view;
	private Paint paint;
	private DisplayMetrics dm;
	private Bitmap bitmapBackground;
	private Bitmap bitmapBackground2;
	private Bitmap bitmapBackground3;
	/**
	 * Below this zoom level, no deals are drawn and taps are ignored.
	 */
	private static final int startZoom = 10;
	OsmandApplication mOsmandApplication;
	/**
	 * Rebuilt on every tap by the two-argument getFavoriteFromPoint, and the dialog's OK handler
	 * indexes into it.
	 */
	ArrayList<DealMapObject> listSelectedDealsID = new ArrayList<DealMapObject>();
	/**
	 * Index picked in the selection dialog. It is reset to 0 each time the dialog is built, so it
	 * matches the preselected first row.
	 */
	int selectedPosition = 0;
	Activity mActivity;

	public DealsLayer(Activity activity) {
		mActivity = activity;
		mOsmandApplication = (OsmandApplication) mActivity.getApplication();

	}

	/**
	 * Until this runs, view and the marker bitmaps are null, so both drawing and tap handling
	 * depend on it being called first.
	 */
	@Override
	public void initLayer(OsmandMapTileView view) {
		this.view = view;
		dm = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) view.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmgr.getDefaultDisplay().getMetrics(dm);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setTextSize(12);
		bitmapBackground = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.c_map_deal);
		bitmapBackground2 = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.c_map_deal2);
		bitmapBackground3 = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.c_map_deal3);

	}

	@Override
	public void destroyLayer() {

	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox,
			DrawSettings settings) {

	}

	@Override
	public void onPrepareBufferImage(Canvas canvas, RotatedTileBox tileBox,
			DrawSettings settings) {
		final int viewzoom = view.getZoom();
		if (viewzoom >= startZoom) {

			try {
				// A null list means no deals are loaded yet, so nothing is drawn.
				if (mOsmandApplication.listMapDeals == null)
					return;
			} catch (Exception e) {
				Log.i("DRAW-BB-LAYER", "PROBLEM GETTING CURSOR MUST BE NULL");
				e.printStackTrace();
				return;
			}

			// A deal is drawn only if its latitude lies between bottom and top and its longitude
			// between left and right of the visible area, with the edges included.
			QuadRect boundsMap = tileBox.getLatLonBounds();

			for (int i = 0; i < mOsmandApplication.listMapDeals.size(); i++) {
				double currentDealLat = mOsmandApplication.listMapDeals.get(i)
						.getLatitude();
				double currentDealLon = mOsmandApplication.listMapDeals.get(i)
						.getLongitude();
				if (currentDealLat >= boundsMap.bottom
						&& currentDealLat <= boundsMap.top) {
					if (currentDealLon >= boundsMap.left
							&& currentDealLon <= boundsMap.right) {

						int x = (int) tileBox
								.getPixXFromLatLon(currentDealLat,
										currentDealLon);
						int y = (int) tileBox
								.getPixYFromLatLon(currentDealLat,
										currentDealLon);

						int cat_id = mOsmandApplication.listMapDeals.get(i)
								.getAdTypeCatId();
						boolean founddealtype = false;
						Bitmap deal_adtypecat_image = null;
						// Linear search for the ad type whose pk matches the deal's category. It
						// stops at the first match, and the deal is drawn only if that type has
						// getShowOnMap equal to 1; with no match the deal is skipped.
						for (int j = 0; j < mOsmandApplication.listAdTypes
								.size(); j++) {

							if (mOsmandApplication.listAdTypes.get(j).getPk() == cat_id) {
								if (mOsmandApplication.listAdTypes.get(j)
										.getShowOnMap() == 1) {
									founddealtype = true;
									deal_adtypecat_image = mOsmandApplication.listAdTypes
											.get(j).getAdTypeImage();
								}
								break;
							}
						}
						if (founddealtype) {
							// Zoom tiers: above 13 uses the first background plus the category
							// image, 12 and 13 use the second background plus the image, and 10
							// and 11 use only the third background.
							if (viewzoom > 13) {
								// Subtracting half the width and height centers the bitmap on the
								// deal's pixel. For example, a 40x40 bitmap at (100,100) is drawn
								// from (80,80).
								canvas.drawBitmap(bitmapBackground, x
										- bitmapBackground.getWidth()
										/ 2, y
										- bitmapBackground.getHeight() / 2,
										paint);
								if (deal_adtypecat_image != null) {
									canvas.drawBitmap(deal_adtypecat_image, x
											- deal_adtypecat_image.getWidth()
											/ 2, y
											- deal_adtypecat_image.getHeight()
											/ 2, paint);
								}
							} else if (viewzoom > 11) {
								canvas.drawBitmap(bitmapBackground2, x
										- bitmapBackground2
												.getWidth() / 2, y
										- bitmapBackground2.getHeight() / 2,
										paint);
								if (deal_adtypecat_image != null) {
									canvas.drawBitmap(deal_adtypecat_image, x
											- deal_adtypecat_image.getWidth()
											/ 2, y
											- deal_adtypecat_image.getHeight()
											/ 2, paint);
								}
							} else {
								canvas.drawBitmap(bitmapBackground3, x
										- bitmapBackground3
												.getWidth() / 2, y
										- bitmapBackground3.getHeight() / 2,
										paint);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {
		return false;
	}

	@Override
	public String getObjectDescription(Object o) {
		if (o instanceof DealMapObject) {
			return ((DealMapObject) o).getName();
		}
		return null;
	}

	@Override
	public String getObjectName(Object o) {
		if (o instanceof DealMapObject) {
			return ((DealMapObject) o).getName();
		}
		return null;
	}

	@Override
	public LatLon getObjectLocation(Object o) {
		if (o instanceof DealMapObject) {
			return new LatLon(((DealMapObject) o).getLatitude(),
					((DealMapObject) o).getLongitude());
		}
		return null;
	}

	@Override
	public void collectObjectsFromPoint(PointF point, RotatedTileBox tileBox,
			List<Object> res) {
		getFavoriteFromPoint(tileBox, point, res);
	}

	/**
	 * Projects every deal to screen pixels and tests it against the tap. After the first hit, the
	 * radius widens to 1.5 times its value, so a radius of 20 becomes 30 for the remaining deals.
	 * The caller must ensure listMapDeals is not null, since it is iterated here unchecked.
	 */
	public void getFavoriteFromPoint(PointF point, RotatedTileBox tileBox) {
		int ex = (int) point.x;
		int ey = (int) point.y;
		int ok = getRadiusPoi(tileBox);
		int free = 3 * ok / 2;
		StringBuilder res = new StringBuilder();
		listSelectedDealsID = new ArrayList<DealMapObject>();
		for (int i = 0; i < mOsmandApplication.listMapDeals.size(); i++) {
			double currentDealLat = mOsmandApplication.listMapDeals.get(i)
					.getLatitude();
			double currentDealLon = mOsmandApplication.listMapDeals.get(i)
					.getLongitude();

			int x = (int) tileBox.getPixXFromLatLon(currentDealLat,
					currentDealLon);
			int y = (int) tileBox.getPixYFromLatLon(currentDealLat,
					currentDealLon);
			if (calculateBelongs(ex, ey, x, y, ok)) {
				ok = free;
				res.append(mOsmandApplication.listMapDeals.get(i).getName())
						.append("\n\n");
				listSelectedDealsID
						.add(mOsmandApplication.listMapDeals.get(i));

			}
		}

	}

	/**
	 * Uses the combined zoom: below 10 gives 0, up to 15 gives 10, up to 16 gives 14, up to 17
	 * gives 16, and anything higher gives 18, all scaled by density. For example, zoom 14.5 at
	 * density 2 yields 20 px.
	 */
	public int getRadiusPoi(RotatedTileBox tb) {
		float zoom = (tb.getZoom() + tb.getZoomScale());

		int r = 0;
		if (zoom < 10) {
			r = 0;
		} else if (zoom <= 15) {
			r = 10;
		} else if (zoom <= 16) {
			r = 14;
		} else if (zoom <= 17) {
			r = 16;
		} else {
			r = 18;
		}

		return (int) (r * tb.getDensity());
	}

	/**
	 * The hit area is asymmetric because screen y grows downward. With radius 20, a tap counts if
	 * it is within 20 px horizontally and lies between 60 px above and 10 px below the marker.
	 */
	private boolean calculateBelongs(int ex, int ey, int objx, int objy,
			int radius) {
		return Math.abs(objx - ex) <= radius && (ey - objy) <= radius / 2
				&& objy - ey <= 3 * radius;
	}

	public void getFavoriteFromPoint(RotatedTileBox tileBox, PointF point,
			List<Object> res) {

	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		// Nothing happens when no deals are loaded, when zoom is below startZoom, or when no deal
		// is hit.
		if (mOsmandApplication.listMapDeals != null) {
			int viewzoom = view.getZoom();
			if (viewzoom >= startZoom) {
				getFavoriteFromPoint(point, tileBox);
				if (listSelectedDealsID.size() == 1) {
					startIntent(listSelectedDealsID.get(0));
				} else if (listSelectedDealsID.size() > 1) {
					selectDeals();
				}
			}
		}

		// Returns false on every path.
		return false;
	}

	public void selectDeals() {

		// Rows follow the order of listSelectedDealsID, so the dialog's which index maps straight
		// to a deal.
		CharSequence[] deals = new String[listSelectedDealsID.size()];
		for (int i = 0; i < listSelectedDealsID.size(); i++) {
			deals[i] = listSelectedDealsID.get(i).getName();
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("Select Deals");
		selectedPosition = 0;
		// The first row is preselected, so pressing OK without changing the choice opens the first
		// deal.
		alert.setSingleChoiceItems(deals, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedPosition = which;
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				startIntent(listSelectedDealsID.get(selectedPosition));
			}
		});

		alert.show();
	}

	public void startIntent(DealMapObject deal) {
		Intent mIntent = new Intent(view.getContext(),
				CyprusDealDetailsActivity.class);
		// Every extra is passed as a string, with keys taken from string resources, so the
		// receiving activity must read them as strings.
		String dealId = String.valueOf(deal.getDealId());
		String name = deal.getName();
		String lat = String.valueOf(deal.getLatitude());
		String lon = String.valueOf(deal.getLongitude());
		mIntent.putExtra(view.getContext().getResources()
				.getString(R.string.intent_deal_dealid), dealId);
		mIntent.putExtra(view.getContext().getResources()
				.getString(R.string.intent_deal_name), name);
		mIntent.putExtra(view.getContext().getResources()
				.getString(R.string.intent_deal_lat), lat);
		mIntent.putExtra(view.getContext().getResources()
				.getString(R.string.intent_deal_lon), lon);
		view.getContext().startActivity(mIntent);
		// The click is recorded right after the startActivity call, on both the direct-tap and the
		// dialog paths.
		new AllMethods().setClickForAdvertisements(mActivity,
				deal.getDealId());
	}
}
