/*
 * Lists the coupons stored locally for the current user and lets the user open one, delete
 * several, or pull the user's coupons from a web service. Coupons are read from the application
 * database into listObjects, which AdapterListObject reads directly, so each reload only needs
 * notifyDataSetChanged. A long click starts a contextual action mode; while it runs, clicks and
 * row checkboxes toggle entries in listDeleteObjects, and the mode title shows the count. The
 * synchronize menu item posts the user id and a hash pair with Volley, inserts each returned
 * coupon into the database, then reloads the list.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.parser.Coupon2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.ToastableActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyprusMyCouponsActivity extends ToastableActivity {

	ListView mListViewObject;
	Activity mActivity;
	Cursor mCursorObject;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	AlertDialog mCouponDialog;
	AdapterListObject mAdapterListObjects;
	/**
	 * Replaced, not cleared, by every getUserCoupons call, so the adapter and click handlers
	 * always index the latest load.
	 */
	List<Coupon2> listObjects;
	/**
	 * Stays null until the first long click, because only setVisibleCustomActionBar(true) creates
	 * it; the other handlers touch it only while the action mode or delete mode is active.
	 */
	List<Coupon2> listDeleteObjects;
	boolean isDeleteON = false;
	AllMethods mAllMethods;
	OsmandSettings objOsmandSettings;
	// progress dialog
	ProgressDialog mProgressDialog;
	/**
	 * Holds the stored user id; when no id has been saved, mUserId falls back to "0".
	 */
	SharedPreferences mInitialuserSharedPreferences;
	String mUserId;

	// menu item id of the synchronize button
	private static final int SYNCHRONIZE = 0;
	ActionMode mActionMode;
	OsmandApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.cyprus_mycoupons_listview);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mActivity = this;
		mApplication = (OsmandApplication) getApplication();
		objOsmandSettings = mApplication.getSettings();
		mAllMethods = new AllMethods();
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));

		// get the user id
		mInitialuserSharedPreferences = mActivity.getSharedPreferences(
				getString(R.string.pref_key_user_id), Activity.MODE_PRIVATE);
		mUserId = mInitialuserSharedPreferences.getString(
				getString(R.string.pref_user_id), "0");

		mListViewObject = (ListView) findViewById(R.id.mycoupons_listview);
		mListViewObject
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// A long click only starts selection when delete mode is off; during the
						// action mode, a plain click toggles rows instead.
						if (!isDeleteON) {
							// Must run before the add below, since it creates the fresh selection
							// list that the first item goes into.
							setVisibleCustomActionBar(true);
							isDeleteON = true;
							listDeleteObjects.add(listObjects.get(position));
							mAdapterListObjects.notifyDataSetChanged();

							// Start the CAB using the ActionMode.Callback
							// defined below
							mActivity.startActionMode(new ActionModeCallback());
							// mActionMode is already set here because
							// ActionModeCallback.onCreateActionMode stores the mode when it
							// starts; invalidating runs onPrepareActionMode to show the count of
							// one.
							mActionMode.invalidate();

						}
						return true;
					}
				});

		mListViewObject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A running action mode means selection is active, so the click toggles the row
				// instead of opening the details screen.
				if (mActionMode != null) {
					if (listDeleteObjects.contains(listObjects.get(position))) {
						listDeleteObjects.remove(listObjects.get(position));
					} else {
						listDeleteObjects.add(listObjects.get(position));
					}
					mAdapterListObjects.notifyDataSetChanged();
					mActionMode.invalidate();
				} else {
					Coupon2 coupon = listObjects.get(position);
					Intent intent = new Intent(mActivity,
							CyprusCouponDetailsActivity.class);
					intent.putExtra(
							getString(R.string.intent_coupon_adid),
							coupon.getFk_ads());
					intent.putExtra(getString(R.string.intent_coupon_adtype),
							coupon.getAdtype());
					startActivity(intent);
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Reloads from the database on every resume and installs a new adapter, so deletions or
		// syncs made elsewhere show up on return.
		getUserCoupons(null);
		mAdapterListObjects = new AdapterListObject();
		mListViewObject.setAdapter(mAdapterListObjects);
		super.onResume();
	}

	/**
	 * Fills listObjects from the cursor by column position: 1 title, 2 code, 3 expiry, 4
	 * description, 5 ad id, 6 ad expiry, 13 advertiser first name, 20 ad type. Also stores the
	 * database handle that deleteObject later uses.
	 */
	public void getUserCoupons(String searchText) {
		mDatabaseConnectionAPI = mApplication.getDatabase();
		mCursorObject = mDatabaseConnectionAPI.getCouponsListing(mActivity, -1,
				null, mUserId);
		listObjects = new ArrayList<Coupon2>();
		// An empty cursor leaves listObjects as an empty list, so the adapter shows no rows
		// instead of failing.
		if (mCursorObject.getCount() > 0) {
			mCursorObject.moveToFirst();
			do {
				Coupon2 newcoupon = new Coupon2();
				newcoupon.setTitle(mCursorObject.getString(1));
				newcoupon.setCoupon_code(mCursorObject.getString(2));
				newcoupon.setExpiry_date(mCursorObject.getString(3));
				newcoupon.setDescription(mCursorObject.getString(4));
				newcoupon.setFk_ads(mCursorObject.getString(5));
				newcoupon.setAdvertisement_expiry(mCursorObject.getString(6));
				newcoupon.setAdv_firstname(mCursorObject.getString(13));
				newcoupon.setAdtype(mCursorObject.getString(20));
				listObjects.add(newcoupon);
			} while (mCursorObject.moveToNext());
		}
		mCursorObject.close();
	}

	public void deleteObject() {
		// Deletes each selected coupon by its ad id and the user id, using the database handle set
		// by the last getUserCoupons call.
		for (int i = 0; i < listDeleteObjects.size(); i++) {
			mDatabaseConnectionAPI.onDeleteCouponSet(
					getString(R.string.db_coupon), listDeleteObjects.get(i)
							.getFk_ads(), mUserId);
		}
		// Reloading replaces listObjects, and the existing adapter reads that field, so a data
		// change notification is enough to refresh the rows.
		getUserCoupons(null);
		mAdapterListObjects.notifyDataSetChanged();
	}

	/**
	 * Displays Custom ActionBar.
	 */
	public void setVisibleCustomActionBar(boolean isVisible) {
		// Hiding ends delete mode and finishes any running action mode; showing only starts a new
		// empty selection, and the callers set isDeleteON themselves.
		if (!isVisible) {
			isDeleteON = false;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mActionMode = null;
		} else {
			listDeleteObjects = new ArrayList<Coupon2>();
		}
		if (mAdapterListObjects != null) {
			mAdapterListObjects.notifyDataSetChanged();
		}
	}

	// Create synchronize button
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		boolean light = ((OsmandApplication) getApplication()).getSettings()
				.isLightActionBar();

		// Synchronize Button
		MenuItem item = optionsMenu
				.add(0, SYNCHRONIZE, 0, R.string.zoom_synchronize)
				.setShowAsActionFlags(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		item.setIcon(light ? R.drawable.ic_action_grefresh_light
				: R.drawable.ic_action_grefresh_dark);

		return true;
	}

	protected void showProgressLoading() {
		// The guard keeps a repeated call from showing the dialog again while it is already
		// visible.
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	protected void stopProgressLoading() {
		mProgressDialog.dismiss();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}else if(item.getItemId() == SYNCHRONIZE){
			// The request carries the user id, a random number as hash1, and AllMethods.LMhashNew
			// of that number as hash2.
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", mUserId);
			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew(randomNumber);

			mParams.put("hash1", randomNumber);
			mParams.put("hash2", LHashNumber);
			CustomRequest jsObjRequest = new CustomRequest(
					Request.Method.POST,
					getString(R.string.ws_zoomerusers_url)
							+ getString(R.string.ws_getallusercoupons2),
					mParams, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							JSONArray feedArray;
							try {
								feedArray = response.getJSONArray("CouponList");
								Gson gson = new Gson();

								// Each array element is mapped to a Coupon2 by Gson and inserted
								// with its own ad type; the empty coupon only supplies the target
								// class.
								for (int i = 0; i < feedArray.length(); i++) {
									JSONObject feedObj = (JSONObject) feedArray
											.get(i);
									Coupon2 coupon = new Coupon2();
									Coupon2 coupon1 = gson.fromJson(
											feedObj.toString(),
											coupon.getClass());
									mAllMethods.insertCoupon(mActivity, coupon1,coupon1.getAdtype());
								}
								
								// Reloading after the inserts makes the synced coupons appear in
								// the list.
								getUserCoupons(null);
								mAdapterListObjects.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing or malformed CouponList still reloads the local list,
								// and a failure toast is shown.
								getUserCoupons(null);
								mAdapterListObjects.notifyDataSetChanged();
								Toast.makeText(mActivity, R.string.alert_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Any network or server error closes the whole screen.
							finish();
						}
					});
			// Adding request to volley request queue
			// add the request object to the queue to be executed
			int socketTimeout = 10000;// 10 seconds
			// A 10000 ms socket timeout with zero retries means one attempt, failing after about
			// ten seconds without a response.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsObjRequest.setRetryPolicy(policy);
			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
		}
		// Home finishes the activity before the call reaches the superclass; the sync request is
		// only queued, so it returns at once.
		return super.onOptionsItemSelected(item);
	}

	public class HolderView {
		TextView txtTitle;
		TextView txtSubTitle;
		ImageView imgEdit;
		TextView txtSelected;
		CheckBox cbDelete;
	}

	public class AdapterListObject extends BaseAdapter {

		@Override
		public int getCount() {
			return listObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return listObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; rows are matched to coupons only through
			// listObjects.get(position).
			return position;
		}

		@Override
		public View getView(final int position, View recycledView, ViewGroup parent) {
			HolderView mHolder;
			View convertView = recycledView;
			// A new row is inflated and its holder stored as the tag; a recycled row reuses the
			// views found the first time.
			if (recycledView == null) {
				mHolder = new HolderView();

				convertView = getLayoutInflater().inflate(
						R.layout.cyprus_mycoupons_row, null);
				convertView.setTag(mHolder);

				mHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_title);
				mHolder.txtSubTitle = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_sub_title);
				mHolder.imgEdit = (ImageView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_img_left);
				mHolder.cbDelete = (CheckBox) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_cb_delete);
			} else {
				mHolder = (HolderView) recycledView.getTag();
			}

			Coupon2 mycoupon = listObjects.get(position);
			mHolder.txtTitle.setText(mycoupon.getTitle());
			mHolder.txtSubTitle.setVisibility(View.VISIBLE);
			mHolder.txtSubTitle.setText(mycoupon.getAdv_firstname());

			// A fresh listener is attached for this position before setChecked below, so a
			// recycled row never updates the previous position. The contains checks keep the
			// selection free of duplicates when setChecked fires it again.
			mHolder.cbDelete
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								if (!listDeleteObjects.contains(listObjects
										.get(position)))
									listDeleteObjects.add(listObjects
											.get(position));
							} else {
								if (listDeleteObjects.contains(listObjects
										.get(position)))
									listDeleteObjects.remove(listObjects
											.get(position));
							}
							mActionMode.invalidate();
						}
					});

			// Checkboxes appear only in delete mode, and their state is taken from the selection
			// list, not from the recycled view.
			if (isDeleteON) {
				mHolder.cbDelete.setVisibility(View.VISIBLE);
				mHolder.cbDelete.setChecked(listDeleteObjects
						.contains(listObjects.get(position)));
			} else {
				mHolder.cbDelete.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private final class ActionModeCallback implements ActionMode.Callback {
		/**
		 * Rebuilt on each prepare from the current selection size.
		 */
		private String selected = "";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Clearing first keeps the Delete item from being added again on each invalidate.
			menu.clear();
			selected = MessageFormat
					.format(mActivity.getText(
							R.string.zoom_sharedlocwithuser_selected_count)
							.toString(), String.valueOf(listDeleteObjects
							.size()));

			// Deselecting the last row ends the action mode, and onDestroyActionMode then turns
			// delete mode off.
			if (listDeleteObjects.size() == 0) {
				mActionMode.finish();
			}

			mode.setTitle(selected);
			// The item has no id, so onActionItemClicked matches this exact title; both strings
			// must stay the same.
			menu.add("Delete").setIcon(R.drawable.action_discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean isConsumed = false;
			if (item.getTitle().equals("Delete")) {
				// Deletes and reloads before leaving delete mode, so the refreshed list is drawn
				// without checkboxes.
				deleteObject();
				setVisibleCustomActionBar(false);
				isConsumed = true;
			}
			return isConsumed;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs when the mode ends for any reason, resetting delete mode and hiding the
			// checkboxes.
			isDeleteON = false;
			mActionMode = null;
			mAdapterListObjects.notifyDataSetChanged();
		}
	}
}
