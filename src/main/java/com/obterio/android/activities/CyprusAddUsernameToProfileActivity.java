/*
 * Screen that asks a signed-in user to choose a username and an optional display name, or to put
 * the question off. Tapping the button checks connectivity and a non-empty username. An AsyncTask
 * then posts the stored user id with both values and, on a positive result, saves them to the
 * preferences opened in onCreate. The not-now link instead saves the current time under a
 * preference key and closes the screen. onResume closes the screen whenever a username is already
 * stored.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.ReturnsID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CyprusAddUsernameToProfileActivity extends ToastableActivity {

	private TextView zoom_addusername_notnow;
	private EditText zoom_addusername_editext, zoom_addfullname_editext;
	private Button zoom_addusername_button;
	// Shared Preferences
	SharedPreferences mInitialSharedPreferences;
	SharedPreferences.Editor mEditor;
	AllMethods mAllMethods;
	ReturnsID mReturnsID;
	Activity mActivity;
	ProgressDialog mProgressDialog;
	/**
	 * Set in onDestroy and read by showDialog, so a late AsyncTask result does not open a dialog
	 * on a finished activity.
	 */
	boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		((OsmandApplication) getApplication()).applyTheme(this);
		// The home button is made clickable here and handled in onOptionsItemSelected, where it
		// finishes the screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.cyprus_add_username_layout);

		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsID = new ReturnsID();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.progress_loading));

		// get user info in preference to have user ID
		mInitialSharedPreferences  = getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
		// This one editor is shared by both click handlers and the AsyncTask, and each writer
		// commits its own changes.
		mEditor = mInitialSharedPreferences.edit();

		zoom_addusername_notnow = (TextView) findViewById(R.id.zoom_addusername_notnow);
		zoom_addusername_editext = (EditText) findViewById(R.id.zoom_addusername_editext);
		zoom_addfullname_editext = (EditText) findViewById(R.id.zoom_addfullname_editext);
		zoom_addusername_button = (Button) findViewById(R.id.zoom_addusername_button);

		SpannableString spanString = new SpannableString(
				getResources().getString(R.string.zoom_addusername_notnow));
		// Underlines the whole text, from index 0 to its length, so the plain TextView reads as a
		// link.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		zoom_addusername_notnow.setText(spanString);
		zoom_addusername_notnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// update last date
				Calendar c = Calendar.getInstance(); 
				// Stores local time as text in yyyy-MM-dd HH:mm:ss form. commit writes
				// synchronously, so the value is saved before finish closes the screen.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				mEditor.putString(getString(R.string.pref_user_last_date_ask_for_username), formattedDate);
				mEditor.commit();

				finish();
			}
		});

		zoom_addusername_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addusername();
			}
		});

		// The superclass onCreate runs only after the theme, layout and listeners are set up.
		super.onCreate(savedInstanceState);

	}

	/**
	 * Validates before any network call: with no connection a dialog is shown, with an empty
	 * username a short toast appears, and only otherwise is the request started. The display name
	 * may be empty.
	 */
	private void addusername() {
		if (!mAllMethods.check_Internet(getApplicationContext())) {
			showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_content));
		} else if (zoom_addusername_editext.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.validation_required_username, Toast.LENGTH_SHORT).show();
		} else {

			// The user id falls back to "0" when the preference holds none, and it is sent as is.
			final String mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");
			final String mUsername =  zoom_addusername_editext.getText().toString();
			final String mFullname = zoom_addfullname_editext.getText().toString();

			/**
			 * @description Async task to send the new username and display name to the server
			 *
			 */
			new AsyncTask<String, Void, Object>() {
				// Outcome code read by onPostExecute: -1 for any failure, 0 for the
				// username-exists message, and any other value for success.
				int isChangeUsernameOk = -1;



				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressLoading();

				}

				@Override
				protected Object doInBackground(String... urls) {

					try {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// Parameters arrive in the order passed to execute: user id, username,
						// display name. Both text values are trimmed before sending, while the
						// values saved on success are the untrimmed ones.
						nameValuePairs.add(new BasicNameValuePair("userid", urls[0]));
						nameValuePairs.add(new BasicNameValuePair("username", urls[1].trim()));
						nameValuePairs.add(new BasicNameValuePair("display_name", urls[2].trim()));



						// The response is cast to ReturnsID and its id is parsed as an int; for
						// example, an id of "12" gives 12 and the success branch. Any exception,
						// including a missing or non-numeric id, is caught, sets -1 and returns
						// null.
						mReturnsID = (ReturnsID) mAllMethods.postHttp(getString(R.string.ws_changeusername), nameValuePairs, mReturnsID, mActivity);
						isChangeUsernameOk = Integer.parseInt(mReturnsID.getId());
						return mReturnsID;
					} catch (Exception e) {
						isChangeUsernameOk = -1;
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// Runs on the UI thread, so the progress dialog is dismissed first, and the
					// preferences and toast are updated here rather than in doInBackground.
					stopProgressLoading();
					if(isChangeUsernameOk == -1){
						showDialog(getString(R.string.changeusername_failed_msg_title), getString(R.string.changeusername_failed_msg_content));
					}else if(isChangeUsernameOk == 0){
						showDialog(getString(R.string.createaccount_msg_title_emailexists), getString(R.string.createaccount_msg_content_usernameexists));
					}else{
						if (result != null) {
							// Saving the username also makes onResume close this screen on later
							// visits.
							mEditor.putString(getString(R.string.pref_user_username), mUsername);
							mEditor.putString(getString(R.string.pref_user_displayname), mFullname);
							mEditor.commit();
							AccessibleToast.makeText(
									getApplicationContext(),
									R.string.toast_updateusername_success,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							finish();
						}
					}
					super.onPostExecute(result);
				}

			}.execute(mUserId, mUsername, mFullname);
		}
	}

	public void showDialog(String title, String msg) {
		// Returns without building a dialog once the activity has been destroyed.
		if (mDestroyed) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(title)
		.setNegativeButton("Ok",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		String username = mInitialSharedPreferences.getString(getString(R.string.pref_user_username), "");
		// Closes the screen whenever a username is already stored; a missing or empty value keeps
		// it open.
		if(!username.equals("")) {
			this.finish();
		}
	}

	protected void showProgressLoading(){
		// Avoids calling show again while the dialog is already visible, for example after a
		// repeated tap.
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	protected void stopProgressLoading(){
		mProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the progress dialog is dismissed, so any later onPostExecute
		// skips its dialog.
		mDestroyed = true;
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu exists but is empty.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home button, enabled in onCreate, closes the screen, and every item is
		// still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onOptionsItemSelected(item);
	}
}
