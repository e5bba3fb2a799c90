/*
 * Shows a profile edit form for the signed-in user and keeps it in step with a web service. On
 * create it reads the stored email, username and user id from shared preferences and posts a
 * request whose reply fills the form. The save button reads every field, posts the values and, on
 * success, writes username, display name, gender and a place label back to preferences and closes
 * the screen. Child-age inputs are built on the fly from the number-of-children text into
 * mArrayListEditTextofChild, which both the load reply and the save step read. The children flag
 * is shared through the children field.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.parser.GetUserProfileList;
import com.obterio.android.parser.ReturnsID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;
import net.norlalix.util.Algorithms;

import org.json.JSONObject;

public class CyprusProfileEditActivity extends ToastableActivity {
	EditText zoom_profileedit_editext_username;
	EditText zoom_profileedit_editext_displayname;
	EditText zoom_profileedit_edit_no_of_childrens;
	EditText zoom_profileedit_editext_postcode;
	EditText zoom_profileedit_editext_age;
	CheckBox zoom_profileedit_chk_children;

	TextView zoom_profileedit_email;
	LinearLayout zoom_profileedit_savebutton;
	LinearLayout zoom_profileedit_relativelayout_childrenages_dynamic;

	Spinner zoom_profileedit_fields_district_spinner;
	Spinner zoom_profileedit_fields_gender_spinner;
	Spinner zoom_profileedit_fields_localtourist_spinner;
	Spinner zoom_profileedit_fields_maritalstatus_spinner;
	Spinner zoom_profileedit_fields_nationality_spinner;

	/**
	 * Holds one input per child-age row, in display order. addDynamicLayoutForChildAge replaces it
	 * on each rebuild, and it stays null until the number-of-children text is first set to
	 * something non-empty.
	 */
	ArrayList<EditText> mArrayListEditTextofChild;

	AllMethods mAllMethods;
	ProgressDialog mProgressDialog;
	ReturnsID mReturnsID;

	GetUserProfileList mGetUserProfileList;

	Activity mActivity;
	SharedPreferences mInitialSharedPreferences;
	SharedPreferences.Editor mEditor;

	String[] arrayChildAges;

	String mUserId, email, username, displayname;

	/**
	 * Defaults until the form is read. The value "0" for sex means no gender chosen, and "0" for
	 * children means the user has none.
	 */
	String district = "", zipcode = "", age = "", nationality = "", localOrTourist = "", sex = "0";
	String maritalstatus = "", children = "0", children_ages = "", noOfChildrens = "";
	String language = "1";
	/**
	 * Raw comma-separated child ages from the load reply, split across the age rows.
	 */
	String ages = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication)getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_profile_edit);

		mActivity = this;
		mAllMethods = new AllMethods();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));

		mGetUserProfileList = new GetUserProfileList();
		mReturnsID = new ReturnsID();

		// Mode 0 is Context.MODE_PRIVATE. The preferences file name comes from the
		// pref_key_user_id string resource.
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
		mEditor = mInitialSharedPreferences.edit();

		// "-1" marks that no email is stored. In that case the email view is never looked up or
		// filled.
		email = mInitialSharedPreferences.getString(getString(R.string.pref_user_email), "-1");
		username = mInitialSharedPreferences.getString(getString(R.string.pref_user_username), "");
		mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");

		if (!email.equals("-1")) {
			zoom_profileedit_email = (TextView) findViewById(R.id.zoom_profileedit_email);
			zoom_profileedit_email.setText(email);
		}

		zoom_profileedit_savebutton = (LinearLayout) findViewById(R.id.zoom_profileedit_savebutton);
		zoom_profileedit_fields_district_spinner = (Spinner) findViewById(R.id.zoom_profileedit_fields_district_spinner);
		zoom_profileedit_editext_postcode = (EditText) findViewById(R.id.zoom_profileedit_editext_postcode);
		zoom_profileedit_editext_age = (EditText) findViewById(R.id.zoom_profileedit_editext_age);
		zoom_profileedit_fields_nationality_spinner = (Spinner) findViewById(R.id.zoom_profileedit_fields_nationality_spinner);
		zoom_profileedit_fields_localtourist_spinner = (Spinner) findViewById(R.id.zoom_profileedit_fields_localtourist_spinner);
		zoom_profileedit_fields_gender_spinner = (Spinner) findViewById(R.id.zoom_profileedit_fields_gender_spinner);
		zoom_profileedit_fields_maritalstatus_spinner = (Spinner) findViewById(R.id.zoom_profileedit_fields_maritalstatus_spinner);
		zoom_profileedit_chk_children = (CheckBox) findViewById(R.id.zoom_profileedit_chk_children);
		zoom_profileedit_edit_no_of_childrens = (EditText) findViewById(R.id.zoom_profileedit_edit_no_of_childrens);
		zoom_profileedit_relativelayout_childrenages_dynamic = (LinearLayout) findViewById(R.id.zoom_profileedit_relativelayout_childrenages_dynamic);
		zoom_profileedit_editext_username = (EditText) findViewById(R.id.zoom_profileedit_editext_username);
		zoom_profileedit_editext_displayname = (EditText) findViewById(R.id.zoom_profileedit_editext_displayname);

		zoom_profileedit_editext_username.setText(username);

		// Each non-empty change rebuilds all age rows, so any ages already typed are lost.
		// Clearing the text does not rebuild, so the earlier rows stay.
		zoom_profileedit_edit_no_of_childrens.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!Algorithms.isEmpty(s.toString().trim())) {
					addDynamicLayoutForChildAge(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Only the checkbox click sets the children flag that is sent on save. Ages are still
		// collected from any existing rows even while they are hidden.
		zoom_profileedit_chk_children.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zoom_profileedit_chk_children.isChecked()) {
					children = "1";

					zoom_profileedit_edit_no_of_childrens.setVisibility(View.VISIBLE);
					zoom_profileedit_relativelayout_childrenages_dynamic.setVisibility(View.VISIBLE);
				} else {
					children = "0";
					zoom_profileedit_edit_no_of_childrens.setVisibility(View.GONE);
					zoom_profileedit_relativelayout_childrenages_dynamic.setVisibility(View.GONE);
				}
			}
		});

		zoom_profileedit_savebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});

		// Starts the asynchronous load. Its reply overwrites the username set from preferences
		// just above.
		getUserDetails();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only an online check guards the request; field values are sent without validation. The ages
	 * string is built by joining row texts with commas. With rows "4", "" and "7" the result is
	 * "4,,7". With rows "" and "7" the result is "7", because a comma is added only once the
	 * string is already non-empty.
	 */
	private void saveChanges() {
		if (!mAllMethods.check_Internet(getApplicationContext())) {
			showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_content));
			return;
		} else {
			String strChildAges = "";
			if (mArrayListEditTextofChild != null) {
				for (int i = 0; i < mArrayListEditTextofChild.size(); i++) {
					if (strChildAges.length() > 0)
						strChildAges += "," + mArrayListEditTextofChild.get(i).getText().toString().trim();
					else
						strChildAges = mArrayListEditTextofChild.get(i).getText().toString().trim();
				}
			}

			// Spinner positions are sent as the numeric codes. getUserDetails sets the same
			// spinners straight from the stored codes, so entry order in each spinner must match
			// the server's numbering.
			district = String.valueOf(zoom_profileedit_fields_district_spinner.getSelectedItemPosition());
			zipcode = zoom_profileedit_editext_postcode.getText().toString().trim();
			age = zoom_profileedit_editext_age.getText().toString().trim();
			nationality = String.valueOf(zoom_profileedit_fields_nationality_spinner.getSelectedItemPosition());
			localOrTourist = String.valueOf(zoom_profileedit_fields_localtourist_spinner.getSelectedItemPosition());
			maritalstatus = String.valueOf(zoom_profileedit_fields_maritalstatus_spinner.getSelectedItemPosition());

			// Position 0 sends "0", position 1 sends "M" and any other position sends "F". This is
			// the reverse of the mapping used when the form is loaded.
			if (zoom_profileedit_fields_gender_spinner.getSelectedItemPosition() == 0) {
				sex = "0";
			} else if (zoom_profileedit_fields_gender_spinner.getSelectedItemPosition() == 1) {
				sex = "M";
			} else {
				sex = "F";
			}
			
			username = zoom_profileedit_editext_username.getText().toString().trim();
			displayname = zoom_profileedit_editext_displayname.getText().toString().trim();
			noOfChildrens = zoom_profileedit_edit_no_of_childrens.getText().toString().trim();
			children_ages = strChildAges;

			showProcessingLoading();
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", mUserId);
			mParams.put("username", username);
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
			mParams.put("display_name", displayname);

			// The language comes from the app's preferred-locale setting. The language field's
			// default of "1" is not what is sent.
			mParams.put("language", ((OsmandApplication)getApplication()).getSettings().PREFERRED_LOCALE.get());

			// hash1 is a fresh random value and hash2 is what LMhashNew derives from it. Both
			// requests in this class send the pair.
			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew(randomNumber);
			mParams.put("hash1", randomNumber);
			mParams.put("hash2", LHashNumber);

			// The reply is read as a ReturnsID, and its id chooses the outcome. An id of -1 shows
			// the save-failed dialog. An id of 0 shows the dialog for a username that is already
			// taken. Any other value counts as success.
			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_setuserdetailsv1), mParams, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					stopProcessingLoading();
					Gson gson = new Gson();
					mReturnsID = gson.fromJson(response.toString(), mReturnsID.getClass());
					int isSaveOk = Integer.parseInt(mReturnsID.getId());
					if (isSaveOk == -1) {
						showDialog(getString(R.string.profileedit_savefailed_msg_title), getString(R.string.profileedit_savefailed_msg_content));
					} else if (isSaveOk == 0) {
						showDialog(getString(R.string.createaccount_msg_title_emailexists), getString(R.string.createaccount_msg_content_usernameexists));
					} else {
						if (mReturnsID != null) {
							mEditor.putString(getString(R.string.pref_user_gender), sex);
							// This builds the place label from the district name, the zipcode that
							// was sent and the country. For example, district position 2 with
							// zipcode "3040" gives "Limassol, 3040, Cyprus". Position 0 with an
							// empty zipcode gives just "Cyprus".
							String place = getDistrinctNameById(zoom_profileedit_fields_district_spinner.getSelectedItemPosition());
							if (!place.equals("")) {
								place += ", ";
							}

							if (!zipcode.equals("")) {
								place += zipcode + ", ";
							}

							place += "Cyprus";

							mEditor.putString(getString(R.string.pref_user_username), username);
							mEditor.putString(getString(R.string.pref_user_displayname), displayname);
							mEditor.putString(getString(R.string.pref_user_place), place);
							// commit writes synchronously, so the new values are stored before
							// finish closes the screen.
							mEditor.commit();

							AccessibleToast.makeText(getApplicationContext(), R.string.toast_profile_updated, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							finish();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					stopProcessingLoading();
					showDialog(getString(R.string.profileedit_savefailed_msg_title), getString(R.string.profileedit_savefailed_msg_content));
				}
			});

			// The timeout is 10 seconds with zero retries, so Volley never resends this POST on a
			// timeout. Any failure goes to the error listener.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
		}
	}

	/**
	 * Turns district spinner positions 1 to 5 into names for the place label. Position 0 and every
	 * other value give an empty string, which leaves the district out of the label.
	 */
	private String getDistrinctNameById(int districtid) {
		String s = "";
		switch (districtid) {
		case 1:
			s = "Nicosia";
			break;
		case 2:
			s = "Limassol";
			break;
		case 3:
			s = "Paphos";
			break;
		case 4:
			s = "Larnaca";
			break;
		case 5:
			s = "Famagusta";
			break;

		default:
			break;
		}
		return s;
	}

	/**
	 * Shows the shared progress dialog and posts the user id with the hash pair. The reply fills
	 * each form field. A failed request shows the no-internet dialog, whatever the cause.
	 */
	private void getUserDetails() {
		showProcessingLoading();
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", mUserId);
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_getuserdetails), mParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProcessingLoading();
				Gson gson = new Gson();
				mGetUserProfileList = gson.fromJson(response.toString(), mGetUserProfileList.getClass());
				if (mGetUserProfileList != null) {
					if (mGetUserProfileList != null) {
						if (mGetUserProfileList.getUser() != null) {
							zoom_profileedit_editext_postcode.setText(mGetUserProfileList.getUser().getZipcode());
							// An age of "0" counts as not set, so the age field stays blank.
							if (!mGetUserProfileList.getUser().getAge().equals("0")) {
								zoom_profileedit_editext_age.setText(mGetUserProfileList.getUser().getAge());
							}

							zoom_profileedit_editext_username.setText(mGetUserProfileList.getUser().getUsername());

							if (mGetUserProfileList.getUser().getDisplayName() != null) {
								zoom_profileedit_editext_displayname.setText(mGetUserProfileList.getUser().getDisplayName());
							}

							// Setting this text fires the watcher, which builds one age row per
							// child at once. The rows therefore exist when the stored ages are
							// filled in further down.
							zoom_profileedit_edit_no_of_childrens.setText(mGetUserProfileList.getUser().getNo_of_children());

							// This resets gender to the first entry so that a value other than M
							// or F, or a missing one, shows as unset. M and F are matched without
							// regard to case.
							zoom_profileedit_fields_gender_spinner.setSelection(0);
							
							if (mGetUserProfileList.getUser().getGender() != null) {
								if (mGetUserProfileList.getUser().getGender().equalsIgnoreCase("M")) {
									zoom_profileedit_fields_gender_spinner.setSelection(1);
								} else if (mGetUserProfileList.getUser().getGender().equalsIgnoreCase("F")) {
									zoom_profileedit_fields_gender_spinner.setSelection(2);
								}
							}

							// Set Marital Status
							String strMaritalStatus = mGetUserProfileList.getUser().getMaritalstatus();
							// Stored codes are used directly as spinner positions, matching how
							// saveChanges sends them.
							if (!Algorithms.isEmpty(strMaritalStatus)) {
								int intStatus = Integer.parseInt(strMaritalStatus);
								zoom_profileedit_fields_maritalstatus_spinner.setSelection(intStatus);
							}

							// Set Nationality
							String strNationality = mGetUserProfileList.getUser().getNationality();
							if (!Algorithms.isEmpty(strNationality)) {
								int intNationality = Integer.parseInt(strNationality);
								zoom_profileedit_fields_nationality_spinner.setSelection(intNationality);
							}

							// Set District
							String strDistrict = mGetUserProfileList.getUser().getDistrict();
							if (!Algorithms.isEmpty(strDistrict)) {
								int intDistrict = Integer.parseInt(strDistrict);
								zoom_profileedit_fields_district_spinner.setSelection(intDistrict);
							}

							// Set is user Local or Tourist
							String strTourist = mGetUserProfileList.getUser().getTourist_status();
							if (!Algorithms.isEmpty(strTourist)) {
								int intTourist = Integer.parseInt(strTourist);
								zoom_profileedit_fields_localtourist_spinner.setSelection(intTourist);
							}

							// A children value of "0" unchecks the box, clears the count and hides
							// the rows. The watcher ignores the empty text, so rows built earlier
							// stay in the list. Any other value checks the box and fills the rows.
							if (mGetUserProfileList.getUser().getChildren().equalsIgnoreCase("0")) {
								zoom_profileedit_chk_children.setChecked(false);
								zoom_profileedit_edit_no_of_childrens.setVisibility(View.GONE);
								zoom_profileedit_edit_no_of_childrens.setText("");
								children = "0";
								zoom_profileedit_relativelayout_childrenages_dynamic.setVisibility(View.GONE);
							} else {
								zoom_profileedit_chk_children.setChecked(true);
								zoom_profileedit_edit_no_of_childrens.setVisibility(View.VISIBLE);
								children = "1";
								zoom_profileedit_relativelayout_childrenages_dynamic.setVisibility(View.VISIBLE);
								ages = mGetUserProfileList.getUser().getChildren_ages().trim();

								if (!Algorithms.isEmpty(ages)) {
									String[] splitData = ages.split(",");
									// Copying stops at whichever list is shorter. For example, a
									// count of "2" with ages "5,9,12" fills the two rows with 5
									// and 9 and drops 12. Fewer ages than rows leaves the extra
									// rows blank.
									for (int i = 0; mArrayListEditTextofChild != null && i < splitData.length && i < mArrayListEditTextofChild.size(); i++) {
										mArrayListEditTextofChild.get(i).setText(splitData[i]);
									}
								}
							}
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProcessingLoading();
				showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_content));
			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * 
	 * Method to add dynamic layout to add how many childrens he is having.
	 * 
	 */
	public void addDynamicLayoutForChildAge(String age) {
		// Old rows are removed and the list is replaced before building, so the rows always match
		// the latest count.
		zoom_profileedit_relativelayout_childrenages_dynamic.removeAllViews();
		mArrayListEditTextofChild = new ArrayList<EditText>();

		// Text that is not a number logs the parse error and leaves the count at 0, giving an
		// empty container and an empty list. A negative number also builds no rows.
		int intChildCount = 0;
		try {
			intChildCount = Integer.parseInt(age);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < intChildCount; i++) {

			LinearLayout mLinearLayout = new LinearLayout(mActivity);
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView mTextView = new TextView(mActivity);
			// Row labels are numbered from 1, so the third row shows the label formatted with "3".
			mTextView.setText(getString(R.string.profile_child_age, String.valueOf(i + 1)));
			mTextView.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());

			EditText mEditText = new EditText(mActivity);
			mEditText.setLayoutParams(mLayoutParams);

			mLinearLayout.addView(mTextView);
			mLinearLayout.addView(mEditText);

			// Inputs are added in row order, and saveChanges joins them in that same order.
			mArrayListEditTextofChild.add(mEditText);
			zoom_profileedit_relativelayout_childrenages_dynamic.addView(mLinearLayout);
		}
	}

	/**
	 * Builds a one-button alert whose "Ok" button only dismisses it. Both network paths use it for
	 * failures.
	 */
	public void showDialog(String title, String msg) {
		new AlertDialog.Builder(mActivity).setMessage(msg).setTitle(title).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Both requests share one progress dialog. The isShowing check stops it from being shown again
	 * while it is already open.
	 */
	protected void showProcessingLoading() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Dismisses the dialog without checking whether it is showing. Each listener calls this first,
	 * before any dialog or finish.
	 */
	protected void stopProcessingLoading() {
		mProgressDialog.dismiss();
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes the screen. It was enabled as an up button in
		// onCreate.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
