/*
 * Runs an emergency road-assistance call screen. It lists the subscriptions stored locally for
 * this user, builds a form for the selected one from a delimited control spec, and sends the call
 * as a POST when a five-second countdown that can still be cancelled runs out. Without a network
 * connection it offers a prefilled SMS instead. onResume reloads the subscriptions and selects the
 * first one; the SOS button swaps the pulsing SOS panel for the form. Form widgets write into
 * listControls through updateControlValue, and getEmergencyControlsValues serialises that list for
 * the request. The host must be EmergencyServicesReadyActivity, which supplies the location and
 * receives the ids of the active call.
 */
package com.obterio.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

public class EmergencyServicesReadyCallFragment extends Fragment {
	private Activity mActivity;
	private AllMethods mAllMethods;
	OsmandApplication mApplication;
	/**
	 * Labels shown in the accounts list, filled in step with listSubscriptionFormIds, so index i
	 * of both lists describes the same subscription. reloadSubscriptions replaces both lists
	 * rather than clearing them.
	 */
	private List<String> listOptions;
	private List<TowEmergencyData> listSubscriptionFormIds;
	/**
	 * Source of the form spec, company text, form id, call request, SMS body and unsubscribe
	 * request. Each reload sets it to row 0, and selectSubscription changes it.
	 */
	private TowEmergencyData selectedSubscription;
	private TextView subcompany_text, accounts_textView, location_set_text;
	private EditText final_call_move_position, final_call_comments;
	private Spinner final_call_vehicle_problem;
	private LinearLayout layout_sos_controls, layout_final_call, dynamic_layout;
	private ScrollView scrollview_final_call;
	private RelativeLayout progress_layout;
	private ProgressWheel progressBar;
	private ImageButton sos_button, sos_close_button;
	private String user_id = "";
	private boolean edit_popup_layout_is_open = false;
	/**
	 * Main-thread handler that runs the delayed NoCurrentLocationFoundMessage checks.
	 */
	private Handler handler = new Handler();
	/**
	 * Set when the SOS form opens and cleared by placeCallCancel. The delayed location check shows
	 * its dialog only while this is true, so checks still queued after a cancel stay silent.
	 */
	private boolean place_call_init_pressed = false;
	private Button addaccount_button, button_placecall, button_placecallcancel;
	private DatabaseConnectionAPI mDatabaseConnectionAPI;
	/**
	 * Current form state, one entry per element id. It is rebuilt on each SOS press and read by
	 * getEmergencyControlsValues.
	 */
	public List<EmergencyControlOptions> listControls = new ArrayList<EmergencyControlOptions>();
	private ListView accounts_listview;
	private AccountsAdapter mAccountsAdapter = null;
	private Animation pulse;
	/**
	 * Lets the pulse listener restart the SOS animation. It is set false when the form slides in,
	 * which stops the loop, and set true again in placeCallCancel.
	 */
	private boolean animation_enabled = true;
	/**
	 * Reassigned with a fresh instance wherever the countdown is cancelled.
	 */
	private CallCountDownTimer countDownTimer;
	/**
	 * Countdown length and tick in milliseconds: five one-second ticks before the call is sent.
	 */
	private final long startTime = 5 * 1000;
	private final long interval = 1 * 1000;
	/**
	 * Toggle for button_placecall: false means the next press starts the countdown, true means it
	 * cancels it.
	 */
	private boolean timerHasStarted = false;
	ProgressDialog mProgressDialog;
	/**
	 * Preferences file named by pref_key_user_id; the unsubscribe flow writes flags into it
	 * through mEditorUser.
	 */
	private SharedPreferences mInitialSharedPreferencesUser;
	private Editor mEditorUser;
	
	/**
	 * Countdown shown on progressBar while the call can still be cancelled; when it runs out it
	 * hides the overlay and sends the call.
	 */
	public class CallCountDownTimer extends CountDownTimer{
	    public CallCountDownTimer(long startTime, long interval){
	        super(startTime, interval);
	    }
	
	    @Override
	    public void onFinish() {
	        //countdown is over, place the call
	    	button_placecall.setText(getString(R.string.emergency_place_call));
			// Clearing the flag means a later press on button_placecall starts a new countdown
			// instead of taking the cancel branch.
			timerHasStarted = false;
			progress_layout.setVisibility(View.GONE);
			// button_placecall starts the countdown only after checking for a location and a
			// network connection; the request reads the location again.
			placecall_internet();
	    }

		@Override
		public void onTick(long millisUntilFinished) {
			// Progress grows by 72 for each elapsed whole second. With 4999 ms left,
			// (5000-4999)/1000 is 0, so progress is (0+1)*72 = 72 and the label reads 4. With 1200
			// ms left, 3800/1000 is 3, giving (3+1)*72 = 288 and a label of 1.
			progressBar.setProgress(((int) ((startTime - millisUntilFinished) / 1000) + 1) * 72);
			progressBar.setText(String.valueOf((millisUntilFinished / 1000)));			
		}
	}

	/**
	 * Inflates the screen, binds every view and wires every listener. The list itself is filled in
	 * onResume, which the fragment lifecycle runs after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.emergency_ready_call,
				container, false);
		mActivity = getActivity();
		mApplication = OsmandApplication.getInstance();
		mDatabaseConnectionAPI = mApplication.getDatabase();
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(getActivity());
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));
		
		mInitialSharedPreferencesUser = getActivity().getSharedPreferences(
				getString(R.string.pref_key_user_id), Activity.MODE_PRIVATE);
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
		// Created here because placeCallCancel, onDestroyView and both cancel paths call cancel()
		// on it, even when no countdown has run.
		countDownTimer = new CallCountDownTimer(startTime, interval);
		progressBar.resetCount();
		
		accounts_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes listSubscriptionFormIds directly; getItemId in the
				// adapter returns the position.
				selectSubscription(position);
			}
		});
		
		location_set_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no location there is nothing to show on the map, so the tap does nothing.
				if (((EmergencyServicesReadyActivity) getActivity()).getSetLocation() == null){
					return;
				}
				OsmandSettings settings = ((OsmandApplication) mActivity.getApplication()).getSettings();
				// Stores the point with zoom 15 in the map settings, then brings MapActivity to
				// the front to show it.
				settings.setMapLocationToShow(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLatitude(),
						((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLongitude(), 15,
						"2@@@emergency location", "2@@@emergency location",
						"Emergency location");
				MapActivity.launchMapActivityMoveToTop(mActivity);
			}
		});
		
		pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_emergency);
		// Restarting from onAnimationEnd keeps the pulse looping. The restart is posted with zero
		// delay instead of being started inside the callback, and it is skipped once
		// animation_enabled is false.
		pulse.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				new Handler().postDelayed(new Runnable(){
			        @Override
			        public void run(){
			        	if (animation_enabled){
			        		sos_button.startAnimation(pulse);	
			        	}
			        } 
			    }, 0);
			}

			public void onAnimationRepeat(Animation anim) {

			}

			public void onAnimationStart(Animation anim) {

			}
		});
		sos_button.startAnimation(pulse);
			
		sos_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				place_call_init_pressed = true;
				// Old widgets and entries are removed so a second press rebuilds the form for the
				// currently selected subscription without duplicate ids.
				dynamic_layout.removeAllViews();
				listControls.clear();
				
				// Coordinates are shown rounded to six decimals, for example 35.1234567 becomes
				// 35.123457.
				if (((EmergencyServicesReadyActivity) getActivity()).getSetLocation() != null){	
					location_set_text.setText(roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLatitude()) + "," + roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLongitude()));
				}else{
					location_set_text.setText("Location not found yet");
				}
				
				//Get all the controls and show them
				String emergency_controls = selectedSubscription.getEmergency_controls();
				LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				eLayoutParams.setMargins(0, marginTop, 0, 0);
				// Controls are separated by ### and the fields of each control by ;. Field 0 is
				// the type (0 edit text, 1 dropdown, 2 text, 3 checkbox), 1 the label, 2 the hint,
				// 3 the default text or the dropdown options joined by @@@, 4 the required flag
				// and 5 the element id. Example: 0;;Plate;ABC;1;7###3;Towed;;;0;8 yields an edit
				// text with hint Plate, text ABC and id 7, then a checkbox labelled Towed with id
				// 8.
				String[] parts = emergency_controls.split("###");
				for (int i=0; i<parts.length; i++){
					// Field 5 must be present and numeric for every control, because each branch
					// and the entry built below parse it with Integer.valueOf.
					final String[] control_parts = parts[i].split(";");
					if (control_parts[0].equals("0")){ //edittext
						EditText controlEditText = new EditText(getActivity());
						controlEditText.setBackgroundResource(R.drawable.edit_text_button);
						controlEditText.setHint(control_parts[2]);
						// An empty default leaves the field blank so the hint stays visible.
						if (!TextUtils.isEmpty(control_parts[3])){
							controlEditText.setText(control_parts[3]);
						}
						
						// The element id serves both as the view id and as the key the text
						// watcher uses to update listControls.
						final int control_id = Integer.valueOf(control_parts[5]);
						controlEditText.setId(control_id);
						controlEditText.setLayoutParams(eLayoutParams);
						
						controlEditText.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Each change writes the whole current text into the matching
								// listControls entry.
								updateControlValue(control_id, s.toString());
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
							}
							public void afterTextChanged(Editable s) {
							}
						});
						dynamic_layout.addView(controlEditText);
					}else if (control_parts[0].equals("1")){ //dropdown
						final Spinner controlSpinner = new Spinner(getActivity());
						controlSpinner.setBackgroundResource(R.drawable.selector_slim_spinner);
						// Options are split on @@@; for example, Flat tyre@@@Engine gives two
						// choices.
						String[] value_parts = control_parts[3].split("@@@");
						ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, value_parts);
						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						controlSpinner.setAdapter(spinnerArrayAdapter);				
						controlSpinner.setLayoutParams(eLayoutParams);
						final int control_id = Integer.valueOf(control_parts[5]);
						controlSpinner.setId(control_id);
						controlSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// Stores the text of the chosen option, not its index.
								updateControlValue(control_id, controlSpinner.getSelectedItem().toString());
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}				
						});
						
						dynamic_layout.addView(controlSpinner);
					}else if (control_parts[0].equals("2")){ //text
						TextView controlTextView = new TextView(getActivity());
						// Type 2 only displays field 1 and has no listener, so nothing updates its
						// entry in listControls.
						controlTextView.setText(control_parts[1]);
						controlTextView.setLayoutParams(eLayoutParams);
						final int control_id = Integer.valueOf(control_parts[5]);
						controlTextView.setId(control_id);
						dynamic_layout.addView(controlTextView);
					}else if (control_parts[0].equals("3")){ //checkbox
						CheckBox controlCheckbox = new CheckBox(getActivity());
						controlCheckbox.setText(control_parts[1]);
						controlCheckbox.setLayoutParams(eLayoutParams);
						final int control_id = Integer.valueOf(control_parts[5]);
						controlCheckbox.setId(control_id);
						controlCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Checkbox state is stored as 1 or 0.
								updateControlValue(control_id, (isChecked ? "1" : "0"));
							}
						});
						dynamic_layout.addView(controlCheckbox);
					}
					
					// Every parsed control gets an entry, including a type outside 0 to 3 that
					// created no widget.
					final EmergencyControlOptions newcontrol = new EmergencyControlOptions();
					newcontrol.elem_id = Integer.valueOf(control_parts[5]);
					newcontrol.type = Integer.valueOf(control_parts[0]);
					// Field 4 equal to 1 marks the control as required; any other number makes it
					// optional.
					newcontrol.required = Integer.valueOf(control_parts[4]) == 1 ? true : false;		
					// Initial values match what the widget shows: the default text for an edit
					// text and 0 for an unchecked checkbox. Dropdown values come only from their
					// selection listener.
					if (newcontrol.type == 0){
						newcontrol.value = control_parts[3];
					}else if (newcontrol.type == 3){
						newcontrol.value = "0";
					}
					// If one spec repeats an id, the first entry for that id is kept.
					addControlToList(newcontrol);
				}
				
				// If there is still no location after 7 seconds and the form is still open, the
				// GPS dialog appears. Pressing a button in that dialog schedules the check again.
				handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				Animation slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
				// The SOS panel slides out first. Only when that animation ends are the panels
				// swapped, the pulse stopped, the form slid in and the close button zoomed in.
				slide_out_right.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation anim) {
						layout_sos_controls.setVisibility(View.GONE);
						scrollview_final_call.setVisibility(View.VISIBLE);
						//display the relevant controls
						accounts_textView.setVisibility(View.GONE);
						sos_button.clearAnimation();
						animation_enabled = false;
						sos_button.setVisibility(View.GONE);
						sos_close_button.setVisibility(View.VISIBLE);
						//animation slide in on the last sub menu
						Animation slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
						scrollview_final_call.startAnimation(slide_in_left);
						Animation zoom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
						sos_close_button.startAnimation(zoom_in);
						
					}
					public void onAnimationRepeat(Animation anim) {

					}
					public void onAnimationStart(Animation anim) {

					}
				});
				layout_sos_controls.startAnimation(slide_out_right);
			}
		});
		
		// Checks run in order: a missing location shows the GPS dialog, a missing network offers
		// the SMS route, and otherwise the press toggles the countdown. The call itself is sent
		// only by CallCountDownTimer.onFinish.
		button_placecall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (((EmergencyServicesReadyActivity) getActivity()).getSetLocation() == null){
					showNoGPSorNoGPSSignalDialog();
				}else if (!mAllMethods.check_Internet(getActivity())) {
					placecall_showNoInternetDialog();
				}else if (!timerHasStarted) {
					countDownTimer.start();
					timerHasStarted = true;
					progress_layout.setVisibility(View.VISIBLE);
				} else {
					// A second press during the countdown aborts it and restores the idle button
					// text and the hidden overlay.
					countDownTimer.cancel();
					timerHasStarted = false;
					countDownTimer = new CallCountDownTimer(startTime, interval);
					button_placecall.setText(getString(R.string.emergency_place_call));
					progress_layout.setVisibility(View.GONE);
				}
			}
		});
		
		button_placecallcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same reset as the second press on button_placecall, triggered from the overlay's
				// own cancel button.
				countDownTimer.cancel();
				timerHasStarted = false;
				countDownTimer = new CallCountDownTimer(startTime, interval);
				button_placecall.setText(getString(R.string.emergency_place_call));
				progress_layout.setVisibility(View.GONE);
			}
		});
		
		addaccount_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "1");
				startActivity(mIntent);
			}
		});
		
		sos_close_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the countdown and slides the form back to the SOS panel.
				placeCallCancel();
			}
		});

		return view;
	}
	
	/**
	 * The first entry per elem_id wins, so a repeated id within one form keeps the value
	 * already stored for that id.
	 */
	public void addControlToList(EmergencyControlOptions option){
		//check if this id is already in the list (this will never erase a previously selected value by the user)
		int i;
		// i ends equal to the list size only when no entry has the same id.
		for(i=0; i<listControls.size(); i++){
			if (listControls.get(i).elem_id == option.elem_id){
				break;
			}
		}
		if (i==listControls.size()){
			listControls.add(option);
		}
	}
	
	/**
	 * Only the first entry with the id is changed; an id with no entry is ignored.
	 */
	public void updateControlValue(int controlid, String val){
		for(int i=0; i<listControls.size(); i++){
			if (listControls.get(i).elem_id == controlid){
				listControls.get(i).value = val;
				break;
			}
		}
	}
	
	/**
	 * Serialises listControls as id###value pairs joined by @@@, in insertion order.
	 */
	private String getEmergencyControlsValues(){
		String res = "";		
		for(int i=0; i<listControls.size(); i++){
			String cntrlelemid = String.valueOf(listControls.get(i).elem_id);
			String cntrlval = listControls.get(i).value;
			res += cntrlelemid + "###" + cntrlval + "@@@";
		}
		// Entries 7=ABC and 8=0 build 7###ABC@@@8###0@@@, and removing the last three characters
		// gives 7###ABC@@@8###0. An empty list leaves an empty string, which this length check
		// skips.
		if (res.length() > 3){
			res = res.substring(0, res.length()-3);
		}
		return res;
	}
	
	/**
	 * Reads the service type 1 rows for user_id and appends to both parallel lists. Callers
	 * replace the lists first, otherwise rows would pile up.
	 */
	private void loadSubscriptions(){
		Cursor mCursorObject = mDatabaseConnectionAPI.zoomers_GetEmergencyServiceListing(getActivity(), 1, null, user_id, 1);
		if (mCursorObject.getCount() > 0) {	  
			mCursorObject.moveToFirst();
			do{	
				// Column 4 is the list label. Columns 3 and 6 to 10 fill the subscription object,
				// and the adapter shows a warning for a status of -1 in column 10.
				listOptions.add(mCursorObject.getString(4));
				TowEmergencyData newobj = new TowEmergencyData();
				newobj.setSubscription_form_id(mCursorObject.getString(3));
				newobj.setCompany_name(mCursorObject.getString(6));
				newobj.setSub_company_name(mCursorObject.getString(7));
				newobj.setCompany_tel(mCursorObject.getString(8));
				newobj.setEmergency_controls(mCursorObject.getString(9));
				newobj.setStatus(mCursorObject.getInt(10));
				listSubscriptionFormIds.add(newobj);			
			}while(mCursorObject.moveToNext());
		}
		mCursorObject.close();
	}
	
	/**
	 * Returns the screen to idle: stops and replaces the countdown, hides the overlay, and after
	 * the form slides out shows the SOS panel and restarts the pulse. Used by the close button,
	 * the SMS route and both outcomes of the call request.
	 */
	private void placeCallCancel(){
		//call this when the call is canceled and the variables are reset
		place_call_init_pressed = false;
		countDownTimer.cancel();
		timerHasStarted = false;
		countDownTimer = new CallCountDownTimer(startTime, interval);
		button_placecall.setText(getString(R.string.emergency_place_call));
		progress_layout.setVisibility(View.GONE);
		Animation slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		slide_out_right.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				scrollview_final_call.setVisibility(View.GONE);
				layout_sos_controls.setVisibility(View.VISIBLE);	
				//display the relevant controls
				accounts_textView.setVisibility(View.VISIBLE);
				sos_button.setVisibility(View.VISIBLE);
				sos_button.startAnimation(pulse);
				// The flag is set after startAnimation, but the pulse listener reads it only when
				// the pulse ends, so the loop continues.
				animation_enabled = true;
				sos_close_button.setVisibility(View.GONE);
				//animation slide in on the last sub menu
				Animation slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
				layout_sos_controls.startAnimation(slide_in_left);
			}
			public void onAnimationRepeat(Animation anim) {
			}
			public void onAnimationStart(Animation anim) {
			}
		});
		scrollview_final_call.startAnimation(slide_out_right);
	}
	
	/**
	 * Asks for confirmation. On yes, with a network connection, it posts an unsubscribe request
	 * for selectedSubscription, so the caller selects the row first.
	 */
	private void showUnsubscribeConfirmDialog(){
		AlertDialog.Builder magazine_builder = new AlertDialog.Builder(getActivity());
		View layout;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.cyprus_welcome_signup_skip_popup, null);
		
		TextView zoom_downloadfiles_popup_description_text = (TextView) layout.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		LinearLayout zoom_signup_popup_nobutton_container = (LinearLayout) layout.findViewById(R.id.zoom_signup_popup_nobutton_container);
		LinearLayout zoom_signup_popup_yesbutton_container = (LinearLayout) layout.findViewById(R.id.zoom_signup_popup_yesbutton_container);
		
		zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_ready_unsubscribe_confirm));		
		
		magazine_builder.setCancelable(true);
		magazine_builder.setView(layout);
		final AlertDialog skipDialog;
		skipDialog = magazine_builder.create();
		
		zoom_signup_popup_nobutton_container.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
			}
		});
		
		zoom_signup_popup_yesbutton_container.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
				
				if (!mAllMethods.check_Internet(getActivity())){
					showNoInternetDialog(getString(R.string.emergency_sub_nointernet_delete));
				}else{
					Map<String, String> mParams = new HashMap<String, String>();
					mParams.put("user_id", user_id);	
					mParams.put("subscription_form_id", selectedSubscription.getSubscription_form_id());									
					// Each request carries a fresh random number and a value that
					// AllMethods.LMhashNew derives from it, sent as hash1 and hash2.
					String randomNumber = AllMethods.createRandomNumber();
					String LHashNumber = AllMethods.LMhashNew(randomNumber);
					mParams.put("hash1", randomNumber);
					mParams.put("hash2", LHashNumber);
					CustomRequest jsObjRequest = new CustomRequest(Method.POST,
							getString(R.string.ws_zoomerusers_url)
									+ getString(R.string.ws_emergency_unsubscribe2), mParams,
							new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// A value of 1 removes the subscription from the local
										// database; any other value shows the failure message.
										int unsubscribe = response.getInt("unsubscribe");
										if (unsubscribe == 1){
											//remove from the db
											mAllMethods.unsubscribeEmergencyTowInDB(getActivity(), user_id, selectedSubscription.getSubscription_form_id());
																				
											//now go back and reload the subscriptions
											int nomore = response.getInt("nomore");
											// When nomore is 1, both preference flags are set to 0
											// and committed and the activity closes. Otherwise the
											// list is rebuilt and row 0 selected again.
											if (nomore == 1){
												//show first time message next time we go to tow menu
												mEditorUser.putString(getString(R.string.pref_towservice_firstimemessage), "0");
												mEditorUser.putString(getString(R.string.pref_towservice_subscribe), "0");
												mEditorUser.commit();
												getActivity().finish();
											}else{
												reloadSubscriptions();
											}
										}else{
											showMessageDialog(getString(R.string.emergency_ready_unsubscribe_fail));
										}
									} catch (JSONException e) {
										// A reply missing one of the keys is only logged and no
										// dialog appears.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
						        @Override
						        public void onErrorResponse(VolleyError error) {
						        	// Network errors and timeouts show the same failure message as
						        	// a refused unsubscribe.
						        	showMessageDialog(getString(R.string.emergency_ready_unsubscribe_fail));
						        		        	
						        }
						    });
					// A 10 second timeout with no retries, so a slow server produces one failure
					// callback and no repeated request.
					jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
				}
			}
		});
		skipDialog.show();
	}

	//custom main dialog window
	@SuppressLint("InflateParams") public void showMessageDialog(String message){
		AlertDialog.Builder fontsize_builder = new AlertDialog.Builder(
				getActivity());
		View layout;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
		Button zoom_signup_popup_okbutton = (Button) layout.findViewById(R.id.zoom_signup_popup_okbutton);
		TextView zoom_downloadfiles_popup_description_text = (TextView) layout.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text.setText(message);
	
		fontsize_builder.setCancelable(true);
		fontsize_builder.setView(layout);
		final AlertDialog skipDialog;
		skipDialog = fontsize_builder.create();

		zoom_signup_popup_okbutton.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
			}
		});
		skipDialog.show();	
	}

	//custom main dialog window
	@SuppressLint("InflateParams") private void showNoInternetDialog(String message){
		AlertDialog.Builder fontsize_builder = new AlertDialog.Builder(
				getActivity());
		View layout;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
		Button zoom_signup_popup_okbutton = (Button) layout.findViewById(R.id.zoom_signup_popup_okbutton);
		TextView zoom_downloadfiles_popup_description_text = (TextView) layout.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text.setText(message);
	
		fontsize_builder.setCancelable(true);
		fontsize_builder.setView(layout);
		final AlertDialog skipDialog;
		skipDialog = fontsize_builder.create();

		zoom_signup_popup_okbutton.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
			}
		});
		skipDialog.show();	
	}
	
	/**
	 * Shown when a call is attempted without a network. Cancel only closes the dialog. The SMS
	 * button resets the screen and opens an SMS composer with the call details filled in, leaving
	 * the sending to the user.
	 */
	private void placecall_showNoInternetDialog(){
		AlertDialog.Builder fontsize_builder = new AlertDialog.Builder(
				getActivity());
		View layout;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.emergency_nointernet_popup, null);
		Button button_cancel = (Button) layout.findViewById(R.id.button_cancel);
		Button button_usesms = (Button) layout.findViewById(R.id.button_usesms);
	
		fontsize_builder.setCancelable(true);
		fontsize_builder.setView(layout);
		final AlertDialog skipDialog;
		skipDialog = fontsize_builder.create();

		button_cancel.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
			}
		});
		
		button_usesms.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				skipDialog.dismiss();
				// The reset leaves selectedSubscription, listControls and the location untouched,
				// and the body below still reads them.
				placeCallCancel();

				// From API 19 the message is addressed through an smsto URI and, when a default
				// SMS app exists, tied to that package. Older versions use the mms-sms view intent
				// with address and body extras.
				if (Build.VERSION.SDK_INT >= 19) { //KITKAT
					String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "55501234"));
					// The body is user id;form id;lat,lon;control values, for example
					// 42;17;35.123457,33.5;7###ABC@@@8###0. The location was non-null when
					// button_placecall opened this dialog.
					sendIntent.putExtra("sms_body", user_id + ";" + selectedSubscription.getSubscription_form_id() + ";" + roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLatitude()) + "," + roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLongitude()) + ";" + getEmergencyControlsValues()); 

					if (defaultSmsPackageName != null){
						sendIntent.setPackage(defaultSmsPackageName);
					}
					startActivity(sendIntent);

				}else { //earlier versions
					Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.putExtra("address","55501234");
					smsIntent.putExtra("sms_body", user_id + ";" + selectedSubscription.getSubscription_form_id() + ";" + roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLatitude()) + "," + roundSixDecimals(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLongitude()) + ";" + getEmergencyControlsValues());
					startActivity(smsIntent);	
				}
			}
		});
		skipDialog.show();	
	}
	
    /**
     * Formats with at most six fraction digits and a fixed '.' separator so that Double.valueOf
     * can parse the text in any locale, then parses it back. For example, 33.50000001 formats as
     * 33.5 because trailing zeros are dropped.
     */
    public double roundSixDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.######");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		twoDForm.setDecimalFormatSymbols(dfs);
    	return Double.valueOf(twoDForm.format(d));
    }
    
	/**
	 * Queued 7 seconds after the SOS press and after each GPS dialog button press; shows the
	 * dialog only while there is no location and the form is open. Exceptions, such as the one
	 * raised when a detached fragment's getActivity() returns null, are logged instead of thrown.
	 */
	private final Runnable NoCurrentLocationFoundMessage = new Runnable(){
		public void run() {
			try{
				//still no location after the call was initiated, show the gps dialog
				if (((EmergencyServicesReadyActivity) getActivity()).getSetLocation() == null){
					if (place_call_init_pressed){
						showNoGPSorNoGPSSignalDialog();	
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
    
    private OsmAndLocationProvider getLocationProvider(){
    	return mApplication.getLocationProvider();
    }
    
    @SuppressLint("InflateParams")
	public boolean isActiveGPSConnection(){
		LocationManager locationManager = (LocationManager)
		getActivity().getSystemService( Context.LOCATION_SERVICE );
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	@SuppressLint("InflateParams")
	public void showNoGPSorNoGPSSignalDialog(){
		
		boolean activeGps = isActiveGPSConnection();
		
		if (!activeGps){
			String finaltext = getString(R.string.no_gps_content_enable);					
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());				
	        View view = getActivity().getLayoutInflater().inflate(R.layout.cyprus_mapmessage_popup, null);
	        
	        ImageView popup_left_image = (ImageView) view.findViewById(R.id.popup_left_image);
	        TextView main_text = (TextView) view.findViewById(R.id.main_text);
	        LinearLayout ok_cancel_container = (LinearLayout) view.findViewById(R.id.ok_cancel_container);
	        TextView ok_cancel_button = (TextView) view.findViewById(R.id.ok_cancel_button);	        
	        LinearLayout action_button_container = (LinearLayout) view.findViewById(R.id.action_button_container);
	        TextView action_button = (TextView) view.findViewById(R.id.action_button);

			alertDialogBuilder.setView(view);
			final AlertDialog alert = alertDialogBuilder.create();
			popup_left_image.setImageResource(R.drawable.gps_icon);
			popup_left_image.setVisibility(View.VISIBLE);
			main_text.setText(finaltext);
			ok_cancel_button.setText(getString(R.string.no_gps_ok_button));
			ok_cancel_container.setVisibility(View.VISIBLE);
			
			action_button.setText(getString(R.string.no_gps_enable_button));
			action_button_container.setVisibility(View.VISIBLE);
			
			action_button_container.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {					
					// Settings open first, and the next check is scheduled so the prompt returns
					// if there is still no location afterwards.
					getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					alert.dismiss();		
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});
			
			ok_cancel_container.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();	
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});		
			alert.show();
		}else{
			String finaltext = getString(R.string.no_gps_fixed_content_enable);					
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());				
	        View view = getActivity().getLayoutInflater().inflate(R.layout.cyprus_mapmessage_popup, null);
	        
	        ImageView popup_left_image = (ImageView) view.findViewById(R.id.popup_left_image);
	        TextView main_text = (TextView) view.findViewById(R.id.main_text);
	        LinearLayout ok_cancel_container = (LinearLayout) view.findViewById(R.id.ok_cancel_container);
	        TextView ok_cancel_button = (TextView) view.findViewById(R.id.ok_cancel_button);	        
	        LinearLayout action_button_container = (LinearLayout) view.findViewById(R.id.action_button_container);
	        TextView action_button = (TextView) view.findViewById(R.id.action_button);

			alertDialogBuilder.setView(view);
			final AlertDialog alert = alertDialogBuilder.create();
			popup_left_image.setImageResource(R.drawable.gps_icon);
			popup_left_image.setVisibility(View.VISIBLE);
			main_text.setText(finaltext);
			ok_cancel_button.setText(getString(R.string.no_gps_ok_button));
			ok_cancel_container.setVisibility(View.VISIBLE);
			
			action_button_container.setVisibility(View.GONE);
			
			ok_cancel_container.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();	
					handler.postDelayed(NoCurrentLocationFoundMessage, 7000);
				}
			});		
			alert.show();
		}
	}
    
    /**
     * Sends the call. It shows the blocking progress dialog, posts the user, subscription, raw
     * coordinates, control spec and serialised control values, then handles the JSON reply. Called
     * only from CallCountDownTimer.onFinish.
     */
    private void placecall_internet(){
		showLoading();
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", user_id);	
		mParams.put("subscription_form_id", selectedSubscription.getSubscription_form_id());	
		// Coordinates are sent unrounded here, unlike in the SMS body and the location label.
		mParams.put("latitude", String.valueOf(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLatitude()));
		mParams.put("longitude", String.valueOf(((EmergencyServicesReadyActivity) getActivity()).getSetLocation().getLongitude()));	
		mParams.put("emergency_controls_spec", selectedSubscription.getEmergency_controls());					
		mParams.put("emergency_controls", getEmergencyControlsValues());					
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);
		CustomRequest jsObjRequest = new CustomRequest(Method.POST,
			getString(R.string.ws_zoomerusers_url)
					+ getString(R.string.ws_emergency_placecall2), mParams,
			new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The progress dialog and the form are reset before parsing, so the screen
					// returns to idle whatever the reply holds.
					stopLoading();
					placeCallCancel();
					try {
						int placecall = response.getInt("placecall");
						// On success the call is logged locally, with colour, status name and text
						// colour joined by @@@. The host then switches to page 1, refreshes its
						// history and stores the returned call and company ids as its active ids.
						if (placecall == 1){
							
							//get the call id number from response and get the company details
							String call_id = response.getString("call_id");
							String company_id = response.getString("company_id");
							String placecallcolor = response.getString("placecallcolor");
							String textcolor = response.getString("textcolor");
							String status_name = response.getString("status_name");
							
							//and insert in db the log
							mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "1", company_id, "1", placecallcolor + "@@@" + status_name + "@@@" + textcolor, "1", "1", "1", call_id, selectedSubscription.getSubscription_form_id(), null);
							((EmergencyServicesReadyActivity) getActivity()).setCurrentItem(1, true);
							((EmergencyServicesReadyActivity) getActivity()).refreshHistoryList();
							((EmergencyServicesReadyActivity) getActivity()).active_call_id = Integer.valueOf(call_id);

							((EmergencyServicesReadyActivity) getActivity()).active_company_id = Integer.valueOf(company_id);
						}else{
							showMessageDialog(getString(R.string.emergency_ready_placecall_fail));
						}
					} catch (JSONException e) {
						// A reply missing any of these keys is only logged and no failure dialog
						// is shown.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// Timeouts and HTTP errors close the progress dialog, report the failure and
		        	// reset the form.
		        	stopLoading();
		        	showMessageDialog(getString(R.string.emergency_ready_placecall_fail));
		        	placeCallCancel();
		        }
		    });
		// A 10 second timeout with no retries, so the request is sent only once.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    }
    
    protected void showLoading() {
    	// The guard stops repeated calls from showing the dialog twice.
    	if(!mProgressDialog.isShowing()){
    		mProgressDialog.show();
		}
	}
	
	protected void stopLoading() {
		mProgressDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the list reflects changes made in the subscribe screen that the
		// add, edit and warning actions open.
		reloadSubscriptions();
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Stops a running countdown so onFinish cannot send a call or touch views after the view
		// is gone.
		countDownTimer.cancel();
		timerHasStarted = false;
		super.onDestroyView();
	}
	
	private void selectSubscription(int position) {
		// Shows the sub-company name with the phone number in bold on a second line, then
		// highlights the row.
		selectedSubscription = listSubscriptionFormIds.get(position);	
		subcompany_text.setText(Html.fromHtml(selectedSubscription.getSub_company_name() + "<br/><b>" + selectedSubscription.getCompany_tel() + "</b>"));
		((AccountsAdapter) accounts_listview.getAdapter()).setItemSelected(position);
	}
	
	private void reloadSubscriptions(){
		// New lists replace the old ones so that loadSubscriptions does not append to earlier
		// rows.
		listOptions = new ArrayList<String>();	
		listSubscriptionFormIds = new ArrayList<TowEmergencyData>();
		loadSubscriptions();
		// Needs at least one subscription row. The first row is selected on every reload,
		// replacing any earlier choice.
		selectedSubscription = listSubscriptionFormIds.get(0);
		subcompany_text.setText(Html.fromHtml(selectedSubscription.getSub_company_name() + "<br/><b>" + selectedSubscription.getCompany_tel() + "</b>"));
		// Tapping the company text opens the dialer with the trimmed phone number of whichever
		// subscription is selected at that moment.
		subcompany_text.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + selectedSubscription.getCompany_tel().trim()));
				startActivity(callIntent);
			}
		});
		
		// A new adapter for each reload. Its setItemSelected refreshes through mAccountsAdapter,
		// so that field must point to it before the call below.
		mAccountsAdapter = new AccountsAdapter(mActivity);
		accounts_listview.setAdapter(mAccountsAdapter);
		((AccountsAdapter) accounts_listview.getAdapter()).setItemSelected(0);
	}
	
	/**
	 * Holds the three row views in the row's tag so recycled rows skip findViewById.
	 */
	private static class AccountsViewHolder {
		private TextView account_text;
		private ImageView edit_icon, warning_icon;

		public AccountsViewHolder() {

		}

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
	 * Shows the fragment's parallel subscription lists, highlights the selected row, and gives
	 * each row edit and warning actions.
	 */
	public class AccountsAdapter extends BaseAdapter {

		Context mContex;
		LayoutInflater inf;
		/**
		 * -1 means no row is highlighted until setItemSelected is called.
		 */
		private int mItemSelected = -1;
		private Tracker mTracker = OsmandApplication.getInstance().getDefaultTracker();

		public AccountsAdapter(Context mContext) {

		}
		
		/**
		 * Notifies through the outer field mAccountsAdapter rather than this adapter, so that
		 * field must hold this adapter, as reloadSubscriptions arranges.
		 */
		public void setItemSelected(int position) {
			mItemSelected = position;
			mAccountsAdapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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
			View view = convertView;
			AccountsViewHolder viewHolder = null;
			TextView account_text = null;
			final ImageView edit_icon;
			ImageView warning_icon;
			final TowEmergencyData data = listSubscriptionFormIds.get(position);

			// A new row is inflated and its views stored in a holder; a recycled row reads them
			// back from its tag.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.emergency_ready_call_listitem, null);
				account_text = (TextView) view.findViewById(R.id.account_text);
				edit_icon = (ImageView) view.findViewById(R.id.edit_icon);
				warning_icon = (ImageView) view.findViewById(R.id.warning_icon);
				view.setTag(new AccountsViewHolder(account_text, edit_icon, warning_icon));
			} else {
				viewHolder = (AccountsViewHolder) view.getTag();
				account_text = viewHolder.getAccount_text();
				edit_icon = viewHolder.getEdit_icon();
				warning_icon = viewHolder.getWarning_icon();
			}

			// The background is set on every bind so a recycled row does not keep another row's
			// highlight.
			if(mItemSelected == position){
				view.setBackgroundColor(Color.parseColor("#ead5bd"));
            }else{
            	view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
			account_text.setText(listOptions.get(position));
			TowEmergencyData item = listSubscriptionFormIds.get(position);
			// Status -1 shows the warning icon, which opens the subscribe screen for this
			// subscription.
			if (item.getStatus() == -1){ //problem status, show warning icon
				warning_icon.setVisibility(View.VISIBLE);
			}else{
				warning_icon.setVisibility(View.GONE);
			}
			
			// Listeners are attached again on each bind so they capture this row's position and
			// data, not those of the row the view came from.
			edit_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					Builder builder = new Builder(mActivity);
					// Menu entries are kept as string resource ids so the clicked index maps back
					// to an action by id rather than by label.
					final TIntArrayList list = new TIntArrayList();
					list.add(R.string.emergency_ready_editdetails);
					list.add(R.string.emergency_ready_unsubscribe);
					String[] items = new String[list.size()];
					for (int i = 0; i < items.length; i++) {
						items[i] = mActivity.getString(list.get(i));
					}
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int id = list.get(which);
									if (id == R.string.emergency_ready_editdetails){
										if (!mAllMethods.check_Internet(getActivity())){
											showNoInternetDialog(getString(R.string.emergency_sub_nointernet_edit));
										}else{
											// Sends an analytics event, then opens the subscribe
											// screen with this row's form id.
											mTracker.send(new HitBuilders.EventBuilder().setCategory("Emergency").setAction("Edit Details").setLabel("Road Assistance").build());

											Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
											mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "1");
											mIntent.putExtra(getResources().getString(R.string.intent_emergency_subscription_form_id), data.getSubscription_form_id());
											startActivity(mIntent);
										}
									}else if (id == R.string.emergency_ready_unsubscribe){
										if (!mAllMethods.check_Internet(getActivity())){
											showNoInternetDialog(getString(R.string.emergency_sub_nointernet_delete));
										}else{
											// Selects the row first because the confirm dialog and
											// its request read selectedSubscription.
											selectSubscription(position);
											showUnsubscribeConfirmDialog();
											mTracker.send(new HitBuilders.EventBuilder().setCategory("Emergency").setAction("Unsubscribe").setLabel("RoadAssistance").build());
										}
									}
								}
							});
					builder.show();
				}
			});
			
			warning_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					Intent mIntent = new Intent(getActivity(), EmergencyServicesSubscribeActivity.class);
					mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "1");
					mIntent.putExtra(getResources().getString(R.string.intent_emergency_subscription_form_id), data.getSubscription_form_id());
					startActivity(mIntent);
				}
			});
			return view;
		}
	}
}
