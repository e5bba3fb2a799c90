/*
 * Shows a radar page that, once started, asks the host activity for the current location every 7
 * seconds and posts it with the user id to the server, then lists the nearby zoomers it gets back
 * with their distance and an add button. The timer callback, the background task and the adapter
 * all share the fragment's location, list, adapter and timer fields. The stop button and onDestroy
 * cancel the timer and stop the activity's location updates.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.AsyncTask;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.GetZoomersRadarData;
import com.obterio.android.parser.GetZoomersRadarList;
import com.obterio.android.parser.ReturnsFlag;

import java.util.Timer;
import java.util.TimerTask;

import net.norlalix.Location;

public class CyprusMyZoomersRadarFragment extends Fragment{

	Activity mActivity;
	private ImageView zoom_radar_image;
	private Button button_stop;
	public ZoomAdapter mZoomAdapter;
	private Timer timer;
	private Location currentloc;
	/**
	 * These are the coordinates sent with each request, kept as strings. They stay "0" until a
	 * non-null location arrives, and only the timer callback changes them.
	 */
	private String lat="0", lng="0";
	String user_id="";
	GetZoomersRadarList mGetZoomersRadarList;
	AllMethods mAllMethods;
	GeneralPostDataParser mGeneralPostDataParser;
	public ListView radar_listview;
	ReturnsFlag mReturnsFlag;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.cyprus_myzoomers_radar, container, false);
		mActivity  = (CyprusMyZoomersRadarInfoActivity) getActivity();
		mGetZoomersRadarList = new GetZoomersRadarList();
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(mActivity);
		mGeneralPostDataParser = new GeneralPostDataParser();
		currentloc = null;
		mZoomAdapter = null;
		timer = null;
		mReturnsFlag = new ReturnsFlag();
		button_stop = (Button)rootView.findViewById(R.id.button_stop);
		zoom_radar_image = (ImageView)rootView.findViewById(R.id.zoom_radar_image);
		radar_listview = (ListView)rootView.findViewById(R.id.radar_listview);
		button_stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// timer is null until startRadar runs, so pressing stop before that only ends
				// location updates and closes the activity.
				if(timer!=null) {
					timer.cancel();
				}
				((CyprusMyZoomersRadarInfoActivity)getActivity()).endSearchCurrentLocation();
				((CyprusMyZoomersRadarInfoActivity)getActivity()).closeActivity();
			}
		});
		Animation rotation = AnimationUtils.loadAnimation(
				(CyprusMyZoomersRadarInfoActivity) getActivity(), R.anim.rotate);
		rotation.setFillAfter(true);
		zoom_radar_image.startAnimation(rotation);
		return rootView;
	}

	/**
	 * Called by the activity once it accepts a location fix. Each call makes a new Timer. The
	 * Handler is bound to the looper of the calling thread, so each tick's work runs there and not
	 * on the Timer's background thread.
	 */
	public void startRadar() {
		final Handler handler = new Handler();
		timer = new Timer();
		final TimerTask task = new TimerTask() {

			public void run() {

				handler.post(new Runnable() {
					public void run() {
						try {
							currentloc = ((CyprusMyZoomersRadarInfoActivity) getActivity()).getCurrentLocation();
							if (currentloc != null){
								Log.d("Zoomers", "lat:"+currentloc.getLatitude());
								Log.d("Zoomers", "lng:"+currentloc.getLongitude());
								lat = String.valueOf(currentloc.getLatitude());
								lng = String.valueOf(currentloc.getLongitude());
								// Each tick that has a location sends one request. A tick with no
								// location sends nothing, and lat and lng keep their last values.
								new backProcess().execute();
							}
						} catch (Exception e) {
							timer.cancel();
						}
					}
				});
			}
		};
		timer.schedule(task, 0, 7 * 1000);
	}
	
	public class backProcess extends AsyncTask<String, Void, Void> {
		GetZoomersRadarList mResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the UI thread. If the call throws, mResult stays null and onPostExecute
				// keeps the previous list on screen.
				mResult = (GetZoomersRadarList) mGeneralPostDataParser.getUserZoomersRadar(user_id, lat, lng, 
														new GetZoomersRadarList(), mActivity, mAllMethods);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			if(mResult != null) {
				mGetZoomersRadarList = mResult;
			}
			if(!mAllMethods.isNetError){
				// The first non-empty result creates the adapter, and later results only refresh
				// it. An empty result that arrives before any adapter exists leaves the list view
				// without one.
				if(mGetZoomersRadarList.getZoomers().size() > 0){
					if(mZoomAdapter == null) {
						mZoomAdapter = new ZoomAdapter(mActivity ,mGetZoomersRadarList);
						radar_listview.setAdapter(mZoomAdapter);
					} else {
						mZoomAdapter.notifyDataSetChanged();
					}
				} else {
					if(mZoomAdapter != null){
						mZoomAdapter.notifyDataSetChanged();
					}
				}
			}
				super.onPostExecute(result);
		}
	}
	
	public class ZoomAdapter extends BaseAdapter {
		Context mContex;
		GetZoomersRadarData mGetZoomersRadarData;
		LayoutInflater inf;

		public ZoomAdapter(Context mContext ,GetZoomersRadarList mGetZoomersRadarList) {
			mContex = mContext;
			mGetZoomersRadarData = new GetZoomersRadarData();
		}

		/**
		 * Count, items and rows are read from the fragment's current mGetZoomersRadarList on every
		 * call. So once backProcess replaces that field, notifyDataSetChanged shows the new list.
		 */
		public int getCount() {
			return mGetZoomersRadarList.getZoomers().size();
		}

		public Object getItem(int position) {
			return mGetZoomersRadarList.getZoomers().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so a reused view still holds the texts and visibility of an
			// earlier row, and every field is set again below.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.cyprus_myzoomers_radar_list_row, null);
			}

			mGetZoomersRadarData = mGetZoomersRadarList.getZoomers().get(position);
			TextView zoomers_row_title = (TextView) convertView
					.findViewById(R.id.zoomers_row_title);
			TextView zoomers_row_subtitle = (TextView) convertView
					.findViewById(R.id.zoomers_row_subtitle);
			Button zoomers_radar_add_button = (Button) convertView
					.findViewById(R.id.zoomers_radar_add_button);
			Button zoomers_radar_alreadyadded_button = (Button) convertView
					.findViewById(R.id.zoomers_radar_alreadyadded_button);
			
			TextView zoomer_distance = (TextView) convertView
					.findViewById(R.id.zoomer_distance);

			String displayname = mGetZoomersRadarData.getDisplayName();
			String username = mGetZoomersRadarData.getUsername();
			String email = mGetZoomersRadarData.getEmail();
			String distance = mGetZoomersRadarData.getDistance();
			String added = mGetZoomersRadarData.getZoomerFriend();

			// Reset first because a recycled row may have had its subtitle hidden.
			zoomers_row_subtitle.setVisibility(View.VISIBLE);
			// The title falls back from display name to username to email. Example: display name
			// null or empty, username "u1", email "e1" gives title "u1" and subtitle "e1". With
			// display name "D", the subtitle becomes "u1(e1)". The subtitle is hidden only when
			// the email is the title. username is compared with equals, so it must not be null.
			if (displayname == null) {
				if (username.equals("")) {
					zoomers_row_title.setText(email);
					zoomers_row_subtitle.setVisibility(View.GONE);
				} else {
					zoomers_row_title.setText(username);
					zoomers_row_subtitle.setText(email);
				}
			} else {
				if (displayname.equals("")) {
					if (username.equals("")) {
						zoomers_row_title.setText(email);
						zoomers_row_subtitle.setVisibility(View.GONE);
					} else {
						zoomers_row_title.setText(username);
						zoomers_row_subtitle.setText(email);
					}
				} else {
					zoomers_row_title.setText(displayname);
					if(username.equals("")) {
						zoomers_row_subtitle.setText(email);
					} else {
						zoomers_row_subtitle.setText(username + "("+ email+ ")");
					}
					
				}
			}
			
			// Any value other than "0", including the "1" set by addAsMyZoomer, shows the
			// already-added button. added must not be null.
			if(added.equals("0")) {
				zoomers_radar_alreadyadded_button.setVisibility(View.GONE);
				zoomers_radar_add_button.setVisibility(View.VISIBLE);
			} else {
				zoomers_radar_add_button.setVisibility(View.GONE);
				zoomers_radar_alreadyadded_button.setVisibility(View.VISIBLE);
			}
			
			zoomer_distance.setText(distance);

			convertView.setTag(mGetZoomersRadarData);
			
			zoomers_radar_add_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addAsMyZoomer(position);
				}
			});

			return convertView;
		}
	}

	/**
	 * Marks the row as added and refreshes the list before the server call, so the button switches
	 * at once. The activity flag makes closeActivity report true. The local mark stays whatever
	 * the server replies. mZoomAdapter is non-null here because rows only exist once it is set.
	 */
	private void addAsMyZoomer(final int pos) {
		String user_ref = mGetZoomersRadarList.getZoomers().get(pos).getPk();
		mGetZoomersRadarList.getZoomers().get(pos).setZoomerFriend("1");
		mZoomAdapter.notifyDataSetChanged();
		((CyprusMyZoomersRadarInfoActivity)getActivity()).enableAddedZoomerFlag();
		 new AsyncTask<String, Void, Object>() {
	            @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	            }
	            
	            @Override
	            protected Object doInBackground(String... params) {
	                try {
	                	mReturnsFlag =  (ReturnsFlag)mGeneralPostDataParser.addAsMyZoomer(user_id, params[0], mReturnsFlag, mActivity, mAllMethods);
	                    return mReturnsFlag;
	                } 
	                catch (Exception e) {
	                	e.printStackTrace();
	                	return null;
	                }
	            }
	 
	            @Override
	            protected void onPostExecute(Object result) {
	            	if(result != null) {
		                String respStr = ((ReturnsFlag)result).getFlag();
		                // Only a reply whose flag is not "true" reaches the superclass handler. A
		                // "true" reply needs nothing more, since the row already shows as added.
		                if(!respStr.equals("true")) {
		                	super.onPostExecute(result);
		                }
	            	}
	            }
	        }.execute(user_ref);
	}

	public void onDestroy() {
		super.onDestroy();
		if(timer!=null) {
			timer.cancel();
		}
		((CyprusMyZoomersRadarInfoActivity)getActivity()).endSearchCurrentLocation();
	}

}
