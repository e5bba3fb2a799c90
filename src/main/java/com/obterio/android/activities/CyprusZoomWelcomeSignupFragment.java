/*
 * Registers a new account with a remote web service, using either the basic signup fields or an
 * extended profile form that the user opens on demand. Bundle arguments given at creation fill in
 * and hide some fields and set logintype, loginid and profileurl. When logintype is not "-1", both
 * submit paths skip the username and password checks. Each submit path validates the form in the
 * same order, builds a parameter map that carries a random number and its hash, and posts it
 * through the application's shared Volley queue. When the reply carries a usable id, user details
 * go into shared preferences and the hosting CyprusZoomInitFragmentActivity, which the code casts
 * to, moves to the next screen.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.ReturnsLogin;
import com.obterio.android.parser.ReturnsRegister;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.util.Algorithms;

import org.json.JSONObject;

public class CyprusZoomWelcomeSignupFragment extends Fragment {
	
	private static final String TAG = "CyprusZoomWelcomeSignupFragment";
	private View view;
	
	private TextView zoom_signup_showprivacypolicy;
	LinearLayout zoom_createaccount_linear_registerfields;
	TextView zoom_createaccount_text_openbestoffers;
	LinearLayout zoom_createaccount_bestoffers_createaccountbutton;
	LinearLayout zoom_createaccount_layout_justcreate;
	
	EditText zoom_createaccount_editext_email;
	EditText zoom_createaccount_editext_username;
	EditText zoom_createaccount_editext_displayname;
	EditText zoom_createaccount_editext_password;
	EditText zoom_createaccount_editext_postcode;
	EditText zoom_createaccount_editext_age;
	ImageView zoom_createaccount_eye_image;
	Spinner zoom_createaccount_fields_district_spinner;
	Spinner zoom_createaccount_fields_localtourist_spinner;
	Spinner zoom_createaccount_fields_gender_spinner;
	Spinner zoom_createaccount_fields_nationality_spinner;
	Spinner zoom_createaccount_fields_maritalstatus_spinner;
	CheckBox zoom_createaccount_chk_children;
	EditText zoom_createaccount_edit_no_of_childrens;
	LinearLayout zoom_createaccount_relativelayout_childrenages_dynamic;
	TextView zoom_createaccount_child_age_text;
	
	private TextView zoom_orcreatezoomaccount_text;
	private TextView zoom_orcreatezoomaccount_customlogin;
	RelativeLayout zoom_createaccount_password_layout;
	
	LinearLayout earthquake_sub_layout;
	CheckBox zoom_createaccount_earthquake_sub;
	Spinner earthquake_magnitude_spinner;
	
	TextView zoom_createaccount_text_justcreateaccountbutton;
	
	
	/**
	 * Filled only by changeUIByArguments from the "name" and "gender" arguments.
	 */
	private String name;
	private String gender;
	
	
	ReturnsLogin mReturnsLogin;
	ReturnsRegister mReturnsRegister;
	ProgressDialog mLoginProgressDialog;
	
	/**
	 * Extended-profile values that are overwritten from the form each time a submit passes
	 * validation, so they hold whatever the last attempt collected.
	 */
	String district = "";
	String zipcode = "";
	String age = "";
	String nationality = "";
	String localOrTourist = "";
	/**
	 * sex and children start at "0", which is also the value sent for no gender choice or an
	 * unchecked children box.
	 */
	String sex = "0";
	String maritalstatus = "";
	String children = "0";
	String children_ages= "";
	String noOfChildrens = ""; 
	/**
	 * "-1" marks a plain signup with username and password; any other value from the arguments
	 * waives the username and password checks in both submit methods, and "fb" or "gp" also hides
	 * those fields.
	 */
	private String logintype="-1";
	/**
	 * These "-1" defaults are posted unchanged when the matching argument is absent.
	 */
	private String loginid ="-1";
	private String email;
	private String profileurl="-1";
	private String registrationSource = "-1";
	/**
	 * One editor made in onCreate serves every write in this class; nothing persists until commit
	 * is called on it.
	 */
	SharedPreferences mInitialSharedPreferences ;
	SharedPreferences.Editor mEditor ;
	AllMethods mAllMethods;
	Activity mActivity;
	
	/**
	 * One age field per child, in row order; rebuilt by addDynamicLayoutForChildAge and null until
	 * the child-count field first gets non-blank text, in which case CreateAccount sends empty
	 * children_ages.
	 */
	ArrayList<EditText> mArrayListEditTextofChild;
	private Intent mIntent;
	

	 /**
     * Create a new instance of this fragment without arguments.
     */
    static Fragment newInstance() {
        return new CyprusZoomWelcomeSignupFragment();
    }
    
    /**
     * Create Instance of fragment with bundle of arguments to pass
     * As a parameter for fragment : uses to pass Email, name, login id, login type(fb,google), profile url & gender 
     */
    static Fragment newInstance(Bundle mBundle) {
    	// The arguments are read in onCreateView after the views are bound; the keys used there
    	// are logintype, loginid, email, name, profileurl and gender.
    	CyprusZoomWelcomeSignupFragment f = new CyprusZoomWelcomeSignupFragment();
		f.setArguments(mBundle);
        return f;
    }
	
   

    /**
     * Creates objects used by both submit paths and by onResume: one reused progress dialog and
     * the preference file named by the pref_key_user_id string.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		mAllMethods = new AllMethods();
		mReturnsLogin = new ReturnsLogin();
		mReturnsRegister = new ReturnsRegister();
		// Created once so that showLoginLoading can test isShowing on the same instance instead of
		// stacking several dialogs.
		mLoginProgressDialog = new ProgressDialog(getActivity());
		mLoginProgressDialog.setIndeterminate(true);
		mLoginProgressDialog.setMessage(getString(R.string.progress_loading));
		
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
		mEditor = mInitialSharedPreferences.edit(); 
	}
    
    /**
     * Binds the views that exist from the start and wires their listeners, then applies the
     * arguments last, because changeUIByArguments writes into views that must already be bound.
     */
    @Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {

		view = layoutInflater.inflate(R.layout.cyprus_welcome_signup,
				container, false);
	
		zoom_signup_showprivacypolicy = (TextView)view.findViewById(R.id.zoom_signup_showprivacypolicy);
		zoom_createaccount_linear_registerfields = (LinearLayout)view.findViewById(R.id.zoom_createaccount_linear_registerfields);
		zoom_createaccount_text_openbestoffers = (TextView)view.findViewById(R.id.zoom_createaccount_text_openbestoffers);
		zoom_createaccount_bestoffers_createaccountbutton = (LinearLayout)view.findViewById(R.id.zoom_createaccount_bestoffers_createaccountbutton);		
		zoom_createaccount_layout_justcreate = (LinearLayout)view.findViewById(R.id.zoom_createaccount_layout_justcreate);
		
		zoom_createaccount_editext_email=(EditText)view.findViewById(R.id.zoom_createaccount_editext_email);
		zoom_createaccount_editext_username=(EditText)view.findViewById(R.id.zoom_createaccount_editext_username);
		zoom_createaccount_editext_displayname = (EditText)view.findViewById(R.id.zoom_createaccount_editext_displayname);
		zoom_createaccount_editext_password=(EditText)view.findViewById(R.id.zoom_createaccount_editext_password);
		zoom_createaccount_eye_image = (ImageView)view.findViewById(R.id.zoom_createaccount_eye_image);
		zoom_createaccount_fields_district_spinner =(Spinner)view.findViewById(R.id.zoom_createaccount_fields_district_spinner);
		zoom_createaccount_fields_localtourist_spinner=(Spinner)view.findViewById(R.id.zoom_createaccount_fields_localtourist_spinner);
		zoom_createaccount_fields_gender_spinner=(Spinner)view.findViewById(R.id.zoom_createaccount_fields_gender_spinner);	
		zoom_createaccount_fields_nationality_spinner=(Spinner)view.findViewById(R.id.zoom_createaccount_fields_nationality_spinner);
		
		zoom_orcreatezoomaccount_text = (TextView)view.findViewById(R.id.zoom_orcreatezoomaccount_text);
		zoom_orcreatezoomaccount_customlogin = (TextView)view.findViewById(R.id.zoom_orcreatezoomaccount_customlogin);	
		zoom_createaccount_password_layout = (RelativeLayout)view.findViewById(R.id.zoom_createaccount_password_layout);

		zoom_createaccount_earthquake_sub = (CheckBox) view.findViewById(R.id.zoom_createaccount_earthquake_sub);
		earthquake_magnitude_spinner =(Spinner)view.findViewById(R.id.earthquake_magnitude_spinner);	
		earthquake_sub_layout =(LinearLayout)view.findViewById(R.id.earthquake_sub_layout);	
		
		zoom_createaccount_text_justcreateaccountbutton=(TextView)view.findViewById(R.id.zoom_createaccount_text_justcreateaccountbutton);
		
		
		// Opening the extended form hides the basic create area and shows the extra fields with
		// their own submit button; this is also the only place the extra views are bound, so
		// CreateAccount needs this click to have run first.
		zoom_createaccount_text_openbestoffers.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				zoom_createaccount_layout_justcreate.setVisibility(View.GONE);
				zoom_createaccount_linear_registerfields.setVisibility(View.VISIBLE);
				zoom_createaccount_bestoffers_createaccountbutton.setVisibility(View.VISIBLE);
				
				// The postcode, age, marital status and child views are looked up on each click,
				// and the listeners below are attached again each time.
				zoom_createaccount_editext_postcode = (EditText)view.findViewById(R.id.zoom_createaccount_editext_postcode);
				zoom_createaccount_editext_age = (EditText)view.findViewById(R.id.zoom_createaccount_editext_age);
				zoom_createaccount_fields_maritalstatus_spinner = (Spinner)view.findViewById(R.id.zoom_createaccount_fields_maritalstatus_spinner);
				zoom_createaccount_chk_children = (CheckBox)view.findViewById(R.id.zoom_createaccount_chk_children);
				zoom_createaccount_edit_no_of_childrens =(EditText)view.findViewById(R.id.zoom_createaccount_edit_no_of_childrens);
				zoom_createaccount_child_age_text =(TextView)view.findViewById(R.id.zoom_createaccount_child_age_text);
				zoom_createaccount_relativelayout_childrenages_dynamic = (LinearLayout)view.findViewById(R.id.zoom_createaccount_relativelayout_childrenages_dynamic);
				
				zoom_createaccount_edit_no_of_childrens.addTextChangedListener(new TextWatcher(){
			        public void afterTextChanged(Editable s) {
			        	
			        }
			        public void beforeTextChanged(CharSequence s, int start,
			                int count, int after) {
			        }
			        public void onTextChanged(CharSequence s, int start,
			                int before, int count) {
			        	
			        	// Blank text leaves the existing age rows alone; any other text rebuilds
			        	// them, e.g. typing "3" gives three age fields and a non-numeric value
			        	// gives none.
			        	if(!Algorithms.isEmpty(s.toString().trim())){
			        		addDynamicLayoutForChildAge(s.toString().trim());
			        	}
			        }
			    });

				zoom_createaccount_chk_children.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The children flag is sent only by CreateAccount; unchecking hides the
						// count and age rows but keeps their contents, which are still collected
						// on submit.
						if(zoom_createaccount_chk_children.isChecked()){
							children = "1";
							zoom_createaccount_relativelayout_childrenages_dynamic.setVisibility(View.VISIBLE);
							zoom_createaccount_edit_no_of_childrens.setVisibility(View.VISIBLE);

						}
						else{

							children = "0";
							zoom_createaccount_edit_no_of_childrens.setVisibility(View.GONE);
							zoom_createaccount_relativelayout_childrenages_dynamic.setVisibility(View.GONE);
						}
					}
					});
			}
			});


		// Only toggles visibility; both submit paths send the checkbox state and the selected
		// magnitude whether or not this area is shown.
		zoom_createaccount_earthquake_sub.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(zoom_createaccount_earthquake_sub.isChecked()){
					earthquake_sub_layout.setVisibility(View.VISIBLE);
				}
				else{
					earthquake_sub_layout.setVisibility(View.GONE);
				}
			}
			});
		
		// Position 0 hides both district and nationality, 1 shows only district, and any higher
		// position shows only nationality; submit still sends both spinner positions regardless of
		// which one is visible.
		zoom_createaccount_fields_localtourist_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				if(position == 0){
					zoom_createaccount_fields_district_spinner.setVisibility(View.GONE);
					zoom_createaccount_fields_nationality_spinner.setVisibility(View.GONE);
				}
				else if(position == 1){
					zoom_createaccount_fields_district_spinner.setVisibility(View.VISIBLE);
					zoom_createaccount_fields_nationality_spinner.setVisibility(View.GONE);
					
				}
				else{
					zoom_createaccount_fields_district_spinner.setVisibility(View.GONE);
					zoom_createaccount_fields_nationality_spinner.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
			});
		
		
		
		
		zoom_createaccount_eye_image.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Swaps the password field between two input types: a field at 129 becomes 128,
				// and any other type, including the initial one if it differs, becomes 129.
				if(zoom_createaccount_editext_password.getInputType() == 129) {
                    zoom_createaccount_editext_password.setInputType(128);

			   } else {
				   zoom_createaccount_editext_password.setInputType(129);

			   }				
			}
		});
		
		// The basic button sends the short parameter set; the extended form's button below sends
		// the full set to a different endpoint.
		zoom_createaccount_text_justcreateaccountbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				justCreateAccount();
			}
		});
		
		zoom_createaccount_bestoffers_createaccountbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				CreateAccount();
			}
		});
		
		 // Underlines the whole privacy-policy label, from index 0 to its length.
		 SpannableString spanString = new SpannableString(this.getResources().getString(R.string.zoom_signup_privacypolicy));
	     spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
	
	     zoom_signup_showprivacypolicy.setText(spanString);
	     
	     zoom_signup_showprivacypolicy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				checkPrivacyPolicy();
			}
	    	 
	     });

	     
	     // Arguments are applied after every view above has been found and wired, since they
	     // change those views' text and visibility.
	     Bundle args = this.getArguments();
			
			if(args != null){
				changeUIByArguments(args);
			}

         return view;
	}
	
    /**
     * Clears the rows, then adds one horizontal row per child with a numbered label and an empty
     * field. It records each field in order so CreateAccount can join the ages in the same order.
     * The count comes from parsing the text; a parse failure leaves it at 0, and a negative number
     * also adds no rows.
     */
    public void addDynamicLayoutForChildAge(String age){
		
    	int intChildCount = 0;
    			
		zoom_createaccount_relativelayout_childrenages_dynamic.removeAllViews();
		
        // A fresh list on every call drops any ages typed into the earlier rows.
        mArrayListEditTextofChild = new ArrayList<EditText>();
        
        try{
			
        	// NumberFormatException is only printed; intChildCount keeps its value of 0.
        	intChildCount = Integer.parseInt(age);
		}
    	catch(NumberFormatException e){
        
    		e.printStackTrace();
    	}
        
        for(int i = 0;i <intChildCount;i++){
        	
        	LinearLayout mLinearLayout = new LinearLayout(mActivity);
        	mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        	
        	TextView mTextView = new TextView(mActivity);
        	// Labels are 1-based, so the second row passes "2" into the profile_child_age format.
        	mTextView.setText(getString(R.string.profile_child_age,String.valueOf(i+1)));
        	mTextView.setTextColor(Color.BLACK);
        	RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());
        	
        	EditText mEditText = new EditText(mActivity);
        	mEditText.setLayoutParams(mLayoutParams);
        	
        	mLinearLayout.addView(mTextView);
        	mLinearLayout.addView(mEditText);
        	mArrayListEditTextofChild.add(mEditText);
        	zoom_createaccount_relativelayout_childrenages_dynamic.addView(mLinearLayout);	
        }
   }
	

	/**
	 * Stops at the first failed check, in this order: connectivity, non-empty email, then, only
	 * when logintype is "-1", non-empty username, non-empty password and a password of at least 5
	 * characters, and finally the email format. With a plain signup, a 4-character password gets
	 * the too-short toast. Past validation it copies the extended fields into the member strings
	 * and posts them.
	 */
	private void CreateAccount(){
		if(!mAllMethods.check_Internet(getActivity()
				.getApplicationContext())) {
			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));
			}
			else if(zoom_createaccount_editext_email.getText().toString().length() == 0){
				Toast.makeText(getActivity(), R.string.validation_required_email, Toast.LENGTH_SHORT).show();
			}
			else if(zoom_createaccount_editext_username.getText().toString().length() == 0
					&&logintype.equals("-1")){
				
				Toast.makeText(getActivity(), R.string.validation_required_username, Toast.LENGTH_SHORT).show();
			}
			
			else if(zoom_createaccount_editext_password.getText().toString().length() == 0 
					&&logintype.equals("-1")){
				
				Toast.makeText(getActivity(), R.string.validation_required_password, Toast.LENGTH_SHORT).show();
			}
			
			else if(zoom_createaccount_editext_password.getText().toString().length() < 5 
					&&logintype.equals("-1")){
				
				Toast.makeText(getActivity(), R.string.validation_tooshort_password, Toast.LENGTH_LONG).show();
			}
			else{

				// The format check runs last, so an empty email gets the required-email toast
				// rather than the invalid-email dialog.
				boolean validemail = CommonUtilities.checkEmail(zoom_createaccount_editext_email.getText().toString());

				if(!validemail){
					showDialog(getString(R.string.not_valid_email_title),getString(R.string.not_valid_email_content));
				}

				else{

					// Joins the child ages with commas. Text is appended with a comma only once
					// the string is non-empty, so ages 4, 7 and blank give "4,7," while blank, 7
					// gives "7".
					String strChildAges = "";
					
					if(mArrayListEditTextofChild != null){
						
						for(int i = 0;i< mArrayListEditTextofChild.size();i++){
							
							if(strChildAges.length() > 0){
								
								strChildAges = strChildAges+","+mArrayListEditTextofChild.get(i).getText().toString().trim();
							}
							else{
								
								strChildAges = mArrayListEditTextofChild.get(i).getText().toString().trim();
							}
						}
					}

					// Spinners are sent as position indexes turned into strings, not their labels,
					// e.g. the third district sends "2".
					district = String.valueOf(zoom_createaccount_fields_district_spinner.getSelectedItemPosition());
					zipcode = zoom_createaccount_editext_postcode.getText().toString().trim();
					
					age = zoom_createaccount_editext_age.getText().toString().trim();
					
					nationality = String.valueOf(zoom_createaccount_fields_nationality_spinner.getSelectedItemPosition());
					localOrTourist = String.valueOf(zoom_createaccount_fields_localtourist_spinner.getSelectedItemPosition());
					maritalstatus = String.valueOf(zoom_createaccount_fields_maritalstatus_spinner.getSelectedItemPosition());

					// Position 0 sends "0", position 1 sends "M", and every other position sends
					// "F".
					if(zoom_createaccount_fields_gender_spinner.getSelectedItemPosition()==0){
						sex = "0";	
					}
					else if(zoom_createaccount_fields_gender_spinner.getSelectedItemPosition()==1){
						sex = "M";	
					}
					else{
						sex = "F";
					}

					// The count text is sent even when the children box is unchecked.
					noOfChildrens = zoom_createaccount_edit_no_of_childrens.getText().toString().trim();
					children_ages = strChildAges;
					

					
					// The progress dialog opens before the map is built, so an exception anywhere
					// below reaches the catch, which closes it.
					try {
						showLoginLoading();

						Map<String, String> mParams = new HashMap<String, String>();
						mParams.put("username", zoom_createaccount_editext_email.getText().toString());
						// Only the output of CommonUtilities.encrypt, trimmed, goes into the map
						// under "password".
						mParams.put("password", CommonUtilities.encrypt(zoom_createaccount_editext_password.getText().toString()).trim());
						mParams.put("username_n", zoom_createaccount_editext_username.getText().toString());
						mParams.put("display_name", zoom_createaccount_editext_displayname.getText().toString().trim());
						// Language comes from the application's preferred-locale setting; the cast
						// needs the host activity to be a CyprusZoomInitFragmentActivity.
						mParams.put("language", ((OsmandApplication) ((CyprusZoomInitFragmentActivity)getActivity()).getApplication()).getSettings().PREFERRED_LOCALE.get());
						mParams.put("unique_id", OsmandApplication.userUniqueId);
						mParams.put("userdevicename", OsmandApplication.userDeviceName);
						mParams.put("deviceid",  OsmandApplication.regId);
						mParams.put("appversion", OsmandApplication.userDeviceAppVersionCode);
						mParams.put("district", district);
						mParams.put("postal_code", zipcode);
						mParams.put("age", age);
						mParams.put("nationality", nationality);
						mParams.put("tourist_status", localOrTourist);
						mParams.put("gender", sex);
						mParams.put("maritalstatus", maritalstatus);
						mParams.put("children", children);
						mParams.put("no_of_children", noOfChildrens);
						mParams.put("children_ages", children_ages);
						mParams.put("loginid", loginid);
						mParams.put("logintype", logintype);
						mParams.put("profileurl",profileurl);
						mParams.put("earthquakesub",String.valueOf(zoom_createaccount_earthquake_sub.isChecked()));
						mParams.put("earthquakemag",earthquake_magnitude_spinner.getSelectedItem().toString());


					    // A new random number is drawn for each request and sent as hash1,
					    // alongside the value AllMethods.LMhashNew derives from it as hash2.
					    String randomNumber = AllMethods.createRandomNumber();
						String LHashNumber = AllMethods.LMhashNew(randomNumber);
						
						mParams.put("hash1",randomNumber);
						mParams.put("hash2",LHashNumber); 

						// The endpoint is the concatenation of the ws_main_url and
						// ws_createuserfull2 string resources.
						CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
								CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_main_url) + CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_createuserfull2), mParams,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										// A reply after the screen was left finds no activity
										if (!isAdded()) return;

										Gson gson = new Gson();

										// Replaces mReturnsRegister with the parsed reply, using
										// the previous instance's class as the target type.
										mReturnsRegister = gson.fromJson(response.toString(),
												mReturnsRegister.getClass());

										// Reply ids map as follows: "-1" means the email exists,
										// "-2" means the username exists, "0" means registration
										// failed, and any other id is treated as the new user's
										// id.
										int isUsernameOk;
										if(mReturnsRegister.getId().equals("-1")){
											isUsernameOk = -1;
										}
										else if(mReturnsRegister.getId().equals("-2")){
											isUsernameOk = -2;
										}
										else{
											isUsernameOk = 1;
										}

										// Closed before branching, so every outcome of a delivered
										// reply dismisses the progress dialog.
										stopLoginLoading();
										if(isUsernameOk ==-1){
											showDialog(getString(R.string.createaccount_msg_title_emailexists),getString(R.string.createaccount_msg_content_emailexists));
										}
										else if(isUsernameOk ==-2){

											showDialog(getString(R.string.createaccount_msg_title_emailexists),getString(R.string.createaccount_msg_content_usernameexists));
										}
										else{

											if (mReturnsRegister != null) {
												String mIdString = mReturnsRegister.getId();
												// An id of "0" only shows the failure toast and
												// leaves the preferences untouched.
												if (mIdString.equals("0")) {
													Toast.makeText(mActivity,
															R.string.alert_failed_register,
															Toast.LENGTH_LONG)
															.show();


												} else {	
													// Six user fields are written, and then a single
													// commit saves them synchronously. Because onResume
													// checks the same pref_user_id key, the screen is
													// skipped on later visits.
													mEditor.putString(
															getString(R.string.pref_user_id), mIdString);

													mEditor.putString(
															getString(R.string.pref_user_email), mReturnsRegister.getEmail());

													mEditor.putString(
															getString(R.string.pref_user_username), mReturnsRegister.getUsername());

													mEditor.putString(
															getString(R.string.pref_user_gender), mReturnsRegister.getGender());

													mEditor.putString(
															getString(R.string.pref_user_place), mReturnsRegister.getPlace());

													mEditor.putString(
															getString(R.string.pref_user_displayname), mReturnsRegister.getDisplayName());

													// The commit finishes before the screen change, so
													// the next screen can read the saved user.
													mEditor.commit();
													
													((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
												}
											} 
										}
									}	
								},new Response.ErrorListener() {

									// Network failures and timeouts close the dialog and show the
									// failure toast.
									@Override
									public void onErrorResponse(VolleyError error) {

										stopLoginLoading();
										Toast.makeText(mActivity,
												R.string.alert_failed_register,
												Toast.LENGTH_LONG)
												.show();
									}
								});

				       // 10000 ms timeout with 0 retries, so a slow server produces a single
				       // attempt followed by the error listener.
				       jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				                10000,//time in ms
				                0,
				                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						// Queued on the application-wide Volley queue, which delivers the
						// listeners on the main thread.
						OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
					}
					catch (Exception e) {
						stopLoginLoading();
						showDialog(getString(R.string.failed_to_login_title),getString(R.string.failed_to_login_content));
				        e.printStackTrace();
					}
				}
			}
		}
	
	/**
	 * Uses the same validation chain as CreateAccount but sends only the basic fields: no
	 * postcode, age, marital status or child data. It posts to ws_createuser2 and reads only views
	 * bound in onCreateView, so it works without the extended form having been opened.
	 */
	private void justCreateAccount(){
		if(!mAllMethods.check_Internet(getActivity()
				.getApplicationContext())) {
			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));
			}
			else if(zoom_createaccount_editext_email.getText().toString().length() == 0){
				Toast.makeText(getActivity(), R.string.validation_required_email, Toast.LENGTH_SHORT).show();
			}
			else if(zoom_createaccount_editext_username.getText().toString().length() == 0 &&logintype.equals("-1")){
				Toast.makeText(getActivity(), R.string.validation_required_username, Toast.LENGTH_SHORT).show();
			}
			
			else if(zoom_createaccount_editext_password.getText().toString().length() == 0 &&logintype.equals("-1")){
				Toast.makeText(getActivity(), R.string.validation_required_password, Toast.LENGTH_SHORT).show();
			}
			
			else if(zoom_createaccount_editext_password.getText().toString().length() < 5 &&logintype.equals("-1")){
				Toast.makeText(getActivity(), R.string.validation_tooshort_password, Toast.LENGTH_LONG).show();
				
			}
			else{

				// As in CreateAccount, an empty email is caught by the length check before this
				// format check runs.
				boolean validemail = CommonUtilities.checkEmail(zoom_createaccount_editext_email.getText().toString());

				if(!validemail){
					showDialog(getString(R.string.not_valid_email_title),getString(R.string.not_valid_email_content));
				}
				else{

				
					// Only district, nationality and tourist status are refreshed here; the other
					// extended members keep any values from earlier attempts but are not sent.
					district = String.valueOf(zoom_createaccount_fields_district_spinner.getSelectedItemPosition());
					nationality = String.valueOf(zoom_createaccount_fields_nationality_spinner.getSelectedItemPosition());
				    localOrTourist = String.valueOf(zoom_createaccount_fields_localtourist_spinner.getSelectedItemPosition());

					if(zoom_createaccount_fields_gender_spinner.getSelectedItemPosition()==0){
						sex = "0";	
					}
					else if(zoom_createaccount_fields_gender_spinner.getSelectedItemPosition()==1){
						sex = "M";	
					}
					else{
						sex = "F";
					}
					// Apart from the endpoint and the shorter map, the request and reply handling
					// below match CreateAccount step for step.
					try {
						showLoginLoading();

						Map<String, String> mParams = new HashMap<String, String>();
						mParams.put("username", zoom_createaccount_editext_email.getText().toString());
						mParams.put("password", CommonUtilities.encrypt(zoom_createaccount_editext_password.getText().toString()).trim());
						mParams.put("username_n", zoom_createaccount_editext_username.getText().toString());
						mParams.put("display_name", zoom_createaccount_editext_displayname.getText().toString().trim()); 
						mParams.put("language", ((OsmandApplication) ((CyprusZoomInitFragmentActivity)getActivity()).getApplication()).getSettings().PREFERRED_LOCALE.get());
						mParams.put("unique_id", OsmandApplication.userUniqueId);
						mParams.put("userdevicename", OsmandApplication.userDeviceName);
						mParams.put("deviceid",  OsmandApplication.regId);
						mParams.put("appversion", OsmandApplication.userDeviceAppVersionCode);
						mParams.put("district", district);
						mParams.put("nationality", nationality);
						mParams.put("tourist_status", localOrTourist);
						mParams.put("gender", sex);
						mParams.put("loginid", loginid);
						mParams.put("logintype", logintype);
						mParams.put("profileurl",profileurl);
						mParams.put("earthquakesub",String.valueOf(zoom_createaccount_earthquake_sub.isChecked()));
						mParams.put("earthquakemag",earthquake_magnitude_spinner.getSelectedItem().toString());


						String randomNumber = AllMethods.createRandomNumber();
						String LHashNumber = AllMethods.LMhashNew(randomNumber);

						mParams.put("hash1",randomNumber);
						mParams.put("hash2",LHashNumber);

						CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
								CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_main_url) + CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_createuser2), mParams,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										// The same guard as in CreateAccount: a reply that arrives
										// after the fragment is detached is dropped.
										if (!isAdded()) return;

										Gson gson = new Gson();

										mReturnsRegister = gson.fromJson(response.toString(),
												mReturnsRegister.getClass());

										int isUsernameOk;
										if(mReturnsRegister.getId().equals("-1")){
											isUsernameOk = -1;
										}
										else if(mReturnsRegister.getId().equals("-2")){
											isUsernameOk = -2;
										}
										else{
											isUsernameOk = 1;
										}

										stopLoginLoading();
										if(isUsernameOk ==-1){
											showDialog(getString(R.string.createaccount_msg_title_emailexists),getString(R.string.createaccount_msg_content_emailexists));
										}
										else if(isUsernameOk ==-2){

											showDialog(getString(R.string.createaccount_msg_title_emailexists),getString(R.string.createaccount_msg_content_usernameexists));
										}
										else{

											if (mReturnsRegister != null) {
												String mIdString = mReturnsRegister.getId();
												if (mIdString.equals("0")) {
													Toast.makeText(mActivity,
															R.string.alert_failed_register,
															Toast.LENGTH_LONG)
															.show();


												} else {	
													mEditor.putString(
															getString(R.string.pref_user_id), mIdString);

													mEditor.putString(
															getString(R.string.pref_user_email), mReturnsRegister.getEmail());

													mEditor.putString(
															getString(R.string.pref_user_username), mReturnsRegister.getUsername());

													mEditor.putString(
															getString(R.string.pref_user_gender), mReturnsRegister.getGender());

													mEditor.putString(
															getString(R.string.pref_user_place), mReturnsRegister.getPlace());

													mEditor.putString(
															getString(R.string.pref_user_displayname), mReturnsRegister.getDisplayName());

													mEditor.commit();
													
													((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
												}
											} 
										}
									}	
								},new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {

										stopLoginLoading();
										Toast.makeText(mActivity,
												R.string.alert_failed_register,
												Toast.LENGTH_LONG)
												.show();
									}
								});

				       jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				                10000,//time in ms
				                0,
				                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
					}
					catch (Exception e) {
						stopLoginLoading();
						showDialog(getString(R.string.failed_to_login_title),getString(R.string.failed_to_login_content));
				        e.printStackTrace();
					}
				}
			}
		}
	
	/**
	 * Shows the privacy page in a WebView inside a dialog, loading the ws_domain resource followed
	 * by a fixed path, with JavaScript on.
	 */
	private void checkPrivacyPolicy(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    
		    LayoutInflater inflater = getActivity().getLayoutInflater();
		    View view = inflater.inflate(R.layout.cyprus_privacy_policy, null);
		   
		    // Non-cancelable, so Back and outside touches do nothing; only the close container
		    // below dismisses it.
		    builder.setCancelable(false);
		    WebView zoom_privacy_policy_webview = (WebView)view.findViewById(R.id.zoom_privacy_policy_webview);
		    LinearLayout zoom_privacy_policy_closebutton_container = (LinearLayout)view.findViewById(R.id.zoom_privacy_policy_closebutton_container);
		    zoom_privacy_policy_webview.getSettings().setJavaScriptEnabled(true);
		    zoom_privacy_policy_webview.loadUrl(CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_domain)+"panels/privacypolicy_androidapp");
		    
		    builder.setView(view);
		    // The dialog is final so the close listener, attached before show, can dismiss this
		    // same instance.
		    final AlertDialog privacyPolicyDialog = builder.create();
		    
		    zoom_privacy_policy_closebutton_container.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					privacyPolicyDialog.dismiss();
					
				}
		    	 
		     });
		    
		    privacyPolicyDialog.show();   
	    }
	

	/**
	 * Forwards the host to the next screen whenever a stored user id other than the "0" default
	 * exists. This also fires when the fragment resumes after a successful signup.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//check is online user already login or not!!!
 	   String mUserIdLogin = mInitialSharedPreferences.getString(
				getString(R.string.pref_user_id), "0");

 	  if(!mUserIdLogin.equals("0")){
 		 
  			((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
			
 	   }
 	   
 	  
 	  
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	

	
	/**
	 * The isShowing test keeps repeated submits from calling show again on the dialog that is
	 * already up.
	 */
	protected void showLoginLoading() {
		if (!mLoginProgressDialog.isShowing()) {
			mLoginProgressDialog.show();
		}
	}

	/**
	 * Dismissing a dialog that is not showing has no effect, so the error paths can call this
	 * unconditionally.
	 */
	protected void stopLoginLoading() {
		mLoginProgressDialog.dismiss();
	}
	
	/**
	 * Builds a fresh dialog per call with a single "Ok" button that only dismisses it.
	 */
	public void showDialog(String title,String msg){
		
		new AlertDialog.Builder(getActivity())
	    .setMessage(msg)
	    .setTitle(title)
	    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        
	        }
	        })
	    .show();

	}
	
	/**
	 * Fetches the image at the ws_profilepic_image_url resource followed by "user_" + id + ".png".
	 * Sizes 0 and 0 ask Volley for no resizing. With a null error listener, a failed fetch gives
	 * no callback here; a success passes the bitmap to saveImageToDisk.
	 */
	private void downloadUserProfileImage(final String user_id){
		String imagepath = getString(R.string.ws_profilepic_image_url)+"user_" + user_id + ".png";
		ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {

	        @Override
	        public void onResponse(final Bitmap response) {
	        	saveImageToDisk(response, user_id);
	        }
	    }, 0, 0, null, null);
		
		
		  // The same single-attempt 10000 ms policy as the signup requests.
		  ir.setRetryPolicy(new DefaultRetryPolicy(
	                10000,//time in ms
	                0,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		OsmandApplication.getInstance().addToRequestQueue(ir);
	}
	
	
	/**
	 * Returns null for a null bitmap. Otherwise it creates the photo directory under external
	 * storage and returns the target path at once, while the PNG is written later. Once written,
	 * it sets the profile-picture flag to "1", closes the progress dialog and moves the host on;
	 * write errors are only logged, and the flag and screen stay unchanged.
	 */
	private String saveImageToDisk(final Bitmap bitmap, String user_id) {
		String s1;
		if(bitmap == null){
			s1 = null;
		}
		else{
			  	 
			// The directory path ends in a slash and is created with mkdirs, which also creates
			// any missing parents.
			String profilepicimagepath = new StringBuilder().append(Environment.getExternalStorageDirectory()).append(
					"/zoomcy/images/userphotos/").toString();
			   
			File profilepicimagefile = new File(profilepicimagepath);

			profilepicimagefile.mkdirs();
			 
			final String filePath=profilepicimagepath.toString()+"/user_" + user_id + ".png";
					  
			File profilepicimagefilefull = new File(filePath);
					  
		    // doInBackground only hands the bitmap through, so compression and file writing run in
		    // onPostExecute on the main thread.
		    new AsyncTask<Bitmap, Void, Bitmap>()  {
		        @Override
		        protected Bitmap doInBackground(Bitmap... params) {
		            // Do it in background
		            return params[0];
		        }
		        // This parameter shadows the outer bitmap, but it is the same object passed to
		        // execute.
		        protected void onPostExecute(Bitmap bitmap) {
		        	  try {
		  
		                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
		                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
		                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		                bos.flush();
		                bos.close();
		                
		                	// Written and committed only after the stream is flushed and closed,
		                	// so the flag is set only when the write completes.
		                	mEditor.putString(getString(R.string.pref_user_profile_picture),
									"1");
		                	mEditor.commit();
		                	stopLoginLoading();
		                	((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
		              	
		   
		            } catch (FileNotFoundException e) {
		                // Both catch blocks log under the literal "TAG" rather than the TAG field,
		                // and neither closes the progress dialog.
		                Log.w("TAG", "Error saving image file: " + e.getMessage());
		            } catch (IOException e) {
		                Log.w("TAG", "Error saving image file: " + e.getMessage());
		            }
		        }
		    }.execute(bitmap);
			
			 // The returned path is known before the asynchronous write finishes, so the file may
			 // not exist yet when the caller gets it.
			 s1 = profilepicimagefilefull.getAbsolutePath();
		}
		return s1;
	}
	
	/**
	 * For any user id other than "0", posts that id with a fresh hash pair to the zoomer endpoint.
	 * On success it parses the reply into GetZoomersList and stores it through insertZoomersInDB
	 * under the same id; errors are ignored.
	 */
	private void donwloadUserZoomers(final String mUserId){
		
		// An id of "0" queues no request at all.
		if(!mUserId.equals("0")){

				   Map<String, String> mParams = new HashMap<String, String>();    
				   mParams.put("user_id", mUserId);

					String randomNumber = AllMethods.createRandomNumber();
					String LHashNumber = AllMethods.LMhashNew(randomNumber);
					
					mParams.put("hash1",randomNumber);
					mParams.put("hash2",LHashNumber);

					CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				   CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_zoomerusers_url)+CyprusZoomWelcomeSignupFragment.this.getString(R.string.ws_getuserzoomers2),mParams,
					new Response.Listener<JSONObject>() {

					

					@Override
					public void onResponse(JSONObject response) {

						// Unlike the signup replies, this handler has no isAdded check and uses
						// the mActivity captured in onCreate.
						Gson gson = new Gson();
						GetZoomersList mGetZoomersList = new GetZoomersList(); 
						mGetZoomersList =  gson.fromJson(response.toString(), mGetZoomersList.getClass());

	     				//set in Database of Application
						mAllMethods.insertZoomersInDB(mActivity, mUserId, mGetZoomersList);
						
						}	
					},new Response.ErrorListener() {

						// Failures are dropped silently; nothing is retried because the policy
						// below allows 0 retries.
						@Override
						public void onErrorResponse(VolleyError error) {
						  }
						});

					    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					             10000,//time in ms
					             0,
					             DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					    OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);		


  }

	}
	
   /**
    * Each key that is present overwrites its member field. The email, name and gender keys also
    * fill their views and hide them, so the user cannot edit the values. updateUiChanges then
    * adjusts the layout from the final logintype.
    */
   public void changeUIByArguments(Bundle args){
		
		if(args!=null){
			if(args.containsKey("logintype")){
				logintype = args.getString("logintype");		
			}
		
			if(args.containsKey("loginid")){
				loginid = args.getString("loginid");
			}
		
			// A hidden email field is still read by both submit paths, so the email from the
			// argument passes validation and is sent as "username".
			if(args.containsKey("email")){
				email = args.getString("email");
				zoom_createaccount_editext_email.setText(email);
				zoom_createaccount_editext_email.setVisibility(View.GONE);					
			}
		
			if(args.containsKey("name")){
				name = args.getString("name");
					
					zoom_createaccount_editext_displayname.setText(name);
					zoom_createaccount_editext_displayname.setVisibility(View.GONE);
			}
		
			if(args.containsKey("profileurl")){
				profileurl = args.getString("profileurl");	
			}
		
			// A key that is present but holds null leaves the spinner visible at its current
			// selection.
			if(args.containsKey("gender")){
				gender = args.getString("gender");
				
				if(gender!=null){
					// The argument is shifted by one to skip position 0: "0" selects position 1,
					// which submit sends as "M", and "1" selects position 2, sent as "F".
					zoom_createaccount_fields_gender_spinner.setSelection(Integer.valueOf(gender) + 1);
					zoom_createaccount_fields_gender_spinner.setVisibility(View.GONE);
				}
			
			}
		
		// Runs only when the bundle is non-null, after every key has been read.
		updateUiChanges();
			
		}
}

   private void updateUiChanges(){
	   
	   // "fb" and "gp" hide the username and password inputs and swap the two header texts. "-1"
	   // shows them again, clears email and display name and resets gender to position 0, which
	   // removes any of those values pre-filled from the arguments. Any other logintype leaves the
	   // views as they are.
	   if(logintype.equals("fb")||logintype.equals("gp")){
			
			zoom_orcreatezoomaccount_text.setVisibility(View.GONE);
			zoom_orcreatezoomaccount_customlogin.setVisibility(View.VISIBLE);
			zoom_createaccount_editext_username.setVisibility(View.GONE);
			zoom_createaccount_password_layout.setVisibility(View.GONE);
		}
		else if(logintype.equals("-1")){
			
			//set Back the layout of login
			zoom_orcreatezoomaccount_text.setVisibility(View.VISIBLE);
			zoom_orcreatezoomaccount_customlogin.setVisibility(View.GONE);
			zoom_createaccount_editext_username.setVisibility(View.VISIBLE);
			zoom_createaccount_password_layout.setVisibility(View.VISIBLE);
			zoom_createaccount_editext_email.setText("");
			zoom_createaccount_editext_email.setVisibility(View.VISIBLE);
			
			zoom_createaccount_editext_displayname.setText("");
			zoom_createaccount_editext_displayname.setVisibility(View.VISIBLE);
			zoom_createaccount_fields_gender_spinner.setSelection(0);
			zoom_createaccount_fields_gender_spinner.setVisibility(View.VISIBLE);
			
		}
	   
   }

}
