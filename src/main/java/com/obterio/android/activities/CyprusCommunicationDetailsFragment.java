/*
 * Shows and drives one chat conversation between the signed-in user (user_id) and one other user
 * (userid_ref). Both ids live in static fields, so newInstance must run before the fragment is
 * built. Messages come from the local notification table through DatabaseConnectionAPI, 15 rows
 * per page, into listItems, and CommAdapter draws them by type and subtype. Scrolling to the top
 * pulls the next page, while NotificationUpdated, deletes and send replies rebuild the list from
 * page 0. Sending stores a local row, appends a pending item, posts to the web service and, on
 * success code 1, marks the row confirmed before reloading. The location to attach comes from GPS
 * fixes through updateLocation or from the favourites, search, history, destination and map
 * pickers, and all of them write setLocation and SEND_LOCATION_TYPE.
 */
package com.obterio.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FeedImageView;
import com.obterio.android.parser.GetZoomersData;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.NotificationItem;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.Collator;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.Location;
import net.norlalix.access.AccessibleToast;
import net.norlalix.data.FavouritePoint;
import net.norlalix.data.LatLon;
import net.norlalix.plus.FavouritesDbHelper;
import net.norlalix.plus.OsmAndLocationProvider;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandPlugin;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.TargetPointsHelper;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.search.SearchAddressActivity;
import net.norlalix.plus.activities.search.SearchHistoryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the database in onCreateView and removed in onDestroy, so NotificationUpdated
 * can rebuild the list for as long as the fragment lives. As a location listener it is attached
 * only between startLocationService and endSearchCurrentLocation.
 */
public class CyprusCommunicationDetailsFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener, OsmAndLocationProvider.OsmAndLocationListener {
	
	Activity mActivity;
	AllMethods mAllMethods;
	/**
	 * Static, so every instance of this fragment shares the partner id set by the last newInstance
	 * call. It is posted as user_ref in every request and is the second key of the local queries.
	 */
	static String userid_ref = "";
	/**
	 * Static and refilled from AllMethods.getUserID in each onCreateView. It is posted as user_id
	 * and is the first key of every local query and delete.
	 */
	static String user_id = "";
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	/**
	 * Holds the cursor of the latest page query only while getCommunications runs, which closes it
	 * before returning.
	 */
	Cursor mCursorObject;
	OsmandApplication mApplication;
	/**
	 * Rebuilt in every onResume and reloadCommunicationList. It reads listItems directly, so the
	 * list field and the adapter are always replaced together.
	 */
	public CommAdapter	mCommAdapter = null;
    /**
     * Page index handed to communication_GetUserComms. The scroll listener raises it by one each
     * time a loaded page grows the list, and resume or reload sets it back to 0.
     */
    private int currentPage = 0;
    /**
     * Page size: each page query asks for at most 15 rows.
     */
    private int items_per_page = 15;
    /**
     * Item count the scroll listener saw when it last counted a page. A larger count ends the
     * loading state.
     */
    private int previousTotalItemCount = 0;
    /**
     * Page index the scroll listener falls back to when the list shrinks below
     * previousTotalItemCount.
     */
    private int startingPageIndex = 0; 
    /**
     * True while the scroll listener treats a page as outstanding. It blocks another request until
     * the list count grows.
     */
    private boolean loading = true;
	private ListView	mListView;
	private EditText message_edittext;
	private Button send_button;
	private ImageButton send_location;
	private LinearLayout send_location_layout;
	private TextView text_bottom;
	private RelativeLayout bottom_container_extra;
	private ImageView bottom_container_editloc;
	private ImageView bottom_container_donotshareloc;
	private ImageView bottom_container_shareimage;
	private RelativeLayout edit_popup_layout;
	private LinearLayout top_container;
	private Button button_addtozoomers_yes;
	private Button button_addtozoomers_no;
	private GetZoomersData mGetZoomersData;
	
    /**
     * Rows of the conversation in display order. getCommunications puts each fetched row at index
     * 0, so an older page lands above the rows already shown, while sendMessage and sendLocation
     * append their pending rows at the end.
     */
    List<NotificationItem> listItems ;
    private View view;
    
    /**
     * Own picture, read from the local photo cache in loadUserDetails. It stays null when no file
     * exists, and sent rows then show an empty picture.
     */
    private Bitmap user_bitmap;
    /**
     * Partner picture, read from the cache under the partner's pk column. Received rows show it
     * only when the zoomer data allows a picture.
     */
    private Bitmap user_ref_bitmap;
    
    /**
     * Kinds of location the next send uses. Only LOCATION_TYPE_CURRENT_POSITION lets
     * updateLocation overwrite setLocation. The pickers switch to LOCATION_TYPE_OTHER, so later
     * GPS fixes leave their choice alone.
     */
    private int LOCATION_TYPE_CURRENT_POSITION = 1;
    private int LOCATION_TYPE_ADDRESS = 2;
    private int LOCATION_TYPE_PLACE = 3;
    private int LOCATION_TYPE_LOCATION = 4;
    private int LOCATION_TYPE_OTHER = 4;
    private int LOCATION_TYPE_NONE = 5;
    
    /**
     * Starts as current position, so the GPS search begun in onCreateView may fill setLocation.
     */
    private int SEND_LOCATION_TYPE = LOCATION_TYPE_CURRENT_POSITION;
    /**
     * Location attached by sendLocation; null means nothing is chosen, and a tap on the
     * send-location area then shows a toast instead of sending. setSendButtonEnable(false) and
     * startLocationService both clear it.
     */
    private Location setLocation = null;
    private boolean shareloc = false;
    
   /**
    * Request codes for startActivityForResult. The map point picker uses the literal code 4, and
    * onActivityResult accepts each result only with result code 1.
    */
   public static final int REQUEST_HISTORY_POINT_SELECT = 3;
   public static final int REQUEST_ADDRESS_SELECT = 2;
   /**
    * Set to 2 by the search address button, and onActivityResult takes an address result only
    * while it is 2. It starts at 1 and no code shown here sets it back.
    */
   int isSearchSelectionModeDestination = 1;
   
    /**
     * Stores the partner id in the static field, then creates the fragment. The id is not put in
     * the fragment's arguments.
     */
    public static Fragment newInstance(String userid) {
        userid_ref = userid;
        return new CyprusCommunicationDetailsFragment();
    }
    
    /**
     * Inflates the conversation layout and wires the location picker buttons and the send
     * controls. It then marks the partner's notifications as seen and either takes a location
     * passed in the host intent or starts a GPS search. The list itself is filled later, in
     * onResume.
     */
    @Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	view = inflater.inflate(R.layout.comm_details_view, container, false);
		setHasOptionsMenu(false);    

		// The host must be a CyprusCommunicationActivity, otherwise this cast throws. Its
		// refreshCommunicationList and pub_invalidateOptionsMenu are called below and in onResume.
		mActivity = (CyprusCommunicationActivity) getActivity();
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(mActivity);
        mDatabaseConnectionAPI = OsmandApplication.getInstance().getDatabase();
        mApplication = OsmandApplication.getInstance();
        
		// Paired with unregisterNewNotificationListener in onDestroy, so no callback reaches a
		// destroyed fragment.
		mApplication.getDatabase().registerNewNotificationListener(this);
		
	    mListView = (ListView) view.findViewById(R.id.listview);
	    
	    message_edittext = (EditText) view.findViewById(R.id.message_edittext);
	    send_button = (Button) view.findViewById(R.id.send_button);
	    
	    send_location = (ImageButton) view.findViewById(R.id.send_location_button);
	    send_location_layout = (LinearLayout) view.findViewById(R.id.send_location_layout);
	    
	    text_bottom = (TextView) view.findViewById(R.id.text_bottom);
	    
	    bottom_container_extra = (RelativeLayout) view.findViewById(R.id.bottom_container_extra);
	    bottom_container_editloc = (ImageView) view.findViewById(R.id.bottom_container_editloc);
	    bottom_container_shareimage = (ImageView) view.findViewById(R.id.bottom_container_shareimage);
	    
	    edit_popup_layout = (RelativeLayout) view.findViewById(R.id.edit_popup_layout);
	    // The location button opens or closes the picker of the location to send
	    bottom_container_editloc.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				// Opening is immediate. Closing waits for the shrink animation before the flag
				// clears.
				if (edit_popup_layout_is_open) {
					closeEditPopupDialog();
				} else {
					edit_popup_layout.setVisibility(View.VISIBLE);
					edit_popup_layout_is_open = true;
				}
	    	}
		});
	    
	    // Buttons of the location picker popup. Each first disables sending, which also clears
	    // setLocation and the bottom text, then sets a new location either at once or when a
	    // picker activity returns.
	    Button button_currentlocation = (Button) view.findViewById(R.id.button_currentlocation);
	    Button button_mydestination = (Button) view.findViewById(R.id.button_mydestination);
	    Button button_favorites = (Button) view.findViewById(R.id.button_favorites);
	    Button button_searchaddress = (Button) view.findViewById(R.id.button_searchaddress);
	    Button button_history = (Button) view.findViewById(R.id.button_history);
	    Button button_pointonmap = (Button) view.findViewById(R.id.button_pointonmap);
	    
    	// The navigation target is read once here, so the destination button keeps using the point
    	// that was set when the view was created.
    	TargetPointsHelper targets = mApplication.getTargetPointsHelper();
		final LatLon navigatepoint = targets.getPointToNavigate();
				
		mTracker = ((OsmandApplication) getActivity().getApplication()).getDefaultTracker();

	    // Restarts the GPS search. startLocationService sets the type back to current position, so
	    // the next fix under 100 m becomes setLocation.
	    button_currentlocation.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
				startLocationService();
				closeEditPopupDialog();
				
	    	}
		});
	    
	    // Opens the map in point-selection mode under request code 4. onActivityResult reads the
	    // chosen point from the lat and lon string extras.
	    button_pointonmap.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
	    		Intent mIntent = new Intent(getActivity(),MapActivity.class);
	            mIntent.putExtra("REQUEST_POINTONMAP_SELECT", true);
	            startActivityForResult(mIntent, 4);
	            
	            closeEditPopupDialog();
	            
	    	}
		});
	    
	    // Uses the navigation target captured above. When none is set, the popup stays open and
	    // sending stays disabled.
	    button_mydestination.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
	    		if(navigatepoint != null)
	    		{
	    			closeEditPopupDialog();
	    			
	    			// setLocation is set only after setSendButtonEnable(false), which nulls it,
	    			// and before enabling again, which leaves it in place.
	    			setLocation = new Location("comm");
	    			setLocation.setLatitude(navigatepoint.getLatitude());
	    			setLocation.setLongitude(navigatepoint.getLongitude());
	    			
	    			text_bottom.setText(getString(R.string.zoom_sendlocation_mydestination));
	    			setSendButtonEnable(true);
	    			SEND_LOCATION_TYPE = LOCATION_TYPE_OTHER;		            
	    		}
	    	}
	    		
		});
	    
	    // Shows the favourite points sorted by name. The picked one becomes setLocation in the
	    // dialog callback.
	    button_favorites.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
	    		closeEditPopupDialog();
	    		selectFavouritesDialog(2);
	    	}
	    		
		});
	    
	    button_searchaddress.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
	    		closeEditPopupDialog();
	    		
	    		// Marks the coming address result as a location to send. onActivityResult checks
	    		// this before it uses the result.
	    		isSearchSelectionModeDestination = 2;
	    		
		    	Intent intent = new Intent(mActivity, SearchAddressActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            // Passes a null name. The search activity returns the chosen name under the same
	            // key.
	            intent.putExtra("SELECT_ADDRESS_POINT_INTENT_KEY", (String) null);
	            startActivityForResult(intent, REQUEST_ADDRESS_SELECT);
	    	}
	    		
		});
	    
	    button_history.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
		    public void onClick(View v) {
				setSendButtonEnable(false);
	    		closeEditPopupDialog();
	    		
			    Intent intent = new Intent(mActivity, SearchHistoryActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        intent.putExtra("SELECT_POINT_INTENT_KEY", (String) null);
		        startActivityForResult(intent, REQUEST_HISTORY_POINT_SELECT);
		        
	    	}
	    		
		});
	    
	    // Tapping a row only hides the soft keyboard.
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			hideKeyboard(); 
		}
		});
	    
	    // A long press on a row offers one delete option. Pending rows appended by a send carry
	    // auto id -1 until the next reload.
	    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
		    	
		    	final NotificationItem mNotItem = listItems.get(position);
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				// The options are held as string resource ids, so the click handler matches the
				// chosen entry by id rather than by position.
				final TIntArrayList list = new TIntArrayList();
				list.add(R.string.comm_delete_message);
				String[] items = new String[list.size()];
		    	for (int i = 0; i < items.length; i++) {
		    		items[i] = mActivity.getString(list.get(i));
		    	}
		    	
		    	builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(list.get(which) == R.string.comm_delete_message)
						{
							// Deletes the local row by the item's auto id for this user, then
							// rebuilds from page 0, so paging starts again.
							mDatabaseConnectionAPI.zoomers_DeleteNotificationByAutoId(mActivity, user_id, String.valueOf(mNotItem.getAuto_id()));
				        	reloadCommunicationList();
						}
					}
				});
		    	builder.show();
		    	return true;
		    }
		});
	    
	    send_button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	
	        	// Ignore clicks less than a second apart
	        	if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
		         }
		         else{
		        	// Example: a click at 5000 ms is taken, one at 5600 ms is dropped because 600
		        	// < 1000, and one at 6100 ms is taken. Only accepted clicks move
		        	// lastClickTime.
		        	lastClickTime = SystemClock.elapsedRealtime();
		        	
		            sendMessage();
		         }
	        	
	        }
	    });
	    
	    // The send-location tap handler is installed only when the GPS provider is on at view
	    // creation. Otherwise the area has no handler and the bottom text says GPS is not
	    // available, though a later picker choice can overwrite that text.
	    if(isActiveGPSConnection())
		{
	    	send_location_layout.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        	if(setLocation != null) {
		        		sendLocation();
		        	} else {
		        		Toast.makeText(mActivity, "No location found", Toast.LENGTH_SHORT).show();
		        		// Analytics event for a location tap made while nothing was chosen.
		        		mTracker.send(new HitBuilders.EventBuilder()
		                .setCategory("Messaging")
		                .setAction("Send location failed")
		                .setLabel("No location found")
		                .build());
		        	}
		        }
		    });
        } else {
        	text_bottom.setText(getResources().getString(R.string.gps_not_available));
        }
    
    // Marks every notification from the partner as seen and tells the database listeners. The host
    // then refreshes its conversation list so its unread state matches.
    mDatabaseConnectionAPI.updateNotificationSeenByUser(user_id,userid_ref);
    mDatabaseConnectionAPI.executeNotificationUpdatedListener();
	
    ((CyprusCommunicationActivity)getActivity()).refreshCommunicationList();
    
    // When the host intent carries the new-communication extra, its coordinates become setLocation
    // and sending is enabled at once. Bundle.getDouble yields 0.0 for a missing coordinate.
    if(getActivity().getIntent().hasExtra(getString(R.string.intent_comm_new)))
    {
    	double lat = getActivity().getIntent().getExtras().getDouble(getString(R.string.intent_comm_lat));
		double lng = getActivity().getIntent().getExtras().getDouble(getString(R.string.intent_comm_lng));
		String name = "";
		if(getActivity().getIntent().hasExtra(getString(R.string.intent_comm_name)))
		{
			name = getActivity().getIntent().getExtras().getString(getString(R.string.intent_comm_name));
		}
		
		setLocation = new Location("map");
		setLocation.setLatitude(lat);
        setLocation.setLongitude(lng);
        
        // Without a name, the coordinates are shown to six decimals, so 35.17 becomes 35.170000
        // and the type is set to location. With a name, the name is shown and the type is set to
        // place.
        if(name.equals(""))
		{
        	text_bottom.setText("Location set to: "+String.format("%.6f", lat)+", "+String.format("%.6f", lng));
			SEND_LOCATION_TYPE = LOCATION_TYPE_LOCATION;
		}
		else
		{
			text_bottom.setText(name);
			SEND_LOCATION_TYPE = LOCATION_TYPE_PLACE;
		}
        
        setSendButtonEnable(true);
    } else {
	    // No preset location: search by GPS and post the no-fix check to run after 7000 ms.
	    startLocationService();
	    
    	handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
    }
    
    // Animates the send button when the field turns empty or gains text at its start. A change to
    // empty shrinks the button, disables it (which also drops setLocation and the bottom text) and
    // grows it back. Inserting text at position 0 without replacing anything shrinks it, swaps in
    // the enabled background, grows it and enables it. Clearing the field in sendMessage and
    // sendLocation runs the first path.
    message_edittext.addTextChangedListener(new TextWatcher() {
    	
    	public void afterTextChanged(Editable s) {
    		
    	}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		
    	}
    	public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
    		
    		if (s.length() == 0 && lengthBefore > 0) {
				
    			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
    			anim.setAnimationListener(new Animation.AnimationListener() {
   		            public void onAnimationEnd(Animation animation) {
   		            	
   		            	setSendButtonEnable(false);
		            	
   		            	Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
   		    			send_button.startAnimation(anim);
   		            }
   		            
   		            public void onAnimationRepeat(Animation a) {
   		            	
   		            }
   		            public void onAnimationStart(Animation a) {
   		            	
   		            }
     		    });
    			send_button.startAnimation(anim);
				
			}
			else if (s.length() > 0 && lengthBefore == 0 && start == 0) {
				
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
    			anim.setAnimationListener(new Animation.AnimationListener() {
   		            public void onAnimationEnd(Animation animation) {
   		            	
   		            	send_button.setBackgroundResource(R.drawable.communication_send_enabled);
   		            	Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
   		    			send_button.startAnimation(anim);
		            	
   		            	setSendButtonEnable(true);
   		            }
   		            
   		            public void onAnimationRepeat(Animation a) {
   		            	
   		            }
   		            public void onAnimationStart(Animation a) {
   		            	
   		            }
     		    });
    			send_button.startAnimation(anim);
    		}
    	}
    	
    	});

    return view;
    }
    
    /**
     * Enabling only restores the button's look and state. Disabling also nulls setLocation and
     * empties the bottom text. So a caller that picks a location disables first, then sets
     * setLocation, then enables.
     */
    private void setSendButtonEnable(boolean enabled){
    	
    	if(enabled){
    		send_button.setBackgroundResource(R.drawable.communication_send_enabled);
			send_button.setEnabled(true);
    	} else {
    		setLocation = null;
    		text_bottom.setText("");
	    	
    		send_button.setBackgroundResource(R.drawable.communication_send_disabled);
    		send_button.setEnabled(false);
    	}
    }
    
    /**
     * Rebuilds the conversation each time the fragment resumes. Paging returns to page 0, the
     * partner details, own picture and first page are read, and a new adapter and scroll listener
     * are attached.
     */
    @Override
	public void onResume() {
    	((CyprusCommunicationActivity)getActivity()).pub_invalidateOptionsMenu();
    	
    	currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    	listItems = new ArrayList<NotificationItem>();
    	
    	getUserRefDetails();
        loadUserDetails();
        getCommunications();
        
        mCommAdapter = new CommAdapter(mActivity);
        mListView.setAdapter(mCommAdapter);
        
        // Loads the next page of older messages when scrolled to the top
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {    
			  @Override
			  public void onScrollStateChanged(AbsListView view, int scrollState) {
			      
			  }
			
			  @Override
			  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			      
			   // The list shrank, as after a rebuild with fewer rows. Paging restarts at
			   // startingPageIndex, and an empty list switches loading back on.
			   if(totalItemCount < previousTotalItemCount) {
			       currentPage = startingPageIndex;
			       previousTotalItemCount = totalItemCount;
			       if(totalItemCount == 0) { loading = true; }
			   }
			
			  // A pending load counts once the list grows. Example after resume: 15 rows arrive,
			  // previousTotalItemCount goes from 0 to 15, loading turns false and currentPage
			  // becomes 1.
			  if (loading && (totalItemCount > previousTotalItemCount)) {
			       loading = false;
			       previousTotalItemCount = totalItemCount;
			       currentPage++;
			    }
			    // With the first row visible, the next page is fetched and put in front. If the
			    // list sits at row 0 when the first page is counted, page 1 is asked for in that
			    // same callback. A page that adds no rows keeps loading true, so no further
			    // request goes out until the count grows.
			    if (!loading && totalItemCount > 0 && firstVisibleItem == 0 && visibleItemCount != 0) {
			        loading = true;
			        getCommunications();
			        mCommAdapter.notifyDataSetChanged();
			    }
			
			  }
		});
        
    	super.onResume();
    }
    
    /**
     * Plays the shrink animation and only at its end hides the popup and clears
     * edit_popup_layout_is_open. A tap on the location button during the animation still sees the
     * popup as open and starts another close.
     */
    private void closeEditPopupDialog(){
    	
    	Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.shrink_from_topleft_to_bottomright);
		anim.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		        	edit_popup_layout.setVisibility(View.GONE);
		        	edit_popup_layout_is_open = false;
		        }
		        
		        public void onAnimationRepeat(Animation a) {
		        	
		        }
		        public void onAnimationStart(Animation a) {
		        	
		        }
		});
		edit_popup_layout.startAnimation(anim);
    }
    
    /**
     * Own picture comes only from the local cache; nothing is downloaded for it here.
     */
    private void loadUserDetails(){
    	
    	user_bitmap = loadUserPhotoFromDisk(user_id); 
	
    }
    
    /**
     * Looks up the partner among the user's zoomers. If found, the first row fills mGetZoomersData
     * from columns 1 and 3 to 11, and the partner picture is read under column 3. If not, the
     * add-to-zoomers banner slides in. A null cursor changes nothing, so mGetZoomersData keeps any
     * earlier value.
     */
    private void getUserRefDetails(){
    	
    	Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(mActivity,user_id,userid_ref);
        if (mZoomerCursor != null) {
	    	
            if(mZoomerCursor.getCount() > 0)
            {
            	mZoomerCursor.moveToFirst();
            	mGetZoomersData = new GetZoomersData();
            		
            		mGetZoomersData.setUsersZoomersId(mZoomerCursor.getString(1));
            		mGetZoomersData.setPk(mZoomerCursor.getString(3));
            		mGetZoomersData.setFavorite(mZoomerCursor.getString(4));
            		mGetZoomersData.setModified(mZoomerCursor.getString(5));
            		mGetZoomersData.setUsername(mZoomerCursor.getString(6));
            		mGetZoomersData.setEmail(mZoomerCursor.getString(7));
            		mGetZoomersData.setDisplayName(mZoomerCursor.getString(8));
            		mGetZoomersData.setFacebookID(mZoomerCursor.getString(9));
            		mGetZoomersData.setProfilePic(mZoomerCursor.getString(10));
            		mGetZoomersData.setProfilePicRemove(mZoomerCursor.getString(11));
            	
            	// Column 3 is the value stored as pk and names the cached photo file.
            	user_ref_bitmap = loadUserPhotoFromDisk(mZoomerCursor.getString(3));
            }
            else
            {
            	// Not one of my zoomers yet: offer to add
            	top_container = (LinearLayout) view.findViewById(R.id.top_container);
            	// Both banner buttons slide the banner out; only yes also sends the add request.
            	button_addtozoomers_yes = (Button) view.findViewById(R.id.button_addtozoomers_yes);
            	button_addtozoomers_no = (Button) view.findViewById(R.id.button_addtozoomers_no);
            	top_container.setVisibility(View.VISIBLE);
            	
                Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
                top_container.startAnimation(anim);
            	
            	button_addtozoomers_no.setOnClickListener(new View.OnClickListener() {
	        		
	        		@Override
	        	    public void onClick(View arg0) {
	        			
	        			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
	            		anim.setAnimationListener(new Animation.AnimationListener() {
		            		public void onAnimationEnd(Animation animation) {
		            			top_container.setVisibility(View.GONE);
		            		}
		            		public void onAnimationRepeat(Animation a) {
		            		}
		            		public void onAnimationStart(Animation a) {
		            		}
			            });
	            		top_container.startAnimation(anim);
	        		}
	        	});
            	button_addtozoomers_yes.setOnClickListener(new View.OnClickListener() {
	        		
	        		@Override
	        	    public void onClick(View arg0) {
	        			
	        			addAsMyZoomer();
	        			
	            		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
	            		anim.setAnimationListener(new Animation.AnimationListener() {
		            		public void onAnimationEnd(Animation animation) {
		            			top_container.setVisibility(View.GONE);
		            		}
		            		public void onAnimationRepeat(Animation a) {
		            		}
		            		public void onAnimationStart(Animation a) {
		            		}
			            });
	            		top_container.startAnimation(anim);
	        		}
	        	});
            }

            // Closed on both branches once the values are copied out.
            mZoomerCursor.close();
        }
    }
    
    /**
     * Posts user_id and user_ref with a random number and a hash computed from it, as every
     * request in this class does. The reply is parsed by Gson into a GetZoomersList and written to
     * the local table without checks. mGetZoomersData is not refreshed here; the next
     * getUserRefDetails in onResume reads the new row.
     */
    private void addAsMyZoomer(){
    
    final Map<String, String> mParams = new HashMap<String, String>();
    mParams.put("user_id", user_id);
    
    mParams.put("user_ref", userid_ref);
    // hash1 is a fresh random number from AllMethods.createRandomNumber and hash2 is
    // AllMethods.LMhashNew of that same number.
    String randomNumber = AllMethods.createRandomNumber();
    String LHashNumber = AllMethods.LMhashNew(randomNumber);
    mParams.put("hash1", randomNumber);
    mParams.put("hash2", LHashNumber);
    
    final Response.Listener<JSONObject> gRetListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
    			
	        Gson gson = new Gson();
	        
	        GetZoomersList mGetZoomersList = new GetZoomersList();
	        mGetZoomersList = gson.fromJson(response.toString(),mGetZoomersList.getClass());
	        mAllMethods.insertZoomersInDBNoChecks(mActivity,user_id,mGetZoomersList);
	        
	        // The reply can arrive after the fragment is detached, when getString would throw, so
	        // the toast is skipped then.
	        if(isAdded()){
	        	showToast(getString(R.string.comm_addusertozoomers_success));
	    	}
        }
    	};
      	
      	 Response.ErrorListener gErrorListener = new Response.ErrorListener() {
			 @Override
			 public void onErrorResponse(VolleyError response) {
				 if(isAdded()){
					 showToast(getString(R.string.alert_failed));
				 }
			  }
		  };
		   
		  // URL is the zoomer users base address plus the add endpoint, both from string
		  // resources.
		  CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_addasmyzoomer2), mParams,
		    gRetListener,gErrorListener);
		  
		  // 10000 ms timeout and no retries.
		  jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		  
		  // Adding request to request queue
		  OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    }
    
    /**
     * Reads page currentPage, of at most 15 rows, for this pair into listItems. Column indexes: 0
     * auto id, 1 type, 2 subtype, 3 title, 4 description, 5 seen, 7 sent, 8 sent confirm, 9 date,
     * 10 message, 11 partner id, 14 partner name. A null or empty result adds nothing, so the
     * scroll listener does not count a new page.
     */
    private void getCommunications()
    {
    	mCursorObject = mDatabaseConnectionAPI.communication_GetUserComms(mActivity,user_id,userid_ref,currentPage,items_per_page);
    	
        if (mCursorObject != null) {
    	    	
            if(mCursorObject.getCount() > 0)
            {
            	mCursorObject.moveToFirst();
            	do{
            			NotificationItem newnotification = new NotificationItem();
            			newnotification.setAuto_id(mCursorObject.getInt(0));
            			newnotification.setType(mCursorObject.getInt(1));
            			newnotification.setSubtype(mCursorObject.getInt(2));
            			newnotification.setSeen(mCursorObject.getInt(5));
            			newnotification.setTitle(mCursorObject.getString(3));
            			newnotification.setDescription(mCursorObject.getString(4));
            			newnotification.setNotification_date(mCursorObject.getString(9));
            			newnotification.setMessage(mCursorObject.getString(10));
            			newnotification.setSent(mCursorObject.getInt(7));
            			newnotification.setSent_confirm(mCursorObject.getInt(8));
            			newnotification.setUserid_ref(mCursorObject.getInt(11));
            			newnotification.setUserid_ref_name(mCursorObject.getString(14));
        			
            			// Inserting at 0 reverses the cursor order within a page and puts the page
            			// above the existing rows. Example: cursor rows A, B, C give C, B, A, and
            			// a later page D, E gives E, D, C, B, A.
            			listItems.add(0,newnotification);
            	}while(mCursorObject.moveToNext());
            }

            mCursorObject.close();
        }
    }
    
    /**
     * Hides the keyboard using the window token of the focused view; with nothing focused it does
     * nothing.
     */
    public void  hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
        	InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		inputManager.hideSoftInputFromWindow(view.getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Pairs a row's message text view with its round profile picture.
     */
    private static class NotificationsViewHolder {
        private TextView message;
        private CircleImageView profilePic;
        
        public NotificationsViewHolder(){
            super();
        }
        
        public NotificationsViewHolder(TextView zoomers_row_title,CircleImageView profilePic) {
            this.setMessage(zoomers_row_title);
            this.setProfilePic(profilePic);
        }
        
        public TextView getMessage() {
            return message;
        }
        public void setMessage(TextView message) {
            this.message = message;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }
        public void setProfilePic(CircleImageView profilePic) {
            this.profilePic = profilePic;
        }
    }
    
    /**
     * Stops a running GPS search so the provider listener does not outlive the fragment, then
     * unregisters from notification updates.
     */
    @Override
    public void onDestroy() {
        if(searchingLocation) {
            endSearchCurrentLocation();
        }
        OsmandApplication.getInstance().getDatabase().unregisterNewNotificationListener(this);
        super.onDestroy();
    }
    
    /**
     * Reads the cached picture <external storage>/zoomcy/images/userphotos/user_<id>.png and
     * creates the folder if needed; id 42 gives .../userphotos/user_42.png. Returns null when the
     * file is missing or decoding reports it missing. saveImageToDisk writes the same name with a
     * doubled slash, which resolves to the same file.
     */
    private Bitmap loadUserPhotoFromDisk(String user_id)
    {
	    String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";	        
	    File profilepicimagefile = new File(profilepicimagepath);
	    profilepicimagefile.mkdirs();
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Asks for full 32-bit colour when decoding.
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    
        String filePath = profilepicimagefile.toString()+"/user_"+user_id+".png";
        
        File f = new File(filePath);
        
        Bitmap b = null;
        if(f.exists()){

	        try {
	            b = AllMethods.decodeBitmapFile(f, options);
	            return b;
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
        }
        
        return b;
    }
    
	/**
	 * Resets the page and the list and installs a new adapter. The loading flag is set, so the
	 * next scroll callback counts the reloaded page.
	 */
	public void reloadCommunicationList() {
		loading = true;
		
		currentPage = 0;
        previousTotalItemCount = 0;
		listItems = new ArrayList<NotificationItem>();
    	
    	getCommunications();
        // A new adapter rather than notifyDataSetChanged, so the list shows only the first page
        // again.
        mCommAdapter = new CommAdapter(mActivity);
        mListView.setAdapter(mCommAdapter);
		
	}
	
	/**
	 * Posts NoCurrentLocationFoundMessage 7000 ms after a GPS search starts in onCreateView or
	 * after the GPS dialog closes.
	 */
	private Handler handler = new Handler();
	/**
	 * True while the location picker popup is visible. It clears only when the close animation
	 * ends.
	 */
	private boolean edit_popup_layout_is_open = false;
	private Tracker mTracker;
	/**
	 * True between startLocationService and endSearchCurrentLocation. onDestroy checks it so the
	 * listener is removed only when it was added.
	 */
	private boolean searchingLocation = false;
	
	/**
	 * Runs 7000 ms after being posted and checks whether the current-position search has produced
	 * a location yet. Any exception is caught and printed, so the posted task cannot crash the
	 * handler.
	 */
	private final Runnable NoCurrentLocationFoundMessage = new Runnable() {
		public void run() {
			try {
				if(SEND_LOCATION_TYPE == LOCATION_TYPE_CURRENT_POSITION)
		        {
		        	if(setLocation == null)
		        	{
		        		
		        	}
		        }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Called by the database when notifications change. The reload goes through runOnUiThread
	 * because it touches the list and adapter; on the UI thread it runs at once. A detached
	 * fragment skips it.
	 */
	@Override
	public void NotificationUpdated() {
		
		if(isAdded()){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					reloadCommunicationList();
				}
			});
		}
	}
	
	/**
	 * Time of the last accepted send tap, in elapsedRealtime milliseconds. Its start value 0 lets
	 * the first tap through.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Receives fixes while registered by startLocationService. A fix is ignored once the fragment
	 * is detached, or when it is null.
	 */
	@Override
	public void updateLocation(Location location) {
		
		if(isAdded())
		if (location != null) {
			
			// Only fixes with an accuracy under 100 m are used. The first such fix stops the
			// search and, unless another location was picked, becomes the location to send.
			boolean precise = location.getAccuracy() < 100.0f;
	        
	        // Example: accuracy 35 m passes and 150 m does not. A rejected fix leaves the listener
	        // registered for the next one, so the search goes on.
	        if(precise){
	        	
		        if(SEND_LOCATION_TYPE == LOCATION_TYPE_CURRENT_POSITION)
		        	setLocation = location;
		        
		        endSearchCurrentLocation();
		        if(SEND_LOCATION_TYPE == LOCATION_TYPE_CURRENT_POSITION)
		        	text_bottom.setText(getString(R.string.tap_to_send_location));
	        }
			
		}
	}

	/**
	 * The provider is shared by the whole application. Starting and ending a search resume and
	 * pause all of its updates.
	 */
	private OsmAndLocationProvider getLocationProvider() {
	        return mApplication.getLocationProvider();
	}
	
	/**
	 * Checks only the GPS provider; network location being on does not count.
	 */
	public boolean isActiveGPSConnection() {
	    LocationManager locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE );
	    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER );
	}
	
	/**
	 * Explains a missing GPS fix. With GPS off, the dialog offers the system location settings as
	 * well as OK. With GPS on but no fix, it offers only OK. Each way out of either dialog posts
	 * the no-fix check again after 7000 ms.
	 */
	public void showNoGPSorNoGPSSignalDialog(){
		
		boolean activeGps = isActiveGPSConnection();
		if(!activeGps) {
			
	        String finaltext = getString(R.string.no_gps_content_enable);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			View view = mActivity.getLayoutInflater().inflate(R.layout.cyprus_mapmessage_popup, null);
		    
			ImageView popup_left_image = (ImageView) view.findViewById(R.id.popup_left_image);
			TextView main_text = (TextView) view.findViewById(R.id.main_text);
			LinearLayout ok_cancel_container = (LinearLayout) view.findViewById(R.id.ok_cancel_container);
		    TextView ok_cancel_button = (TextView) view.findViewById(R.id.ok_cancel_button);
		    LinearLayout action_button_container = (LinearLayout) view.findViewById(R.id.action_button_container);
		    TextView action_button = (TextView) view.findViewById(R.id.action_button);
			
			builder.setView(view);

		    final AlertDialog alert = builder.create();
		    
		    popup_left_image.setImageResource(R.drawable.gps_icon);
		    popup_left_image.setVisibility(View.VISIBLE);
		    main_text.setText(finaltext);
		    ok_cancel_button.setText(getString(R.string.no_gps_ok_button));
		    ok_cancel_container.setVisibility(View.VISIBLE);
		    action_button.setText(getString(R.string.no_gps_enable_button));
		    action_button_container.setVisibility(View.VISIBLE);
		    
		    action_button_container.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					// Opens the system location source settings screen, then dismisses the dialog.
					mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					alert.dismiss();
					
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
		    	}
		    });
		    ok_cancel_container.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					alert.dismiss();
					
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
		    	}
			});
		    alert.show();
		    
		} else {
	        
	        String finaltext = getString(R.string.no_gps_fixed_content_enable);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			View view = mActivity.getLayoutInflater().inflate(R.layout.cyprus_mapmessage_popup, null);
		    
			ImageView popup_left_image = (ImageView) view.findViewById(R.id.popup_left_image);
			TextView main_text = (TextView) view.findViewById(R.id.main_text);
			LinearLayout ok_cancel_container = (LinearLayout) view.findViewById(R.id.ok_cancel_container);
		    TextView ok_cancel_button = (TextView) view.findViewById(R.id.ok_cancel_button);
		    LinearLayout action_button_container = (LinearLayout) view.findViewById(R.id.action_button_container);
		    TextView action_button = (TextView) view.findViewById(R.id.action_button);
			
			builder.setView(view);

		    final AlertDialog alert = builder.create();
		    
		    popup_left_image.setImageResource(R.drawable.gps_icon);
		    popup_left_image.setVisibility(View.VISIBLE);
		    main_text.setText(finaltext);
		    ok_cancel_button.setText(getString(R.string.no_gps_ok_button));
		    ok_cancel_container.setVisibility(View.VISIBLE);
		    // Without a settings action, only the OK button is shown.
		    action_button_container.setVisibility(View.GONE);
		    
		    ok_cancel_container.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					alert.dismiss();
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
		    	}
			});
		    alert.show();
		}
	}
    
    /**
     * Sets the send type back to current position and clears setLocation before registering, so a
     * fresh fix rather than an older choice fills it. The bottom text shows the searching message
     * until a precise fix arrives.
     */
    public void startLocationService(){
    	
    	SEND_LOCATION_TYPE = LOCATION_TYPE_CURRENT_POSITION;
    	setLocation = null;
    	text_bottom.setText(getString(R.string.comm_searching_current_position));
    	getLocationProvider().resumeAllUpdates();
        getLocationProvider().addLocationListener(this);
        searchingLocation = true;
    }
    
    /**
     * Pauses the shared provider's updates, detaches this listener and clears searchingLocation.
     * Called after the first precise fix and from onDestroy.
     */
    public void endSearchCurrentLocation(){
    	
    	getLocationProvider().pauseAllUpdates();
    	getLocationProvider().removeLocationListener(this);
    	searchingLocation = false;
    }
    
    /**
     * Resends a row the server did not confirm. The stored description 'lat,lng' is split at the
     * comma, so '35.17,33.36' posts latitude '35.17' and longitude '33.36'; a null description
     * posts '-1' for both. The button stays disabled until a reply. A failed request re-enables it
     * and reloads, which shows the resend icon again for a row that is still unconfirmed.
     */
    private void sendMessage(final NotificationItem notItem)
    {
    	if(!mAllMethods.check_Internet(mActivity)){
    		
    		showToast(getString(R.string.no_internet_title));
			
    	} else {
	        
	        send_button.setBackgroundResource(R.drawable.communication_send_disabled);
	    	send_button.setEnabled(false);
	    	
	    	String latlng = notItem.getDescription();
    		String lat = "-1";
    		String lng = "-1";
    		if(latlng != null)
    		{
    			String[] latlngarray = latlng.split(",");
    			
    			lat = latlngarray[0];
    			lng = latlngarray[1];
    		}
	        
	        final Map<String, String> mParams = new HashMap<String, String>();
	        mParams.put("user_id", user_id);
	        
	        mParams.put("user_ref", userid_ref);
	        
	        try {
	        	// The text is encrypted by CommonUtilities before posting. If encryption throws,
	        	// the message parameter is left out and the request still goes.
	        	mParams.put("message", CommonUtilities.encrypt(notItem.getMessage()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
	        mParams.put("latitude", lat);
	        mParams.put("longitude", lng);
	        
	        String randomNumber = AllMethods.createRandomNumber();
	        String LHashNumber = AllMethods.LMhashNew(randomNumber);
	        mParams.put("hash1", randomNumber);
	        mParams.put("hash2", LHashNumber);
	        
	        final int updateautoid = notItem.getAuto_id();
	        
	        //Forming a succesful Response Listener
	        final Response.Listener<JSONObject> gRetListener = new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	
	            	try {
	                    // A reply without a success key changes nothing. Codes 2 and 3 have their
	                    // own toasts, and any other code but 1 shows the generic failure toast.
	                    // Every coded reply reloads the list so the row shows its stored state.
	                    if(response.has("success"))
	                    {	
	                    	int success = response.getInt("success");
	                    	
	                    	if(success == 1){
	                    		// Confirms by auto id, because a resent row already exists in the
	                    		// local table.
	                    		mDatabaseConnectionAPI.updateNotificationSentConfirmAutoId(String.valueOf(updateautoid));
	                    	} else if(success == 2){
		            			showToast(getString(R.string.share_location_usernotfound));
		                    } else if(success == 3){
		                    	showToast(getString(R.string.share_location_usernotloggedin));
		                    }
	                    	else
	                    	{
		            			showToast(getString(R.string.share_location_failure));
	                    	}	                    	
	                    	
	                    	reloadCommunicationList();
	                    }
	                    
	                } catch (JSONException e1) {
	                	send_button.setBackgroundResource(R.drawable.communication_send_enabled);
		            	send_button.setEnabled(true);
		            	
	                    e1.printStackTrace();
	                    showToast(getString(R.string.zoom_sendad_fail));
	                }
	            }
	        } ;
	       	
	        Response.ErrorListener gErrorListener = new Response.ErrorListener() {
	    			 @Override
	    			 public void onErrorResponse(VolleyError response) {
	    				 send_button.setBackgroundResource(R.drawable.communication_send_enabled);
	    				 send_button.setEnabled(true);
	    				 reloadCommunicationList();
	    			  }
	    		  };
	    		   
	    		  CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_sendpushmessage), mParams,
	    		    gRetListener,gErrorListener);
	    		  
	    		  // No retries, so a failed send is not repeated on its own; the user resends from
	    		  // the row.
	    		  jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
	    		  
	    		  // Adding request to request queue
	    		  OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    	}
    }
    
	/**
	 * Sends the typed text. The row is stored locally first with type 2, subtype 1, sent 1 and
	 * description '-1,-1', meaning no location. It is then shown as a pending item with auto id -1
	 * and sent confirm -1. The request carries the same text encrypted and '-1' coordinates. The
	 * field is cleared only after its text has been read for the row and the request.
	 */
	private void sendMessage()
    {
		
		// An empty message is not sent
		if(message_edittext.getText().toString().trim().length() == 0){
			return;
		}
		if(!mAllMethods.check_Internet(mActivity)){
    		
    		showToast(getString(R.string.no_internet_title));
			
    	} else {
		    
	    send_button.setBackgroundResource(R.drawable.communication_send_disabled);
		send_button.setEnabled(false);
    	
		String lat = "-1";
		String lng = "-1";
        
    	ContentValues mContentValues = new ContentValues();
    	mContentValues.put(getString(R.string.db_notification_userid),mAllMethods.getUserID(mActivity));
    	mContentValues.put(getString(R.string.db_notification_type),2);
    	mContentValues.put(getString(R.string.db_notification_subtype),1);
    	mContentValues.put(getString(R.string.db_notification_sent),1);
		mContentValues.put(getString(R.string.db_notification_description), lat+","+lng);
		mContentValues.put(getString(R.string.db_notification_message), message_edittext.getText().toString());
		mContentValues.put(getString(R.string.db_notification_userid_ref), userid_ref);
		// The partner's display name is stored when the partner is a known zoomer, otherwise an
		// empty name.
		if(mGetZoomersData != null)
		{
			mContentValues.put(getString(R.string.db_notification_userid_ref_name), mGetZoomersData.getDisplayName());
		}
	    else
	    {
	    	mContentValues.put(getString(R.string.db_notification_userid_ref_name), "");
	    }
		// The stored date uses the same pattern getView parses for the relative timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
        long rowid = mDatabaseConnectionAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
        
        NotificationItem newnotification = new NotificationItem();
		newnotification.setAuto_id(-1);
		newnotification.setType(NotificationItem.TYPE_SEND_RECEIVE_MSG);
		newnotification.setSubtype(1);
		newnotification.setDescription(lat+","+lng);
		newnotification.setNotification_date(currentDateandTime);
		newnotification.setMessage(message_edittext.getText().toString());
		newnotification.setSent(1);
		// Sent confirm -1 marks the pending item. getView shows the failed label only for 0, so a
		// pending item never offers resend.
		newnotification.setSent_confirm(-1);
		listItems.add(newnotification);
		mCommAdapter.notifyDataSetChanged();
		
        final Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", user_id);
        
        mParams.put("user_ref", userid_ref);
        try {
        	mParams.put("message", CommonUtilities.encrypt(message_edittext.getText().toString()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
        mParams.put("latitude", lat);
        mParams.put("longitude", lng);
        
        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);
        
        // Kept for the reply, which confirms this local row by the id the insert returned.
        final long updaterowid = rowid;
        
        // Clearing the field runs the text watcher's empty path, which disables the button and
        // also nulls setLocation and the bottom text.
        message_edittext.setText("");
        
        //Forming a succesful Response Listener
        final Response.Listener<JSONObject> gRetListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	
            	try {
                    if(response.has("success"))
                    {	
                    	// Analytics records the send as soon as any coded reply arrives, whatever
                    	// the code.
                    	mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Messaging")
                        .setAction("Send Message")
                        .build());
                    	
                    	int success = response.getInt("success");
                    	
                    	if(success == 1){
                    		mDatabaseConnectionAPI.updateNotificationSentConfirm(String.valueOf(updaterowid));
                    	} else if(success == 2){
	            			showToast(getString(R.string.share_location_usernotfound));
	                    } else if(success == 3){
	                    	showToast(getString(R.string.share_location_usernotloggedin));
	                    }
                    	else
                    	{
	            			showToast(getString(R.string.share_location_failure));
                    	}	                    	
                    	
                    	reloadCommunicationList();
                    }
                    
                } catch (JSONException e1) {
                	mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Messaging")
                    .setAction("Send Message Failed")
                    .build());
                	
                	e1.printStackTrace();
					showToast(getString(R.string.zoom_sendad_fail));
                }
            }
        } ;
       	
        // A failed request only re-enables the button. The pending item stays until the next
        // reload shows the stored row.
        Response.ErrorListener gErrorListener = new Response.ErrorListener() {
    			 @Override
    			 public void onErrorResponse(VolleyError response) {
    				 send_button.setBackgroundResource(R.drawable.communication_send_enabled);
    				 send_button.setEnabled(true);
    			  }
    		  };
    		   
    		  CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_sendpushmessage), mParams,
    		    gRetListener,gErrorListener);
    		  
    		  jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
    		  
    		  // Adding request to request queue
    		  OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    	}
    }      
    
  /**
   * Sends the chosen setLocation, which the tap handler has already checked is not null. The local
   * row stores the location-shared text, while the pending item shows the current-location text.
   * The request carries whatever is in the message field, encrypted and possibly empty, before the
   * field is cleared.
   */
  private void sendLocation()
    {
		
		if(!mAllMethods.check_Internet(mActivity)){
    		
    		showToast(getString(R.string.no_internet_title));
			
    	} else {

    	   	// String.valueOf keeps the double's full precision, for example 35.1701234.
    	   	String lat = String.valueOf(setLocation.getLatitude());
			String lng = String.valueOf(setLocation.getLongitude());
			
	    	ContentValues mContentValues = new ContentValues();
	    	mContentValues.put(getString(R.string.db_notification_userid),mAllMethods.getUserID(mActivity));
	    	mContentValues.put(getString(R.string.db_notification_type),2);
	    	mContentValues.put(getString(R.string.db_notification_subtype),1);
	    	mContentValues.put(getString(R.string.db_notification_sent),1);
			mContentValues.put(getString(R.string.db_notification_description), lat+","+lng);
			// The stored message differs from what the pending item shows. The reload after a
			// reply replaces the item with the stored text.
			mContentValues.put(getString(R.string.db_notification_message), getResources().getString(R.string.notification_location_shared));
			mContentValues.put(getString(R.string.db_notification_userid_ref), userid_ref);
			if(mGetZoomersData != null)
			{
				mContentValues.put(getString(R.string.db_notification_userid_ref_name), mGetZoomersData.getDisplayName());
			}
		    else
		    {
		    	mContentValues.put(getString(R.string.db_notification_userid_ref_name), "");
		    }
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
	        long rowid = mDatabaseConnectionAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
	        
	        NotificationItem newnotification = new NotificationItem();
			newnotification.setAuto_id(-1);
			newnotification.setType(NotificationItem.TYPE_SEND_RECEIVE_MSG);
			newnotification.setSubtype(1);
			newnotification.setDescription(lat+","+lng);
			newnotification.setNotification_date(currentDateandTime);
			newnotification.setMessage(getResources().getString(R.string.zoom_sendlocation_currentlocation));
			newnotification.setSent(1);
			newnotification.setSent_confirm(-1);
			// Appended at the end, so it shows below the loaded pages until the reload.
			listItems.add(newnotification);
			mCommAdapter.notifyDataSetChanged();
			
	        final Map<String, String> mParams = new HashMap<String, String>();
	        mParams.put("user_id", user_id);
	        
	        mParams.put("user_ref", userid_ref);
	        try {
	        	mParams.put("message", CommonUtilities.encrypt(message_edittext.getText().toString()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
	        mParams.put("latitude", lat);
	        mParams.put("longitude", lng);
	        
	        String randomNumber = AllMethods.createRandomNumber();
	        String LHashNumber = AllMethods.LMhashNew(randomNumber);
	        mParams.put("hash1", randomNumber);
	        mParams.put("hash2", LHashNumber);
	        
	        final long updaterowid = rowid;
	        
	        // When the field had text, clearing it runs the text watcher's empty path. That
	        // disables the button and nulls setLocation, so another location send needs a new
	        // choice.
	        message_edittext.setText("");
	        
	        //Forming a succesful Response Listener
	        final Response.Listener<JSONObject> gRetListener = new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	
	            	try {
	                    if(response.has("success"))
	                    {	
	                    	
	                    	mTracker.send(new HitBuilders.EventBuilder()
	                        .setCategory("Messaging")
	                        .setAction("Send location")
	                        .build());
	                    	
	                    	int success = response.getInt("success");
	                    	
	                    	if(success == 1){
	                    		mDatabaseConnectionAPI.updateNotificationSentConfirm(String.valueOf(updaterowid));
	                    	} else if(success == 2){
		            			showToast(getString(R.string.share_location_usernotfound));
		                    } else if(success == 3){
		                    	showToast(getString(R.string.share_location_usernotloggedin));
		                    }
	                    	else
	                    	{
		            			showToast(getString(R.string.share_location_failure));
	                    	}	                    	
	                    	
	                    	reloadCommunicationList();
	                    }
	                    
	                } catch (JSONException e1) {
	                	
	                	mTracker.send(new HitBuilders.EventBuilder()
	                    .setCategory("Messaging")
	                    .setAction("Send location failed")
	                    .build());
	                	
	                	e1.printStackTrace();
						showToast(getString(R.string.zoom_sendad_fail));
	                }
	            }
	        } ;
	       	
	        // An error reply changes nothing on screen: no toast, no reload and no change to the
	        // button.
	        Response.ErrorListener gErrorListener = new Response.ErrorListener() {
	    			 @Override
	    			 public void onErrorResponse(VolleyError response) {
	    			  }
	    		  };
	    		   
	    		  CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_sendpushmessage), mParams,
	    		    gRetListener,gErrorListener);
	    		  
	    		  jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
	    		  
	    		  // Adding request to request queue
	    		  OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    	}
    }            
    
    
    /**
     * Shows a long toast on the UI thread if the fragment is still attached; network replies may
     * arrive after it is detached.
     */
    protected void showToast(final String msg) {
    	
    	if(isAdded())
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AccessibleToast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
    }
    
    /**
     * Lists the favourite points sorted by name with the locale's Collator. The chosen point
     * becomes setLocation, its name goes to the bottom text, sending is enabled and the type
     * becomes other. With no favourites, a toast replaces the dialog.
     */
    protected void selectFavouritesDialog(int isDestination) {
		final FavouritesDbHelper helper = mApplication.getFavorites();
		List<FavouritePoint> points = new ArrayList<FavouritePoint>(helper.getFavouritePoints());
		final Collator ci = Collator.getInstance();
		Collections.sort(points, new Comparator<FavouritePoint>() {
			@Override
			public int compare(FavouritePoint object1, FavouritePoint object2) {
				return ci.compare(object1.getName(), object2.getName());
			}
		});
		final String[] names = new String[points.size()];
		if (names.length == 0) {
			AccessibleToast.makeText(mActivity, mActivity.getString(R.string.fav_points_not_exist), Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
			final FavouritePoint[] favs = new FavouritePoint[points.size()];
			int i = 0;
			// Only stored points fill the two arrays, at the same index, so favs[which] maps the
			// dialog choice back to its point.
			for (FavouritePoint fp : points) {
				if (fp.isStored()) {
					favs[i] = fp;
					names[i++] = fp.getName();
				}
			}
			b.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FavouritePoint fv = favs[which];
		            
					setLocation = new Location("comm");
	    			setLocation.setLatitude(fv.getLatitude());
	    			setLocation.setLongitude(fv.getLongitude());
					
					text_bottom.setText(fv.getName());
	    			setSendButtonEnable(true);
	    			SEND_LOCATION_TYPE = LOCATION_TYPE_OTHER;
				}

			});
			b.show();
		}
	}
    
    /**
     * Handles the three pickers, each only with result code 1. A chosen point becomes setLocation,
     * its label goes to the bottom text, sending is enabled and the type becomes other. Because
     * the type is no longer current position, a GPS search still running stops at its next precise
     * fix without overwriting the choice.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plugins see every result, including the ones this fragment ignores.
		OsmandPlugin.onMapActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_ADDRESS_SELECT && resultCode == 1) {
			String name = data.getStringExtra("SELECT_ADDRESS_POINT_INTENT_KEY");
			// Missing coordinates default to 0.
			LatLon latLon = new LatLon(data.getDoubleExtra("SELECT_ADDRESS_POINT_LAT", 0), 
			data.getDoubleExtra("SELECT_ADDRESS_POINT_LON", 0));
			
			if(isSearchSelectionModeDestination == 2){
				setLocation = new Location("comm");
				setLocation.setLatitude(latLon.getLatitude());
				setLocation.setLongitude(latLon.getLongitude());
				
				text_bottom.setText(name);
				setSendButtonEnable(true);
				SEND_LOCATION_TYPE = LOCATION_TYPE_OTHER;
			}
			
		} else if (requestCode == REQUEST_HISTORY_POINT_SELECT && resultCode == 1) {
			String name = data.getStringExtra("SELECT_POINT_INTENT_KEY");
			LatLon latLon = new LatLon(data.getDoubleExtra("SELECT_POINT_LAT", 0), 
			data.getDoubleExtra("SELECT_POINT_LON", 0));
			
			setLocation = new Location("comm");
			setLocation.setLatitude(latLon.getLatitude());
			setLocation.setLongitude(latLon.getLongitude());
			
			text_bottom.setText(name);
			setSendButtonEnable(true);
			SEND_LOCATION_TYPE = LOCATION_TYPE_OTHER;
			
		} else if (requestCode == 4 && resultCode == 1) {

			// The map returns the coordinates as strings, which are parsed to doubles here.
			String latitude = data.getStringExtra("lat");
			String longitude = data.getStringExtra("lon");
			
			setLocation = new Location("comm");
			setLocation.setLatitude(Double.parseDouble(latitude));
			setLocation.setLongitude(Double.parseDouble(longitude));
			
			text_bottom.setText(getString(R.string.zoom_sendlocation_pointonmap));
			setSendButtonEnable(true);
			SEND_LOCATION_TYPE = LOCATION_TYPE_OTHER;
			
		} 
	}
  
	/**
	 * Standalone paging listener with its own counters. It counts a page when the item count grows
	 * and switches loading on when the last visible row comes within visibleThreshold of the end.
	 * Example with threshold 5: 30 items, 10 visible and first visible 16 give 20 <= 21, so
	 * loading turns true. It fetches nothing itself.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;
		
		public EndlessScrollListener() {
		}
		
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (loading && (totalItemCount > previousTotal)) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				loading = true;
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
  
	/**
	 * Draws listItems directly, so callers change the list and then notify or replace the adapter.
	 * Two row types keep the sent and received layouts apart when views are recycled.
	 */
	public class CommAdapter extends BaseAdapter {
    	
    	LayoutInflater inf;
    	private static final int TYPE_SEND = 0;
        private static final int TYPE_RECEIVE = 1;
    	
    	public CommAdapter(Context mContext){
    		
    	}
    	
		@Override
		public int getCount() {
			
			return listItems.size();
		}

		@Override
		public Object getItem(int pos) {
			
			return listItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			
			// The position doubles as the id; rows have no stable ids.
			return pos;
		}
		
		@Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Sent 1 maps to TYPE_SEND and anything else to TYPE_RECEIVE. With getViewTypeCount 2,
	        // the list recycles only views of the same type, so convertView already has the layout
	        // that output expects.
	        return (listItems.get(position).getSent() == 1? TYPE_SEND : TYPE_RECEIVE);
	    } 
		
		
		/**
		 * Binds one row. It picks and inflates the layout by direction and sets the picture. It
		 * clears listeners and extras left from a recycled view, then fills text, timestamp and
		 * extras by type and subtype.
		 */
		@SuppressLint("InflateParams")
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			
	    	final NotificationItem mNotItem = listItems.get(position);
	    	
	    	
	    	// True for rows this user sent.
	    	boolean output;
	    	if(mNotItem.getSent() == 1)
	    	
	    		output = true;
	    	else 
	    		output = false;
	    		

			    if (convertView == null) {
		    		if(output){
		    			// Sent rows use comm_details_user_ref; received rows use
		    			// comm_details_user.
		    			convertView = mActivity.getLayoutInflater().inflate(R.layout.comm_details_user_ref, null);
		    		} else {
		    			convertView = mActivity.getLayoutInflater().inflate(R.layout.comm_details_user, null);
		    		}
			    }
			    
			    TextView message = (TextView) convertView.findViewById(R.id.message);
			    TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			    final CircleImageView profilePic = (CircleImageView)convertView.findViewById(R.id.profilePic);
			    final RelativeLayout message_container = (RelativeLayout) convertView.findViewById(R.id.message_container);
			    RelativeLayout message_dynamic = (RelativeLayout) convertView.findViewById(R.id.message_dynamic);
			    final ImageView message_resend = (ImageView) convertView.findViewById(R.id.message_resend);
			    final ProgressBar message_resend_progress_bar = (ProgressBar) convertView.findViewById(R.id.message_resend_progress_bar);
			    
			    message.setVisibility(View.VISIBLE);
		    	
			    if(output){
			    	message_resend.setVisibility(View.GONE);
			    }
			    
			    // The placeholder goes on first, so a recycled view does not keep the previous
			    // row's picture when no other picture applies.
			    profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
			    
			    if(output){
	    			profilePic.setImageBitmap(user_bitmap);
	    			
			    } else {
		    	
			    	// For a known partner, the cached partner picture is shown only when the
			    	// remove flag is not '1' and at least one of the two picture fields is set;
			    	// otherwise the placeholder stays.
			    	boolean showpic = true;
	 				
				    if(mGetZoomersData != null){
				    	
				    	if(!TextUtils.isEmpty(mGetZoomersData.getProfilePicRemove())){
				    		if(mGetZoomersData.getProfilePicRemove().equals("1"))
				    			showpic = false;
				    	}
				    	
				    	if(showpic == true && (!TextUtils.isEmpty(mGetZoomersData.getProfilePic()) || (!TextUtils.isEmpty(mGetZoomersData.getFacebookID())))){
				    		profilePic.setImageBitmap(user_ref_bitmap);
				    	
					    }
				    } else {
				    		
				    		// When the partner is not among the zoomers, the cached photo for the
				    		// row's partner id is used. If there is none, user_<id>.png is
				    		// downloaded, shown and saved to the cache. Download errors are
				    		// ignored and the placeholder stays. A width and height of 0 ask for
				    		// the image unscaled.
				    		final Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(mNotItem.getUserid_ref()));
				    		if(bitmap == null){
					        	
								//Download Image task
					        	String imagepath = getString(R.string.ws_profilepic_image_url)+"user_"+String.valueOf(mNotItem.getUserid_ref())+".png";
						        ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
				
					                    @Override
					                    public void onResponse(Bitmap response) {
					                        
					                    	profilePic.setImageBitmap(response);
					                    	saveImageToDisk(response, String.valueOf(mNotItem.getUserid_ref()));
					                    }
							        }, 0, 0, null, null);
					                // 10000 ms timeout and no retries.
					                ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
					                OsmandApplication.getInstance().addToRequestQueue(ir);
				    		} else {
				    			profilePic.setImageBitmap(bitmap);
				    		}
				    }
			    }
			    
    			// seen marks received rows as read. sent_confirm is -1 for a pending item and 0
    			// for a failed send; other values show a plain time.
    			int type = mNotItem.getType();
    			int subtype = mNotItem.getSubtype();
    			int seen = mNotItem.getSeen();
    			int sent_confirm = mNotItem.getSent_confirm();
    			
    			String db_message = mNotItem.getMessage();
    			mNotItem.getMessage();
		    	final String description = mNotItem.getDescription();
    			
		    	// Clears a click handler left from a recycled row; only promotion rows set a new
		    	// one. The tag carries the current item to the handlers.
		    	message_container.setOnClickListener(null);
		    	
		    	message_container.setTag(mNotItem);
		    	// Same delete option as the list's long press. It reads the item from the tag, so
		    	// a recycled view deletes the row it now shows.
		    	message_container.setOnLongClickListener(new View.OnLongClickListener() {

		    		@Override
		    	    public boolean onLongClick(View v) {
		    	    	
		    			final NotificationItem item = (NotificationItem) v.getTag();
			            
		    			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						final TIntArrayList list = new TIntArrayList();
						list.add(R.string.comm_delete_message);
						String[] items = new String[list.size()];
				    	for (int i = 0; i < items.length; i++) {
				    		items[i] = mActivity.getString(list.get(i));
				    	}
						
				    	builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(list.get(which) == R.string.comm_delete_message)
								{
									mDatabaseConnectionAPI.zoomers_DeleteNotificationByAutoId(mActivity, user_id, String.valueOf(item.getAuto_id()));
									reloadCommunicationList();
								}
							}
						});
				    	builder.show();
		    	        return true;
		    	    }
		    	});
			    
		    	// Extras are rebuilt on each bind, so recycled views do not pile up buttons.
		    	message_dynamic.removeAllViews();
			    
    			//If type = 1 promotion
    			if(type == 1)
    			{
    				String message_text = "";
			    	
    				// Subtype 1 opens a billboard and subtype 2 a deal. Both pass the title as the
    				// id and the description as the name, and record a click with the title parsed
    				// as an integer.
    				if(subtype == 1)
		            {
    					message_text = getString(R.string.comm_check_this_offer_out);
    					message_container.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	
		                    	NotificationItem item = (NotificationItem) v.getTag();
		                        
		                        Intent mIntent = new Intent(getActivity(), CyprusBillboardDetailsActivity.class);
		                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid),item.getTitle());
		                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_name),item.getDescription());
		                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid),item.getAuto_id());
		                        startActivity(mIntent);
		                        
		                        AllMethods mAllMethods = new AllMethods();
		                        mAllMethods.setClickForAdvertisements(getActivity(),Integer.valueOf(item.getTitle()));
		                   }
		                });
		            	
		            }
	            	else if(subtype == 2)
		            {
	            		message_text = getString(R.string.comm_check_this_offer_out);		            	
		            	message_container.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	
		                    	NotificationItem item = (NotificationItem) v.getTag();
		                        
		                        Intent mIntent = new Intent(getActivity(), CyprusDealDetailsActivity.class);
		                        mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid),item.getTitle());
		                        mIntent.putExtra(getResources().getString(R.string.intent_deal_name),item.getDescription());
		                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid),item.getAuto_id());
		                        startActivity(mIntent);
		                        
		                        AllMethods mAllMethods = new AllMethods();
		                        mAllMethods.setClickForAdvertisements(getActivity(),Integer.valueOf(item.getTitle()));
		                   }
		                });
		            }
	            	
	            	// The text is the prefix, then a space and the description, then '. ' and the
	            	// message, then a line break and the view-offer label, underlined. Example
	            	// with prefix 'P', description 'D', message 'M' and label 'View': 'P D. M', a
	            	// line break, then 'View', with the underline over those last 4 characters.
	            	if(!TextUtils.isEmpty(mNotItem.getDescription()))
        	    		message_text = message_text + " "+mNotItem.getDescription();
        	    	
        	    	if(!TextUtils.isEmpty(db_message))
        	    		message_text = message_text + ". "+db_message;
    				
	            	final SpannableString spanString = new SpannableString(message_text+"\n"+getString(R.string.comm_details_view_offer));
	            	spanString.setSpan(new UnderlineSpan(), spanString.length()-(getString(R.string.comm_details_view_offer).length()), spanString.length(), 0);
	            	message.setText(spanString);
	            	
	            	// Received rows not yet seen are bold. Everything else is set back to normal,
	            	// which a recycled view needs.
	            	if(output != true && seen != 1)
	            		message.setTypeface(null, Typeface.BOLD);
	            	else
	            		message.setTypeface(null, Typeface.NORMAL);
	            	
	            	Date date = null;
	            	try {
	    				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getNotification_date());
	    			} catch (ParseException e) {
	    				e.printStackTrace();
	    			}
				    // Relative time from the stored 'yyyy-MM-dd HH:mm:ss' date to now, at a
				    // resolution of one second.
				    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
				    timestamp.setText(timeAgo);
    		    	
    			}
    			//If type = 2 user to user chat messages
    			else if(type == 2)
    			{
    				// Chat text. A non-empty description adds the map button, which adds nothing
    				// when the latitude part is '-1', and opens the map at zoom 15.
    				if(subtype == 1)
    				{
    					
    					String message_text = "";

    				    if(!TextUtils.isEmpty(db_message))
        	    			message_text = db_message;
    				    
    				    message.setText(message_text);
    				    if(!TextUtils.isEmpty(description))
        	    		addShowLocationOnMapButtonDynamic(message_dynamic, mNotItem,15);
    			    	
    			    	if(output != true && seen != 1)
    			    		message.setTypeface(null, Typeface.BOLD);
    			    	else
    			    		message.setTypeface(null, Typeface.NORMAL);
    			    	
    			    	Date date = null;
    			    	try {
    						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getNotification_date());
    					} catch (ParseException e) {
    						e.printStackTrace();
    					}
    					
    					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    					
    					// A sent row with sent confirm 0 counts as failed. The timestamp is
    					// prefixed with the failed label in color_invalid, and the resend icon
    					// appears. Pending items carry -1 and show a plain time.
    					if(output && sent_confirm == 0)
    					{
    						
    						String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
    						
    						final SpannableString spanString = new SpannableString(strTimeAgo);
    						ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_invalid));
    						spanString.setSpan(foregroundSpan, 0, getString(R.string.comm_message_send_failed).length(),0);
    						timestamp.setText(spanString);
    						
    						message_resend.setVisibility(View.VISIBLE);
    						message_resend.setTag(mNotItem);
    						// Resend swaps the icon for a progress spinner and reposts the row's
    						// text and coordinates through sendMessage(NotificationItem).
    						message_resend.setOnClickListener(new View.OnClickListener() {
						         @Override
						         public void onClick(View v) {
						        	 
						        	 NotificationItem notItem = (NotificationItem) v.getTag();
						        	 
						        	 message_resend.setVisibility(View.GONE);
						        	 message_resend_progress_bar.setVisibility(View.VISIBLE);
						        	 sendMessage(notItem);
						         }
    						});
    						
    					}
    					else
    					{
    						timestamp.setText(timeAgo);
    					}
    				}
    				
    			} else if(type == 11) { 
        			
	            	// Push messages hide the text view and draw their own fields. Subtype 1 gets
	            	// View and Website buttons, and subtype 2 gets a single question button.
	            	if(subtype == 1)
		            {
	            		message.setVisibility(View.GONE);
	            		addPushMessageDynamicFields(message_dynamic,mNotItem);
	            	
	            		Date date = null;
		            	try {
		    				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getNotification_date());
		    			} catch (ParseException e) {
		    				e.printStackTrace();
		    			}
					    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		            	timestamp.setText(timeAgo);
	            	}
	            	else if(subtype == 2)
		            {
	            		message.setVisibility(View.GONE);
	            		addPushMessageDynamicFieldsType2(message_dynamic,mNotItem);
	            		
	            		Date date = null;
		            	try {
		    				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getNotification_date());
		    			} catch (ParseException e) {
		    				e.printStackTrace();
		    			}
					    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		            	timestamp.setText(timeAgo);
	            	}	     
	            	
    			}
	            else if(type == 20)
    			{
    				// Drawn like a chat row whatever the subtype, except that the map opens at
    				// zoom 9.
    				String message_text = "";

				    if(!TextUtils.isEmpty(db_message))
    	    			message_text = db_message;
				    
				    message.setText(message_text);
				    if(!TextUtils.isEmpty(description))
    	    		addShowLocationOnMapButtonDynamic(message_dynamic, mNotItem,9);
			    	
			    	if(output != true && seen != 1)
			    		message.setTypeface(null, Typeface.BOLD);
			    	else
			    		message.setTypeface(null, Typeface.NORMAL);
			    	
			    	Date date = null;
			    	try {
						date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getNotification_date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
					
					if(output && sent_confirm == 0)
					{
						
						String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
						
						final SpannableString spanString = new SpannableString(strTimeAgo);
						ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_invalid));
						spanString.setSpan(foregroundSpan, 0, getString(R.string.comm_message_send_failed).length(),0);
						timestamp.setText(spanString);
						
						message_resend.setVisibility(View.VISIBLE);
						message_resend.setTag(mNotItem);
						message_resend.setOnClickListener(new View.OnClickListener() {
					         @Override
					         public void onClick(View v) {
					        	 
					        	 NotificationItem notItem = (NotificationItem) v.getTag();
					        	 
					        	 message_resend.setVisibility(View.GONE);
					        	 message_resend_progress_bar.setVisibility(View.VISIBLE);
					        	 sendMessage(notItem);
					         }
						});
						
					}
					else
					{
						timestamp.setText(timeAgo);
					}
    			}
    			

	    	return convertView;
	    }
		
		/**
		 * Writes a downloaded picture as PNG to the cache path loadUserPhotoFromDisk reads, so the
		 * next bind for that partner skips the download. A null bitmap is skipped. Write errors
		 * are only logged, and the stream is closed in the finally block.
		 */
		private void saveImageToDisk(Bitmap bitmap, final String user_id) {

			if(bitmap != null){
				String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
				File profilepicimagefile = new File(profilepicimagepath);
				profilepicimagefile.mkdirs();
				
		        final String filePath = profilepicimagepath.toString()+"/user_"+user_id+".png";
		        
		        File f = new File(filePath);
				
				new AsyncTask<Bitmap, Void, Bitmap>() {
			        protected Bitmap  doInBackground(Bitmap... param) {
			    
			            return param[0];
			        }
			    
			        protected void  onPostExecute(Bitmap result) {
				        BufferedOutputStream bos = null;
				        try
				        {
				        	FileOutputStream fileOutputStream = new FileOutputStream(filePath);
				        	bos = new BufferedOutputStream(fileOutputStream);
				        	// PNG is lossless, so the quality value 100 does not change the
				        	// output.
				        	result.compress(Bitmap.CompressFormat.PNG, 100, bos);
				        	bos.flush();
				        	
				        } catch(FileNotFoundException e){
				            Log.w("TAG", "Error saving image file: " + e.getMessage());
				        } catch (IOException e) {
				        	
				            Log.w("TAG", "Error saving image file: " + e.getMessage());
				        
				        } finally {
				        	if (bos != null) {
				        		try {
				        			bos.close();
				        		} catch (IOException e) {
				        			Log.w("TAG", "Error saving image file: " + e.getMessage());
				        		}
				        	}
				        }
			        }
			 
			    }.execute(bitmap);
			}
	    }
		
		/**
		 * Builds a push message card from at least 9 fields: 0 title, 1 HTML body, 3 image name, 8
		 * promo id. A null message or fewer fields add nothing, and '-1' in a field leaves that
		 * part out. The image sits in a frame with the title pinned to its bottom. The body
		 * follows, then a row with the View and Website buttons.
		 */
		private void addPushMessageDynamicFields(RelativeLayout message_dynamic, final NotificationItem mNotItem) {
			
			String description = mNotItem.getDescription();
			String[] latlngarray = description.split(",");
			
			// Message fields are separated by "@@@"
			String msg = mNotItem.getMessage();
			if(msg == null)
				return;
			String[] msgarray = msg.split("@@@");
			if(msgarray.length < 9)
				return;
			
			final String title = msgarray[0];
			String message = msgarray[1];
			String message_type = msgarray[2];
			String image = msgarray[3];
			String link = msgarray[4];
			final String promo_message_id = msgarray[8];
			
		     RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	     	 LinearLayout lLayout = new LinearLayout(mActivity);
	     	 lLayout.setOrientation(LinearLayout.VERTICAL);
	     	 lLayout.setLayoutParams(lLayoutParams);
	     	 
	     	RelativeLayout rLayout = new RelativeLayout(mActivity);
	     	
	     	if(!image.equals("-1"))
	     	{
		     	 FeedImageView mFeedImageView = new FeedImageView(mActivity);
		     	 // The image loads by URL through the application's shared image loader and bitmap
		     	 // cache.
		     	 mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image, image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"",false);
			 	 rLayout.addView(mFeedImageView);
	     	}
    	 
	     	if(!title.equals("-1"))
	     	{
			     	TextView mTitleTextView = new TextView(mActivity);
			     	mTitleTextView.setText(title);
			     	mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
			     	mTitleTextView.setTextSize(14);
			     	// #E6FFFFFF is white at alpha 230 of 255, about 90% opaque, so the image shows
			     	// faintly under the title.
			     	mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
		     	  
			     	RelativeLayout.LayoutParams mTitleTextViewParams = new RelativeLayout.LayoutParams(
			     	RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			     	mTitleTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
			     	mTitleTextView.setLayoutParams(mTitleTextViewParams); 
			     	mTitleTextView.setPadding(10,5,10,5);
			     	rLayout.addView(mTitleTextView);
	     	}
	     	
	     	lLayout.addView(rLayout); 
	     	
	     	if(!message.equals("-1"))
	     	{
			     	TextView mTitleTextView = new TextView(mActivity);
			     	mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
			     	mTitleTextView.setTextSize(14);
			     	mTitleTextView.setPadding(5,10,5,0);
			     	mTitleTextView.setText(Html.fromHtml(message));
			     
			     	lLayout.addView(mTitleTextView);
	     	}     
	     	
	     	RelativeLayout rButtonsLayout = new RelativeLayout(mActivity);
	     	
	     	RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(
	     		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	     	mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    
	     	mViewTextViewParams.setMargins(0,10,0,10);//left,top,right,bottom
	     	TextView mViewTextView = new TextView(mActivity);
	     	mViewTextView.setText(getString(R.string.comm_view));
		    mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
		    mViewTextView.setTextSize(14);
		    mViewTextView.setPadding(25,15,25,15);//left,top,right,bottom
		    mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
		    mViewTextView.setLayoutParams(mViewTextViewParams); 
			mViewTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
		        public void onClick(View arg0) {
					
					// View opens the full-screen message for the row's auto id.
					Intent mIntent = new Intent(mActivity, MessageFullScreenActivity.class);
					mIntent.putExtra(getResources().getString(R.string.intent_pushmessage_noteid),String.valueOf(mNotItem.getAuto_id()));
					startActivity(mIntent);
					
		    	}
			});
			rButtonsLayout.addView(mViewTextView);
			
			
			RelativeLayout.LayoutParams mWebsiteTextViewParams = new RelativeLayout.LayoutParams( 
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
					mWebsiteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mWebsiteTextViewParams.setMargins(0,10,0,10);//left,top,right,bottom
			TextView mWebsiteTextView = new TextView(mActivity);
			mWebsiteTextView.setText(getString(R.string.comm_website));
			mWebsiteTextView.setTextColor(Color.parseColor("#2c3eae"));
			mWebsiteTextView.setTextSize(14);
			mWebsiteTextView.setPadding(0,15,25,15);//left,top,right,bottom
			mWebsiteTextView.setLayoutParams(mWebsiteTextViewParams); 
			
			mWebsiteTextView.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View arg0) {
					// Website opens the promo link: domain + 'links/promolink/' + promo id + '/' +
					// user id. Promo '7' and user '42' give '<domain>links/promolink/7/42'.
					Intent mIntent = new Intent(mActivity,WebViewActivity.class);
					mIntent.putExtra("url",getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+user_id);
					mActivity.startActivity(mIntent);
		    	}
			});
			rButtonsLayout.addView(mWebsiteTextView);
	     	
			lLayout.addView(rButtonsLayout); 

	     	message_dynamic.addView(lLayout);
		}
		
		/**
		 * Same card as addPushMessageDynamicFields, with no View button. Field 7 is the label of a
		 * single left-aligned button, 30 px below the body, that opens the promo link.
		 */
		private void addPushMessageDynamicFieldsType2(RelativeLayout message_dynamic, final NotificationItem mNotItem) {
			
			String description = mNotItem.getDescription();
			String[] latlngarray = description.split(",");
			
			String msg = mNotItem.getMessage();
			if(msg == null)
				return;
			String[] msgarray = msg.split("@@@");
			if(msgarray.length < 9)
				return;
			
			final String title = msgarray[0];
			String message = msgarray[1];
			String message_type = msgarray[2];
			String image = msgarray[3];
			String link = msgarray[4];
			String custom_question = msgarray[7];
			final String promo_message_id = msgarray[8];
			
		     RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	     	 LinearLayout lLayout = new LinearLayout(mActivity);
	     	 lLayout.setOrientation(LinearLayout.VERTICAL);
	     	 lLayout.setLayoutParams(lLayoutParams);
	     	 
	     	 RelativeLayout rLayout = new RelativeLayout(mActivity);
	     	
	     	if(!image.equals("-1"))
	     	{
		     	 FeedImageView mFeedImageView = new FeedImageView(mActivity);
		     	 mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image, image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"",false);
			 	 rLayout.addView(mFeedImageView);
	     	}
    	 
	     	if(!title.equals("-1"))
	     	{
			     	TextView mTitleTextView = new TextView(mActivity);
			     	mTitleTextView.setText(title);
			     	mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
			     	mTitleTextView.setTextSize(14);
			     	mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
		     	  
			     	RelativeLayout.LayoutParams mTitleTextViewParams = new RelativeLayout.LayoutParams(
			     	RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			     	mTitleTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
			     	mTitleTextView.setLayoutParams(mTitleTextViewParams); 
			     	mTitleTextView.setPadding(10,5,10,5);
			     	rLayout.addView(mTitleTextView);
	     	}
	     	
	     	lLayout.addView(rLayout); 
	     	
	     	if(!message.equals("-1"))
	     	{
			     	TextView mTitleTextView = new TextView(mActivity);
			     	mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
			     	mTitleTextView.setTextSize(14);
			     	mTitleTextView.setPadding(5,10,5,0);
			     	mTitleTextView.setText(Html.fromHtml(message));
			     	lLayout.addView(mTitleTextView);
	     	}     
	     	
	     	RelativeLayout rButtonsLayout = new RelativeLayout(mActivity);
	     	
	     	RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(
	     		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	     	mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
	     	mViewTextViewParams.setMargins(0,30,0,10);//left,top,right,bottom
	     	TextView mViewTextView = new TextView(mActivity);
	     	mViewTextView.setText(custom_question);
		    mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
		    mViewTextView.setTextSize(14);
		    mViewTextView.setPadding(25,15,25,15);//left,top,right,bottom
		    mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
		    mViewTextView.setLayoutParams(mViewTextViewParams); 
			mViewTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
		        public void onClick(View arg0) {
					
					Intent mIntent = new Intent(mActivity,WebViewActivity.class);
					mIntent.putExtra("url",getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+user_id);
					mActivity.startActivity(mIntent);
		    	}
			});
			rButtonsLayout.addView(mViewTextView);
			
	     	lLayout.addView(rButtonsLayout); 
	     	
	     	message_dynamic.addView(lLayout);
		}
		
	    /**
	     * Adds a view-location-on-map button when the row's description holds a location. A
	     * latitude part of '-1', as stored for plain text, adds nothing. The pin icon is drawn at
	     * 60 by 60 px.
	     */
	    private void addShowLocationOnMapButtonDynamic(RelativeLayout message_dynamic, final NotificationItem mNotItem, final int zoomlevel){
	    	
	    	String description = mNotItem.getDescription();
			String[] latlngarray = description.split(",");
			
			if(!latlngarray[0].equals("-1"))
			{
				TextView mButton = new TextView(mActivity);
				mButton.setText(getString(R.string.comm_message_view_location_on_map));
				mButton.setTextColor(getResources().getColor(R.color.color_black));
				mButton.setTextSize(16);
				Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
				imgpin.setBounds(0, 0, 60, 60);
				mButton.setCompoundDrawables(imgpin, null, null, null);      
			   	mButton.setTag(mNotItem);
			   	
			   	mButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	NotificationItem mNotItem = (NotificationItem) v.getTag();
		            	
	                	String msg = mNotItem.getMessage();
		        		
		        		// Example: description '35.17,33.36' opens the map at latitude 35.17 and
		        		// longitude 33.36 with the zoom given to this method.
		        		String[] latlngarray = mNotItem.getDescription().split(",");
		        		
		        		// The popup content starts with '2@@@', then the received-location text
		        		// with the partner's name, then the message text when it is not empty. The
		        		// same string is passed as both popup texts, along with the item.
		        		String popup_content = "2@@@";
		        		
		        		popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), mNotItem.getUserid_ref_name());
		        		
		        		String sharelocmessage = mNotItem.getMessage();
		        		
		        		if(sharelocmessage != null && !sharelocmessage.equals(""))
		        		{
		        			popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
		        		}
		        		
		        		OsmandSettings osmandSettings = ((OsmandApplication) mActivity.getApplication()).getSettings();
		        		osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), zoomlevel, popup_content, popup_content, mNotItem);
		        		
		        		// The map activity is launched only after the point has been stored in
		        		// settings.
		        		MapActivity.launchMapActivityMoveToTop(mActivity);
		            }
		        });
		    	message_dynamic.addView(mButton);
			}

	    }
	
	}
}
