/*
 * Shows the ambulance emergency screen: a list of the user's subscriptions loaded from the local
 * database, a pulsing SOS button, and a call form built at run time from the selected
 * subscription's control spec. Pressing SOS fills the form and slides it in. Pressing place call
 * starts a five-second countdown, and when it ends the location, subscription and control values
 * are POSTed to the web service. Without internet, an SMS fallback sends the same data. The shared
 * state is the selected subscription, the control list and the timer flags, and onResume must
 * select a subscription before SOS can build a form.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.ProgressWheel;
import com.obterio.android.parser.EmergencyControlOptions;
import com.obterio.android.parser.TowEmergencyData;

import gnu.trove.list.array.TIntArrayList;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmAndLocationProvider;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyAmbulanceServicesReadyCallFragment extends Fragment {
	/**
	 * View fields are looked up once in onCreateView and used by every listener and callback that
	 * runs later.
	 */
	private ScrollView scrollview_final_call;
	private TextView     location_set_text, subcompany_text, accounts_textView;
	private LinearLayout  layout_sos_controls, layout_final_call, dynamic_layout;
	private EditText final_call_move_position, final_call_comments;
	private Spinner final_call_vehicle_problem;
	private Animation pulse;
    /**
     * Filled from AllMethods in onCreateView and sent as the user_id in every request and SMS
     * body.
     */
    private String user_id = "";
    /**
     * Cached host activity; the adapter builds its rows with this, and its constructor ignores the
     * context passed to it.
     */
    private Activity mActivity;
    //To know if we have the edit details popup open
  	private boolean edit_popup_layout_is_open = false;	
  	//The accounts listview
  	private ListView accounts_listview;
  	/**
  	 * Place call toggles between starting and cancelling the countdown; cancel always stops it.
  	 */
  	private Button addaccount_button, button_placecall, button_placecallcancel;
  	/**
  	 * Source of the subscription rows read by loadSubscriptions.
  	 */
  	private DatabaseConnectionAPI mDatabaseConnectionAPI;
  	/**
  	 * Display names shown by the adapter, kept index for index with listSubscriptionFormIds, so
  	 * both lists must be filled and cleared together.
  	 */
  	private List<String> listOptions;
  	/**
  	 * Subscription records, one per list row; the row position is the index into this list.
  	 */
  	private List<TowEmergencyData> listSubscriptionFormIds;
  	/**
  	 * Set by reloadSubscriptions and selectSubscription; the SOS form, the unsubscribe request,
  	 * the call request and the SMS body all read it.
  	 */
  	private TowEmergencyData selectedSubscription;
  	private ImageButton sos_button, sos_close_button;
  	/**
  	 * Replaced with a new instance every time the countdown is cancelled or the view state is
  	 * reset.
  	 */
  	private CallCountDownTimer countDownTimer;
  	
  	
  	/**
  	 * Runs the delayed no-location check; it is posted 7 seconds after SOS and again after each
  	 * GPS dialog button.
  	 */
  	private Handler handler = new Handler();
  	
  	//Keep if event place call has been initialized
  	private boolean place_call_init_pressed = false; 
  	
  	/**
  	 * One entry per control of the current form, holding the value that is sent; emptied and
  	 * refilled each time SOS builds the form.
  	 */
  	public List<EmergencyControlOptions> listControls = new ArrayList<EmergencyControlOptions>();
  	
  	/**
  	 * Per-user preferences; the unsubscribe handler writes "0" to two flags through mEditorUser
  	 * when no subscriptions are left.
  	 */
  	private SharedPreferences mInitialSharedPreferencesUser;
  	private SharedPreferences.Editor mEditorUser;
  	private AccountsAdapter mAccountsAdapter = null;
  	/**
  	 * While true, the pulse animation restarts itself each time it ends; cleared when the call
  	 * form is shown and set again by placeCallCancel.
  	 */
  	private boolean animation_enabled = true;
  	private ProgressWheel progressBar;
	private RelativeLayout progress_layout;
    /**
     * Countdown length in milliseconds; onTick also uses it to compute how far the wheel has
     * advanced.
     */
    private final long startTime = 5000;
    /**
     * One tick per second, so a 5000 ms countdown ticks about five times.
     */
    private final long interval = 1000;
  	/**
  	 * True while a countdown is running; the place call button uses it to decide between starting
  	 * and cancelling.
  	 */
  	private boolean timerHasStarted = false;
  	
  	private AllMethods mAllMethods;
  	OsmandApplication mApplication;
	/**
	 * Shared loading dialog, shown by showLoading and dismissed by stopLoading around the place
	 * call request.
	 */
	ProgressDialog mProgressDialog;
    	
	
	
	  /**
	   * Inflates the layout, looks up every view, creates the timer and the empty lists, and wires
	   * all listeners; the subscriptions themselves are loaded in onResume, which runs after this.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.emergency_ambulance_ready_call, container, false);

	    mActivity = getActivity();
	    mApplication = OsmandApplication.getInstance();
	    mDatabaseConnectionAPI = mApplication.getDatabase();
	    mAllMethods = new AllMethods();
	    // The user id is read once here and reused for the rest of the fragment's life.
	    user_id = mAllMethods.getUserID(getActivity());
	  	    
		// Indeterminate spinner with a loading message; it is only shown during the place call
		// request.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading)); 

		// The preference file name is taken from a string resource, so every screen that uses the
		// same resource reads the same flags.
		mInitialSharedPreferencesUser = getActivity().getSharedPreferences(getString(R.string.pref_key_user_id),Context.MODE_PRIVATE);
		mEditorUser = mInitialSharedPreferencesUser.edit();		
	    
		sos_button = (ImageButton) view.findViewById(R.id.sos_button);		  
		sos_close_button = (ImageButton) view.findViewById(R.id.sos_close_button);
		scrollview_final_call = (ScrollView) view.findViewById(R.id.scrollview_final_call);
		layout_sos_controls = (LinearLayout) view.findViewById(R.id.layout_sos_controls);
	  	layout_final_call = (LinearLayout) view.findViewById(R.id.layout_final_call);	  	
	  	accounts_listview = (ListView) view.findViewById(R.id.accounts_listview);
	  	button_placecall = (Button) view.findViewById(R.id.button_placecall);
	  	final_call_move_position = (EditText) view.findViewById(R.id.final_call_move_position);
	  	final_call_vehicle_problem = (Spinner) view.findViewById(R.id.final_call_vehicle_problem);
	  	final_call_comments = (EditText) view.findViewById(R.id.final_call_comments);
	  	dynamic_layout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
	  	location_set_text = (TextView) view.findViewById(R.id.location_set_text);
	  	subcompany_text = (TextView) view.findViewById(R.id.subcompany_text);
	  	addaccount_button = (Button) view.findViewById(R.id.addaccount_button);
	  	accounts_textView = (TextView) view.findViewById(R.id.accounts_textView);
	  	progress_layout = (RelativeLayout) view.findViewById(R.id.progress_layout);
	  	progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
	  	button_placecallcancel = (Button) view.findViewById(R.id.button_placecallcancel);
		 
	  	// Five-second countdown with one-second ticks; it is not started until place call is
	  	// pressed.
	  	countDownTimer = new CallCountDownTimer(startTime, interval);
	  	// Resets the wheel so a new countdown starts from zero.
	  	progressBar.resetCount();
	  	
	  	// Both lists start empty and loadSubscriptions fills them in parallel.
	  	listOptions = new ArrayList<String>();
	    listSubscriptionFormIds = new ArrayList<TowEmergencyData>();
		
		
		// Tapping a row makes that subscription the active one and highlights it.
		accounts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSubscription(position);
			}			
		});	  	
		// Opens the map centred on the emergency location; nothing happens while the activity has
		// no location yet.
		location_set_text.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {	
				  
				  // The location is owned by the host activity, so it is read again on every tap
				  // and not cached here.
				  if (((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation() == null)
					  return;
				  // Stores the point with zoom level 15 in the app settings, and the map activity
				  // launched next reads it to centre itself.
				  OsmandSettings osmandSettings = ((OsmandApplication) mActivity.getApplication()).getSettings();
				  osmandSettings.setMapLocationToShow(
	                      ((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLatitude(), 
	                      ((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLongitude(),
	                      15,	                      
	                      "2@@@emergency location",
	                      "2@@@emergency location",
	                      "Emergency location");
				  
				  MapActivity.launchMapActivityMoveToTop(mActivity); 
			  }
		});

		//Pulse animation
		pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_emergency);
		// The animation repeats by being started again from its own end callback; the Runnable is
		// posted with zero delay, so the restart happens on a later message-loop pass rather than
		// inside the callback, and is skipped once animation_enabled is false.
		pulse.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationEnd(Animation animation) {
				// If the Animation is not stopped run it again (this runs it infinitely)
				
		    	new Handler().postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	        if (animation_enabled)
		    	        	sos_button.startAnimation(pulse);
		    	    }
		    	}, 0);  	      
		    }
	        @Override
		    public void onAnimationRepeat(Animation animation) {}
		    @Override
		    public void onAnimationStart(Animation animation) {}
		});
		// The pulse starts as soon as the view is created, before any subscription is loaded.
		sos_button.startAnimation(pulse);
		
		
	  	/// ####### LISTENERS    
		
		//Place call init button click listener
		sos_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks the form as open; the delayed no-location check only shows its dialog
				// while this flag is true, and placeCallCancel clears it.
				place_call_init_pressed = true;				
				// Build dynamic layout
				
				//Clear if it already has views
				dynamic_layout.removeAllViews();
				listControls.clear();
				
				//Set gps location to #.######
				if (((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation()!=null)
					location_set_text.setText(roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLatitude()) + "," + roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLongitude()));
				else
					location_set_text.setText("Location not found yet");
				
				// Needs a selected subscription, which onResume sets through reloadSubscriptions
				// before the user can press SOS.
				String emergency_controls = selectedSubscription.getEmergency_controls();
				
				LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// Converts 10 dp to pixels for the top margin, for example 20 px on a screen with
				// density 2.0; the one params object is shared by every control added below.
				int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				eLayoutParams.setMargins(0, marginTop, 0, 0);
							
				//Different types of controls:
				/*
				 *  0: text 
					1: list
					2: label
					3: check
				 */
				//Controls are split by ###, their fields by ; and the choices of a list by @@@
				
				String[] parts = emergency_controls.split("###");
				
				// Each control spec is a ";" list: [0] type, [1] label text for label and check,
				// [2] hint for text, [3] default text or "@@@"-separated choices for a list, [4]
				// "1" if required, [5] view id. For example "0;;Name;Ann;1;12###3;Oxygen;;;0;13"
				// gives an EditText with id 12 holding "Ann" and a CheckBox with id 13.
				for (int i=0; i<parts.length; i++) {
					// Index 5 is read for every type, so each spec needs at least six fields;
					// String.split drops trailing empty fields, so a trailing empty field still
					// needs a value after it.
					String[] control_parts = parts[i].split(";");
					
					// Text control: the default from field 3 is placed in the box before the
					// watcher is attached, so it is not reported through updateControlValue;
					// newcontrol.value is set from it further down instead.
					if (control_parts[0].equals("0")) {		
						EditText controlEditText = new EditText(getActivity()); 
						controlEditText.setBackgroundResource(R.drawable.edit_text_button);
						controlEditText.setHint(control_parts[2]);
						if (!TextUtils.isEmpty(control_parts[3]))  										
							controlEditText.setText(control_parts[3]);
						
						// The spec id becomes the view id and the key in listControls, so every
						// edit is stored against it.
						final int control_id = Integer.valueOf(control_parts[5]);
						controlEditText.setId(control_id);						
						controlEditText.setLayoutParams(eLayoutParams);
						controlEditText.addTextChangedListener(new TextWatcher(){
						    @Override
						    public void afterTextChanged(Editable s) {}

						    @Override
						    public void beforeTextChanged(CharSequence s, int start,
						      int count, int after) {
						    }

						    @Override
						    public void onTextChanged(CharSequence s, int start,
						      int before, int count) {
						    	// Each keystroke overwrites the stored value with the whole
						    	// current text.
						    	updateControlValue(control_id, s.toString());
						    }       
						});		
						dynamic_layout.addView(controlEditText);						
					} else if (control_parts[0].equals("1")) {
						final Spinner controlSpinner = new Spinner(getActivity());
						controlSpinner.setBackgroundResource(R.drawable.selector_slim_spinner);
						// The list choices come from field 3, for example "Yes@@@No" gives two
						// entries.
						String[] value_parts = control_parts[3].split("@@@");	
						ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, value_parts); 
						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						controlSpinner.setAdapter(spinnerArrayAdapter);
						controlSpinner.setLayoutParams(eLayoutParams);
						final int control_id = Integer.valueOf(control_parts[5]);
						controlSpinner.setId(control_id);
						controlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						    @Override
						    public void onItemSelected(AdapterView<?> parent, View view, 
						            int position, long id) {                
						    	// The stored value is the text of the chosen entry, not its
						    	// position.
						    	String chosenValue = controlSpinner.getSelectedItem().toString();
						    	updateControlValue(control_id, chosenValue);					    	
						    }

						    @Override
						    public void onNothingSelected(AdapterView<?> parent) {

						    }
						});
						dynamic_layout.addView(controlSpinner);
					} else if (control_parts[0].equals("2")) {
						// A label only shows text; it adds an entry to listControls like every
						// other type but has no listener to change its value.
						TextView controlTextView = new TextView(getActivity());
						controlTextView.setText(control_parts[1]);
						controlTextView.setLayoutParams(eLayoutParams);
						
						final int control_id = Integer.valueOf(control_parts[5]);
						controlTextView.setId(control_id);
						
						dynamic_layout.addView(controlTextView);	
					} else if (control_parts[0].equals("3")) {
						CheckBox controlCheckbox  = new CheckBox(getActivity());						
						controlCheckbox.setText(control_parts[1]);		
						controlCheckbox.setLayoutParams(eLayoutParams);	
						
						final int control_id = Integer.valueOf(control_parts[5]);
						controlCheckbox.setId(control_id);
						// The checkbox is stored as "1" or "0"; it starts as "0" further down, and
						// this listener keeps it current.
						controlCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								updateControlValue(control_id, isChecked ? "1" : "0");
							}
						});
						
						dynamic_layout.addView(controlCheckbox);				
					}					
					
					//Add new control to the correct list
					EmergencyControlOptions newcontrol = new EmergencyControlOptions();
					// The list entry is keyed by the same id as the view, so updateControlValue
					// can find it when the view reports a change.
					newcontrol.elem_id = Integer.valueOf(control_parts[5]);
					newcontrol.type = Integer.valueOf(control_parts[0]);					
					// Only the exact value 1 in field 4 marks the control as required.
					newcontrol.required = Integer.valueOf(control_parts[4])==1;
					// Text controls start with their default text and checkboxes with "0"; list
					// and label entries get no initial value here.
					if (newcontrol.type == 0)
						newcontrol.value = control_parts[3];
					else if (newcontrol.type == 3)
						newcontrol.value = "0";
					// listControls is cleared when the form is rebuilt. An id that repeats within
					// one form keeps its first entry and value.
					addControlToList(newcontrol);
				}		
				
				//Check after 7 seconds if location is not yet found
				//and display a dialog with message GPS settings
				//if either no GPS signal found or GPS is disabled
				handler.postDelayed(NoCurrentLocationFoundMessage, 7000);							
				
				// Sets edit_popup_layout_is_open to false through an animation listener; the
				// delayed no-location check is already posted just above.
				closeEditPopupDialog();
				
					
				//Slide out the controls and show the final call layout
				Animation slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
				slide_out_right.setAnimationListener(new Animation.AnimationListener() {
					@Override
				    public void onAnimationEnd(Animation animation) {
						// The swap to the call form happens only once the slide-out has finished,
						// so the old controls stay visible while they move out.
						layout_sos_controls.setVisibility(View.GONE);	 
						scrollview_final_call.setVisibility(View.VISIBLE);
						accounts_textView.setVisibility(View.GONE);
						
						// Clearing the animation and setting animation_enabled to false together
						// stop the pulse loop, because its end callback checks the flag before
						// restarting.
						sos_button.clearAnimation();
						animation_enabled = false;
						sos_button.setVisibility(View.GONE);
						
						//Show close button
						sos_close_button.setVisibility(View.VISIBLE);
						
						Animation slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
						scrollview_final_call.startAnimation(slide_in_left);							
						
						Animation zoom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
						sos_close_button.startAnimation(zoom_in);
					}
					
				    @Override
				    public void onAnimationRepeat(Animation animation) {}
				    @Override
				    public void onAnimationStart(Animation animation) {}
				});
				layout_sos_controls.startAnimation(slide_out_right);													
			}
		});

		
		//Place call button click listener
		button_placecall.setOnClickListener(new View.OnClickListener() {
			  // A call needs both a location and a connection; without a location the GPS dialog
			  // opens, and without internet the SMS fallback dialog opens.
			  @Override
			  public void onClick(View view) {	  
				//Check if gps location is not set				 
				  if (((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation()!=null) {
					  //Internet connection (needed to place call)
					  if (!mAllMethods.check_Internet(getActivity()))				      
						  placecall_showNoInternetDialog();
					  else {		
						  						  
						    // First press starts the five-second countdown and shows the wheel; a
						    // second press before it ends cancels it and puts a fresh timer in
						    // place, so the request is only sent when onFinish is reached.
						    if ( !timerHasStarted ) {
							    countDownTimer.start();
							    timerHasStarted = true;
							    progress_layout.setVisibility(View.VISIBLE);
							} else {
								countDownTimer.cancel();
							    timerHasStarted = false;
						    	countDownTimer = new CallCountDownTimer(startTime, interval);
					    		button_placecall.setText(getString(R.string.emergency_place_call));
					    		progress_layout.setVisibility(View.GONE);
							}
					  }
				  } else 
					  showNoGPSorNoGPSSignalDialog();
			  }
		});		
		
		//Place call cancel button click listener
		button_placecallcancel.setOnClickListener(new View.OnClickListener() {
			  // Same reset as the second press of place call, but it always cancels, whatever
			  // state the timer is in.
			  @Override
			  public void onClick(View view) {	  			  	  
				    countDownTimer.cancel();
				    timerHasStarted = false;
			    	countDownTimer = new CallCountDownTimer(startTime, interval);
		    		button_placecall.setText(getString(R.string.emergency_place_call));
		    		progress_layout.setVisibility(View.GONE);
			  }
		});	
				
		//Addaccount button click listener
		addaccount_button.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {	
				  
					// Opens the subscription form with no form id, for adding a new subscription;
					// onResume reloads the list when the user returns.
					Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
					// The same "5" service type is passed to the listing query and to the call log
					// insert.
					mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "5");
					startActivity(mIntent);  
				  
			  }
		});    			
				
		//Close click listener		
		sos_close_button.setOnClickListener(new View.OnClickListener() {
			// Leaves the call form: stops any countdown and slides back to the SOS screen.
			@Override
			public void onClick(View view) {
				placeCallCancel();
			}
		});		
		
	    return view;
	  }
	
//ADD AND UPDATE CONTROL METHODS
	public void addControlToList(EmergencyControlOptions option) {
	    //Avoid duplicates
		//If it is in the correct list, means we have already added it before
	    for (int i=0; i<listControls.size(); i++)
	      if (listControls.get(i).elem_id == option.elem_id)
	        return;
	    // Reached only when no entry with this elem_id is in the list yet.
	    listControls.add(option);
	}
	/**
	 * Linear search by elem_id; only the first match is updated, and an id not in the list is
	 * ignored without error.
	 */
	public void updateControlValue(int controlid, String val) {
		//Find this control by id and update its value
	    for (int i=0; i<listControls.size(); i++)
	      if (listControls.get(i).elem_id == controlid) {
	    	listControls.get(i).value = val;
	        break;
	      }
	}
	private String getEmergencyControlsValues() {
		String res = "";
		for (int i=0; i<listControls.size(); i++) {
			String cntrlelemid = String.valueOf(listControls.get(i).elem_id);
			String cntrlval = listControls.get(i).value;
			// Every entry adds "@@@" at its end, so the last three characters are trimmed below.
			res += cntrlelemid + "###" + cntrlval + "@@@";
		}
		//Remove last 3 characters as they are @@@
		if (res.length() > 3)
			res = res.substring(0, (res.length() - 3));
		return res;
	}
	

//LOADING METHODS
	private void loadSubscriptions() { 
		  //Clear list in case it is reloaded
		  listOptions.clear();
		  // Both parallel lists are cleared together so their indexes stay aligned after a reload.
		  listSubscriptionFormIds.clear();
		    
		  Cursor mCursorObject;
		  // Fetches this user's rows for service type 5; the meaning of the other arguments is not
		  // shown here.
		  mCursorObject = mDatabaseConnectionAPI.zoomers_GetEmergencyServiceListing(getActivity(), 1, null, user_id, 5);
		  //Build accounts listview based on subscriptions
		  if (mCursorObject.getCount() > 0){
			// moveToFirst and do/while run once per row and only when the count is above zero.
			mCursorObject.moveToFirst();
 	        do{  
 	        	// Column 4 is the row label; columns 3 and 6 to 10 fill the record, and both lists
 	        	// get one item per row.
 	        	listOptions.add(mCursorObject.getString(4));
 	        	
 	        	TowEmergencyData newobj = new TowEmergencyData();
 	        	newobj.setSubscription_form_id(mCursorObject.getString(3));
 	        	newobj.setCompany_name(mCursorObject.getString(6));
 	        	newobj.setSub_company_name(mCursorObject.getString(7));
 	        	newobj.setCompany_tel(mCursorObject.getString(8));
 	        	newobj.setEmergency_controls(mCursorObject.getString(9));
 	        	newobj.setStatus(mCursorObject.getInt(10));
 	        	listSubscriptionFormIds.add(newobj);	        	
 	        	 	        	
 	        } while (mCursorObject.moveToNext());
 	      }
		  // The cursor is closed after reading, so the lists hold the only copy of the data.
		  mCursorObject.close();					
	  } 
	
	
	/**
	 * Returns the screen to the SOS state: stops and replaces the timer, clears
	 * place_call_init_pressed so a pending no-location check stays silent, then slides the form
	 * out.
	 */
	private void placeCallCancel() {	
		//Show parts and hide close button
		place_call_init_pressed = false;
		countDownTimer.cancel();
		timerHasStarted = false;
		// A new timer replaces the cancelled one, as in every other reset path.
		countDownTimer = new CallCountDownTimer(startTime, interval);
		progress_layout.setVisibility(View.GONE);
		
		// The SOS screen is restored only after the form has finished sliding out.
		Animation slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		slide_out_right.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationEnd(Animation animation) {
				scrollview_final_call.setVisibility(View.GONE);
				layout_sos_controls.setVisibility(View.VISIBLE);
				accounts_textView.setVisibility(View.VISIBLE);
				
				sos_button.setVisibility(View.VISIBLE);
				// Starts the pulse and sets animation_enabled back to true; the first pass ends
				// after the flag is set, so the loop continues.
				sos_button.startAnimation(pulse);
				animation_enabled = true;
				
				sos_close_button.setVisibility(View.GONE);
				
				Animation slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
				layout_sos_controls.startAnimation(slide_in_left);			
			}
			
		    @Override
		    public void onAnimationRepeat(Animation animation) {}
		    @Override
		    public void onAnimationStart(Animation animation) {}
		});
		scrollview_final_call.startAnimation(slide_out_right);		
	}
	
	
	/**
	 * Builds a shrink animation whose end callback sets edit_popup_layout_is_open to false; no
	 * view is given the animation here.
	 */
	private void closeEditPopupDialog() {		
		Animation shrink_from_topleft_to_bottomright = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_topleft_to_bottomright);
		shrink_from_topleft_to_bottomright.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationEnd(Animation animation) {
				edit_popup_layout_is_open = false;
			}
			
		    @Override
		    public void onAnimationRepeat(Animation animation) {}
		    @Override
		    public void onAnimationStart(Animation animation) {}
		});
	}	
		
	
//SHOW DIALOGS METHODS	
	
	   
    private void showUnsubscribeConfirmDialog() {
    	// Yes/no confirmation for removing selectedSubscription; the edit menu calls
    	// selectSubscription on the tapped row first, so that row is the one removed.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_signup_skip_popup, null);    	       

	  	//Init elements
	  	TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
	  	LinearLayout zoom_signup_popup_nobutton_container = (LinearLayout) view.findViewById(R.id.zoom_signup_popup_nobutton_container);
	  	LinearLayout zoom_signup_popup_yesbutton_container = (LinearLayout) view.findViewById(R.id.zoom_signup_popup_yesbutton_container);
	  	
	  	zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_ready_unsubscribe_confirm));	  
	  
    	builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create(); 
      
        zoom_signup_popup_nobutton_container.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View view) {
      		skipDialog.dismiss();
      	  }	  
        });
        
        // Yes closes the dialog first and then checks the connection; without one it only shows a
        // message and sends nothing.
        zoom_signup_popup_yesbutton_container.setOnClickListener(new View.OnClickListener() {
        	@Override
      	   public void onClick(View view) {
      		skipDialog.dismiss();
      		if (!mAllMethods.check_Internet(getActivity())) {
      			showNoInternetDialog(getString(R.string.emergency_sub_nointernet_delete));
      		} else {
      			Map<String,String> mParams = new HashMap<String,String>();
      			// The request carries the user, the form id of the selected subscription, and a
      			// random number paired with a value AllMethods derives from it.
      			mParams.put("user_id", user_id);
      			mParams.put("subscription_form_id", selectedSubscription.getSubscription_form_id());
      			String randomNumber = AllMethods.createRandomNumber();
      			String LHashNumber = AllMethods.LMhashNew(randomNumber);
      			mParams.put("hash1", randomNumber);
      			mParams.put("hash2", LHashNumber);
      			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_unsubscribe2), mParams, new Response.Listener<JSONObject>() {
      				@Override
      				public void onResponse(JSONObject response) {
      					try {
      						// A missing key or wrong type throws JSONException, which is only
      						// printed, so the user sees no message in that case.
      						int unsubscribe = response.getInt("unsubscribe");
      						if (unsubscribe == 1) {
      							// The local copy is removed only after the server confirms with
      							// unsubscribe = 1.
      							mAllMethods.unsubscribeEmergencyTowInDB(getActivity(), user_id, selectedSubscription.getSubscription_form_id());
      							//No more subscriptions left: reset flags and leave
      							int nomore = response.getInt("nomore");
      							// nomore = 1 means the server reports no subscriptions left: both
      							// flags are set to "0" and the activity closes.
      							if (nomore == 1) {
      								mEditorUser.putString(getString(R.string.pref_ambulanceservice_firstimemessage), "0");
      								mEditorUser.putString(getString(R.string.pref_ambulance_subscribed), "0");
      								mEditorUser.commit();
      								getActivity().finish();
      							} else {
      								// New lists replace the old ones, then reloadSubscriptions
      								// refills them and selects the first remaining row.
      								listOptions = new ArrayList<String>();
      								listSubscriptionFormIds = new ArrayList<TowEmergencyData>();
      								reloadSubscriptions();
      							}
      						} else
      							showMessageDialog(getString(R.string.emergency_ready_unsubscribe_fail));
      					} catch (JSONException e) {
      						e.printStackTrace();
      					}
      				}
      			}, new Response.ErrorListener() {
      				@Override
      				public void onErrorResponse(VolleyError error) {
      					showMessageDialog(getString(R.string.emergency_ready_unsubscribe_fail));
      				}
      			});
      			// 10 second timeout, no retries, backoff multiplier 1.0; a timeout ends in the
      			// error listener.
      			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
      			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
      		}
      	  }
        });      
        skipDialog.show();   
        return; 
  }
    
  /**
   * Single-button message dialog reused for every failure message in this screen.
   */
  public void showMessageDialog(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);    	       

	  	//Init elements
	  	Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
	  	TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
	  	zoom_downloadfiles_popup_description_text.setText(message);	  
	  
    	builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create(); 
      
        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View view) {
      		skipDialog.dismiss();
      	  }	  
        });          
        skipDialog.show();    
  }
    
  /**
   * Same layout and behaviour as showMessageDialog; callers pass the text for the edit or delete
   * case.
   */
  private void showNoInternetDialog(String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);    	       

	  	//Init elements
	  	Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
	  	TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
	  	zoom_downloadfiles_popup_description_text.setText(message);	  
	  
    	builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create(); 
      
        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View view) {
      		skipDialog.dismiss();
      	  }	  
        });          
        skipDialog.show();   
  }
    
	/**
	 * Offered when place call finds no connection: cancel only closes the dialog, and use SMS
	 * resets the form and hands the call data to an SMS app.
	 */
	private void placecall_showNoInternetDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.emergency_nointernet_popup, null);    	       

	  	//Init elements
	  	Button button_cancel = (Button)view.findViewById(R.id.button_cancel);
	  	Button button_usesms = (Button)view.findViewById(R.id.button_usesms);	
	  	
    	builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create(); 
      
        button_cancel.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View view) {
      		skipDialog.dismiss();
      	  }	  
        });
        
        button_usesms.setOnClickListener(new View.OnClickListener() {
        	@Override
      	   public void onClick(View view) {
        		skipDialog.dismiss();
        		// The form is reset before the SMS app opens, so the SOS screen shows when the
        		// user comes back.
        		placeCallCancel();
	        	  
      		// Android 4.4 (API 19) added the default SMS app API, so newer devices address that
      		// app and older ones use the generic messaging intent below.
      		if (Build.VERSION.SDK_INT >= 19) {
      		    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
      		    // The body is user id; form id; lat,lon rounded to six decimals; control values,
      		    // for example "7;42;34.684124,33.04321;12###Ann". The location is not null here,
      		    // because place call only reaches this dialog after checking it.
      		    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "55500000"));
      		    sendIntent.putExtra("sms_body", user_id + ";" + 
      		    		selectedSubscription.getSubscription_form_id() + ";" +
	        	         roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLatitude()) + "," + 
	        	         roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLongitude()) + ";" +
	        	         getEmergencyControlsValues());
      		    // With no default SMS app the intent stays unbound and the system picks a handler.
      		    if (defaultSmsPackageName != null) {
      		        sendIntent.setPackage(defaultSmsPackageName);
      		    }       		    
      		    startActivity(sendIntent);
      		} else {
      		    // Pre-4.4 path: the number and body go in as extras on a view intent with the
      		    // messaging MIME type.
      		    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      		    smsIntent.setType("vnd.android-dir/mms-sms");
      		    smsIntent.putExtra("address", "55500000");
      		    smsIntent.putExtra("sms_body",user_id + ";" + 
	        		    selectedSubscription.getSubscription_form_id() + ";" +
		        	    roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLatitude()) + "," + 
		        	    roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLongitude()) + ";" +
		        	    getEmergencyControlsValues());
      		    startActivity(smsIntent);
      		}	        	  	
      	  }
        });      
        skipDialog.show();   
	}	
  	
  	/**
  	 * Formats with "#.######", which keeps up to six decimals and drops trailing zeros, then
  	 * parses the text back, for example 34.6841237 gives "34.684124" and then 34.684124.
  	 */
  	public double roundSixDecimals(double value) {
  		DecimalFormat twoDForm = new DecimalFormat("#.######");
  		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
  		dfs.setDecimalSeparator('.');
  		twoDForm.setDecimalFormatSymbols(dfs);
  		// The separator is fixed to '.' above, so Double.valueOf can parse the text on locales
  		// that use a comma.
  		return Double.valueOf(twoDForm.format(value));
  	}
  	
    private OsmAndLocationProvider getLocationProvider() {
        return mApplication.getLocationProvider();
    }
    
    /**
     * Checks only the GPS provider, so network-based location being on still counts as inactive.
     */
    public boolean isActiveGPSConnection(){  
	   LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	   boolean enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	 
	   if (enabled) 
	      return true;
	
	   return false;
    }
    
	/**
	 * Delayed check that shows the GPS dialog when the form is open but there is still no
	 * location; its dialog buttons post it again, repeating every 7 seconds until a location
	 * arrives or the form is closed.
	 */
	private final Runnable NoCurrentLocationFoundMessage = new Runnable() {
	    @Override
	    public void run() {
	        // Any exception, such as the fragment having no activity when the delay ends, is
	        // printed and the check does nothing.
	        try {
	        	
	    		// Both conditions are read when the delay ends, so a location found or a cancel in
	    		// the meantime means no dialog.
	    		if (((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation() == null && place_call_init_pressed)
	    			showNoGPSorNoGPSSignalDialog();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	};
	    
    //Open dialog
  	public void showNoGPSorNoGPSSignalDialog() {
  	  	//GPS is enabled
  	  	boolean activeGps = isActiveGPSConnection();
  	    // GPS off gives a dialog with a button to open location settings; GPS on with no fix yet
  	    // gives the same layout with only the OK button.
  	    if (!activeGps) {
  	    	//GPS needs fix
  	    	String finaltext = getString(R.string.no_gps_content_enable);

	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	LayoutInflater inflater = getActivity().getLayoutInflater();
	        View view = inflater.inflate(R.layout.cyprus_mapmessage_popup, null);      	       
	        
		  	//Init elements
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
			// Opens the system location settings and closes the dialog, then posts the check again
			// so the user is asked again if there is still no fix after 7 seconds.
			action_button_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));	        				  
					alert.dismiss();			
					// Check after 7 seconds if location is not yet found
					// and display a dialog with message GPS settings
					//if either no GPS signal found or GPS is disabled
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});		
			// Closing the dialog does not end the checks; the check is posted again, so the dialog
			// comes back while there is no location and the form is open.
			ok_cancel_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alert.dismiss();		
					// Check after 7 seconds if location is not yet found
					// and display a dialog with message GPS settings
					//if either no GPS signal found or GPS is disabled
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});
	        alert.show();   
  	    } else {
  	    	
  	    	//GPS is fixed, no signal found yet
  	    	String finaltext = getString(R.string.no_gps_fixed_content_enable);

	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	LayoutInflater inflater = getActivity().getLayoutInflater();
	        View view = inflater.inflate(R.layout.cyprus_mapmessage_popup, null);      	       
	        
		  	//Init elements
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
	    	// No settings button here, since GPS is already on and the wait is only for a fix.
	    	action_button_container.setVisibility(View.GONE);
			ok_cancel_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alert.dismiss();
					// Check after 7 seconds if location is not yet found
					// and display a dialog with message GPS settings
					//if either no GPS signal found or GPS is disabled
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});
	        alert.show();   
  	    	

  	    }
  	}		
    
  	
//WS call  	
	private void placecall_internet() {
		// Called from the countdown's onFinish; shows the loading dialog until one of the
		// listeners dismisses it.
		showLoading();
		Map<String,String> mParams = new HashMap<String,String>();
		mParams.put("user_id", user_id); 
		mParams.put("subscription_form_id", selectedSubscription.getSubscription_form_id());
		mParams.put("latitude", String.valueOf(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLatitude()));
		mParams.put("longitude", String.valueOf(((EmergencyAmbulanceServicesReadyActivity)getActivity()).getSetLocation().getLongitude())); 
		// The raw control spec and the collected values are both sent, so the server can read each
		// id###value pair against its spec.
		mParams.put("emergency_controls_spec", selectedSubscription.getEmergency_controls());
		// Values come from listControls as the SOS form last built and the user edited it.
		mParams.put("emergency_controls", getEmergencyControlsValues());
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);	
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);
		// Both outcomes dismiss the loading dialog and reset the form; on success the call is also
		// logged locally and the activity switches to its second page.
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_placecall2), mParams, new Response.Listener<JSONObject>() {
			    @Override
			    public void onResponse(JSONObject response) { 
			    	stopLoading();
			    	placeCallCancel();
					try {
						// Only placecall = 1 counts as success; any other value shows the failure
						// message, and a missing key only prints the JSONException.
						int placecall = response.getInt("placecall");
						if (placecall == 1) {
							// The server's call id, company id, colours and status name are stored
							// in the log, the three style fields joined by "@@@", and the two ids
							// are also parsed to int for the activity's active call.
							String call_id = response.getString("call_id");
							String company_id = response.getString("company_id");
							String placecallcolor = response.getString("placecallcolor");
							String textcolor = response.getString("textcolor");
							String status_name = response.getString("status_name");
							
							//Insert it into DB and refresh list
							mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "5", company_id, "1", 
									placecallcolor + "@@@" +
									status_name + "@@@" +
									textcolor,
									"1","1","1", 
									call_id, selectedSubscription.getSubscription_form_id(), null);							
							((EmergencyAmbulanceServicesReadyActivity)getActivity()).setCurrentItem(1, true);
							((EmergencyAmbulanceServicesReadyActivity)getActivity()).refreshHistoryList();
							((EmergencyAmbulanceServicesReadyActivity)getActivity()).active_call_id = Integer.valueOf(call_id);
							((EmergencyAmbulanceServicesReadyActivity)getActivity()).active_company_id = Integer.valueOf(company_id);

						} else
							showMessageDialog(getString(R.string.emergency_ready_placecall_fail));
					} catch (JSONException e) {
						e.printStackTrace();  
				    }	
			    }
			}, new Response.ErrorListener() {			
			    @Override
			    public void onErrorResponse(VolleyError error) {	
			    	// On a failure or timeout the loading dialog closes and the message is shown
			    	// before the form slides back.
			    	stopLoading();
			    	showMessageDialog(getString(R.string.emergency_ready_placecall_fail));	
			    	placeCallCancel();
			    }
			});
		// 10 second timeout with no retries.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest); 			
	}
	
	/**
	 * The isShowing check keeps a second call from showing the dialog again.
	 */
	protected void showLoading() {
		if  (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}
	
	protected void stopLoading() {
		mProgressDialog.dismiss();
	}
	
	
	@Override
	public void onResume() {
		// Reloading on every resume picks up rows added or removed in the subscription form, and
		// the selection goes back to the first row each time.
		reloadSubscriptions();
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the countdown so onFinish cannot send a call or touch views after the view is
		// gone.
		countDownTimer.cancel();
		timerHasStarted = false;
		super.onDestroyView();
	}
	
	private void selectSubscription(int position) {
		// Select the clicked subscription and show its name and phone
	    selectedSubscription = listSubscriptionFormIds.get(position);	
		// Shows the sub-company name with the phone number in bold on a second line; both strings
		// go through Html.fromHtml.
		subcompany_text.setText(Html.fromHtml(selectedSubscription.getSub_company_name() + "<br/><b>" + selectedSubscription.getCompany_tel() + "</b>"));
		  
	    // Highlights the row; position must be a valid index into listSubscriptionFormIds.
	    AccountsAdapter accant = (AccountsAdapter) accounts_listview.getAdapter();
		accant.setItemSelected(position);				  
	}
	
	/**
	 * Refills both lists, selects index 0 and sets a new adapter; get(0) expects the query to
	 * return at least one subscription.
	 */
	private void reloadSubscriptions() {
		loadSubscriptions();

        //Select the first subscription
		selectedSubscription = listSubscriptionFormIds.get(0);
		// Same name and phone text as selectSubscription, here for the first row.
		subcompany_text.setText(Html.fromHtml(selectedSubscription.getSub_company_name() + "<br/><b>" + selectedSubscription.getCompany_tel() + "</b>"));
		
        //Build listview
        mAccountsAdapter = new AccountsAdapter(mActivity);
        // A new adapter is set on each reload, and mAccountsAdapter points at it, which
        // setItemSelected relies on.
        accounts_listview.setAdapter(mAccountsAdapter);
        
        //Show first subcompany as selected
        AccountsAdapter accant = (AccountsAdapter) accounts_listview.getAdapter();
        // Index 0 matches the subscription selected just above.
        accant.setItemSelected(0);    		
	}
	
	/**
	 * Inner adapter that reads the fragment's two parallel lists directly, so a change to those
	 * lists shows after notifyDataSetChanged.
	 */
	public class AccountsAdapter extends BaseAdapter{
        Context mContex;
        LayoutInflater inf;
        /**
         * -1 means no row is highlighted until setItemSelected is called.
         */
        private int mItemSelected = -1;
        /**
         * Analytics tracker used to log the edit and unsubscribe menu choices.
         */
        private Tracker mTracker = OsmandApplication.getInstance().getDefaultTracker();
        
		/**
		 * The context argument is not stored; rows are inflated through the fragment's mActivity.
		 */
		public AccountsAdapter(Context mContext) {}
		
	    public void setItemSelected(int position){
	        mItemSelected = position;
	        // Notifies the adapter held in mAccountsAdapter, which reloadSubscriptions sets to the
	        // same instance that is on the list.
	        mAccountsAdapter.notifyDataSetChanged();
	    }
		
		@Override
		public int getCount() {
			// Row count follows the record list; listOptions must hold at least as many items, as
			// getView reads both by position.
			return listSubscriptionFormIds.size();
		}

		@Override
		public Object getItem(int position) {
			return listSubscriptionFormIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are rebound in full below: text, colour, icon visibility and both
			// click listeners, so no state from an earlier row carries over.
			TowEmergencyData data = listSubscriptionFormIds.get(position);
			TextView account_text;
			ImageView edit_icon, warning_icon;
			
	        // New rows store their views in a holder tag, and recycled rows read them back instead
	        // of searching again.
	        if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.emergency_ready_call_listitem, null); 
				account_text = (TextView) convertView.findViewById(R.id.account_text);
				edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
				warning_icon = (ImageView) convertView.findViewById(R.id.warning_icon);
	        	convertView.setTag(new AccountsViewHolder(account_text, edit_icon, warning_icon));
	        } else {
	        	AccountsViewHolder viewHolder = (AccountsViewHolder) convertView.getTag();
				account_text = viewHolder.getAccount_text();
				edit_icon = viewHolder.getEdit_icon();
				warning_icon = viewHolder.getWarning_icon();
	    	}
			
	    	// Only the row at mItemSelected gets the highlight colour; every other row is reset to
	    	// white.
	    	if(mItemSelected == position)
	    		convertView.setBackgroundColor(Color.parseColor("#ead5bd"));
	    	else
	    		convertView.setBackgroundColor(Color.parseColor("#ffffff"));	    	
	    	
	    	//Loading account name
	    	account_text.setText(listOptions.get(position));	   
	    	
	    	//Check if 'warning icon' is visible
	    	final TowEmergencyData item = listSubscriptionFormIds.get(position);
	    	// Status -1 shows the warning icon, which opens that subscription's form; any other
	    	// status hides it.
	    	int status = item.getStatus();
	    	if (status == -1)
	    		warning_icon.setVisibility(View.VISIBLE);
	    	else
	    		warning_icon.setVisibility(View.GONE);
	    	
	        //Edit icon click listener
	    	edit_icon.setOnClickListener(new View.OnClickListener() {
	    	  // Opens a two-item menu, edit details or unsubscribe; each item's string id is kept
	    	  // in the list so the tapped index maps back to an action.
	    	  @Override
	    	  public void onClick(View view) {        		

	        	// Both actions apply to the row whose icon was tapped.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        		// The same string ids are used for the labels and for the check in the click
        		// handler, so order and labels stay in step.
        		final TIntArrayList list = new TIntArrayList();
       			list.add(R.string.emergency_ready_editdetails);
       			list.add(R.string.emergency_ready_unsubscribe);
       			                    		
       			String[] items = new String[list.size()];
       			 for (int i = 0; i < items.length; i++) {
       		         items[i] = mActivity.getString(list.get(i));
       		     }
       			
       			builder.setItems(items, new DialogInterface.OnClickListener() {
       		         @Override
       		         public void onClick(DialogInterface dialog, int which) {
       		                 // which is the index of the tapped item, mapped back to its string
       		                 // id.
       		                 int id = list.get(which);
       		               
       		                 if (id == R.string.emergency_ready_editdetails) {
       		                	 
	      	 				    // Editing needs a connection; without one only a message is shown
	      	 				    // and nothing is tracked.
	      	 				    if (!mAllMethods.check_Internet(getActivity())) {
	      			    			showNoInternetDialog(getString(R.string.emergency_sub_nointernet_edit));
	      	 				    } else {
	      	 				    	
			        				//Register click
			        				mTracker.send(new HitBuilders.EventBuilder()
			        			   	  			.setCategory("Emergency").setAction("Edit details").setLabel("Ambulance").build());        			

									//Go to emergency subscription
									Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
									mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "5");
									// The form id comes from the tapped row.
									mIntent.putExtra(getResources().getString(R.string.intent_emergency_subscription_form_id), item.getSubscription_form_id());
									startActivity(mIntent);    							 
	      	 				    }
       		                 } else if (id == R.string.emergency_ready_unsubscribe) {
	      	 				    // Unsubscribing needs a connection as well; the check happens here
	      	 				    // and again on the confirm button.
	      	 				    if (!mAllMethods.check_Internet(getActivity())) {
	      			    			showNoInternetDialog(getString(R.string.emergency_sub_nointernet_delete));
	      	 				    } else {
			        				//Register click
			        				mTracker.send(new HitBuilders.EventBuilder()
			        			   	  			.setCategory("Emergency").setAction("Unsubscribe").setLabel("Ambulance").build());        			
	        				    	// Makes the tapped row the selected subscription, because the
	        				    	// confirm dialog removes selectedSubscription.
	        				    	selectSubscription(position);
	        				    	//Show confirm dialog
	        				    	showUnsubscribeConfirmDialog();	      	 				    	
	      	 				    }
       		                 }   		                        		         			
       		         }
       		     });       		    		
       			// The menu has no cancel button; tapping outside closes it with no action.
       			builder.show();
	    	  }
	    	});		    	  

	    	
	    	//Warning icon click listener
	    	warning_icon.setOnClickListener(new View.OnClickListener() {
	    	  // Opens the subscription form for this row, passing its form id so that row's data
	    	  // is edited.
	    	  @Override
	    	  public void onClick(View view) {        		
	    		  
						//Go to emergency subscription
						Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
						mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "5");
						// Opens the form for the row with the warning.
						mIntent.putExtra(getResources().getString(R.string.intent_emergency_subscription_form_id), item.getSubscription_form_id());
						startActivity(mIntent);    							 
	    		  
	    	  }
	    	});	
	    	return convertView;
		}
		
	}
	
	/**
	 * Holds the three views of one row so that recycled rows skip the view lookups.
	 */
	private static class AccountsViewHolder {
		private TextView account_text;
		private ImageView edit_icon, warning_icon;

		public AccountsViewHolder() { }

		public AccountsViewHolder(TextView account_text, ImageView edit_icon, ImageView warning_icon) {
			setAccount_text(account_text);
			setEdit_icon(edit_icon);
			setWarning_icon(warning_icon);
		}

		public TextView getAccount_text() {
			return account_text;
		}
		public void setAccount_text(TextView account_text) {
			this.account_text = account_text;
		}

		public ImageView getEdit_icon() {
			return edit_icon;
		}
		public void setEdit_icon(ImageView edit_icon) {
			this.edit_icon = edit_icon;
		}		
		
		public ImageView getWarning_icon() {
			return warning_icon;
		}
		public void setWarning_icon(ImageView warning_icon) {
			this.warning_icon = warning_icon;
		}			
	
	}
	
	
	/**
	 * Inner class so its callbacks can reach the fragment's views, flags and placecall_internet.
	 */
	public class CallCountDownTimer extends CountDownTimer
	{
	    public CallCountDownTimer(long startTime, long interval)
	    {
	        super(startTime, interval);	        	        
	    }

	    @Override
	    public void onFinish()
	    {
    		// When the countdown ends, the flag and wheel are reset before the request is sent, so
    		// a later press of place call starts a new countdown.
    		button_placecall.setText(getString(R.string.emergency_place_call));
		    timerHasStarted = false;
		    progress_layout.setVisibility(View.GONE);
		    // Sends the call; a cancel before this point means the request is never sent.
		    placecall_internet();
	    }

	    @Override
	    public void onTick(long millisUntilFinished)
	    {
	    	// Progress grows by 72 per elapsed whole second, counting the current one: a first
	    	// tick at 4999 ms left gives (0 + 1) × 72 = 72, and a tick at 1000 ms left gives (4 +
	    	// 1) × 72 = 360.
	    	progressBar.setProgress(((int) ((startTime - millisUntilFinished) / 1000) +1 ) * 72);
	    	// Shows whole seconds left, rounded down, so 4999 ms shows "4".
	    	progressBar.setText(String.valueOf(millisUntilFinished / 1000));
	    }
	}	
	
}
