/*
 * Lets a signed-in user change their password through three fields with show/hide toggles, local
 * checks, and a background POST to the change-password web service. changePassword checks
 * connectivity and the fields in order. It then starts an AsyncTask that shows the progress dialog
 * and sends the stored user id with both passwords passed through CommonUtilities.encrypt. Back on
 * the main thread, the task turns the outcome into a dialog, a toast or finishing the screen.
 * mDestroyed, set in onDestroy, stops showDialog from building a dialog once the activity is gone.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.parser.ReturnsFlag;

import java.util.ArrayList;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CyprusChangePasswordActivity extends ToastableActivity {
	
	EditText zoom_changepassword_editext_oldpassword, zoom_changepassword_editext_newpassword, zoom_changepassword_editext_newpasswordconfirm;
	ImageView zoom_changepassword_oldpassword_eye_image, zoom_changepassword_newpassword_eye_image, zoom_changepassword_newpasswordconfirm_eye_image;
	LinearLayout zoom_changepassword_button_container;
	
	
	AllMethods mAllMethods;
	ReturnsFlag mReturnsFlag;
	Activity mActivity;
	
	
	/**
	 * Preference file named by the user-id key; the stored user id is read from it when a request
	 * starts.
	 */
	SharedPreferences mInitialSharedPreferences;
	ProgressDialog mChangePasswordProgressDialog;
	/**
	 * Set in onDestroy and checked by showDialog, because the background task can finish after the
	 * screen has been destroyed.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		setContentView(R.layout.cyprus_change_password);
		
		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();
		
		// A single indeterminate dialog is reused for every attempt and is shown and dismissed by
		// the helper methods below.
		mChangePasswordProgressDialog = new ProgressDialog(this);
		mChangePasswordProgressDialog.setIndeterminate(true);
		mChangePasswordProgressDialog.setMessage(getString(R.string.progress_loading));
		
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
		
		zoom_changepassword_editext_oldpassword = (EditText) findViewById(R.id.zoom_changepassword_editext_oldpassword);
		zoom_changepassword_editext_newpassword = (EditText) findViewById(R.id.zoom_changepassword_editext_newpassword);
		zoom_changepassword_editext_newpasswordconfirm = (EditText) findViewById(R.id.zoom_changepassword_editext_newpasswordconfirm);
		
		zoom_changepassword_oldpassword_eye_image = (ImageView) findViewById(R.id.zoom_changepassword_oldpassword_eye_image);
		zoom_changepassword_newpassword_eye_image = (ImageView) findViewById(R.id.zoom_changepassword_newpassword_eye_image);
		zoom_changepassword_newpasswordconfirm_eye_image = (ImageView) findViewById(R.id.zoom_changepassword_newpasswordconfirm_eye_image);
		zoom_changepassword_button_container = (LinearLayout) findViewById(R.id.zoom_changepassword_button_container);
		
		// The whole container acts as the submit button.
		zoom_changepassword_button_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		
		// Eye icons toggle between hidden (129) and visible (128) password input
		zoom_changepassword_oldpassword_eye_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the hidden value is tested, so any other current input type is switched to
				// hidden on the first tap.
				if(zoom_changepassword_editext_oldpassword.getInputType() == 129){
					zoom_changepassword_editext_oldpassword.setInputType(128);
				}else{
					zoom_changepassword_editext_oldpassword.setInputType(129);
				}
			}
		});
		
		zoom_changepassword_newpassword_eye_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(zoom_changepassword_editext_newpassword.getInputType() == 129){
					zoom_changepassword_editext_newpassword.setInputType(128);
				}else{
					zoom_changepassword_editext_newpassword.setInputType(129);
				}
			}
		});
		
		zoom_changepassword_newpasswordconfirm_eye_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(zoom_changepassword_editext_newpasswordconfirm.getInputType() == 129){
					zoom_changepassword_editext_newpasswordconfirm.setInputType(128);
				}else{
					zoom_changepassword_editext_newpasswordconfirm.setInputType(129);
				}
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Shows an alert with the given title and message, unless the screen is already destroyed.
	 */
	public void showDialog(String title, String msg){
		if (mDestroyed) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(msg).setTitle(title)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();

	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, with one message: connectivity,
	 * old password, new password, confirmation, then match. Example: an empty old password with
	 * mismatched new ones reports only the missing old password.
	 */
	private void changePassword(){
		if(!mAllMethods.check_Internet(getApplicationContext())){
			showDialog(getString(R.string.no_internet_title),
					getString(R.string.no_internet_content));
		}else{
			if(zoom_changepassword_editext_oldpassword.getText().toString().length() == 0){
				Toast.makeText(CyprusChangePasswordActivity.this, R.string.validation_required_oldpassword, Toast.LENGTH_SHORT).show();
			}else if(zoom_changepassword_editext_newpassword.getText().toString().length() == 0){
				Toast.makeText(CyprusChangePasswordActivity.this, R.string.validation_required_password, Toast.LENGTH_SHORT).show();
			}else if(zoom_changepassword_editext_newpasswordconfirm.getText().toString().length() == 0){
				Toast.makeText(CyprusChangePasswordActivity.this, R.string.validation_required_passwordconfirm, Toast.LENGTH_SHORT).show();
			}else if(!zoom_changepassword_editext_newpassword.getText().toString().equals(zoom_changepassword_editext_newpasswordconfirm.getText().toString())){
				Toast.makeText(CyprusChangePasswordActivity.this, R.string.validation_passwordconfirm_notmatch, Toast.LENGTH_SHORT).show();
			}else{
				// Falls back to "0" when no user id is stored, and the request is still sent with
				// that value.
				final String mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");
				new AsyncTask<String, Void, Object>(){
					// Written on the worker thread and read in onPostExecute. It records only that
					// postHttp returned without throwing, not that the server accepted the change.
					boolean isChangePasswordOk = false;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						showChangePasswordLoading();
					}

					@Override
					protected Object doInBackground(String... params) {
						try {
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// Parameter order matches the execute call below: user id, old
							// password, new password. Both passwords are encrypted and trimmed
							// before they are sent.
							nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
							nameValuePairs.add(new BasicNameValuePair("password", CommonUtilities.encrypt(params[1]).trim()));
							nameValuePairs.add(new BasicNameValuePair("newpassword", CommonUtilities.encrypt(params[2]).trim()));
							mReturnsFlag = (ReturnsFlag) mAllMethods.postHttp(getString(R.string.ws_changepassword), nameValuePairs,
									mReturnsFlag, mActivity);

							isChangePasswordOk = true;
							return mReturnsFlag;
						} catch (Exception e) {
							isChangePasswordOk = false;
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						stopChangePasswordLoading();

						// There are three outcomes. An exception shows the generic failure dialog.
						// A null reply finishes the screen with no message. Otherwise a flag of
						// "true" shows a success toast and finishes, and any other flag is
						// reported as a wrong old password.
						if (!isChangePasswordOk) {
							showDialog(getString(R.string.changepassword_failed_msg_title),
									getString(R.string.changepassword_failed_msg_content));
						} else {
							if (result == null) {
								finish();
							} else {
								if(((ReturnsFlag) result).getFlag().equals("true")){
									AccessibleToast.makeText(getApplicationContext(), R.string.toast_changepassword_success, Toast.LENGTH_SHORT)
									.show();
									finish();
								}else{
									showDialog(getString(R.string.changepassword_failed_msg_title),
											getString(R.string.changepassword_wrongpassword_msg_content));
								}
							}
						}
						super.onPostExecute(result);
					}
				}.execute(mUserId, zoom_changepassword_editext_oldpassword.getText().toString(), zoom_changepassword_editext_newpassword.getText().toString());
			}
		}
	}
	
	/**
	 * The guard keeps a repeated attempt from showing the dialog a second time while it is already
	 * up.
	 */
	protected void showChangePasswordLoading() {
		if(!mChangePasswordProgressDialog.isShowing())
			mChangePasswordProgressDialog.show();
	}

	protected void stopChangePasswordLoading() {
		mChangePasswordProgressDialog.dismiss();
	}
	
	/**
	 * The flag is set first so that late results no longer open dialogs, and then the progress
	 * dialog is dismissed.
	 */
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		mChangePasswordProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
