/*
 * Shows the current user's sent inquiries in a list read from the local database, opens a details
 * screen for a tapped row, and lets several rows be selected through a long-press action mode and
 * deleted. onResume reloads listObjects from the database and installs a fresh adapter. The
 * adapter, the click listeners and the action mode callback all share listObjects,
 * listDeleteObjects, isDeleteON and mActionMode. Deleting and synchronizing both end by rereading
 * the database into listObjects and notifying the adapter, so the list is only ever built from
 * stored rows. Synchronizing posts the user id to a web service on a background task and stores
 * the returned inquiries before that reload.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.InquiryObject;
import com.obterio.android.parser.InquiryObjectList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CyprusMyInquiriesActivity extends ToastableActivity {

	/**
	 * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int SYNCHRONIZE = 0;

	// Objects
	OsmandApplication mApplication;
	/**
	 * Assigned only inside getUserInquiries, so deleteObject relies on onResume having loaded the
	 * list first.
	 */
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	AllMethods mAllMethods;
	OsmandSettings objOsmandSettings;
	/**
	 * Recreated on every onResume and reads the listObjects field directly, so any reassignment of
	 * listObjects must be followed by notifyDataSetChanged.
	 */
	AdapterListObject mAdapterListObjects;
	/**
	 * Non-null while selection mode is active; row taps use it to choose between toggling a
	 * selection and opening details.
	 */
	ActionMode mActionMode;
	AlertDialog mCouponDialog;
	Activity mActivity;

	// Vars
	Cursor mCursorObject;
	/**
	 * Replaced by a new list on each getUserInquiries call; ListView positions index straight into
	 * it.
	 */
	List<InquiryObject> listObjects;
	/**
	 * Created empty by setVisibleCustomActionBar(true), so each selection session starts with
	 * nothing selected.
	 */
	List<InquiryObject> listDeleteObjects;
	/**
	 * Passed to postHttp on synchronize and overwritten with its result.
	 */
	InquiryObjectList mInquiryObjectList;

	// Views
	ListView mListViewObject;

	// UserID from Share preferance...
	SharedPreferences mInitialuserSharedPreferences;
	/**
	 * Falls back to "0" when no user id is stored; used for both the database query and deletes.
	 */
	String mUserId;

	// Progress Dialog
	ProgressDialog mProgressDialog;

	/**
	 * Drives checkbox visibility in rows, kept alongside mActionMode rather than derived from it.
	 */
	boolean isDeleteON = false;

	/**
	 * The theme, action bar and content view are set up first, and super.onCreate is called last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_myinquiries_listview);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Get context
		mActivity = this;
		mApplication = (OsmandApplication) getApplication();
		objOsmandSettings = mApplication.getSettings();
		mAllMethods = new AllMethods();

		// Create new
		mInquiryObjectList = new InquiryObjectList();

		// Create new progress dialog
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));

		// get user id
		mInitialuserSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), Activity.MODE_PRIVATE);
		mUserId = mInitialuserSharedPreferences.getString(getString(R.string.pref_user_id), "0");

		// Get views
		mListViewObject = (ListView) findViewById(R.id.myinquiries_listview);

		// A long press starts selection mode with the pressed row already selected.
		mListViewObject.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Only the first long press starts the mode; later ones are still consumed by
				// returning true, so no item click follows.
				if (!isDeleteON) {
					// This call replaces listDeleteObjects with an empty list, so the pressed row
					// must be added after it, not before.
					setVisibleCustomActionBar(true);
					isDeleteON = true;
					listDeleteObjects.add(listObjects.get(position));
					mAdapterListObjects.notifyDataSetChanged();

					// The callback's onCreateActionMode stores the mode in mActionMode, which the
					// invalidate on the next line uses to refresh the selected-count title.
					mActivity.startActionMode(new ActionModeCallback());
					mActionMode.invalidate();
				}
				return true;
			}
		});

		// Open inquiry details screen
		mListViewObject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Check if is deleting
				if (mActionMode != null) {
					// Add or remove from delete list
					if (listDeleteObjects.contains(listObjects.get(position)))
						listDeleteObjects.remove(listObjects.get(position));
					else
						listDeleteObjects.add(listObjects.get(position));

					// Redraws the checkboxes and reruns onPrepareActionMode; removing the last
					// selected row there ends the mode.
					mAdapterListObjects.notifyDataSetChanged();
					mActionMode.invalidate();
				} else {
					// Object come here...
					InquiryObject myobject = listObjects.get(position);

					// Create new to go to inquiry details screen
					Intent i = new Intent(mActivity, CyprusInquiryDetailsActivity.class);

					// add ad_id
					i.putExtra("ad_id", myobject.getAd_id());

					// add info company details
					i.putExtra("company_name", myobject.getRef_company_name());
					i.putExtra("company_description", myobject.getRef_company_description());
					i.putExtra("company_telephone", myobject.getRef_company_phone());
					i.putExtra("company_email", myobject.getRef_company_email());
					i.putExtra("company_website", myobject.getRef_company_url());

					// add inquiry details
					i.putExtra("adtitle", myobject.getRef_ad_title());
					i.putExtra("details", myobject.getInquiryDetails());
					i.putExtra("senddate", myobject.getInquiry_date());
					i.putExtra("username", myobject.getUserName());
					i.putExtra("useremail", myobject.getUserEmail());
					i.putExtra("userphone", myobject.getUserPhone());

					// Open next screen
					mActivity.startActivity(i);
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on each return to this screen, such as after the details screen, so the list always
	 * reflects the database.
	 */
	@Override
	protected void onResume() {
		// Get from DB only
		getUserInquiries(null);

		// Created after the reload so getCount sees the new listObjects.
		mAdapterListObjects = new AdapterListObject();
		mListViewObject.setAdapter(mAdapterListObjects);
		super.onResume();
	}

	// Get user inquiries from DB
	public void getUserInquiries(String searchText) {
		// Get objects from DB
		mDatabaseConnectionAPI = mApplication.getDatabase();
		// The cursor may be null; then listObjects stays empty and the adapter shows no rows.
		mCursorObject = mDatabaseConnectionAPI.getSentInquiry(2, false, null, mUserId);

		// Init objects...
		listObjects = new ArrayList<InquiryObject>();

		// Create new list
		if (mCursorObject != null) {
			// Check to see if listed...
			if (mCursorObject.getCount() > 0) {
				// Move to first row
				mCursorObject.moveToFirst();

				// Reached only after moveToFirst on a non-empty cursor, so the first row is read
				// before moveToNext advances.
				do {
					// Create new object
					final InquiryObject newinquiry = new InquiryObject();

					// Columns are read by fixed index, so a change in the query's column order
					// shifts every field set here.
					newinquiry.setAd_id(mCursorObject.getString(1));
					newinquiry.setInquiry_details(mCursorObject.getString(4));
					newinquiry.setInquiry_date(mCursorObject.getString(10));
					newinquiry.setUserName(mCursorObject.getString(5));
					newinquiry.setUserEmail(mCursorObject.getString(6));
					newinquiry.setUserPhone(mCursorObject.getString(7));

					// referenced ad and company
					newinquiry.setRef_ad_title(mCursorObject.getString(12));
					// Company fields come from columns 25 to 35 of the same row.
					newinquiry.setRef_company_name(mCursorObject.getString(30));
					newinquiry.setRef_company_url(mCursorObject.getString(25));
					newinquiry.setRef_company_description(mCursorObject.getString(31));
					newinquiry.setRef_company_email(mCursorObject.getString(34));
					newinquiry.setRef_company_phone(mCursorObject.getString(35));

					// Add to list
					listObjects.add(newinquiry);

				} while (mCursorObject.moveToNext());
			}

			// Close cursor
			mCursorObject.close();
		}
	}

	// Delete process
	public void deleteObject() {
		// Loop all selected inquiries
		for (int i = 0; i < listDeleteObjects.size(); i++)
			mDatabaseConnectionAPI.onDeleteInquirySet(getString(R.string.db_inquiry),
					listDeleteObjects.get(i).getAd_id(), mUserId);

		// Get again latest after delete
		getUserInquiries(null);
		// The reload above replaced listObjects, so the adapter must be told to redraw.
		mAdapterListObjects.notifyDataSetChanged();
	}

	// Class for holder
	public class HolderView {
		/**
		 * Caches a row's child views so getView looks them up only when it inflates a new row.
		 */
		TextView txtTitle;
		TextView txtSubTitle;
		TextView txtSelected;
		ImageView imgEdit;
		CheckBox cbDelete;
	}

	// Adapter for dynamic user selection
	public class AdapterListObject extends BaseAdapter {

		public AdapterListObject() {
		}

		@Override
		public int getCount() {
			// Reads the current listObjects field each time, never a copy.
			return listObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return listObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions and change after a reload.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates and wires a row only when the ListView has no recycled view to reuse.
			if (convertView == null) {
				holder = new HolderView();
				convertView = getLayoutInflater()
						.inflate(R.layout.cyprus_myinquiries_row, null);
				convertView.setTag(holder);

				// Get views
				holder.txtTitle = ((TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_title));
				holder.txtSubTitle = ((TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_sub_title));
				holder.imgEdit = ((ImageView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_img_left));
				holder.cbDelete = ((CheckBox) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_cb_delete));

			} else {
				holder = (HolderView) convertView.getTag();
			}

			// Object come here...
			final InquiryObject myinquiry = listObjects.get(position);

			// Views
			holder.txtTitle.setText(myinquiry.getRef_ad_title());
			// Sub title
			holder.txtSubTitle.setVisibility(View.VISIBLE);
			holder.txtSubTitle.setText(myinquiry.getInquiry_date());

			// Events
			holder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!listDeleteObjects.contains(listObjects.get(position)))
							listDeleteObjects.add(listObjects.get(position));
					} else {
						if (listDeleteObjects.contains(listObjects.get(position)))
							listDeleteObjects.remove(listObjects.get(position));
					}

					// Refreshes the count title, and finishes the mode if the selection became
					// empty.
					mActionMode.invalidate();
				}

			});

			// Set delete
			if (isDeleteON) {
				holder.cbDelete.setVisibility(View.VISIBLE);
				holder.cbDelete.setChecked(listDeleteObjects.contains(listObjects.get(position)));
			} else
				holder.cbDelete.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * false ends selection mode and hides the checkboxes; true starts a new empty selection.
	 */
	public void setVisibleCustomActionBar(boolean isVisible) {
		if (!isVisible) {
			isDeleteON = false;
			if (mActionMode != null)
				mActionMode.finish();
			// Cleared here as well as in onDestroyActionMode so row taps stop selecting at once.
			mActionMode = null;

		} else {
			listDeleteObjects = new ArrayList<InquiryObject>();
		}

		// The adapter can still be null before the first onResume.
		if (mAdapterListObjects != null)
			mAdapterListObjects.notifyDataSetChanged();
	}

	// Action bar for custom
	private final class ActionModeCallback implements ActionMode.Callback {

		/**
		 * Holds the formatted title, for example the count 3 when three rows are selected.
		 */
		private String selected = "";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Stored so listeners outside the callback can invalidate or finish the mode.
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu is rebuilt on every prepare, so only one Delete item ever exists.
			menu.clear();

			// Set selected
			selected = MessageFormat.format(mActivity.getText(R.string.zoom_sharedlocwithuser_selected_count)
					.toString(), String.valueOf(listDeleteObjects.size()));

			// Unticking the only selected row gives size 0, which ends the mode instead of showing
			// an empty selection.
			if (listDeleteObjects.size() == 0)
				mActionMode.finish();

			// Set title
			mode.setTitle(selected);

			// The literal title "Delete" is what onActionItemClicked matches, so both strings must
			// change together.
			menu.add("Delete").setIcon(R.drawable.action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Check
			if (item.getTitle().equals("Delete")) {
				// Deletes while listDeleteObjects still holds the selection, then ends the mode.
				deleteObject();
				setVisibleCustomActionBar(false);
				return true;
			}

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Also covers dismissal with back or the done button, resetting state and hiding the
			// checkboxes.
			isDeleteON = false;
			mActionMode = null;
			mAdapterListObjects.notifyDataSetChanged();

		}
	}

	// Progress Loading
	protected void showProgressLoading() {
		// Guards against showing the dialog twice when it is already visible.
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	// Stop progress loading
	protected void stopProgressLoading() {
		mProgressDialog.dismiss();
	}

	// Action bar effects
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A light action bar gets the dark refresh icon variant.
		boolean light = ((OsmandApplication) getApplication()).getSettings().isLightActionBar();

		MenuItem menuItem = menu.add(0, SYNCHRONIZE, 0, R.string.zoom_synchronize).setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItem.setIcon(light ? R.drawable.ic_action_refresh_dark2 //
				: R.drawable.ic_action_grefresh_dark);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Synchronize
		else if (item.getItemId() == SYNCHRONIZE) {
			// Asynch
			new AsyncTask<Void, Void, Object>() {

				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the network call starts.
					showProgressLoading();
				}

				@Override
				protected Object doInBackground(Void... params) {
					// Call http for data post
					InquiryObjectList mInquiryObjectList;
					GeneralPostDataParser mGeneralPostDataParser = new GeneralPostDataParser();
					try {
						// Build name-value pairs
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// Sends the id from AllMethods.getUserID, not the mUserId read in
						// onCreate.
						nameValuePairs.add(new BasicNameValuePair("user_id", mAllMethods.getUserID(mActivity)));

						// Save to variable
						CyprusMyInquiriesActivity.this.mInquiryObjectList = (InquiryObjectList) mAllMethods.postHttp(
								getApplicationContext().getString(R.string.ws_getalluserinquiries),
								nameValuePairs, CyprusMyInquiriesActivity.this.mInquiryObjectList, getApplicationContext());
						// The result is kept both in the activity field and in the local that is
						// returned.
						mInquiryObjectList = CyprusMyInquiriesActivity.this.mInquiryObjectList;
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure returns null, which onPostExecute treats as nothing to
						// store.
						mInquiryObjectList = null;
					}
					return mInquiryObjectList;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Stop
					stopProgressLoading();

					// The progress dialog is dismissed in every case; only a non-null result is
					// stored and reloaded.
					if (result != null) {
						InquiryObjectList mInquiryObjectList = (InquiryObjectList) result;
						// Stores the fetched inquiries in the database, then rereads it so the
						// list shows stored rows only.
						List<InquiryObject> mInquiryList = mInquiryObjectList.getInquiryList();

						// Insert to DB
						mAllMethods.insertUserInquiriesList(mActivity, mInquiryList);

						// Get from DB only to load again changes!
						getUserInquiries(null);
						mAdapterListObjects.notifyDataSetChanged();
					}
				}
			}.execute((Void) null);
		}
		// The superclass still sees every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}
}
