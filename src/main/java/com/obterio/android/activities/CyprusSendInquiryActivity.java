/*
 * Runs an inquiry form for one ad, showing the advertiser's details in a panel that opens and
 * closes on tap. onCreate reads the ad and company values from the launching intent's extras and
 * hides any company row whose value is missing or empty. It also fills the email field from saved
 * preferences and wires the inquiry container to sendInquiry. That method checks connectivity,
 * reads and trims four fields, and starts BackProcess only when the message is non-empty.
 * BackProcess posts the inquiry on a worker thread and, when the server's flag is "true" and no
 * network error is set, stores a dated copy through the application database. The dialog and toast
 * handling that follows matches the contact screen.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.ReturnsFlag;

import java.util.Date;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

public class CyprusSendInquiryActivity extends ToastableActivity{

	private EditText zoom_sendinquiry_editext_fullname, zoom_sendinquiry_editext_email,zoom_sendinquiry_editext_telephone,
	zoom_sendinquiry_fields_message;
	private Activity mActivity;
	ProgressDialog mProgressDialog;
	
	
	/**
	 * Set from the form on each send and read by BackProcess on its worker thread; user_email
	 * starts as the saved preference, or "-1" when none is stored.
	 */
	String user_email,user_message,user_telephone,user_fullname,user_id;
	/**
	 * All seven are read from intent extras in onCreate; ad_id and billboarddeal go to the server,
	 * and ad_id is also stored as an integer in the local record.
	 */
	String ad_id,billboarddeal,company_name,company_description,company_telephone,company_email,company_website;
	
	ReturnsFlag mReturnsFlag;
	AllMethods mAllMethods;
	GeneralPostDataParser mGeneralPostDataParser;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	SharedPreferences mInitialSharedPreferences;

	private RelativeLayout zoom_deal_details_relative_companyinfo;
	private LinearLayout zoom_deal_details_linear_companyinfo_container;
	private ImageButton zoom_deal_details_relative_companyinfo_expandcollapse;
	/**
	 * Starts false, so the first tap on the header shows the company details and swaps in the
	 * expand arrow.
	 */
	private boolean companyinfo_expanded = false;
	private LinearLayout zoom_deal_details_inquiry_container;
	


	/**
	 * Fills the company panel, pre-fills the email, and wires the header toggle and the send
	 * action; super.onCreate is called only after all of this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) this.getApplication()).applyTheme(CyprusSendInquiryActivity.this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_marketing_add_inquiry_details);

		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();
		mGeneralPostDataParser = new GeneralPostDataParser();
		mDatabaseConnectionAPI = ((OsmandApplication) this.getApplication()).getDatabase();     
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
		user_email = mInitialSharedPreferences.getString(getString(R.string.pref_user_email), "-1");


		// getExtras() must be non-null, so the launching intent has to carry extras; a missing key
		// only yields null here.
		ad_id		 	  = getIntent().getExtras().getString("ad_id");
		billboarddeal 	  = getIntent().getExtras().getString("billboarddeal");
		company_name      = getIntent().getExtras().getString("company_name");
		company_description      = getIntent().getExtras().getString("company_description");
		company_telephone      = getIntent().getExtras().getString("company_telephone");
		company_email      = getIntent().getExtras().getString("company_email");
		company_website      = getIntent().getExtras().getString("company_website");


		((TextView) findViewById(R.id.zoom_deal_details_relative_companyinfo_name)).setText(company_name);

		// A missing description hides just its text view, while a missing telephone, email or
		// website hides that row's whole group, so no empty label remains.
		if(company_description==null || company_description.isEmpty())
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description)).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description)).setText(company_description);

		if(company_telephone!=null && !company_telephone.isEmpty())
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_telephone)).setText(company_telephone);
		else
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_telephone)).setVisibility(View.GONE);

		if(company_email!=null && !company_email.isEmpty())
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_email)).setText(company_email);
		else
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_email)).setVisibility(View.GONE);

		if(company_website!=null && !company_website.isEmpty())
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_website)).setText(company_website);
		else
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_website)).setVisibility(View.GONE);

		zoom_deal_details_relative_companyinfo = (RelativeLayout) findViewById(R.id.zoom_deal_details_relative_companyinfo);
		zoom_deal_details_linear_companyinfo_container = (LinearLayout) findViewById(R.id.zoom_deal_details_linear_companyinfo_container);
		zoom_deal_details_relative_companyinfo_expandcollapse = (ImageButton) findViewById(R.id.zoom_deal_details_relative_companyinfo_expandcollapse);
		zoom_deal_details_inquiry_container = (LinearLayout) findViewById(R.id.zoom_deal_details_inquiry_container);
		

		zoom_sendinquiry_editext_fullname = (EditText) findViewById(R.id.zoom_sendinquiry_editext_fullname);
		zoom_sendinquiry_editext_email = (EditText) findViewById(R.id.zoom_sendinquiry_editext_email);
		zoom_sendinquiry_editext_telephone = (EditText) findViewById(R.id.zoom_sendinquiry_editext_telephone);
		zoom_sendinquiry_fields_message = (EditText) findViewById(R.id.zoom_sendinquiry_fields_message);


		// "-1" is the preference default, meaning no email is saved.
		if(!user_email.equals("-1"))
			zoom_sendinquiry_editext_email.setText(user_email);

		// Each tap flips companyinfo_expanded and sets the container's visibility and arrow
		// drawable to match.
		zoom_deal_details_relative_companyinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!companyinfo_expanded){
					zoom_deal_details_linear_companyinfo_container.setVisibility(View.VISIBLE);
					companyinfo_expanded = true;
					zoom_deal_details_relative_companyinfo_expandcollapse.setBackgroundResource(R.drawable.c_poifilter_expand_arrow);
				}
				else{
					zoom_deal_details_linear_companyinfo_container.setVisibility(View.GONE);
					companyinfo_expanded = false;
					zoom_deal_details_relative_companyinfo_expandcollapse.setBackgroundResource(R.drawable.c_poifilter_collapse_arrow);
				}
			}
		});


		zoom_deal_details_inquiry_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sendInquiry();
			
			}
		});



		super.onCreate(savedInstanceState);
	}

	/*
	 * Method for showing the dialog dynamically
	 */
	public void showDialog(String title, String msg){
		new AlertDialog.Builder(this).setMessage(msg).setTitle(title)
		.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alert, int which){
				alert.dismiss();
			}
		} )
		.show();
	}



	/*
	 * Getting user details from editext fields and validate it and send it to server
	 */
	public void sendInquiry(){
		
		if(!mAllMethods.check_Internet(getApplicationContext()))
			showDialog(getString(R.string.no_internet_title),
				getString(R.string.no_internet_content));

		else{

			user_id = mAllMethods.getUserID(mActivity);
			user_email = zoom_sendinquiry_editext_email.getText().toString().trim();
			user_fullname = zoom_sendinquiry_editext_fullname.getText().toString().trim();
			// Values are trimmed, so a message of only spaces is rejected below; name, email and
			// telephone may be blank.
			user_telephone = zoom_sendinquiry_editext_telephone.getText().toString().trim();
			user_message = zoom_sendinquiry_fields_message.getText().toString().trim();

			// A fresh task is built on every attempt because an AsyncTask instance can be executed
			// only once.
			mBackProcess= new BackProcess();
			if(user_message.length() > 0){
				mBackProcess.execute();
			}
			else{
				mAllMethods.alertDialogForValidation(mActivity,
						getString(R.string.zoom_sendinquiry_validation),
						getString(R.string.zoom_sendinquiry_validation_message), false);
			}
		}
	}



	/*
	 * Options menu click listener(used for ActionBar home icon)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) icon closes this screen; the item is still passed to the superclass, and
		// its result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	/*
	 * Background process sending the inquiry to the server and storing it locally.
	 */
	BackProcess mBackProcess;

	public class BackProcess extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(
					mActivity,
					getString(R.string.progress_sending),
					getString(R.string.progress_loading));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try{

				// The fourth argument "0" is the same inquiry type written to the local record
				// below, and the two empty strings are passed through unchanged.
				mReturnsFlag = (ReturnsFlag) mGeneralPostDataParser.postInquiry(user_id,ad_id,billboarddeal,"0",user_message,"","",
						user_fullname,user_email,user_telephone,mReturnsFlag,mActivity,mAllMethods);

				// The local copy is written only when the server's flag is "true" and isNetError
				// is still false, so a failed send leaves no row.
				if(mReturnsFlag.getFlag().equalsIgnoreCase("true") && !mAllMethods.isNetError)
				{
					ContentValues mContentValues = new ContentValues();
					mContentValues.put(getString(R.string.db_inquiry_inquiry_type), "0");
					// user_id and ad_id are stored as integers; if either does not parse, parseInt
					// throws, and the catch below reports the whole send as failed.
					mContentValues.put(getString(R.string.db_inquiry_user_id), Integer.parseInt(user_id));
					mContentValues.put(getString(R.string.db_inquiry_ads_id), Integer.parseInt(ad_id));
					mContentValues.put(getString(R.string.db_inquiry_inquiry_details), user_message);
					mContentValues.put(getString(R.string.db_inquiry_user_name), user_fullname);
					mContentValues.put(getString(R.string.db_inquiry_user_email), user_email);
					mContentValues.put(getString(R.string.db_inquiry_user_phone), user_telephone);


					// The date is stored as text: two-digit day, two-digit month and four-digit
					// year, separated by slashes.
					CharSequence strDate = DateFormat.format("dd/MM/yyyy", new Date().getTime());
					mContentValues.put(getString(R.string.db_inquiry_date), strDate.toString());

					// The table name comes from the db_inquiry string resource, and the column
					// keys above come from db_inquiry_* strings.
					mDatabaseConnectionAPI.onInsertProject(getString(R.string.db_inquiry), mContentValues);
				}

			}catch (java.lang.Exception e) {
				// Any exception from the post, the number parsing or the insert sets isNetError,
				// which onPostExecute shows as the try-again dialog.
				mAllMethods.isNetError = true;
			}catch (OutOfMemoryError e) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_memory), Toast.LENGTH_SHORT)
				.show();
				mAllMethods.isNetError = true;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// A network error takes priority over the flag, so the failure dialog appears whatever
			// mReturnsFlag holds.
			if (mAllMethods.isNetError) {
				mAllMethods.alertDialogForValidation(mActivity,
						getString(R.string.alert_failed),
						getString(R.string.alert_try_again), false);
			}  else {
				// Only a flag equal to "true", ignoring case, closes the screen; any other value
				// shows a failure toast and keeps the form for another try.
				if (mReturnsFlag.getFlag().equalsIgnoreCase("true")) {
					AccessibleToast.makeText(getApplicationContext(),
							getString(R.string.alert_sent_sucess), Toast.LENGTH_SHORT)
					.show();
					finish();
				} else {
					AccessibleToast.makeText(getApplicationContext(),
							getString(R.string.alert_sent_failed), Toast.LENGTH_SHORT)
					.show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
