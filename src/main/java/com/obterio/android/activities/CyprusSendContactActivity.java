/*
 * Runs a contact form that sends a user's name, email and message to a server. onCreate fills the
 * email field from saved preferences and wires the send button to sendContactInfo. That method
 * checks connectivity, reads and trims the fields, and starts BackProcess only when the message is
 * non-empty. BackProcess shows a progress dialog, posts through GeneralPostDataParser on a worker
 * thread, then reports the outcome on the UI thread. The outcome passes through two shared
 * objects: mReturnsFlag, which the post call replaces, and mAllMethods.isNetError, which is set
 * when the call throws.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.ReturnsFlag;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

public class CyprusSendContactActivity extends ToastableActivity{

	private EditText zoom_contact_editext_name, zoom_contact_editext_email,zoom_contact_fields_message;
	private Activity mActivity;
	ProgressDialog mProgressDialog;
	
	/**
	 * user_email first holds the saved preference ("-1" when none is stored) and is replaced by
	 * the typed address on each send; BackProcess reads these fields off the UI thread, so they
	 * must be set before execute().
	 */
	String user_email,user_message,user_fullname,user_id;
	String ad_id,billboarddeal,company_name,company_description,company_telephone,company_email,company_website;
	
	ReturnsFlag mReturnsFlag;
	AllMethods mAllMethods;
	GeneralPostDataParser mGeneralPostDataParser;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	SharedPreferences mInitialSharedPreferences;

	private RelativeLayout zoom_deal_details_relative_companyinfo;
	private LinearLayout zoom_deal_details_linear_companyinfo_container;
	private ImageButton zoom_deal_details_relative_companyinfo_expandcollapse;
	private boolean companyinfo_expanded = false;
	private Button zoom_contact_send_container;
	

	/**
	 * Sets the theme, action bar and layout, pre-fills the email and hooks up the send button;
	 * super.onCreate is called only after all of this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) this.getApplication()).applyTheme(CyprusSendContactActivity.this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_contact);

		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();
		mGeneralPostDataParser = new GeneralPostDataParser();
		mDatabaseConnectionAPI = ((OsmandApplication) this.getApplication()).getDatabase();     
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
		// "-1" is the default returned when no email is saved, and the check below treats it as no
		// email.
		user_email = mInitialSharedPreferences.getString(getString(R.string.pref_user_email), "-1");


		zoom_contact_editext_name = (EditText) findViewById(R.id.zoom_contact_editext_name);
		zoom_contact_editext_email = (EditText) findViewById(R.id.zoom_contact_editext_email);
		zoom_contact_fields_message = (EditText) findViewById(R.id.zoom_contact_fields_message);


		if(!user_email.equals("-1"))
			zoom_contact_editext_email.setText(user_email);


			zoom_contact_send_container = (Button)findViewById(R.id.zoom_contact_send_container);
			zoom_contact_send_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					sendContactInfo();
				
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
	public void sendContactInfo(){
		
		if(!mAllMethods.check_Internet(getApplicationContext()))
			showDialog(getString(R.string.no_internet_title),
				getString(R.string.no_internet_content));

		else{

			// Values are trimmed, so a message of only spaces counts as empty and fails the check
			// below; name and email may be left blank.
			user_id = mAllMethods.getUserID(mActivity);
			user_email = zoom_contact_editext_email.getText().toString().trim();
			user_fullname = zoom_contact_editext_name.getText().toString().trim();
			user_message = zoom_contact_fields_message.getText().toString().trim();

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
	 * Background process sending the data to the server.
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

				// The returned object replaces mReturnsFlag; onPostExecute reads its flag only
				// when isNetError is false.
				mReturnsFlag = (ReturnsFlag) mGeneralPostDataParser.postContact(user_id,user_message,user_fullname,user_email,
																			mReturnsFlag,mActivity,mAllMethods);

			}catch (java.lang.Exception e) {
				// Every exception from the post is reduced to isNetError, which onPostExecute
				// turns into the generic try-again dialog.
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
				// Only a flag equal to "true", ignoring case, counts as success and closes the
				// screen; any other value shows a failure toast and leaves the form filled in for
				// another try.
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
