/*
 * Lets a user ask for a password reset by email. A tap on the button runs sendEmail, which checks
 * for a network connection and a non-empty address, then posts the stored user id and the typed
 * email from a background task. The task shows a shared progress dialog before the request and
 * dismisses it afterwards. It then closes the screen on success or shows an error dialog. The
 * mDestroyed flag is set in onDestroy and tells the task's completion step not to touch the UI of
 * a screen that is gone.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.ReturnsFlag;

import java.util.ArrayList;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CyprusForgotPasswordActivity extends ToastableActivity {

	Activity mActivity;
	AllMethods mAllMethods;
	/**
	 * Reused as the response holder: it is passed into postHttp and then replaced by the object
	 * that call returns.
	 */
	ReturnsFlag mReturnsFlag;
	ProgressDialog mChangePasswordProgressDialog;

	EditText zoom_forgotpassword_editext_email;
	LinearLayout zoom_forgotpassword_linear_loginbutton;
	SharedPreferences mInitialSharedPreferences;
	/**
	 * Written in onDestroy and read in onPostExecute, which both run on the main thread, so a late
	 * reply is dropped once the screen is destroyed.
	 */
	boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_forgot_password);

		// keep a reference to the activity and create the helpers
		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();

		// Create and set some properties on the progress dialog.
		mChangePasswordProgressDialog = new ProgressDialog(this);
		mChangePasswordProgressDialog.setIndeterminate(true);
		mChangePasswordProgressDialog.setMessage(getString(R.string.progress_loading));

		// Opens the preferences file named by pref_key_user_id with mode 0 (private); sendEmail
		// reads the user id from it.
		mInitialSharedPreferences = mActivity.getSharedPreferences(
				getString(R.string.pref_key_user_id), 0);

		zoom_forgotpassword_editext_email=(EditText)findViewById(R.id.zoom_forgotpassword_editext_email);
		zoom_forgotpassword_linear_loginbutton=(LinearLayout)findViewById(R.id.zoom_forgotpassword_linear_loginbutton);
		zoom_forgotpassword_linear_loginbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new one-button alert on each call; the Ok button only dismisses the alert, so the
	 * screen stays open.
	 */
	public void showDialog(String title, String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setTitle(title);

		myAlertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		myAlertDialog.show();
	}

	private void sendEmail() {
		// With no network, a dialog explains the problem and nothing is sent.
		if (!mAllMethods.check_Internet(getApplicationContext())) {
			showDialog(this.getString(R.string.no_internet_title), this
					.getString(R.string.no_internet_content));
			return;
		}
		// Only an empty field is rejected; the format of the address is not checked here.
		if(zoom_forgotpassword_editext_email.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.validation_required_email, Toast.LENGTH_SHORT).show();
			return;
		}
		// Falls back to the string "0" when no user id is stored, so the request is still sent
		// with that value.
		String mUserId=mInitialSharedPreferences.getString(this.getString(R.string.pref_user_id), "0");
		new AsyncTask<String, Void, Object>() {
			// True when postHttp returned without throwing, whatever flag the server sent back;
			// false when any exception was caught.
			boolean isForgotPasswordOk = false;

			protected void onPreExecute() {
				super.onPreExecute();
				showForgotPasswordLoading();
			}

			@Override
			protected Object doInBackground(String... params) {
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Order matters: index 0 is the user id and index 1 the email, matching the
					// array passed to execute below.
					nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
					nameValuePairs.add(new BasicNameValuePair("email", params[1]));

					mReturnsFlag = (ReturnsFlag) mAllMethods.postHttp(
							getString(R.string.ws_forgotpassword), nameValuePairs, mReturnsFlag,
							mActivity);

					isForgotPasswordOk = true;

					return mReturnsFlag;
				} catch (Exception e) {
					isForgotPasswordOk = false;
					e.printStackTrace();
					return null;
				}

			}

			protected void onPostExecute(Object result) {
				// Returning early also leaves the progress dialog alone, since onDestroy has
				// already dismissed it.
				if (mDestroyed) {
					return;
				}
				stopForgotPasswordLoading();

				if (!isForgotPasswordOk) {
					showDialog(getString(R.string.forgotpassword_failed_msg_title),
							getString(R.string.forgotpassword_failed_msg_content));
				} else {
					// There are three outcomes: a null result closes the screen with no message, a
					// flag of "true" shows the success toast and closes, and any other flag keeps
					// the screen open with the wrong-email dialog.
					if (result == null) {
						finish();
					} else if (((ReturnsFlag) result).getFlag().equals("true")) {
						AccessibleToast.makeText(getApplicationContext(),
								R.string.toast_forgotpassword_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						showDialog(getString(R.string.forgotpassword_failed_msg_title),
								getString(R.string.forgotpassword_wrongemail_msg_content));
					}
				}
				super.onPostExecute(result);
			}
		}.execute(new String[]{mUserId, zoom_forgotpassword_editext_email.getText().toString()});
	}

	protected void showForgotPasswordLoading() {
		// The guard keeps a second show from stacking on a dialog that is already visible.
		if (!mChangePasswordProgressDialog.isShowing()) {
			mChangePasswordProgressDialog.show();
		}
	}

	protected void stopForgotPasswordLoading() {
		mChangePasswordProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// The null check covers a destroy that happens before onCreate has created the dialog.
		if (mChangePasswordProgressDialog != null && mChangePasswordProgressDialog.isShowing()) {
			mChangePasswordProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so no options are inflated here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar's up arrow closes this screen; the event is still passed on to super.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
