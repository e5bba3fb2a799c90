/*
 * Shows a four-page swipeable introduction to the ambulance service, with a dot indicator, an
 * image that advances one page and a subscribe link. onCreate wires the ViewPager to
 * ScreenSlidePagerAdapter, attaches the indicator and hides the button row on the final page.
 * Subscribing first checks for a connection: without one, a dismissable popup explains the
 * problem; with one, the subscription form opens with service type "5" and this activity finishes.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CirclePageIndicator;

public class EmergencyAmbulanceServicesActivity extends FragmentActivity {

	private AllMethods mAllMethods;
	private ViewPager viewPager;
	private Activity mActivity;
	private SharedPreferences mInitialSharedPreferences;
	private SharedPreferences.Editor mEditor;
	private ScreenSlidePagerAdapter pageAdapter;
	private CirclePageIndicator titleIndicator;
	private TextView textview_subscribe;
	private ImageView imageview_learnmore;
	private RelativeLayout buttons_container;
	/**
	 * Page count returned by the adapter; the last page index, 3, is written directly into the
	 * page listener and must change along with it.
	 */
	private static final int ITEMS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_main);
		mActivity = this;
		mAllMethods = new AllMethods();
		mInitialSharedPreferences = getSharedPreferences(
				getString(R.string.pref_key_user_id), MODE_PRIVATE);
		mEditor = mInitialSharedPreferences.edit();

		viewPager = (ViewPager) findViewById(R.id.pager);

		titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);

		titleIndicator.setFillColor(Color.parseColor("#253138"));
		titleIndicator.setPageColor(Color.parseColor("#ffffff"));

		textview_subscribe = (TextView) findViewById(R.id.textview_subscribe);

		imageview_learnmore = (ImageView) findViewById(R.id.imageview_learnmore);

		buttons_container = (RelativeLayout) findViewById(R.id.buttons_container);

		pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pageAdapter);

		titleIndicator.setViewPager(viewPager);

		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// Hide the buttons on the last page
				if (position == 3) {
					buttons_container.setVisibility(View.GONE);
				}else{
					// Any other page, including one reached by swiping back from the last, shows
					// the row again.
					buttons_container.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		imageview_learnmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves one page forward with a smooth scroll, for example from index 1 to 2;
				// ViewPager clamps the target to the last index, so a tap on index 3 stays there.
				setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}

		});

		textview_subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSubscriptionFormActivity();
			}

		});

	}

	public void goToSubscriptionFormActivity() {
		// A false result means no connection, so the user stays on this screen and sees the popup
		// instead.
		if (mAllMethods.check_Internet(getApplicationContext()) == false) {
			showNoInternetDialog();
		} else {
			Intent mIntent = new Intent(mActivity,
					EmergencyServicesSubscribeActivity.class);
			// The extra's key comes from a string resource, and the value "5" is the service type
			// passed to EmergencyServicesSubscribeActivity.
			mIntent.putExtra(
					getResources().getString(
							R.string.intent_emergency_service_type),
					"5");
			startActivity(mIntent);
			// Finishing here removes the introduction from the back stack, so going back from the
			// form does not return to it.
			finish();
		}
	}

	/**
	 * Static, so it holds no reference to the activity; it can still read the private ITEMS
	 * constant because nested classes share access to the outer class's private static members.
	 */
	public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {

			// Maps indexes 0 to 3 to the four intro fragments; the final fallback to the first
			// fragment is not reached while getCount returns 4. FragmentPagerAdapter keeps created
			// fragments in the manager, so getItem runs only for pages not yet created.
			return position == 0 ? new EmergencyAmbulanceServicesInit1Fragment()
					: position == 1 ? new EmergencyAmbulanceServicesInit2Fragment()
							: position == 2 ? new EmergencyAmbulanceServicesInit3Fragment()
									: position == 3 ? new EmergencyAmbulanceServicesInit4Fragment()
											: new EmergencyAmbulanceServicesInit1Fragment();
		}
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		viewPager.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button closes the activity, and the event is still passed to the
		// superclass afterwards.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showNoInternetDialog() {
		// Reuses the welcome screen's no-internet layout and replaces its description with the
		// emergency message; because the dialog is cancelable, back or an outside tap also closes
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyAmbulanceServicesActivity.this);

		View view = getLayoutInflater().inflate(
				R.layout.cyprus_welcome_nointernet_popup, null);

		Button zoom_signup_popup_okbutton = (Button) view
				.findViewById(R.id.zoom_signup_popup_okbutton);
		TextView zoom_downloadfiles_popup_description_text = (TextView) view
				.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text
				.setText(getString(R.string.emergency_sub_nointernet));

		builder.setCancelable(true);
		builder.setView(view);

		// Created before the OK listener is set so the listener can capture this final reference
		// and dismiss it.
		final AlertDialog skipDialog = builder.create();

		zoom_signup_popup_okbutton
				.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						skipDialog.dismiss();
					}
				});

		skipDialog.show();
	}

}
