package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.DatabaseConnectionAPI;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norlalix.plus.OsmandApplication;

/**
 * This fragment lists the user's communication threads from the local database. Tapping a row
 * opens that thread, and a long press offers deletion of all of its notifications.
 */
public class CyprusCommunicationListFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener {

	List<CommunicationZoomersData> listZoomers;
	public ListView mListView;
	Activity mActivity;
	TextView empty;
	private Button addZoomers;

	AllMethods mAllMethods;
	String user_id = "";

	OsmandApplication mApplication;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	Cursor mCursorObject;

	public ThreadsAdapter mThreadsAdapter = null;

	public static Fragment newInstance() {
		return new CyprusCommunicationListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.comm_list_view, container, false);

		setHasOptionsMenu(true);

		// The host must be a CyprusCommunicationActivity. The cast throws otherwise, and the click
		// handler and onResume cast getActivity() the same way.
		mActivity = (CyprusCommunicationActivity) getActivity();

		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(mActivity);

		mApplication = OsmandApplication.getInstance();
		mApplication.getDatabase().registerNewNotificationListener(this);

		empty = (TextView) view.findViewById(R.id.empty);
		addZoomers = (Button) view.findViewById(R.id.zoomers_radar_add_button2);
		mListView = (ListView) view.findViewById(R.id.listview);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				CommunicationZoomersData mCommunicationZoomersData = listZoomers.get(position);

				((CyprusCommunicationActivity) getActivity()).openCommunicationDetails(mCommunicationZoomersData.getPk());
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				final CommunicationZoomersData mCommunicationZoomersData = listZoomers.get(position);

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

				final TIntArrayList list = new TIntArrayList();
				list.add(R.string.comm_delete_thread);

				String[] items = new String[list.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = mActivity.getString(list.get(i));
				}

				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

								// The tapped index selects an entry of list, so items and list
								// must stay in the same order.
								if (list.get(which) == R.string.comm_delete_thread) {

									mDatabaseConnectionAPI.zoomers_DeleteAllNotificationsFromUser(mActivity, user_id, mCommunicationZoomersData.getPk());

									// The delete is followed by a reload. notifyDataSetChanged on
									// the existing adapter is enough because the adapter reads the
									// new listZoomers field.
									getThreads(null);
									mThreadsAdapter.notifyDataSetChanged();
								}
							}
						});
						builder.show();

						return true;
					}
				});

				addZoomers.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActivity, CyprusMyZoomersActivity.class);
						intent.putExtra(getString(R.string.intent_myzoomers_setfragment), 3);
						startActivity(intent);
					}
				});

				addZoomers.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActivity, CyprusMyZoomersActivity.class);
						intent.putExtra(getString(R.string.intent_myzoomers_setfragment), 3);
						startActivity(intent);
					}
				});

				return view;
	}

	@Override
	public void NotificationUpdated() {

		// Adapter changes must run on the UI thread. The threads are reloaded, so a new sender's
		// conversation shows too.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getThreads(null);
				mThreadsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {

		((CyprusCommunicationActivity) getActivity()).pub_invalidateOptionsMenu();

		// The list has to be loaded before the adapter is created. The adapter reads listZoomers
		// and mDatabaseConnectionAPI from this fragment on every call.
		getThreads(null);

		mThreadsAdapter = new ThreadsAdapter(mActivity);
		mListView.setAdapter(mThreadsAdapter);
		super.onResume();

	}

	public void getThreads(String searchText) {

		mDatabaseConnectionAPI = OsmandApplication.getInstance().getDatabase();
		mCursorObject = mDatabaseConnectionAPI.communication_GetThreads(mActivity, user_id);

		listZoomers = new ArrayList<CommunicationZoomersData>();

		// An empty cursor leaves listZoomers as an empty list, never null, and shows the empty
		// label.
		if (mCursorObject.getCount() > 0) {

			empty.setVisibility(View.GONE);

			mCursorObject.moveToFirst();

			do {

				CommunicationZoomersData zoomer = new CommunicationZoomersData();

				// These cursor column indices must match the column order returned by
				// communication_GetThreads. For example, 0 is the pk, 1 the display name and 2 the
				// last action date. Cursor.getString returns null for SQL NULL, so any field here
				// may be null instead of "".
				zoomer.setUsersZoomersId(mCursorObject.getString(4));
				zoomer.setPk(mCursorObject.getString(0));
				zoomer.setFavorite(mCursorObject.getString(7));
				zoomer.setModified(mCursorObject.getString(8));
				zoomer.setUsername(mCursorObject.getString(9));
				zoomer.setEmail(mCursorObject.getString(10));
				zoomer.setDisplayName(mCursorObject.getString(1));
				zoomer.setFacebookID(mCursorObject.getString(12));
				zoomer.setProfilePic(mCursorObject.getString(13));
				zoomer.setProfilePicRemove(mCursorObject.getString(14));
				zoomer.setLast_action_date(mCursorObject.getString(2));

				listZoomers.add(zoomer);

			} while (mCursorObject.moveToNext());

		} else {
			empty.setVisibility(View.VISIBLE);
		}

		// The cursor is closed once its rows are copied, so after this listZoomers holds the only
		// copy of the rows.
		mCursorObject.close();
	}

	private void saveImageToDisk(Bitmap bitmap, final String user_id) {

		if (bitmap != null) {

			// The directory and the "user_<id>.png" name must agree with loadUserPhotoFromDisk, or
			// saved pictures are never found.
			String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();

			final String filePath = profilepicimagepath.toString() + "/" + "user_" + user_id + ".png";
			new File(filePath);

			new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					// The bitmap is passed through unchanged. The file is written in
					// onPostExecute, which runs on the UI thread.
					return params[0];
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {

					try {
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);
						BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

						// PNG is lossless, so the quality value 100 is ignored.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					}
				}

			}.execute(bitmap);
		}
	}

	@Override
	public void onDestroy() {
		OsmandApplication.getInstance().getDatabase().unregisterNewNotificationListener(this);
		super.onDestroy();
	}

	private Bitmap loadUserPhotoFromDisk(String user_id) {

		Bitmap bitmap = null;
		String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();

		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		String filePath = profilepicimagefile.toString() + "/" + "user_" + user_id + ".png";
		File file = new File(filePath);

		// A missing file returns null. The caller treats null as "not cached" and fetches the
		// picture from the server.
		if (file.exists()) {

			try {
				bitmap = AllMethods.decodeBitmapFile(file, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public void parent_refreshCommunicationList() {
		// This reloads the threads and swaps in a new adapter, all on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getThreads(null);
				mThreadsAdapter = new ThreadsAdapter(mActivity);
				mListView.setAdapter(mThreadsAdapter);
			}
		});
	}

	/**
	 * This adapter keeps no data of its own. Every method reads the fragment's current
	 * listZoomers, and row ids are plain positions.
	 */
	public class ThreadsAdapter extends BaseAdapter {

		LayoutInflater inf;
		Context mContex;

		public ThreadsAdapter(Context mContext) {
		}

		@Override
		public int getCount() {
			return listZoomers.size();
		}

		@Override
		public Object getItem(int position) {
			return listZoomers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CommunicationZoomersData mCommunicationZoomersData = listZoomers.get(position);

			TextView zoomers_row_title;
			TextView zoomers_row_subtitle;
			TextView zoomers_row_lastactiondate;
			CircleImageView zoomerIcon;
			TextView notification_number;

			// The row views are looked up once and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {

				convertView = mActivity.getLayoutInflater().inflate(R.layout.comm_list_row, null);

				zoomers_row_title = (TextView) convertView.findViewById(R.id.zoomers_row_title);
				zoomers_row_subtitle = (TextView) convertView.findViewById(R.id.zoomers_row_subtitle);
				zoomers_row_lastactiondate = (TextView) convertView.findViewById(R.id.zoomers_row_lastactiondate);
				zoomerIcon = (CircleImageView) convertView.findViewById(R.id.zoomerIcon);
				notification_number = (TextView) convertView.findViewById(R.id.notification_number);

				convertView.setTag(new ZoomersViewHolder(zoomers_row_title, zoomers_row_subtitle, zoomers_row_lastactiondate, notification_number, zoomerIcon));

			} else {

				final ZoomersViewHolder viewHolder = (ZoomersViewHolder) convertView.getTag();

				zoomers_row_title = viewHolder.getTextViewTitle();
				zoomers_row_subtitle = viewHolder.getTextViewSubTitle();
				zoomers_row_lastactiondate = viewHolder.getZoomers_row_lastactiondate();
				zoomerIcon = viewHolder.getZoomerIcon();
				notification_number = viewHolder.getNotification_number();
			}

			// mDatabaseConnectionAPI is assigned only in getThreads, so getThreads must run before
			// this adapter draws any row.
			int notifications_counter = mDatabaseConnectionAPI.getNumberOfNotificationsForUserByUserRef(mActivity, user_id, mCommunicationZoomersData.getPk());

			// A count of zero hides the badge; any other count shows it as text.
			if (notifications_counter == 0) {
				notification_number.setVisibility(View.GONE);
			} else {
				notification_number.setText(String.valueOf(notifications_counter));
				notification_number.setVisibility(View.VISIBLE);
			}

			String displayname = mCommunicationZoomersData.getDisplayName();
			String username = mCommunicationZoomersData.getUsername();
			String email = mCommunicationZoomersData.getEmail();
			mCommunicationZoomersData.getFavorite();

			// The title falls back from display name to username to email. "Zoomer" is used when
			// the display name is empty and the username is null. The subtitle is hidden only when
			// the email becomes the title.
			if (displayname == null) {

				if (username.equals("")) {

					zoomers_row_title.setText(email);
					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.GONE);

				} else {
					zoomers_row_title.setText(username);
					zoomers_row_title.setVisibility(View.VISIBLE);
				}

			} else {

				if (displayname.equals("")) {

					if (username == null) {

						zoomers_row_title.setText("Zoomer");
						zoomers_row_title.setVisibility(View.VISIBLE);

					} else {
						if (username.equals("")) {

							zoomers_row_title.setText(email);
							zoomers_row_title.setVisibility(View.VISIBLE);
							zoomers_row_subtitle.setVisibility(View.GONE);

						} else {
							zoomers_row_title.setText(username);
							zoomers_row_title.setVisibility(View.VISIBLE);
						}
					}

				} else {
					zoomers_row_title.setText(displayname);
					zoomers_row_title.setVisibility(View.VISIBLE);
				}
			}

			Date date = null;
			try {
				// The date is parsed in the device's default time zone. If parsing fails, date
				// stays null and the date label is not set for this row.
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mCommunicationZoomersData.getLast_action_date());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (date != null) {
				// The time is shown relative to now at one-second resolution. For example, 90
				// seconds ago reads as "1 minute ago".
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
				zoomers_row_lastactiondate.setText(timeAgo);
			}

			boolean showpic = true;

			// A profile_pic_remove value of "1" suppresses the picture entirely, and the icon is
			// left as it is.
			if (!TextUtils.isEmpty(mCommunicationZoomersData.getProfilePicRemove())) {
				if (mCommunicationZoomersData.getProfilePicRemove().equals("1")) {
					showpic = false;
				}
			}

			if (showpic) {

				// With neither a profile picture nor a Facebook id, the placeholder shows first.
				// The disk copy is tried next, then the server.
				if (TextUtils.isEmpty(mCommunicationZoomersData.getProfilePic()) && TextUtils.isEmpty(mCommunicationZoomersData.getFacebookID())) {

					zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);

					Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(mCommunicationZoomersData.getPk()));

					if (bitmap == null) {

						// For example, pk "42" gives the base URL from resources followed by
						// "user_42.png".
						String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + mCommunicationZoomersData.getPk() + ".png";
						final CircleImageView view = zoomerIcon;

						// A max width and height of 0 decode the image at full size. The null
						// error listener means failed requests leave the placeholder in place.
						ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {

							@Override
							public void onResponse(Bitmap response) {
								view.setImageBitmap(response);
								saveImageToDisk(response, String.valueOf(mCommunicationZoomersData.getPk()));
							}

						}, 0, 0, null, null);

						// The request times out after 10 seconds with no retries, so the backoff
						// multiplier has no effect.
						ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
						OsmandApplication.getInstance().addToRequestQueue(ir);

					} else {
						zoomerIcon.setImageBitmap(bitmap);
					}

				} else {
					// Otherwise only the disk copy is shown, or the placeholder when there is none.
					Bitmap bitmap = loadUserPhotoFromDisk(mCommunicationZoomersData.getPk());
					if (bitmap != null) {
						zoomerIcon.setImageBitmap(bitmap);
					} else {
						zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
					}
				}
			}

			return convertView;
		}
	}

	private static class ZoomersViewHolder {

		private TextView zoomers_row_title;
		private TextView zoomers_row_subtitle;
		private TextView zoomers_row_lastactiondate;
		private CircleImageView zoomerIcon;
		private TextView notification_number;

		public ZoomersViewHolder() {
		}

		public ZoomersViewHolder(TextView zoomers_row_title, TextView zoomers_row_subtitle, TextView zoomers_row_lastactiondate, TextView notification_number, CircleImageView zoomerIcon) {

			this.zoomers_row_title = zoomers_row_title;
			this.zoomers_row_subtitle = zoomers_row_subtitle;
			setZoomers_row_lastactiondate(zoomers_row_lastactiondate);
			setNotification_number(notification_number);
			this.zoomerIcon = zoomerIcon;
		}

		public CircleImageView getZoomerIcon() {
			return zoomerIcon;
		}

		public void setZoomerIcon(CircleImageView image) {
			this.zoomerIcon = image;
		}

		public TextView getTextViewTitle() {
			return zoomers_row_title;
		}

		public void setTextViewTitle(TextView _TextViewTitle) {
			this.zoomers_row_title = _TextViewTitle;
		}

		public TextView getTextViewSubTitle() {
			return zoomers_row_subtitle;
		}

		public void setTextViewSubTitle(TextView _TextViewSubTitle) {
			this.zoomers_row_subtitle = _TextViewSubTitle;
		}

		public TextView getZoomers_row_lastactiondate() {
			return zoomers_row_lastactiondate;
		}

		public void setZoomers_row_lastactiondate(TextView zoomers_row_lastactiondate) {
			this.zoomers_row_lastactiondate = zoomers_row_lastactiondate;
		}

		public TextView getNotification_number() {
			return notification_number;
		}

		public void setNotification_number(TextView tv) {
			this.notification_number = tv;
		}
	}

	/**
	 * All fields start as "". The copy constructor copies every field except profile_pic_remove
	 * and modified, which stay "".
	 */
	public class CommunicationZoomersData {

		private String users_zoomers_id = "";
		private String pk = "";
		private String username = "";
		private String email_id = "";
		private String facebook_id = "";
		private String display_name = "";
		private String favorite = "";
		private String profile_pic = "";
		private String profile_pic_remove = "";
		private String modified = "";
		private String last_action_date = "";

		public CommunicationZoomersData() {
		}

		public CommunicationZoomersData(CommunicationZoomersData _CommunicationZoomersData) {

			pk = _CommunicationZoomersData.getPk();
			username = _CommunicationZoomersData.getUsername();
			email_id = _CommunicationZoomersData.getEmail();
			facebook_id = _CommunicationZoomersData.getFacebookID();
			display_name = _CommunicationZoomersData.getDisplayName();
			favorite = _CommunicationZoomersData.getFavorite();
			users_zoomers_id = _CommunicationZoomersData.getUsersZoomersId();
			profile_pic = _CommunicationZoomersData.getProfilePic();
			last_action_date = _CommunicationZoomersData.getLast_action_date();
		}

		public String getPk() {
			return pk;
		}

		public void setPk(String _pk) {
			pk = _pk;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String _username) {
			username = _username;
		}

		public String getEmail() {
			return email_id;
		}

		public void setEmail(String _emailid) {
			email_id = _emailid;
		}

		public String getFacebookID() {
			return facebook_id;
		}

		public void setFacebookID(String _facebookid) {
			facebook_id = _facebookid;
		}

		public String getDisplayName() {
			return display_name;
		}

		public void setDisplayName(String _displayname) {
			display_name = _displayname;
		}

		public String getFavorite() {
			return favorite;
		}

		public void setFavorite(String _favorite) {
			favorite = _favorite;
		}

		public String getUsersZoomersId() {
			return users_zoomers_id;
		}

		public void setUsersZoomersId(String _users_zoomers_id) {
			users_zoomers_id = _users_zoomers_id;
		}

		public String getProfilePic() {
			return profile_pic;
		}

		public void setProfilePic(String _profilepic) {
			profile_pic = _profilepic;
		}

		public String getProfilePicRemove() {
			return profile_pic_remove;
		}

		public void setProfilePicRemove(String _profile_pic_remove) {
			profile_pic_remove = _profile_pic_remove;
		}

		public String getModified() {
			return modified;
		}

		public void setModified(String _modified) {
			modified = _modified;
		}

		public String getLast_action_date() {
			return last_action_date;
		}

		public void setLast_action_date(String last_action_date) {
			this.last_action_date = last_action_date;
		}
	}
}
