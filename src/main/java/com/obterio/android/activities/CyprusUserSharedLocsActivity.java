/*
 * Lists the locations the signed-in user has sent to or received from other users, lets them open
 * one on the map, select rows to delete, or pull a fresh list from the web service. onResume reads
 * the rows from the local database into listSharedLocation and attaches a new adapter that renders
 * them. A long press turns on delete mode and starts an ActionMode; after that, row taps and
 * checkboxes add or remove entries in listDeleteSharedLocation and invalidate the mode so its
 * title shows the count. The synchronize menu item posts the user id in an AsyncTask, stores the
 * returned rows in the database, then rereads them. The listeners, adapter and ActionMode callback
 * all share the selection fields isDeleteON, listDeleteSharedLocation and mActionMode.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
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
import com.obterio.android.parser.UserSharedLocation;
import com.obterio.android.parser.UserSharedLocationList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CyprusUserSharedLocsActivity extends
		ToastableActivity {
	AdapterListUserSharedLoc mAdapterListUserSharedLoc;
	ListView mListViewUserSharedLoc;

	DatabaseConnectionAPI mDatabaseConnectionAPI;
	Activity mActivity;
	OsmandApplication mApplication;

	/**
	 * Only held while getUserSharedLocList copies rows out of it; it is closed at the end of that
	 * method.
	 */
	Cursor mCursorUserSharedLocation;
	UserSharedLocationList mUserSharedLocationList;
	/**
	 * Rebuilt as a new list on every reload, so the adapter reads it through this field instead of
	 * keeping its own reference.
	 */
	List<UserSharedLocation> listSharedLocation;
	/**
	 * Null until the first long press; setVisibleCustomActionBar(true) replaces it with an empty
	 * list each time delete mode starts.
	 */
	List<UserSharedLocation> listDeleteSharedLocation;

	/**
	 * Set only in ActionModeCallback.onCreateActionMode and cleared when the mode ends, so
	 * non-null means selection mode is active.
	 */
	ActionMode mActionMode;

	private static final int SYNCHRONIZE = 0;
	/**
	 * Controls whether getView shows each row's delete checkbox.
	 */
	boolean isDeleteON = false;

	AllMethods mAllMethods;
	ProgressDialog mProgressDialog;

	OsmandSettings objOsmandSettings;

	/**
	 * The theme is applied before the layout is inflated, and super.onCreate runs last, after all
	 * views and listeners are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);

		// Enable back button in actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.cyprus_usersharedloc_listview);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mActivity = this;

		mApplication = (OsmandApplication) getApplication();

		objOsmandSettings = mApplication.getSettings();

		mAllMethods = new AllMethods();
		mUserSharedLocationList = new UserSharedLocationList();
		// Created once and reused by every synchronize run.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));

		mListViewUserSharedLoc = (ListView) findViewById(R.id.usersharedloc_listview);

		mListViewUserSharedLoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only the first long press starts a selection; returning true consumes the event
				// so no click follows it.
				if (!isDeleteON) {
					// Must run before the add below, because it replaces listDeleteSharedLocation
					// with a new empty list.
					setVisibleCustomActionBar(true);
					isDeleteON = true;
					listDeleteSharedLocation.add(listSharedLocation
							.get(position));
					mAdapterListUserSharedLoc.notifyDataSetChanged();
					// mActionMode is assigned in ActionModeCallback.onCreateActionMode
					mActivity.startActionMode(new ActionModeCallback());
					// Relies on startActionMode having already called onCreateActionMode to set
					// mActionMode; invalidating reruns onPrepareActionMode so the title shows a
					// count of 1.
					mActionMode.invalidate();
				}
				return true;
			}
		});

		mListViewUserSharedLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// While selection mode is active a tap toggles the row in or out of the delete
				// list; otherwise it opens the location on the map.
				if (mActionMode != null) {
					if (listDeleteSharedLocation
							.contains(listSharedLocation.get(position))) {
						listDeleteSharedLocation.remove(listSharedLocation
								.get(position));
					} else
						listDeleteSharedLocation.add(listSharedLocation
								.get(position));
					mAdapterListUserSharedLoc.notifyDataSetChanged();
					mActionMode.invalidate();
				} else {
                    String map_message = "";

                    int inbound = listSharedLocation.get(position).getInbound();
                    String sharelocmessage = listSharedLocation.get(position).getMessage();

                    // Only an inbound value of 1 is worded as received; any other value is worded
                    // as sent.
                    if(inbound == 1){
                        //means user have received shared location. So display as received
                        map_message = MessageFormat.format(
                                mActivity.getText(R.string.usersharedloc_mapmessage_receive)
                                        .toString(),
                                (listSharedLocation.get(position).getOther_user_email()));
                        // The note is appended only when the share has a non-empty message, and
                        // both directions use the same format resource for it.
                        if((sharelocmessage!=null) && (!sharelocmessage.equals(""))) {
                            map_message += MessageFormat.format(
                                    getText(R.string.usersharedloc_mapmessage_receive_message)
                                            .toString(),
                                    sharelocmessage);
                        }
                    }
                    else {
                        //means have sent to other user. So display as sent
                        map_message = MessageFormat.format(
                                mActivity.getText(R.string.usersharedloc_mapmessage_sent).toString(),
                                listSharedLocation.get(position).getOther_user_email());
                        if((sharelocmessage!=null) && (!sharelocmessage.equals(""))){
                            map_message += MessageFormat.format(
                                    getText(R.string.usersharedloc_mapmessage_receive_message)
                                            .toString(),
                                    sharelocmessage);
                        }
                    }

					// Latitude and longitude come from the row, the zoom stays at the map's last
					// known level, and the same text is passed for both message arguments.
					mApplication
							.getSettings()
							.setMapLocationToShow(
									listSharedLocation.get(position)
											.getLatitude(),
									listSharedLocation.get(position)
											.getLongitude(),
									mApplication.getSettings()
											.getLastKnownMapZoom(),
									map_message,
									map_message,
									listSharedLocation.get(position));

					// This activity finishes after raising the map, so Back from the map does not
					// return to the list.
					MapActivity.launchMapActivityMoveToTop(mActivity);

					finish();
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Reloads from the database every time the screen returns to the foreground; the list must
		// be filled before the adapter is attached because getCount reads it directly.
		getUserSharedLocList(null);
		mAdapterListUserSharedLoc = new AdapterListUserSharedLoc();
		mListViewUserSharedLoc.setAdapter(mAdapterListUserSharedLoc);
		super.onResume();
	}

	/**
	 * Reads listSharedLocation, listDeleteSharedLocation, isDeleteON and mActionMode straight from
	 * the activity.
	 */
	public class AdapterListUserSharedLoc extends BaseAdapter {

		@Override
		public int getCount() {
			return listSharedLocation.size();
		}

		@Override
		public Object getItem(int position) {
			return listSharedLocation.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Recycled rows reuse the holder stored in the view's tag instead of repeating the
			// findViewById calls.
			if (convertView == null) {
				holder = new HolderView();
				convertView = getLayoutInflater().inflate(
						R.layout.cyprus_usersharedloc_row, null);
				convertView.setTag(holder);

				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_title);
				holder.txtSubTitle = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_sub_title);
				holder.message = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_message);
				holder.message_reply = (TextView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_txt_replymessage);
				holder.imgEdit = (ImageView) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_img_left);
				holder.cbDelete = (CheckBox) convertView
						.findViewById(R.id.zoom_usersharedloc_row_filter_list_cb_delete);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			UserSharedLocation myfeedback = listSharedLocation.get(position);

			int inbound = myfeedback.getInbound();
			// An inbound value of 0 gets the outbound icon and every other value gets the inbound
			// icon.
			if(inbound == 0) {
				holder.imgEdit
						.setImageResource(R.drawable.c_usersharedloc_outbound);
			}
			else{
				holder.imgEdit
						.setImageResource(R.drawable.c_usersharedloc_inbound);
			}
			holder.txtTitle.setText(myfeedback.getOther_user_email());
			holder.txtSubTitle.setVisibility(View.VISIBLE);
			holder.txtSubTitle.setText(myfeedback.getShared_date());

				// The message line is shown only when the text is non-null and non-empty, and its
				// label depends on direction.
				if ((myfeedback.getMessage() != null)) {
					if (!(myfeedback.getMessage().isEmpty())
							&& !(myfeedback.getMessage().equals(""))) {
						holder.message.setVisibility(View.VISIBLE);

						String displaytext = "";

						if(inbound == 0){
							//means it is reply sent to other user. Means it is out-bound
							displaytext = getText(R.string.usersharedloc_mapmessage_reply_message_sent).toString();
						}
						else{
							//means it is reply sent to currently signedin user. Means it is in-bound
							displaytext = getText(R.string.usersharedloc_mapmessage_reply_message_received).toString();
						}

						holder.message.setText(MessageFormat.format(
								displaytext,
								myfeedback.getMessage()), TextView.BufferType.SPANNABLE);

						// Bolds everything after the first colon of the formatted text: for
						// "Message: hi" the colon is at index 7, so the span covers 8 to 11, "
						// hi". With no colon indexOf returns -1 and the whole text becomes bold.
						int semicolon_pos = holder.message.getText().toString().indexOf(':');

						((Spannable) holder.message.getText()).setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD), semicolon_pos + 1,
								holder.message.length(), 0);
					} else
						holder.message.setVisibility(View.GONE);
				} else
					holder.message.setVisibility(View.GONE);

			if ((myfeedback.getMessageReply() != null)) {
				if (!(myfeedback.getMessageReply().isEmpty())
						&& !(myfeedback.getMessageReply().equals(""))) {
					holder.message_reply.setVisibility(View.VISIBLE);

					String displaytext = "";

					// The reply labels are the reverse of the message labels, because on an
					// outbound row the reply came from the other user, and on an inbound row the
					// signed-in user wrote it.
					if(inbound == 0){
						//means it is reply received from other API user. Means it is in-bound
						displaytext = getText(R.string.usersharedloc_mapmessage_reply_message_received).toString();
					}
					else{
						//means it is reply sent from currently signedin user. Means it is out-bound
						displaytext = getText(R.string.usersharedloc_mapmessage_reply_message_sent).toString();
					}


					holder.message_reply.setText(MessageFormat.format(
							displaytext,
							myfeedback.getMessageReply()), TextView.BufferType.SPANNABLE);

					int semicolon_pos = holder.message_reply.getText().toString().indexOf(':');

					((Spannable) holder.message_reply.getText()).setSpan(
							new StyleSpan(android.graphics.Typeface.BOLD), semicolon_pos + 1,
							holder.message_reply.length(), 0);
				} else
					holder.message_reply.setVisibility(View.GONE);
			} else
				holder.message_reply.setVisibility(View.GONE);

			// A new listener is attached on every bind and captures this position, so a recycled
			// checkbox acts on the row it now shows. The contains checks make adding or removing
			// the same row twice harmless.
			holder.cbDelete
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!listDeleteSharedLocation
										.contains(listSharedLocation
												.get(position)))
									listDeleteSharedLocation
											.add(listSharedLocation
													.get(position));
							} else {
								if (listDeleteSharedLocation
										.contains(listSharedLocation
												.get(position)))
									listDeleteSharedLocation
											.remove(listSharedLocation
													.get(position));
							}
							mActionMode.invalidate();
						}
					});
			// setChecked runs after the listener is attached, so restoring the checked state goes
			// through the guarded add or remove above.
			if (isDeleteON) {
				holder.cbDelete.setVisibility(View.VISIBLE);
				holder.cbDelete.setChecked(listDeleteSharedLocation
						.contains(listSharedLocation.get(position)));
			} else
				holder.cbDelete.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Columns are read by index 0 to 10, so this mapping must match the column order of the query.
	 * Every row is marked as not a reply, and an empty cursor leaves an empty list.
	 */
	public void getUserSharedLocList(String searchText) {
		mDatabaseConnectionAPI = mApplication.getDatabase();

		mCursorUserSharedLocation = mDatabaseConnectionAPI.getUserSharedLocListing(mActivity,
				-1, DatabaseConnectionAPI.AUTO_ID_DESC, true);

		// The list is replaced rather than cleared, so any earlier reference to the old list keeps
		// the old rows.
		listSharedLocation = new ArrayList<>();

		if (mCursorUserSharedLocation.getCount() > 0) {
			mCursorUserSharedLocation.moveToFirst();// first data

			do {
				UserSharedLocation newuserSharedLoc = new UserSharedLocation();
				newuserSharedLoc.setShared_loc_id(mCursorUserSharedLocation.getInt(0));
				newuserSharedLoc.setLoggedin_user_id(mCursorUserSharedLocation.getInt(1));
				newuserSharedLoc.setOther_user_id(mCursorUserSharedLocation.getInt(2));
				newuserSharedLoc.setOther_user_email(mCursorUserSharedLocation.getString(3));
				newuserSharedLoc.setInbound(mCursorUserSharedLocation.getInt(4));
				newuserSharedLoc.setShared_date(mCursorUserSharedLocation.getString(5));
				newuserSharedLoc.setLatitude(mCursorUserSharedLocation.getDouble(6));
				newuserSharedLoc.setLongitude(mCursorUserSharedLocation.getDouble(7));
				newuserSharedLoc.setMessage(mCursorUserSharedLocation.getString(8));
				newuserSharedLoc.setMessageReply(mCursorUserSharedLocation.getString(9));
				newuserSharedLoc.setLocationShareId(mCursorUserSharedLocation.getString(10));
				newuserSharedLoc.setIsReply(false);
				listSharedLocation.add(newuserSharedLoc);

			} while (mCursorUserSharedLocation.moveToNext());
		}
		mCursorUserSharedLocation.close();
	}

	/**
	 * Caches the row's child views so getView looks them up only when it inflates a new row.
	 */
	public class HolderView {
		TextView txtTitle;
		TextView txtSubTitle;
		TextView message;
        TextView message_reply;
		ImageView imgEdit;
		CheckBox cbDelete;
		TextView txtSelected;
	}

	/**
	 * Deletes each selected row by its shared_loc_id, taking the table and key column names from
	 * string resources, then rereads the list from the database. It uses the connection stored by
	 * getUserSharedLocList, which onResume has already run.
	 */
	public void deleteFeedback() {
		for (int i = 0; i < listDeleteSharedLocation.size(); i++) {
			mDatabaseConnectionAPI.onDeleteSet(getString(R.string.db_usershareloc),
					getString(R.string.db_usershareloc_auto_id),
					listDeleteSharedLocation.get(i).getShared_loc_id());
		}
		getUserSharedLocList(null);
		mAdapterListUserSharedLoc.notifyDataSetChanged();
	}

	/**
	 * false leaves delete mode, finishes any open action mode and drops the reference; true only
	 * starts an empty selection, and the caller sets isDeleteON. Both cases redraw the rows if the
	 * adapter exists.
	 */
	public void setVisibleCustomActionBar(boolean isVisible) {
		if (!isVisible) {
			isDeleteON = false;
			if (mActionMode != null)
				mActionMode.finish();
			mActionMode = null;
		} else
			listDeleteSharedLocation = new ArrayList<>();
		if (mAdapterListUserSharedLoc != null)
			mAdapterListUserSharedLoc.notifyDataSetChanged();
	}

	/**
	 * The check stops a second tap from showing the dialog twice.
	 */
	protected void showProgressLoading() {
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	protected void stopProgressLoading() {
		mProgressDialog.dismiss();
	}

	/**
	 * The refresh icon variant is chosen to match a light or dark action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean light = ((OsmandApplication) getApplication()).getSettings()
				.isLightActionBar();
		MenuItem menuItem = menu.add(0, SYNCHRONIZE, 0, R.string.zoom_synchronize)
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItem.setIcon(light ? R.drawable.ic_action_grefresh_light
				: R.drawable.ic_action_grefresh_dark);
		// return true so that the menu pop up is opened
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; either branch still passes the item on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == SYNCHRONIZE) {
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					showProgressLoading();
				};

				@Override
				protected Object doInBackground(Void... arg0) {
					new GeneralPostDataParser();

					try {
						final ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
						// Posts only the user id to the service URL held in a string resource and
						// casts the parsed result to UserSharedLocationList. Any exception is
						// logged and null is returned, so the displayed list stays as it was.
						nameValuePair.add(new BasicNameValuePair("user_id",
								mAllMethods.getUserID(mActivity)));

						mUserSharedLocationList = (UserSharedLocationList) mAllMethods
								.postHttp(getApplicationContext()
										.getString(
												R.string.ws_getallusersharedlocations),
										nameValuePair, mUserSharedLocationList,
										getApplicationContext());

						return mUserSharedLocationList;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					stopProgressLoading();
					// The response is written to the database and the list is then reread from it,
					// so the screen always shows database contents, never the raw response.
					if (result != null) {
						List<UserSharedLocation> mUserSharedLocs = ((UserSharedLocationList) result)
								.getCouponList();
						if (mUserSharedLocs != null)
							mAllMethods.insertUserSharedLocationsList(mActivity,
									mUserSharedLocs);

						getUserSharedLocList(null);
						mAdapterListUserSharedLoc.notifyDataSetChanged();
					}
				}
			}.execute();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Drives the selection action bar: it stores the mode, shows the selected count and a Delete
	 * action, and resets delete mode when the mode ends.
	 */
	private final class ActionModeCallback implements ActionMode.Callback {
		private String selected = "";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu is rebuilt on every invalidate. With 3 rows selected, the count format
			// receives "3" as its argument.
			menu.clear();
			selected = MessageFormat.format(mActivity
					.getText(R.string.zoom_sharedlocwithuser_selected_count)
					.toString(), String.valueOf(listDeleteSharedLocation.size()));
			// When the last selection is removed the mode finishes, which ends delete mode through
			// onDestroyActionMode.
			if (listDeleteSharedLocation.size() == 0)
				mActionMode.finish();
			mode.setTitle(selected);
			menu.add("Delete").setIcon(R.drawable.action_discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Matches the action by the same literal title used when it was added in
			// onPrepareActionMode.
			if (item.getTitle().equals("Delete")) {
				deleteFeedback();
				setVisibleCustomActionBar(false);
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, whether by Back, an empty selection or a delete, so the
			// checkboxes are hidden on the redraw.
			isDeleteON = false;
			mActionMode = null;
			mAdapterListUserSharedLoc.notifyDataSetChanged();
		}
	}
}
