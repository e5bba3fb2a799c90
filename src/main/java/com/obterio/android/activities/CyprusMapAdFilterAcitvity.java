/*
 * Shows the ad types a user can filter on as a checkbox list and sends the checked ones back to
 * the server. onCreate checks for a connection and, if there is one, starts a backProcess task
 * with the getAds method name. The task fetches the list off the UI thread, then on the UI thread
 * builds an AdFilter adapter over it and stores the types in the local database. Ticking a box
 * writes "true" or "false" into that row's status. The Save menu item starts a second task with
 * updateAds, which joins the checked keys and posts them. Both tasks share the list, CurrentMethod
 * and the progress dialog field.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.AsyncTask;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.helper.ImageLoader;
import com.obterio.android.parser.GetAdTypesData;
import com.obterio.android.parser.GetAdTypesList;
import com.obterio.android.parser.ReturnsFlag;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

public class CyprusMapAdFilterAcitvity extends ToastableActivity {

	Activity mActivity;
	Context mContext;
	ProgressDialog mProgressDialog;
	GeneralPostDataParser mGeneralPostDataParser;
	GetAdTypesList mGetAdTypesList;
	public DatabaseConnectionAPI mDatabaseConnectionAPI;
	ReturnsFlag mReturnsFlag;
	public ListView mListView;
	public AdFilter mAdFilter;
	AllMethods mAllMethods;
	
	/**
	 * Holds the method name of the task last started; doInBackground writes it and onPostExecute
	 * reads it to decide which result to apply.
	 */
	String CurrentMethod = "";
	String MethodGetAds = "getAds";
	String MethodUpdateAds = "updateAds";
	String user_id = "";

	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to this window.
		// Not Theme_AppCompat_Light: on this plain Activity it has no action bar, so Save could not show.
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_ad_filter_view);
		mActivity = this;
		mContext = this;
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(getApplicationContext());
		mGeneralPostDataParser = new GeneralPostDataParser();
		mGetAdTypesList = new GetAdTypesList();
		mReturnsFlag = new ReturnsFlag();
		mDatabaseConnectionAPI = ((OsmandApplication) getApplication())
				.getDatabase();
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				GetAdTypesData mGetAdTypesData = (GetAdTypesData) view.getTag();
				Toast.makeText(mActivity, mGetAdTypesData.getName(), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Without a connection no task runs, so the adapter stays null and Save does nothing.
		if (mAllMethods.check_Internet(getApplicationContext())) {
		  new backProcess().execute(MethodGetAds);
		 }
	}

	public void SaveFilterData() {

		if (mAllMethods.check_Internet(getApplicationContext())) {
			new backProcess().execute(MethodUpdateAds);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  MenuItem item0 = menu.add("Save");
		  item0.setIcon(R.drawable.ic_action_gsave_light);
		  item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 
		// The item was added without an id, so it is matched by its title.
		if (item.getTitle().equals("Save")) {
			if (mAdFilter != null) {
				SaveFilterData();
			}
		}
		 
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	public class backProcess extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity,
					getString(R.string.dialog_pleasewait_message),
					getString(R.string.progress_loading));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] must be one of the two method names; any other value skips both branches,
			// and onPostExecute then only dismisses the dialog.
			CurrentMethod = params[0];

			if (CurrentMethod.equalsIgnoreCase(MethodGetAds)) {

				try {
					mGetAdTypesList = (GetAdTypesList) mGeneralPostDataParser
							.getAdTypes(user_id, mGetAdTypesList, mActivity, mAllMethods);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (CurrentMethod.equalsIgnoreCase(MethodUpdateAds)) {
				
				   // comma-separated ids of the checked ad types
				   String ads_id="";	
				   // Example: statuses true, false, true with keys 4, 7, 9 give "4,9". With
				   // nothing checked the string stays empty and is still sent.
				   for (int i = 0; i <mGetAdTypesList.getAdtype().size(); i++)
		        	{
		        		if(mGetAdTypesList.getAdtype().get(i).getStatus().equalsIgnoreCase("true"))	
		        		{
		        			if(ads_id.length() == 0)
		        			 ads_id = mGetAdTypesList.getAdtype().get(i).getPk();
		        			else
		        			 ads_id = ads_id+","+mGetAdTypesList.getAdtype().get(i).getPk();
		        		}
				   }
				  
				try {
					mReturnsFlag = (ReturnsFlag) mGeneralPostDataParser
							.updateUserCategories(user_id,ads_id,mReturnsFlag,
									mActivity, mAllMethods);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// isNetError is read from the helper instance that was passed to the parser calls;
			// when it is set, no result is applied.
			if (!mAllMethods.isNetError) {

				if (CurrentMethod.equalsIgnoreCase(MethodGetAds)) {

					// An empty list leaves mAdFilter null, so the Save item stays inactive.
					if (mGetAdTypesList.getAdtype().size() > 0) {
						mAdFilter = new AdFilter(mActivity, mGetAdTypesList);
						mListView.setAdapter(mAdFilter);
						mAllMethods.insertAdTypesInDB(mActivity, mGetAdTypesList.getAdtype());
					}
				} else if (CurrentMethod.equalsIgnoreCase(MethodUpdateAds)) {

					if (mReturnsFlag.getFlag().equalsIgnoreCase("true")) {

						AccessibleToast.makeText(getApplicationContext(),
								"Update Sucessfully.", Toast.LENGTH_SHORT).show();
								// The local copy is rewritten only after the server reports
								// success, so it matches the saved statuses.
								mAllMethods.insertAdTypesInDB(mActivity, mGetAdTypesList.getAdtype());
                           
					}

				}

				

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The adapter holds the same list object the task uses, so status changes made through its
	 * checkboxes are what the update task reads.
	 */
	public class AdFilter extends BaseAdapter {

		 GetAdTypesData mGetAdTypesData;
		 Context mContex;
		 LayoutInflater inf;
		 GetAdTypesList mGetAdTypesList;
         
		 public AdFilter(Context mContext,
				 GetAdTypesList mGetAdTypesList) {
					mContex = mContext;
					this.mGetAdTypesList = mGetAdTypesList;
			 mGetAdTypesData = new GetAdTypesData();
			}

		@Override
		public int getCount() {
			return mGetAdTypesList.getAdtype().size();
		}

		@Override
		public Object getItem(int position) {
			return mGetAdTypesList.getAdtype().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.cyprus_adtypesfilter_row, null);

			// mGetAdTypesData is a single field reused by every row; it is reassigned on each call
			// and in each checkbox event.
			mGetAdTypesData = mGetAdTypesList.getAdtype().get(position);
			CheckBox chkAdFilter = (CheckBox) convertView
					.findViewById(R.id.chkFilter);
			TextView row_adtype_messages_txtTitle = (TextView) convertView
					.findViewById(R.id.row_adtype_messages_txtTitle);
			ImageView adTypeImage = (ImageView) convertView
					.findViewById(R.id.adTypeImage);
			String image = mGetAdTypesData.getImage();
			// The URL is a string-resource prefix plus the row's image name. It is loaded on the
			// thread pool so that several rows can load in parallel.
			if (image != null) {
				ImageLoader imageLoader = new ImageLoader(adTypeImage);
				imageLoader.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { mActivity
								.getResources()
								.getString(
										R.string.ws_adtypes_black_image_url)
								+ image });
			}
			row_adtype_messages_txtTitle
					.setText(mGetAdTypesData.getName());

			// The item click listener reads this tag to show the row's name.
			convertView.setTag(mGetAdTypesData);
			// The listener is replaced before setChecked below. On a recycled view, setChecked
			// therefore fires this row's listener, which writes back the status it just read, and
			// not the previous row's listener, which would overwrite that row's status.
			chkAdFilter
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mGetAdTypesData = mGetAdTypesList.getAdtype().get(
									position);
							if (isChecked) {
								System.out.println("in if....");
								mGetAdTypesData.setStatus("true");
							} else {
								mGetAdTypesData.setStatus("false");
							}
						}
					});

			if (mGetAdTypesData.getStatus().equalsIgnoreCase("true"))
				chkAdFilter.setChecked(true);
			else
				chkAdFilter.setChecked(false);

			return convertView;
		}

	}

}
