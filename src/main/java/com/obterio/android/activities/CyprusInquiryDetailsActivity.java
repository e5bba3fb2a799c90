/*
 * Shows one sent inquiry in read form. The action bar title, the sender's name, email, phone and
 * message, and the send date all come from intent extras. A company section is filled from further
 * extras, and each row is hidden when its value is empty. A tap on the company header toggles the
 * detail container open or closed, and the up arrow closes the screen.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.ReturnsFlag;

import java.text.MessageFormat;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

public class CyprusInquiryDetailsActivity extends ToastableActivity {

	private Activity mActivity;
	ReturnsFlag mReturnsFlag;
	AllMethods mAllMethods;
	DatabaseConnectionAPI mDatabaseConnectionAPI;
	GeneralPostDataParser mGeneralPostDataParser;
	ProgressDialog mProgressDialog;
	SharedPreferences mInitialSharedPreferences;

	String ad_id, company_name, company_description, company_telephone, company_email,
			company_website, user_id, user_fullname, user_email, user_telephone, user_message,billboarddeal,senddate;
	private LinearLayout zoom_deal_details_linear_companyinfo_container;
	private RelativeLayout zoom_deal_details_relative_companyinfo;
	private ImageButton zoom_deal_details_relative_companyinfo_expandcollapse;
	private EditText zoom_sendinquiry_editext_fullname, zoom_sendinquiry_editext_email,
			zoom_sendinquiry_editext_telephone, zoom_sendinquiry_fields_message;

	/**
	 * Starts false, so the first tap on the header opens the container; this relies on the layout
	 * starting with the container collapsed.
	 */
	private boolean companyinfo_expanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_inquiry_details);

		// keep a reference to the activity and create the helpers
		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();
		mGeneralPostDataParser = new GeneralPostDataParser();

		// The database handle is taken from the application object instead of being created here.
		mDatabaseConnectionAPI = ((OsmandApplication) getApplication()).getDatabase();

		mInitialSharedPreferences = mActivity.getSharedPreferences(
				getString(R.string.pref_key_user_id), 0);

		// Every getIntent().getExtras() call here expects the launching intent to carry extras.
		// The company values must be non-null strings because they are checked with isEmpty below.
		ad_id = getIntent().getExtras().getString("ad_id");
		company_name = getIntent().getExtras().getString("company_name");
		company_description = getIntent().getExtras().getString("company_description");
		company_telephone = getIntent().getExtras().getString("company_telephone");
		company_email = getIntent().getExtras().getString("company_email");
		company_website = getIntent().getExtras().getString("company_website");

		// The sender's details go into the send-inquiry EditTexts, prefilled from the username,
		// useremail, userphone and details extras.
		getActionBar().setTitle(getIntent().getExtras().getString("adtitle"));
		((EditText) findViewById(R.id.zoom_sendinquiry_editext_fullname)).setText(getIntent()
				.getExtras().getString("username"));
		((EditText) findViewById(R.id.zoom_sendinquiry_editext_email)).setText(getIntent()
				.getExtras().getString("useremail"));
		((EditText) findViewById(R.id.zoom_sendinquiry_editext_telephone)).setText(getIntent()
				.getExtras().getString("userphone"));
		((EditText) findViewById(R.id.zoom_sendinquiry_fields_message)).setText(getIntent()
				.getExtras().getString("details"));
		
		// MessageFormat substitutes senddate into the argument placeholder of the
		// myinquiries_send_date pattern.
		senddate = getIntent().getExtras().getString("senddate");
		((TextView) findViewById(R.id.zoom_inquiry_details_senddate)).setText(MessageFormat.format(mActivity
				.getText(R.string.myinquiries_send_date).toString(), senddate));

		// Fill company info fields
		((TextView) findViewById(R.id.zoom_deal_details_relative_companyinfo_name))
				.setText(company_name);
		// Each empty company value hides its view: an empty description hides only its text view,
		// while an empty telephone, email or website hides its whole group layout.
		if (company_description.isEmpty()) {
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description))
					.setText(company_description);
		}
		if (company_telephone.isEmpty()) {
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_telephone))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_telephone))
					.setText(company_telephone);
		}
		if (company_email.isEmpty()) {
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_email))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_email))
					.setText(company_email);
		}
		if (company_website.isEmpty()) {
			((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_website))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.zoom_deal_details_companyinfo_website))
					.setText(company_website);
		}

		// The header, its container and its arrow button are looked up once so the click listener
		// can toggle them.
		zoom_deal_details_relative_companyinfo = (RelativeLayout) findViewById(R.id.zoom_deal_details_relative_companyinfo);
		zoom_deal_details_linear_companyinfo_container = (LinearLayout) findViewById(R.id.zoom_deal_details_linear_companyinfo_container);
		zoom_deal_details_relative_companyinfo_expandcollapse = (ImageButton) findViewById(R.id.zoom_deal_details_relative_companyinfo_expandcollapse);

		// These are the same views prefilled above, kept as fields here.
		zoom_sendinquiry_editext_fullname = (EditText) findViewById(R.id.zoom_sendinquiry_editext_fullname);
		zoom_sendinquiry_editext_email = (EditText) findViewById(R.id.zoom_sendinquiry_editext_email);
		zoom_sendinquiry_editext_telephone = (EditText) findViewById(R.id.zoom_sendinquiry_editext_telephone);
		zoom_sendinquiry_fields_message = (EditText) findViewById(R.id.zoom_sendinquiry_fields_message);

		zoom_deal_details_relative_companyinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening shows the container and switches to the expand arrow drawable. Closing
				// sets GONE, which removes the container from layout rather than just making it
				// invisible, and switches to the collapse arrow.
				if (!companyinfo_expanded) {
					zoom_deal_details_linear_companyinfo_container.setVisibility(View.VISIBLE);
					companyinfo_expanded = true;
					zoom_deal_details_relative_companyinfo_expandcollapse
							.setBackgroundResource(R.drawable.c_poifilter_expand_arrow);
				} else {
					zoom_deal_details_linear_companyinfo_container.setVisibility(View.GONE);
					companyinfo_expanded = false;
					zoom_deal_details_relative_companyinfo_expandcollapse
							.setBackgroundResource(R.drawable.c_poifilter_collapse_arrow);
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new alert on each call; its Ok button only dismisses the alert.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen; super still receives the event.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
