/*
 * Shows the signed-in user's notifications, read from the local database, and lets the user open,
 * swipe away, dismiss or mark them read. onCreateView wires the views, registers this fragment as
 * a new-notification listener on the shared DatabaseConnectionAPI, builds the adapter and loads
 * page 0. Later actions write their change through the same database helper and usually reload
 * page 0 into the shared notificationItems list, then notify the adapter. The inner adapter reads
 * that list and picks each row's icon, text, extra widgets and click action from the item's type
 * and subtype. Profile photos come from external storage when present and are otherwise fetched
 * with Volley and written back there.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FeedImageView;
import com.obterio.android.parser.NotificationItem;
import com.obterio.android.volley.LruBitmapCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;

/*
 * This class is responsible for showing notifications.
 *
 */
public class CyprusNotificationFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener{

	/**
	 * Application singleton that supplies the database helper, image loader, bitmap cache and
	 * Volley request queue used below.
	 */
	OsmandApplication mApplication;
	/**
	 * Captured in onCreateView and used by the adapter as the Context for the inflater, for
	 * widgets built in code and for starting some activities.
	 */
	private Activity mActivity;
	/**
	 * Shared database helper: this fragment registers itself on it as a listener in onCreateView
	 * and removes itself in onDestroy, and all reads and seen/dismiss updates go through it.
	 */
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	AllMethods mAllMethods;
	/**
	 * Holds the cursor of the latest listing query; loadMoreFromDB copies its rows into
	 * NotificationItem objects and closes it before returning.
	 */
	Cursor mCursorObject;
	private NotificationListAdapter listAdapter;
	/**
	 * Options menu holding the mark-as-read and dismiss-all buttons; showHideOptionsContainer
	 * toggles it from the drawer icon.
	 */
	private LinearLayout options_container;
	private TextView button_markasread;
	private TextView button_dismissall;
	private ImageView view_drawer;
	private RelativeLayout view_top_panel;
	private Fragment myfragment;

	/**
	 * Paging counters. In the shown code only currentPage is written, reset to 0 in onCreateView,
	 * and every load asks for page 0.
	 */
	private boolean loading = true;
	private int visibleThreshold = 2;
	private int currentPage = 0;
	private int previousTotal = 0;
	private boolean firstrun = true;

	SwingBottomInAnimationAdapter animationAdapter;

	/**
	 * Factory with no arguments bundle; all state is set up later in onCreateView.
	 */
	public static Fragment newInstance() {
		return new CyprusNotificationFragment();
	}
	private View view;
	private TextView empty;
	private DynamicListView listView;
	private ImageView view_close;
	/**
	 * Replaced by a new list on every load. The adapter reads this field on each call, so it sees
	 * the new list once notifyDataSetChanged runs.
	 */
	private List<NotificationItem> notificationItems;
	/**
	 * Read once in onCreateView and passed to the listing query, the per-row user lookup and the
	 * bulk seen/dismiss updates.
	 */
	private String user_id;

	/*
	 * This is the main onCreateView method.
	 * First we initialise all the objects we are going to use.
	 * Then we add all the click events on our layout elements.
	 * (non-javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.cyprus_notification_layout, container, false);
		
		// Kept so the anonymous listeners below can hand this fragment to closeNotificationCenter;
		// inside those classes "this" is the listener, not the fragment.
		myfragment = this;
		currentPage = 0;

		mActivity  = getActivity();
		mApplication = OsmandApplication.getInstance(); 
		mDatabaseConnectionAPI = mApplication.getDatabase();
		// From here until onDestroy unregisters it, the database helper may call
		// NotificationUpdated on this fragment.
		mDatabaseConnectionAPI.registerNewNotificationListener(this);
		mAllMethods = new AllMethods();

		notificationItems = new ArrayList<NotificationItem>();
		

		// Must be set before the first load, because the listing query and the bulk updates filter
		// by this id.
		user_id = mAllMethods.getUserID(getActivity().getApplicationContext());
		


		// Found before the first load, because loadMoreFromDB shows or hides this label depending
		// on whether the query returned rows.
		empty = (TextView) view.findViewById(R.id.empty);
		view_close = (ImageView) view.findViewById(R.id.view_close);

		listView = (DynamicListView) view.findViewById(R.id.list);

		options_container = (LinearLayout) view.findViewById(R.id.options_container);
		button_markasread = (TextView) view.findViewById(R.id.button_markasread);
		button_dismissall = (TextView) view.findViewById(R.id.button_dismissall);
		view_drawer = (ImageView) view.findViewById(R.id.view_drawer);
		view_top_panel =(RelativeLayout) view.findViewById(R.id.view_top_panel);
		//Initialsie the adapter
		listAdapter = new NotificationListAdapter();
		
		// Load the first page of notifications from the database.
		loadMore(0);

		// The adapter was created and filled by the load just above, so it is ready when wrapped.
		// SwingBottomInAnimationAdapter animates rows in from the bottom; it is given the list
		// view before setAdapter so it knows which list to animate.
		animationAdapter = new SwingBottomInAnimationAdapter(listAdapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
		
		// Swipe-to-dismiss from the list animation library; the callback receives the positions
		// removed by the swipe.
		listView.enableSwipeToDismiss(new OnDismissCallback() {
			public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {

				// Positions arrive sorted high to low. For each one the item's auto id is written
				// as dismissed, page 0 is reloaded and the dashboard counter refreshed; for
				// example swiping a row whose item has auto id 57 calls
				// updateNotificationDismiss("57").
				for (int position : reverseSortedPositions)
				{
					mDatabaseConnectionAPI.updateNotificationDismiss(String.valueOf(notificationItems.get(position).getAuto_id()));
					loadMore(0);

					//Update notifications bar.
					((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();

				}
			}
		});

		//ON Close Click event.
		view_close.setOnClickListener(new View.OnClickListener() {
			// Asks the dashboard activity to remove this fragment; the cast assumes the host is
			// CyprusDashboardActivity.
			public void onClick(View v) {
				((CyprusDashboardActivity) getActivity()).closeNotificationCenter(myfragment);
			}
		});

		//ON Drawer Click event.
		view_drawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The drawer icon opens or closes the options menu.
				showHideOptionsContainer();
			}
		});

		//ON Click event.
		button_markasread.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks every notification of this user as seen, reloads so bold unseen titles
				// turn normal, hides the menu and refreshes the dashboard counter.
				mDatabaseConnectionAPI.updateNotificationSeenAllByUser(user_id);
				loadMore(0);
				showHideOptionsContainer();
				//Update notifications bar.
				((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
			}
		});
		
		//ON Click event.
		button_dismissall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses every notification of this user, reloads, hides the menu and refreshes
				// the counter before closing the panel, so the activity is still reached through
				// getActivity while this fragment is attached.
				mDatabaseConnectionAPI.updateNotificationDismissAllByUser(user_id);
				loadMore(0);
				showHideOptionsContainer();
				//Update notifications bar.
				((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
				((CyprusDashboardActivity) getActivity()).closeNotificationCenter(myfragment);
			}
		});
		
		//ON Top Panel Click event.
		view_top_panel.setOnClickListener(new View.OnClickListener() {
			// An empty listener still makes the top panel clickable, so taps on it are consumed by
			// the panel instead of reaching views beneath it.
			public void onClick(View v) {

			}
		});
		

		return view;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView so the database helper stops calling
		// NotificationUpdated on this fragment once it is destroyed.
		OsmandApplication.getInstance().getDatabase().unregisterNewNotificationListener(this);
		super.onDestroy();
	}

	/*
	 * This is the method that shows or hides the options view.
	 */
	private void showHideOptionsContainer(){
		// VISIBLE becomes GONE, which also removes the menu from layout; any other state,
		// INVISIBLE included, becomes VISIBLE.
		if(options_container.getVisibility() == View.VISIBLE){
			options_container.setVisibility(View.GONE);
		}else{
			options_container.setVisibility(View.VISIBLE);
		}
	}
	
	
	/*
	 * Reloads the notifications of the given page from the database.
	 */
	public void loadMore(int pagenumber) {
		// Entry point used by the buttons, row clicks, the swipe callback and NotificationUpdated;
		// it always passes forceRefresh as false.
		loadMoreFromDB(pagenumber, false);
	}
	private void loadMoreFromDB(int pagenumber, boolean forceRefresh){
		
		// Queries one page of this user's notifications, with the fixed second argument 1; a null
		// cursor or zero rows leads to the empty label below.
		mCursorObject = mDatabaseConnectionAPI.zoomers_GetUserNotificationsListing(getActivity(),1,user_id, pagenumber);
		
		// A fresh list each time means a load replaces the rows shown before it instead of
		// appending to them.
		notificationItems = new ArrayList<NotificationItem>();

		if (mCursorObject!=null) {
			if(mCursorObject.getCount() > 0){

				// At least one row exists, so the "no notifications" label is hidden.
				empty.setVisibility(View.GONE);

				//Iterate throug database objects
				mCursorObject.moveToFirst();	
				// Safe as a do-while because the count check above guarantees that moveToFirst
				// lands on a row.
				do{
					NotificationItem newnotification = new NotificationItem();

					// Integer columns by position: 0 auto id, 1 type, 2 subtype, 5 seen flag (0
					// means unseen and is drawn bold), 11 id of the referenced user.
					newnotification.setAuto_id(mCursorObject.getInt(0));
					newnotification.setType(mCursorObject.getInt(1));
					newnotification.setSubtype(mCursorObject.getInt(2));
					newnotification.setSeen(mCursorObject.getInt(5));
					newnotification.setUserid_ref(mCursorObject.getInt(11));

					// String columns by position: 3 title, 4 description, 9 date text, 10 message,
					// 14 referenced user's name. Their meaning depends on type, e.g. type 1 keeps
					// a numeric ad id in title and location rows keep "lat,lng" in description.
					newnotification.setTitle(mCursorObject.getString(3));
					newnotification.setDescription(mCursorObject.getString(4));
					newnotification.setNotification_date(mCursorObject.getString(9));
					newnotification.setMessage(mCursorObject.getString(10));
					newnotification.setUserid_ref_name(mCursorObject.getString(14));

					notificationItems.add(newnotification);

				}while( mCursorObject.moveToNext() );

			}else{
				empty.setVisibility(View.VISIBLE);
			}
			// Closed once every row has been copied, so the cursor is not kept across loads.
			mCursorObject.close();

		}else{
			empty.setVisibility(View.VISIBLE);
		}

		// Runs even when nothing was loaded, so the list is cleared to match the empty label.
		listAdapter.notifyDataSetChanged();
	}



	/*
	 * This is a custom adapter that we use to show list items in a listview.
	 */
	public class NotificationListAdapter extends BaseAdapter {
		/**
		 * Created on first use in getView from mActivity's LAYOUT_INFLATER_SERVICE.
		 */
		private LayoutInflater inflater;
		/**
		 * Taken from the application when the adapter is built; if either is still null then,
		 * getView fetches it again before binding a row.
		 */
		ImageLoader imageLoader = OsmandApplication.getInstance().getImageLoader(); 
		LruBitmapCache lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();

		public NotificationListAdapter() {

		}

		@Override
		public int getCount() {
			// Counts the list currently held by the fragment field, which changes on every reload.
			return notificationItems.size();
		}

		@Override
		public Object getItem(int location) {
			return notificationItems.get(location);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (imageLoader == null)
				imageLoader = OsmandApplication.getInstance().getImageLoader();
			if (lruBitmapCache == null)
				lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();

			// The item is final so the Volley callbacks below can compare against it after this
			// call has returned.
			final NotificationItem item = notificationItems.get(position);		

			TextView name = null;
			TextView description = null;
			TextView timestamp = null;
			CircleImageView profilePic = null;
			RelativeLayout container = null;
			RelativeLayout message_dynamic = null;

			// A new row is inflated and its six child views are stored in an AdsViewHolder tag; a
			// recycled row takes them from the tag so findViewById runs once per row view.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// With a null parent the row root's own layout parameters are not applied from the
				// list.
				convertView = inflater.inflate(R.layout.cyprus_notification_item, null);

				name = (TextView) convertView.findViewById(R.id.title);
				description = (TextView) convertView.findViewById(R.id.description);
				timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				profilePic = (CircleImageView) convertView.findViewById(R.id.profilePic);
				container = (RelativeLayout) convertView.findViewById(R.id.container);
				message_dynamic = (RelativeLayout) convertView.findViewById(R.id.message_dynamic);

				AdsViewHolder viewHolder = new AdsViewHolder(name,description, timestamp, profilePic, container,message_dynamic);

				convertView.setTag( viewHolder);

			} else {
				AdsViewHolder viewHolder = (AdsViewHolder) convertView.getTag();
				name = viewHolder.getName();
				description = viewHolder.getDescription();
				timestamp = viewHolder.getTimestamp();
				profilePic = viewHolder.getProfilePic();
				container = viewHolder.getContainer();
				message_dynamic = viewHolder.getMessage_dynamic();

			}

			// Both views carry the bound item. Click listeners read it back with getTag, and image
			// callbacks compare the tag with their item to tell whether a recycled row now shows
			// someone else.
			container.setTag(item);
			profilePic.setTag(item);

			int type = item.getType();
			int subtype = item.getSubtype();
			int seen = item.getSeen();
			// Recycled rows keep the previous row's listener, added widgets and hidden title, so
			// these three resets undo them before the type-specific code runs.
			container.setOnClickListener(null);
			message_dynamic.removeAllViews();
			name.setVisibility(View.VISIBLE);

			// Type 1 is an ad offer: subtype 1 shows a billboard icon and opens billboard details,
			// subtype 2 shows a deal icon and opens deal details.
			if(type == 1){
				if(subtype ==1){
					profilePic.setImageResource(R.drawable.ads_details_morefromadvertiser_billboard);
					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Reads the item from the clicked view's tag so it matches the row's
							// current binding, not the one present when the listener was made.
							NotificationItem item = (NotificationItem) v.getTag();

							Intent mIntent = new Intent(getActivity(), CyprusBillboardDetailsActivity.class); 
							mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), item.getTitle());
							mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), item.getDescription());
							mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid), item.getAuto_id());
							startActivity(mIntent);

							AllMethods mAllMethods = new AllMethods();
							// The title must be a decimal number string here, e.g. "17" gives 17;
							// any other text makes Integer.valueOf throw NumberFormatException.
							mAllMethods.setClickForAdvertisements(getActivity(),Integer.valueOf(item.getTitle()));
						}
					});
				}else if(subtype ==2){
					profilePic.setImageResource(R.drawable.ads_details_morefromadvertiser_deal);

					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							NotificationItem item = (NotificationItem) v.getTag();

							Intent mIntent = new Intent(getActivity(), CyprusDealDetailsActivity.class); 
							mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), item.getTitle());
							mIntent.putExtra(getResources().getString(R.string.intent_deal_name), item.getDescription());
							mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid), item.getAuto_id());
							startActivity(mIntent);

							AllMethods mAllMethods = new AllMethods();
							mAllMethods.setClickForAdvertisements(getActivity(),Integer.valueOf(item.getTitle()));
						}
					});
				}

				// The title line shows the description, bold while the seen flag is 0 and normal
				// otherwise.
				name.setText(item.getDescription());

				if(seen == 0){
					name.setTypeface(null,Typeface.BOLD);
				}else{
					name.setTypeface(null,Typeface.NORMAL);
				}

				// Builds the sender line: name, a space, the localized offer text, then the
				// message in double quotes if one exists; with name "A" and message "hi" the
				// result is A, the offer text, then "hi" in quotes.
				String descr = item.getUserid_ref_name() + " "+getString(R.string.notification_send_offer_by_zoomer);
				if(!TextUtils.isEmpty(item.getMessage())){
					descr = descr + "\""+item.getMessage()+"\"";
				}
				description.setText(descr);

				Date date = null;
				try {
					// The stored date text must match year-month-day and 24-hour time separated by
					// a space; it is read in the device's default time zone.
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Relative text such as "45 seconds ago" or "3 hours ago"; the 1000 ms minimum
				// resolution lets spans be shown in seconds.
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

				timestamp.setText(timeAgo);

			}else if(type == 2){

				if(subtype ==1){
					// Type 2 subtype 1 looks up the referenced user. Columns 9 and 10 hold the two
					// remote photo fields, column 11 the photo-removed flag, and all stay null
					// when no row is found.
					Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(mActivity, user_id, String.valueOf(item.getUserid_ref()));
					boolean showpic = true;
					String profile_pic = null;
					String facebook_id = null;
					String profile_pic_remove = null;

					if(mZoomerCursor.getCount() > 0){
						mZoomerCursor.moveToFirst();
						facebook_id = mZoomerCursor.getString(9);
						profile_pic = mZoomerCursor.getString(10);
						profile_pic_remove = mZoomerCursor.getString(11);
					}
					mZoomerCursor.close();

					// A removed flag of "1" keeps the placeholder icon and skips every photo
					// lookup.
					if(!TextUtils.isEmpty(profile_pic_remove)){
						if(profile_pic_remove.equals("1")){
							showpic = false;
						}
					}


					// The placeholder is set first so a recycled row never keeps the previous
					// user's photo while this one is loading.
					profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
					if(showpic){
						// With both remote fields empty the photo is taken from disk, or else
						// requested from the server and cached to disk; otherwise only the disk
						// copy is used.
						if(TextUtils.isEmpty(profile_pic) && TextUtils.isEmpty(facebook_id)){
									//No profilepic on WS
									profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
									
									Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
									if(bitmap == null){
										String imagepath;
										// The photo URL is the profile-picture base string plus
										// "user_" plus the id plus ".png", e.g. id 42 ends in
										// "user_42.png".
										imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(item.getUserid_ref())+".png";
										CircleImageView view = profilePic;
										ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												// Only draws the photo if the view is still bound to
												// the same referenced user, since the row may have
												// been recycled while the request was running.
												if(((NotificationItem) view.getTag()).getUserid_ref() == item.getUserid_ref()){
													view.setImageBitmap(response);
												}
												// The photo is saved even when the row has moved on,
												// so later binds of this user find it on disk.
												saveImageToDisk(response,String.valueOf(item.getUserid_ref()));
											}
										}, 0, 0, null, null);
										// Ten-second socket timeout, no retries and a backoff
										// multiplier of 1, so a failed request is tried only once.
										ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
										// Access the RequestQueue through your singleton class.
										OsmandApplication.getInstance().addToRequestQueue(ir); 
									}else{
										//set bitmap from disk
										profilePic.setImageBitmap(bitmap);
									}

						}else{
							//ProfilePic found on WS

							Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
							// This branch relies on the disk copy alone and makes no network
							// request.
							profilePic.setImageBitmap(bitmap);
						}
					}

					// For this type the title line shows the message text and the description line
					// is cleared.
					name.setText(item.getMessage());

					if(seen == 0){
						name.setTypeface(null,Typeface.BOLD);
					}else{
						name.setTypeface(null,Typeface.NORMAL);
					}
					description.setText("");

					// A non-empty description adds a "view on map" button at zoom 15; both
					// branches set the same row click, the description only decides whether that
					// button appears.
					if( !TextUtils.isEmpty(item.getDescription()) ){
						addShowLocationOnMapButtonDynamic(message_dynamic,item, 15);

						container.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								NotificationItem item = (NotificationItem) v.getTag();
								// Marks this notification seen, tells registered listeners, opens
								// the chat with the referenced user's id as a string extra, then
								// reloads and refreshes the dashboard counter.
								mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
								mDatabaseConnectionAPI.executeNotificationUpdatedListener();
								//Open chat activity.

								Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
								mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
								startActivity(mIntent);

								loadMore(0);
								//Update notifications bar.
								((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
							}
						});
					}else{
						container.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								NotificationItem item = (NotificationItem) v.getTag();

								mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
								mDatabaseConnectionAPI.executeNotificationUpdatedListener();
								//Open chat activity.

								Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
								mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
								startActivity(mIntent);

								loadMore(0);
								//Update notifications bar.
								((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
							}
						});
					}						

					// Same date parsing and relative-time display as for type 1.
					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);
				}
			}else if(type == 3){

				// Type 3 rows use the app icon with a bold fixed title; subtype 1 announces an
				// update and adds a download button.
				if(subtype == 1){
					profilePic.setImageResource(R.drawable.icon);
					name.setTypeface(null,Typeface.BOLD);
					name.setText(getString(R.string.newappversion_title));
					description.setText(item.getDescription());
					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);

					// Buttons built in code go into message_dynamic and are removed by
					// removeAllViews the next time the row is bound.
					Button mButton = new Button(mActivity);
					mButton.setText(getString(R.string.newappversion_download));
					mButton.setTextColor(getResources().getColor(R.color.color_black));
					mButton.setTextSize(14);
					mButton.setBackgroundResource(R.drawable.zoom_button_light_black);
					mButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the app's store listing through an ACTION_VIEW intent on a
							// market URI.
							intent.setData(Uri.parse("market://details?id=com.obterio.android"));
							startActivity(intent);
						}
					});
					message_dynamic.addView(mButton);
				}else if(subtype == 2){
					profilePic.setImageResource(R.drawable.icon);
					name.setTypeface(null,Typeface.BOLD);
					// The localized question is filled with title as {0} and description as {1}.
					name.setText(MessageFormat.format(getString(R.string.download_files_question), item.getTitle(), item.getDescription()));
					description.setText("");
					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);

					Button mButton = new Button(mActivity);
					mButton.setText(getString(R.string.newappversion_download));
					mButton.setTextColor(getResources().getColor(R.color.color_black));
					mButton.setTextSize(14);
					mButton.setBackgroundResource(R.drawable.zoom_button_light_black);
					mButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							((CyprusDashboardActivity) getActivity()).closeNotificationCenter(myfragment);
							((CyprusDashboardActivity) getActivity()).openDownloadFilesFragment();
						}
					});
					// Subtype 2's button closes this panel and then asks the dashboard to open the
					// download-files screen.
					message_dynamic.addView(mButton);
				}
			}else if(type == 11){
				// Type 11 is a push message from a referenced user: the photo logic matches type
				// 2, the title is hidden and the content is built by addPushMessageDynamicFields.
				if(subtype ==1){
					Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(mActivity, user_id, String.valueOf(item.getUserid_ref()));
					boolean showpic = true;
					String profile_pic = null;
					String facebook_id = null;
					String profile_pic_remove = null;

					if(mZoomerCursor.getCount() > 0){
						mZoomerCursor.moveToFirst();
						facebook_id = mZoomerCursor.getString(9);
						profile_pic = mZoomerCursor.getString(10);
						profile_pic_remove = mZoomerCursor.getString(11);
					}
					mZoomerCursor.close();

					if(!TextUtils.isEmpty(profile_pic_remove)){
						if(profile_pic_remove.equals("1")){
							showpic = false;
						}
					}


					profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
					if(showpic){
						if(TextUtils.isEmpty(profile_pic) && TextUtils.isEmpty(facebook_id)){
									//No profilepic on WS
									profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
									
									Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
									if(bitmap == null){
										String imagepath;
										imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(item.getUserid_ref())+".png";
										CircleImageView view = profilePic;
										ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												if(((NotificationItem) view.getTag()).getUserid_ref() == item.getUserid_ref()){
													view.setImageBitmap(response);
												}
												saveImageToDisk(response,String.valueOf(item.getUserid_ref()));
											}
										}, 0, 0, null, null);
										ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
										// Access the RequestQueue through your singleton class.
										OsmandApplication.getInstance().addToRequestQueue(ir); 
									}else{
										//set bitmap from disk
										profilePic.setImageBitmap(bitmap);
									}

						}else{
							//ProfilePic found on WS

							Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
							profilePic.setImageBitmap(bitmap);
						}
					}

					// Hidden here and set back to VISIBLE at the start of the next bind, so a
					// recycled row shows its title again for other types.
					name.setVisibility(View.GONE);
					description.setText("");

					addPushMessageDynamicFields(message_dynamic,item);


					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);

					// Marks the notification seen, tells listeners, opens the chat and refreshes
					// the counter; unlike types 2 and 20, this handler makes no reload call of its
					// own.
					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							NotificationItem item = (NotificationItem) v.getTag();
							mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
							mDatabaseConnectionAPI.executeNotificationUpdatedListener();
							//Open chat activity.

							Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
							mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
							startActivity(mIntent);

							//Update notifications bar.
							((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
						}
					});

				}else if(subtype ==2){
					// Subtype 2 matches subtype 1 except that its content comes from
					// addPushMessageDynamicFieldsType2, which shows a custom question button.
					Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(mActivity, user_id, String.valueOf(item.getUserid_ref()));
					boolean showpic = true;
					String profile_pic = null;
					String facebook_id = null;
					String profile_pic_remove = null;

					if(mZoomerCursor.getCount() > 0){
						mZoomerCursor.moveToFirst();
						facebook_id = mZoomerCursor.getString(9);
						profile_pic = mZoomerCursor.getString(10);
						profile_pic_remove = mZoomerCursor.getString(11);
					}
					mZoomerCursor.close();

					if(!TextUtils.isEmpty(profile_pic_remove)){
						if(profile_pic_remove.equals("1")){
							showpic = false;
						}
					}


					profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
					if(showpic){
						if(TextUtils.isEmpty(profile_pic) && TextUtils.isEmpty(facebook_id)){
									//No profilepic on WS
									profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
									
									Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
									if(bitmap == null){
										String imagepath;
										imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(item.getUserid_ref())+".png";
										CircleImageView view = profilePic;
										ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												if(((NotificationItem) view.getTag()).getUserid_ref() == item.getUserid_ref()){
													view.setImageBitmap(response);
												}
												saveImageToDisk(response,String.valueOf(item.getUserid_ref()));
											}
										}, 0, 0, null, null);
										ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
										// Access the RequestQueue through your singleton class.
										OsmandApplication.getInstance().addToRequestQueue(ir); 
									}else{
										//set bitmap from disk
										profilePic.setImageBitmap(bitmap);
									}

						}else{
							//ProfilePic found on WS

							Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
							profilePic.setImageBitmap(bitmap);
						}
					}

					name.setVisibility(View.GONE);

					description.setText("");

					addPushMessageDynamicFieldsType2(message_dynamic,item);


					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);

					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							NotificationItem item = (NotificationItem) v.getTag();
							mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
							mDatabaseConnectionAPI.executeNotificationUpdatedListener();
							//Open chat activity.

							Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
							mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
							startActivity(mIntent);

							//Update notifications bar.
							((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
						}
					});

				}
			}else if(type == 14){
				// Type 14 skips the user lookup and goes straight to the disk copy or a server
				// request for the referenced user's photo.
				Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
				if(bitmap == null){
					String imagepath;
					imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(item.getUserid_ref())+".png";
					CircleImageView view = profilePic;
					ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if(((NotificationItem) view.getTag()).getUserid_ref() == item.getUserid_ref()){
								view.setImageBitmap(response);
							}
							saveImageToDisk(response,String.valueOf(item.getUserid_ref()));
						}
					}, 0, 0, null, null);
					ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
					// Access the RequestQueue through your singleton class.
					OsmandApplication.getInstance().addToRequestQueue(ir); 
				}else{
					//set bitmap from disk
					profilePic.setImageBitmap(bitmap);
				}
		
				// Fixed localized title, bold while unseen.
				name.setText(getString(R.string.emergency_notmessage_display));
				if(seen == 0){
					name.setTypeface(null,Typeface.BOLD);
				}else{
					name.setTypeface(null,Typeface.NORMAL);
				}
				description.setText("");

				// With a description the map button is added at zoom 15; both branches mark the
				// row seen and open the emergency screen the same way.
				if( !TextUtils.isEmpty(item.getDescription()) ){
					addShowLocationOnMapButtonDynamic(message_dynamic,item, 15);

					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							NotificationItem item = (NotificationItem) v.getTag();
							mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
							mDatabaseConnectionAPI.executeNotificationUpdatedListener();
							
							Intent mIntent = new Intent(getActivity(),EmergencyServicesReadyActivity.class);
							mIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
							// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and
							// finishes the activities above it; the extra asks it to show the
							// history tab.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							startActivity(mIntent);

							loadMore(0);
							//Update notifications bar.
							((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
						}
					});
				}else{
					container.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							NotificationItem item = (NotificationItem) v.getTag();
							mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
							mDatabaseConnectionAPI.executeNotificationUpdatedListener();
							
							Intent mIntent = new Intent(getActivity(),EmergencyServicesReadyActivity.class);
							mIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mIntent);
							
							loadMore(0);
							//Update notifications bar.
							((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
						}
					});
				}		

				Date date = null;
				try {
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

				timestamp.setText(timeAgo);
				
			}else if(type == 20){
				// Type 20 subtype 1 behaves like type 2 subtype 1, including opening the chat, but
				// its map button uses zoom 9.
				if(subtype ==1){
					Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(mActivity, user_id, String.valueOf(item.getUserid_ref()));
					boolean showpic = true;
					String profile_pic = null;
					String facebook_id = null;
					String profile_pic_remove = null;

					if(mZoomerCursor.getCount() > 0){
						mZoomerCursor.moveToFirst();
						facebook_id = mZoomerCursor.getString(9);
						profile_pic = mZoomerCursor.getString(10);
						profile_pic_remove = mZoomerCursor.getString(11);
					}
					mZoomerCursor.close();

					if(!TextUtils.isEmpty(profile_pic_remove)){
						if(profile_pic_remove.equals("1")){
							showpic = false;
						}
					}


					profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
					if(showpic){
						if(TextUtils.isEmpty(profile_pic) && TextUtils.isEmpty(facebook_id)){
									//No profilepic on WS
									profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
									
									Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
									if(bitmap == null){
										String imagepath;
										imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(item.getUserid_ref())+".png";
										CircleImageView view = profilePic;
										ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												if(((NotificationItem) view.getTag()).getUserid_ref() == item.getUserid_ref()){
													view.setImageBitmap(response);
												}
												saveImageToDisk(response,String.valueOf(item.getUserid_ref()));
											}
										}, 0, 0, null, null);
										ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
										// Access the RequestQueue through your singleton class.
										OsmandApplication.getInstance().addToRequestQueue(ir); 
									}else{
										//set bitmap from disk
										profilePic.setImageBitmap(bitmap);
									}

						}else{
							//ProfilePic found on WS

							Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(item.getUserid_ref()));
							profilePic.setImageBitmap(bitmap);
						}
					}

					name.setText(item.getMessage());

					if(seen == 0){
						name.setTypeface(null,Typeface.BOLD);
					}else{
						name.setTypeface(null,Typeface.NORMAL);
					}
					description.setText("");

					if( !TextUtils.isEmpty(item.getDescription()) ){
						// Zoom 9 here, against 15 for types 2 and 14.
						addShowLocationOnMapButtonDynamic(message_dynamic,item,9);

						container.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								NotificationItem item = (NotificationItem) v.getTag();
								mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
								mDatabaseConnectionAPI.executeNotificationUpdatedListener();
								//Open chat activity.

								Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
								mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
								startActivity(mIntent);

								loadMore(0);
								//Update notifications bar.
								((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
							}
						});
					}else{
						container.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								NotificationItem item = (NotificationItem) v.getTag();
								mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(item.getAuto_id()));
								mDatabaseConnectionAPI.executeNotificationUpdatedListener();
								//Open chat activity.

								Intent mIntent = new Intent(getActivity(),CyprusCommunicationActivity.class);
								mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(item.getUserid_ref()));
								startActivity(mIntent);

								loadMore(0);
								//Update notifications bar.
								((CyprusDashboardActivity) getActivity()).refreshDashboardNotificationsCounter();
							}
						});
					}		

					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),1000);

					timestamp.setText(timeAgo);
				}
			}

			// Rows whose type and subtype match none of the branches keep their reset state plus
			// whatever texts and image the recycled view already showed.
			return convertView;
		}

		/**
		 * This private class is our viewholder so we can optimise the list adapter.
		 *
		 */    
		private class AdsViewHolder {
			/**
			 * Holds one row's six child views so they are found once per row view and reused on
			 * every later bind.
			 */
			private CircleImageView profilePic;
			private TextView name;
			private TextView description;
			private RelativeLayout container;
			private TextView timestamp;
			private RelativeLayout message_dynamic;

			public AdsViewHolder(){

			}

			/**
			 * Field order is free; the setters only assign.
			 */
			public AdsViewHolder(TextView name, TextView description, TextView timestamp, CircleImageView profilePic, RelativeLayout container, RelativeLayout message_dynamic) {
				this.name = name;
				setDescription(description);
				setTimestamp(timestamp);
				this.profilePic = profilePic;
				setContainer(container);
				this.setMessage_dynamic(message_dynamic);
			}
			public CircleImageView getProfilePic() {
				return profilePic;
			}




			public void setProfilePic(CircleImageView image) {
				this.profilePic = image;
			}


			public TextView getName() {
				return name;
			}

			public void setName(TextView name) {
				this.name = name;
			}

			public TextView getDescription() {
				return description;
			}

			public void setDescription(TextView description) {
				this.description = description;
			}

			public TextView getTimestamp() {
				return timestamp;
			}

			public void setTimestamp(TextView timestamp) {
				this.timestamp = timestamp;
			}

			public RelativeLayout getContainer() {
				return container;
			}

			public void setContainer(RelativeLayout container) {
				this.container = container;
			}

			public RelativeLayout getMessage_dynamic() {
				return message_dynamic;
			}

			public void setMessage_dynamic(RelativeLayout message_dynamic) {
				this.message_dynamic = message_dynamic;
			}



		}

		/**
		 * Writes the photo as "user_<id>.png" in the user-photo directory, the same name
		 * loadUserPhotoFromDisk looks for, so a later bind finds it; a null bitmap writes nothing.
		 */
		private void saveImageToDisk(Bitmap bitmap, String user_id) {
			// Save images to SDCARD
			if(bitmap != null){   

				String profilepicimagepath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/userphotos/";

				File profilepicimagefile = new File(profilepicimagepath);
				// mkdirs creates any missing parent directories and does nothing when they already
				// exist.
				profilepicimagefile.mkdirs();
				final String filePath  = profilepicimagepath.toString()+"/user_" + user_id + ".png";
				File profilepicimageimage = new File(filePath);

				// doInBackground only passes the bitmap through; compressing and writing happen in
				// onPostExecute, which runs on the main thread.
				new AsyncTask<Bitmap, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						return params[0];
					}
					@Override
					protected void onPostExecute(Bitmap bitmap) {
						// The stream opened here is closed by the try block; for PNG the quality
						// value 100 is ignored, since the format is lossless.
						try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
							BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.flush();
							bos.close();
						} catch (FileNotFoundException e) {
							// On failure the error is only logged and the photo will be requested
							// again the next time the row is bound.
							Log.w("TAG", "Error saving image file: " + e.getMessage());
						} catch (IOException e) {
							Log.w("TAG", "Error saving image file: " + e.getMessage());    
						}
					}
				}.execute(bitmap);
			}
		}

		/**
		 * The message holds fields separated by "@@@": 0 title, 1 HTML body, 3 image name, 8 promo
		 * id, with "-1" meaning a field is absent. It needs at least nine parts, or indexing
		 * throws ArrayIndexOutOfBoundsException.
		 */
		private void addPushMessageDynamicFields(RelativeLayout message_dynamic, NotificationItem mNotItem){
			
			//Split description, get lat,lng,accuracy.
			String[] latlngarray = mNotItem.getDescription().split(",");

			//Split message, get title, message, image etc.
			
			String[] msgarray = mNotItem.getMessage().split("@@@");
			String title = msgarray[0];						
			String message = msgarray[1];
			String field2 = msgarray[2];
			String image = msgarray[3];
			String field4 = msgarray[4];
			String promo_message_id = msgarray[8];
			
			// A vertical column filling the row's width, holding image, title, body and button bar
			// in that order.
			RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout lLayout = new LinearLayout(mActivity);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setLayoutParams(lLayoutParams);
			
			// Added even when it stays empty, keeping the same child order in every row.
			RelativeLayout rLayout = new RelativeLayout(mActivity);
			if(!image.equals("-1")){
				FeedImageView mFeedImageView = new FeedImageView(mActivity);
				// The image URL is the push-message base string plus the image name, loaded
				// through the shared loader and bitmap cache.
				mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image, image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"",false);
				rLayout.addView(mFeedImageView);
			}
			lLayout.addView(rLayout);
			
			// Example: with a message split into "Hi", "-1", ... the title "Hi" is shown and the
			// body view is skipped.
			if(!title.equals("-1")){
				TextView mTitleTextView = new TextView(mActivity);
				mTitleTextView.setText(title);
				mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
				mTitleTextView.setTextSize(14);
				mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
				mTitleTextView.setPadding(10, 5, 10, 5);
				lLayout.addView(mTitleTextView);
			}
			
			
			if(!message.equals("-1")){
				TextView mTitleTextView = new TextView(mActivity);
				mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
				mTitleTextView.setTextSize(14);
				mTitleTextView.setPadding(5, 10, 5, 0);
				// The body is treated as HTML, so tags in it are rendered as formatting.
				mTitleTextView.setText(Html.fromHtml(message));
				lLayout.addView(mTitleTextView);
			}
			
			
			
			// Button bar: "view" sits on the right and opens the full-screen message with this
			// notification's auto id; "website" sits on the left and opens the promo link.
			RelativeLayout rButtonsLayout = new RelativeLayout(mActivity);
                    
			RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mViewTextViewParams.setMargins(0, 10, 0, 10);
			TextView  mViewTextView = new TextView(mActivity);
			mViewTextView.setText(getString(R.string.comm_view));
			mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
			mViewTextView.setTextSize(14);
			mViewTextView.setPadding(25, 15, 25, 15);
			mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
			mViewTextView.setLayoutParams(mViewTextViewParams);
			mViewTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity,MessageFullScreenActivity.class);
					mIntent.putExtra(getResources().getString(R.string.intent_pushmessage_noteid), String.valueOf(mNotItem.getAuto_id()));
					startActivity(mIntent);
				}
			});
			rButtonsLayout.addView(mViewTextView);
			
			RelativeLayout.LayoutParams mWebsiteTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			mWebsiteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mWebsiteTextViewParams.setMargins(0, 10, 0, 10);
			TextView  mWebsiteTextView = new TextView(mActivity);
			mWebsiteTextView.setText(getString(R.string.comm_website));
			mWebsiteTextView.setTextColor(Color.parseColor("#2c3eae"));
			mWebsiteTextView.setTextSize(14);
			mWebsiteTextView.setPadding(0, 15, 25, 15);
			mWebsiteTextView.setLayoutParams(mWebsiteTextViewParams);
			mWebsiteTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity,WebViewActivity.class);
					// The link is the domain resource, then "links/promolink/", the promo id, "/"
					// and the current user id; promo id 8 and user 42 end in "8/42".
					mIntent.putExtra("url", getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+mAllMethods.getUserID(getActivity().getApplicationContext()));
					mActivity.startActivity(mIntent);
				}
			});
			rButtonsLayout.addView(mWebsiteTextView);
			
			lLayout.addView(rButtonsLayout);
			
			
			message_dynamic.addView(lLayout);
		}
		/**
		 * Same layout as the method above, but the bar holds one left-aligned button whose label
		 * is field 7, the custom question; it opens the promo link.
		 */
		private void addPushMessageDynamicFieldsType2(RelativeLayout message_dynamic, NotificationItem mNotItem){
			
			//Split description, get lat,lng,accuracy.
			String[] latlngarray = mNotItem.getDescription().split(",");

			//Split message, get title, message, image etc.
			
			String[] msgarray = mNotItem.getMessage().split("@@@");
			String title = msgarray[0];						
			String message = msgarray[1];
			String field2 = msgarray[2];
			String image = msgarray[3];
			String field4 = msgarray[4];
			String custom_question = msgarray[7];
			String promo_message_id = msgarray[8];
			
			RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout lLayout = new LinearLayout(mActivity);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setLayoutParams(lLayoutParams);
			
			RelativeLayout rLayout = new RelativeLayout(mActivity);
			if(!image.equals("-1")){
				FeedImageView mFeedImageView = new FeedImageView(mActivity);
				mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image, image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"",false);
				rLayout.addView(mFeedImageView);
			}
			lLayout.addView(rLayout);
			
			if(!title.equals("-1")){
				TextView mTitleTextView = new TextView(mActivity);
				mTitleTextView.setText(title);
				mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
				mTitleTextView.setTextSize(14);
				mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
				mTitleTextView.setPadding(10, 5, 10, 5);
				lLayout.addView(mTitleTextView);
			}

			if(!message.equals("-1")){
				TextView mTitleTextView = new TextView(mActivity);
				mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
				mTitleTextView.setTextSize(14);
				mTitleTextView.setPadding(5, 10, 5, 0);
				mTitleTextView.setText(Html.fromHtml(message));
				lLayout.addView(mTitleTextView);
			}
			
			
			
			RelativeLayout rButtonsLayout = new RelativeLayout(mActivity);
                    
			RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The larger top margin separates this single button from the body text.
			mViewTextViewParams.setMargins(0, 20, 0, 10);
			TextView  mViewTextView = new TextView(mActivity);
			mViewTextView.setText(custom_question);
			mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
			mViewTextView.setTextSize(14);
			mViewTextView.setPadding(25, 15, 25, 15);
			mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
			mViewTextView.setLayoutParams(mViewTextViewParams);
			mViewTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity,WebViewActivity.class);
					mIntent.putExtra("url", getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+mAllMethods.getUserID(getActivity().getApplicationContext()));
					mActivity.startActivity(mIntent);	
				}
			});
			rButtonsLayout.addView(mViewTextView);
			
			
			lLayout.addView(rButtonsLayout);
			
			
			message_dynamic.addView(lLayout);
		}
		
		/**
		 * Adds a pin-labelled "view on map" entry when the description starts with a coordinate; a
		 * first field of "-1" means there is no location and nothing is added.
		 */
		private void addShowLocationOnMapButtonDynamic(RelativeLayout message_dynamic, NotificationItem mNotItem, int zoomlevel){
			//Split description, get lat,lng,accuracy.
			String[] latlngarray = mNotItem.getDescription().split(",");

			if(!latlngarray[0].equals("-1")){
				TextView mButton = new TextView(mActivity);
				mButton.setText(getString(R.string.comm_message_view_location_on_map));
				mButton.setTextColor(getResources().getColor(R.color.color_black));
				mButton.setTextSize(16);

				Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
				// The pin drawable gets explicit 60 by 60 pixel bounds, as setCompoundDrawables
				// needs bounds set before drawing.
				imgpin.setBounds(0,0,60,60);
				mButton.setCompoundDrawables(imgpin, null, null, null);
				// The item is stored on the button so the click reads it back from the view.
				mButton.setTag(mNotItem);
				mButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NotificationItem mNotItem = (NotificationItem)v.getTag();

						String tag = mNotItem.getMessage();

						// Description "35.17,33.36" parses to latitude 35.17 and longitude 33.36;
						// fewer than two parts or non-numeric text throws during parsing.
						String[] latlngarray = mNotItem.getDescription().split(",");
						// The popup text starts with "2@@@" followed by the localized "shared
						// location" line naming the sender.
						String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), mNotItem.getUserid_ref_name());
						String sharelocmessage = mNotItem.getMessage();
						// A non-empty message is appended to the popup through the second
						// localized pattern.
						if(sharelocmessage !=null && !sharelocmessage.equals("")){
							popup_content = popup_content + MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
						}

						OsmandSettings osmandSettings = ((OsmandApplication)mActivity.getApplication()).getSettings();
						// Stores target point, zoom, popup and item in the map settings, then
						// brings the map activity to the front to show them.
						osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]),zoomlevel,popup_content,popup_content,mNotItem);
						MapActivity.launchMapActivityMoveToTop(mActivity);	

						// Reloads page 0 after the map has been launched.
						loadMore(0);
					}
				});	

				message_dynamic.addView(mButton);
			}


			
		}

		/**
		 * Returns the decoded "user_<id>.png" from the user-photo directory, or null if the file
		 * is missing or decoding throws FileNotFoundException.
		 */
		private Bitmap loadUserPhotoFromDisk(String user_id){
			Bitmap bitmap = null;
			
			String adtypeImageStoragePath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/userphotos/";
				
			File sdIconStorageDir = new File(adtypeImageStoragePath);
			sdIconStorageDir.mkdirs();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Requests 32-bit colour with alpha when decoding.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String filePath = sdIconStorageDir.toString() + "/"+ "user_"+user_id+ ".png";

			File file = new File(filePath);

			if (file.exists()) {
				try {
					bitmap = AllMethods.decodeBitmapFile(file, options); 

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		/**
		 * Same disk lookup as loadUserPhotoFromDisk, but for a named icon in the ad-type icon
		 * directory; null when absent.
		 */
		private Bitmap loadCategoryBitmapFromDisk(String imagename){
			Bitmap bitmap = null;
			String adtypeImageStoragePath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/adtype/black/";

			File sdIconStorageDir = new File(adtypeImageStoragePath);
			sdIconStorageDir.mkdirs();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String filePath = sdIconStorageDir.toString()+ "/"+ imagename;

			File file = new File(filePath);

			if (file.exists()) {
				try {
					bitmap = AllMethods.decodeBitmapFile(file, options); 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}
		/**
		 * Shows a company image from its disk cache when present; otherwise requests path plus
		 * filename, shows the result and saves it under the same file name.
		 */
		private void loadCompanyImageFromDiskOrWeb(String path, final String filename, final CircleImageView profilePic) {
			String profilepicimagepath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/company/";

			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String filePath  = profilepicimagefile.toString()+"/" + filename;
			
			File file = new File(filePath);

			if (file.exists()) {
				try {
					Bitmap bitmap = AllMethods.decodeBitmapFile(file, options); 
					profilePic.setImageBitmap(bitmap);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// Retrieves an image specified by the URL, displays it in the UI.
				ImageRequest ir = new ImageRequest(path+filename, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						profilePic.setImageBitmap(response);
						saveProfileImageToDisk(response,filename);
					}
				}, 0, 0, null, null);
				ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
				// Access the RequestQueue through your singleton class.
				OsmandApplication.getInstance().addToRequestQueue(ir); 
			}
		}
		/**
		 * Saves a company image as JPEG at quality 50 under the given name, again compressing in
		 * onPostExecute on the main thread; a null bitmap is skipped.
		 */
		private void saveProfileImageToDisk(Bitmap bitmap, final String filename) {
			// Save images to SDCARD
			if(bitmap != null){   
				
				String profilepicimagepath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/company/";
				File profilepicimagefile = new File(profilepicimagepath);
				profilepicimagefile.mkdirs();

				new AsyncTask<Bitmap, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						return params[0];
					}
					@Override
					protected void onPostExecute(Bitmap bitmap) {
						try {
							final String filePath  = profilepicimagepath.toString()+"/" + filename;
							
							FileOutputStream fileOutputStream = new FileOutputStream(filePath);
							BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
							
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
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
		
		
		/**
		 * The disk name is adtypeid followed by filename, e.g. "3" and "banner.jpg" give
		 * "3banner.jpg", while the network URL is path plus filename without the prefix.
		 */
		private void loadAdImageFromDiskOrWeb(String path, final String adtypeid, final String filename, final FeedImageView feedImageView) {
			if(imageLoader.isCached(path+filename, 1024,1024)){
				
			}
			String profilepicimagepath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/ads/";
			
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String filePath  = profilepicimagefile.toString()+"/" + adtypeid+filename;
			
			File file = new File(filePath);

			if (file.exists()) {
				try {
					Bitmap bitmap = AllMethods.decodeBitmapFile(file, options); 
					feedImageView.setImageBitmap(bitmap);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// Retrieves an image specified by the URL, displays it in the UI.
				ImageRequest ir = new ImageRequest(path+filename, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						feedImageView.setImageBitmap(response);
						saveAdImageToDisk(response,adtypeid+filename);
					}
				}, 0, 0, null, null);
				ir.setRetryPolicy(new DefaultRetryPolicy(10000,0, 1));
				// Access the RequestQueue through your singleton class.
				OsmandApplication.getInstance().addToRequestQueue(ir); 
			}
		}
		/**
		 * Saves an ad image as JPEG at quality 50 in the ads directory under the prefixed name
		 * read back by loadAdImageFromDiskOrWeb.
		 */
		private void saveAdImageToDisk(Bitmap bitmap, final String filename) {
			// Save images to SDCARD
			if(bitmap != null){   
				String profilepicimagepath  = Environment.getExternalStorageDirectory()+"/zoomcy/images/ads/";
				File profilepicimagefile = new File(profilepicimagepath);
				profilepicimagefile.mkdirs();
				new AsyncTask<Bitmap, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						return params[0];
					}
					@Override
					protected void onPostExecute(Bitmap bitmap) {
						try {
							final String filePath  = profilepicimagepath.toString()+"/" + filename;
							FileOutputStream fileOutputStream = new FileOutputStream(filePath);
							BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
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
	}

	/*
	 * Update the information on the screen that the notification is updated.
	 * (non-Javadoc)
	 * @see com.obterio.android.helper.DatabaseConnectionAPI.NewNotificationListener#NotificationUpdated()
	 */
	@Override
	public void NotificationUpdated() {
		// Reloads only while the fragment is attached, and posts the reload to the UI thread so
		// the views are touched there whatever thread the database helper calls from.
		if(isAdded()){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					loadMore(0);
				}
			});
		}
	}
}
