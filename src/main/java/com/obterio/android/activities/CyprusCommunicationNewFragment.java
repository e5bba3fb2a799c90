/*
 * Shows the signed-in user's zoomers from the local database in a searchable list, and hands the
 * tapped zoomer to the host activity's details screen. onCreateView loads every row once through
 * getUserZoomers into listZoomersOriginal, then copies it into listZoomers. ZoomAdapter renders
 * listZoomers, and the search box's TextWatcher rebuilds that list in place on each keystroke.
 * Tapping a row or its checkbox closes this fragment and opens details for that row's pk. Profile
 * photos are read from external storage by pk, with a placeholder as fallback.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.DatabaseConnectionAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;

public class CyprusCommunicationNewFragment extends Fragment {

	/**
	 * Holds this fragment so the anonymous listeners can pass it to closeCommunicationNew, since
	 * `this` inside them is the listener.
	 */
	private Fragment myfragment;

	Cursor mCursorObject;

	public ListView zoomers_list;
	private EditText listview_search;

	/**
	 * Every zoomer loaded by getUserZoomers; search filters read it and never change it.
	 */
	List<GetZoomersDataSelect> listZoomersOriginal;
	/**
	 * The rows currently shown; the adapter reads this field on every call, so the filter clears
	 * and refills it in place and then notifies the adapter.
	 */
	List<GetZoomersDataSelect> listZoomers;

	/**
	 * Visible only when the query returned no rows; tapping it opens the zoomers screen.
	 */
	private TextView empty;

	public ZoomAdapter mZoomAdapter = null;

	Activity mActivity;
	AllMethods mAllMethods;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	OsmandApplication mApplication;

	/**
	 * Id from AllMethods.getUserID, used to limit the database query to this user's zoomers.
	 */
	String user_id = "";

	public static Fragment newInstance() {
        return new CyprusCommunicationNewFragment();
    }

	/**
	 * The order matters: getUserZoomers must fill listZoomersOriginal before listZoomers copies
	 * it, and the adapter is set last. The TextWatcher refers to mZoomAdapter but only runs on
	 * later typing, after the adapter exists.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comm_list_view_new, container, false);

		myfragment = this;

		// The host must be a CyprusCommunicationActivity, otherwise this cast throws
		// ClassCastException.
		mActivity = (CyprusCommunicationActivity) getActivity();

		mAllMethods = new AllMethods();

		user_id = mAllMethods.getUserID(mActivity);

		mDatabaseConnectionAPI = OsmandApplication.getInstance().getDatabase();

		mApplication = OsmandApplication.getInstance();

		empty = (TextView) view.findViewById(R.id.empty);
		listview_search = (EditText) view.findViewById(R.id.listview_search);

		zoomers_list = (ListView) view.findViewById(R.id.listview);

		zoomers_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// position indexes the filtered listZoomers, not the original list, so the pk matches
			// the row the user sees.
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				GetZoomersDataSelect mCommunicationZoomersData = listZoomers.get(position);

				// closing current Communication Fragment
				((CyprusCommunicationActivity) getActivity()).closeCommunicationNew(myfragment);

				// opening Communication Details Fragment
				((CyprusCommunicationActivity) getActivity()).openCommunicationDetails(mCommunicationZoomersData.getPk());

			}
		});

		empty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Opens the zoomers screen with the value 1 stored under the extra key from
				// R.string.intent_myzoomers_setfragment.
				Intent myzoomers = new Intent(mActivity, CyprusMyZoomersActivity.class);

				myzoomers.putExtra(getResources().getString(R.string.intent_myzoomers_setfragment), 1);
				startActivity(myzoomers);

			}
		});

		listview_search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Filters case-insensitively by substring on display name, then email, then username.
			// A row is kept at most once, and only if one of these fields is non-empty and
			// contains the trimmed search text. Empty text matches any non-empty field.
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Untrimmed length, used only to skip fields shorter than what was typed.
				int textlength = listview_search.getText().length();
				listZoomers.clear();
				boolean isadded = false;
				for (int i = 0; i < listZoomersOriginal.size(); i++) {


                    // Reset for each row so a match in one row does not block the email and
                    // username checks of the next.
                    isadded = false;
					if (!TextUtils.isEmpty(listZoomersOriginal.get(i).getDisplayName())) {

						// Example: typing "ann" (length 3) against "Anna" (length 4) passes, and
						// "ANNA" contains "ANN", so the row is added. A field shorter than the
						// typed text cannot contain it and is skipped.
						if (textlength <= listZoomersOriginal.get(i).getDisplayName().length()) {

							if (listZoomersOriginal.get(i).getDisplayName().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
								isadded = true;
								listZoomers.add(listZoomersOriginal.get(i));
							}
						}
					}

					// Email is tried only if the display name did not already add this row, which
					// prevents duplicate entries.
					if (!isadded && !TextUtils.isEmpty(listZoomersOriginal.get(i).getEmail())) {


						if (textlength <= listZoomersOriginal.get(i).getEmail().length()) {
							if (listZoomersOriginal.get(i).getEmail().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
								isadded = true;
								listZoomers.add(listZoomersOriginal.get(i));
							}
						}
					}

					// Last check, so no flag needs to be set after adding.
					if (!isadded && !TextUtils.isEmpty(listZoomersOriginal.get(i).getUsername())) {


						if (textlength <= listZoomersOriginal.get(i).getUsername().length()) {
							if (listZoomersOriginal.get(i).getUsername().toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
								listZoomers.add(listZoomersOriginal.get(i));
							}
						}
					}
				}
				mZoomAdapter.notifyDataSetChanged();
			}
		});

		// The argument is null; the method only queries by user_id.
		getUserZoomers(null);

		// A separate list, so clearing it during filtering leaves listZoomersOriginal intact.
		listZoomers = new ArrayList<GetZoomersDataSelect>(listZoomersOriginal);


		mZoomAdapter = new ZoomAdapter(mActivity);
        zoomers_list.setAdapter(mZoomAdapter);

		return view;
	}

	/**
	 * Asks the host to rebuild its options menu each time this fragment becomes visible again.
	 */
	public void onResume() {
		((CyprusCommunicationActivity)getActivity()).pub_invalidateOptionsMenu();

		super.onResume();
	}

	/**
	 * Replaces listZoomersOriginal with a fresh list from the database and toggles the empty label
	 * to match. The cursor is always closed before returning.
	 */
	public void getUserZoomers(String searchText){

		Cursor mCursorObject = mDatabaseConnectionAPI.zoomers_GetUserZoomersListing(mActivity, 1, null, user_id);

		listZoomersOriginal = new ArrayList<GetZoomersDataSelect>();
		// moveToFirst is needed before the do-while, which reads the first row before advancing.
		if (mCursorObject.getCount() > 0) {

			empty.setVisibility(View.GONE);
			mCursorObject.moveToFirst();

			do {

				GetZoomersDataSelect zoomer = new GetZoomersDataSelect();
				// Columns are read by index (1 and 3 through 11), so this mapping depends on the
				// column order of zoomers_GetUserZoomersListing.
				zoomer.setUsersZoomersId(mCursorObject.getString(1));
				zoomer.setPk(mCursorObject.getString(3));
				zoomer.setFavorite(mCursorObject.getString(4));
				zoomer.setModified(mCursorObject.getString(5));
				zoomer.setUsername(mCursorObject.getString(6));
				zoomer.setEmail(mCursorObject.getString(7));
				zoomer.setDisplayName(mCursorObject.getString(8));
				zoomer.setFacebookID(mCursorObject.getString(9));
				zoomer.setProfilePic(mCursorObject.getString(10));
				zoomer.setProfilePicRemove(mCursorObject.getString(11));

				listZoomersOriginal.add(zoomer);

			} while (mCursorObject.moveToNext());
		}else {
			empty.setVisibility(View.VISIBLE);
		}

		mCursorObject.close();

	}


	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ZoomerViewHolder {

	    private CheckBox checkBox;
	    private TextView textViewTitle;
	    private TextView textViewSubTitle;
	    private CircleImageView imageviewIcon;

	    public ZoomerViewHolder() {}

	    public ZoomerViewHolder(TextView textViewTitle, TextView textViewSubTitle,CircleImageView imageViewIcon, CheckBox checkBoxSelect) {
	        this.checkBox = checkBoxSelect;
	        this.textViewTitle = textViewTitle;
	        this.textViewSubTitle = textViewSubTitle;
	        this.imageviewIcon = imageViewIcon;
	    }

	    public CheckBox getCheckBox() {
	        return checkBox;
	    }

	    public void setCheckBox(CheckBox checkBox) {
	        this.checkBox = checkBox;
	    }

	    public TextView getTextViewTitle() {
	        return textViewTitle;
	    }

	    public void setTextViewTitle(TextView textViewTitle) {
	        this.textViewTitle = textViewTitle;
	    }

	    public TextView getTextViewSubTitle() {
	        return textViewSubTitle;
	    }

	    public void setTextViewSubTitle(TextView textViewSubTitle) {
	        this.textViewSubTitle = textViewSubTitle;
	    }

	    public CircleImageView getImageViewIcon() {
	        return imageviewIcon;
	    }

	    public void setImageViewIcon(CircleImageView imageViewIcon) {
	        this.imageviewIcon = imageViewIcon;
	    }
	}



	/**
	 * One zoomer row. The string fields start as "", and the cursor may replace them with null.
	 */
	public class GetZoomersDataSelect {

		String users_zoomers_id = "";
		String pk = "";
		String username  = "";
		String email_id = "";
		String facebook_id = "";
		String display_name = "";
		String favorite = "";
		String profile_pic = "";
		String profile_pic_remove = "";
		String modified = "";
		private boolean ischecked;

		public GetZoomersDataSelect() {}

		/**
		 * Copies the fields except modified and profile_pic_remove, which keep their "" defaults.
		 */
		public GetZoomersDataSelect(GetZoomersDataSelect zdata) {

			this.pk = zdata.getPk();
			this.username = zdata.getUsername();
			this.email_id = zdata.getEmail();
			this.facebook_id = zdata.getFacebookID();
			this.display_name = zdata.getDisplayName();
			this.favorite = zdata.getFavorite();
			this.users_zoomers_id = zdata.getUsersZoomersId();
			this.profile_pic = zdata.getProfilePic();
			this.ischecked = zdata.isIschecked();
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

		public boolean isIschecked() {
			return ischecked;
		}

		public void setIschecked(boolean ischecked) {
			this.ischecked = ischecked;
		}

    }

	/**
	 * Adapter over the fragment's listZoomers field; it keeps no list of its own.
	 */
	public class ZoomAdapter extends BaseAdapter {

		LayoutInflater inf;
		Context mContex;

		public ZoomAdapter(Context mContext) {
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
			// The id is the position in the filtered list, not a database key.
			return position;
		}

		/**
		 * Binds one zoomer into a recycled or new row. Text, checkbox, listener and icon are set
		 * on every call, so nothing stale carries over from the row's previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ZoomerViewHolder viewZoomer;

			final GetZoomersDataSelect mGetZoomersData = listZoomers.get(position);

			// New rows are inflated once and tagged with their holder; recycled rows reuse the
			// holder from getTag.
			if (convertView == null) {

				convertView = mActivity.getLayoutInflater().inflate(R.layout.cyprus_myzoomers_select_list_row, null);

				TextView zoomers_row_title = (TextView) convertView.findViewById(R.id.zoomers_row_title);
				TextView zoomers_row_subtitle = (TextView) convertView.findViewById(R.id.zoomers_row_subtitle);

				CircleImageView zoomerIcon = (CircleImageView) convertView
						.findViewById(R.id.zoomerIcon);

		        CheckBox select_checkbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);

		        convertView.setTag(new ZoomerViewHolder(zoomers_row_title, zoomers_row_subtitle, zoomerIcon, select_checkbox));

		        viewZoomer = (ZoomerViewHolder) convertView.getTag();
			} else {
				viewZoomer = (ZoomerViewHolder) convertView.getTag();
			}

			CheckBox check = viewZoomer.getCheckBox();
			// The row's item goes in the checkbox tag so the click handler reads the item
			// currently bound, not the one from when the listener was created.
			check.setTag(mGetZoomersData);

	        check.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {
	    		GetZoomersDataSelect mCommunicationZoomersData = (GetZoomersDataSelect) v.getTag();

	    			// closing current Communication Fragment
	    			((CyprusCommunicationActivity) getActivity()).closeCommunicationNew(myfragment);

	    			// opening Communication Details Fragment
	    			((CyprusCommunicationActivity) getActivity()).openCommunicationDetails(mCommunicationZoomersData.getPk());

	    		}

	        });

			TextView zoomers_row_title = viewZoomer.getTextViewTitle();
			TextView zoomers_row_subtitle = viewZoomer.getTextViewSubTitle();
			CircleImageView zoomerIcon = viewZoomer.getImageViewIcon();
			CheckBox select_checkbox = viewZoomer.getCheckBox();

			// Title picks display name, then username, then email. Null and "" display names are
			// treated alike.
			String displayname =  mGetZoomersData.getDisplayName();
			String username = mGetZoomersData.getUsername() == null ? "" : mGetZoomersData.getUsername();
			String email = mGetZoomersData.getEmail();

			if(displayname == null){

				if(!username.equals("")){

					zoomers_row_title.setText(username);
					zoomers_row_subtitle.setText(email);
					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.VISIBLE);

				}else{

					zoomers_row_title.setText(email);
					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.GONE);
				}

			}else{

				// Example: display name "Ann", username "ann1", email "a@x" gives title "Ann" and
				// subtitle "ann1 (a@x)". Without a username the subtitle is just the email.
				if(!displayname.equals("")){

					zoomers_row_title.setText(displayname);
					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.VISIBLE);
					if(!username.equals("")){
						zoomers_row_subtitle.setText(username+" ("+email+")");
					}else{
						zoomers_row_subtitle.setText(email);
					}

				}else{

					if(!username.equals("")){

						zoomers_row_title.setText(username);
						zoomers_row_subtitle.setText(email);
						zoomers_row_title.setVisibility(View.VISIBLE);
						zoomers_row_subtitle.setVisibility(View.VISIBLE);

					}else{

						zoomers_row_title.setText(email);
						zoomers_row_title.setVisibility(View.VISIBLE);
						zoomers_row_subtitle.setVisibility(View.GONE);
					}
				}
			}

			// Shows the row's ischecked flag.
			select_checkbox.setChecked(mGetZoomersData.ischecked);

			boolean showpic = true;
			// Only the exact value "1" turns the photo off. In that case the placeholder is shown.
			if (!TextUtils.isEmpty(mGetZoomersData.getProfilePicRemove()) && mGetZoomersData.getProfilePicRemove().equals("1")) {
				showpic = false;
			}

			if (showpic) {
				// With neither a profile picture nor a Facebook id there is no photo to look for,
				// so the placeholder is used without touching the disk.
				if (TextUtils.isEmpty(mGetZoomersData.getProfilePic())
						&& TextUtils.isEmpty(mGetZoomersData.getFacebookID())) {
					zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
				} else {
					// The photo file is looked up by pk; when it is not on disk the placeholder is
					// shown.
					Bitmap bitmap = loadUserPhotoFromDisk(mGetZoomersData.getPk());
					if (bitmap != null) {
						zoomerIcon.setImageBitmap(bitmap);
					} else {
						zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
					}
				}
			} else {
				zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
			}

			return convertView;
		}
	}

	/**
	 * Returns the bitmap at <external storage>/zoomcy/images/userphotos/user_<id>.png, or null
	 * when that file does not exist or a FileNotFoundException is caught.
	 */
	private Bitmap loadUserPhotoFromDisk(String user_id) {
		Bitmap bitmap = null;

		try {

			String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";

			File profilepicimagefile = new File(profilepicimagepath);
			// Creates the photo folder if needed; it does nothing when the folder already exists.
			profilepicimagefile.mkdirs();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// Example: id "42" gives ".../userphotos/user_42.png".
			String filePath = profilepicimagefile.toString() + "/user_" + user_id + ".png";
			File file = new File(filePath);

			// A missing file is not an error; bitmap stays null and the caller falls back to the
			// placeholder.
			if (file.exists()) {
				bitmap = AllMethods.decodeBitmapFile(file, options);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
