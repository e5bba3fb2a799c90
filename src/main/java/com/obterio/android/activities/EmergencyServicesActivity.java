/*
 * Shows a four-page swipe introduction with a circle page indicator and a bottom button bar, and
 * leads to the subscription form. The indicator is bound to the pager and carries the page-change
 * listener, which hides the button bar on the last page. The learn-more image advances one page,
 * and the subscribe text opens the form. Opening the form first checks connectivity: without it a
 * dialog is shown; with it the subscribe activity starts with service type "1" and this activity
 * finishes.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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

public class EmergencyServicesActivity extends FragmentActivity {

	/**
	 * Used by getCount and by the last-page test, where ITEMS-1 gives index 3.
	 */
	private static final int ITEMS = 4; // total number of pages

	private ViewPager viewPager;
	private CirclePageIndicator titleIndicator;

	private ScreenSlidePagerAdapter pageAdapter;

	private Activity mActivity;
	private AllMethods mAllMethods;

	private SharedPreferences mInitialSharedPreferences;
	private SharedPreferences.Editor mEditor;

	//UI Elements
	private TextView textview_subscribe;		
	private ImageView imageview_learnmore;

	private RelativeLayout buttons_container;
	//End UI Elements	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.emergency_main);		
		
		mActivity = this;
		mAllMethods = new AllMethods();
		
		
		mInitialSharedPreferences = getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
		mEditor = mInitialSharedPreferences.edit();		
       
		viewPager = (ViewPager) findViewById(R.id.pager);
		titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);	   
		// Sets the fill and page colours of the indicator dots.
		titleIndicator.setFillColor(Color.parseColor("#253138"));
		titleIndicator.setPageColor(Color.parseColor("#ffffff"));
		
		//UI Elements
		textview_subscribe = (TextView) findViewById(R.id.textview_subscribe);		
		imageview_learnmore = (ImageView) findViewById(R.id.imageview_learnmore);
		buttons_container = (RelativeLayout) findViewById(R.id.buttons_container);
		//End UI Elements
		
		pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pageAdapter);		
		// The listener below is registered on the indicator, which is bound to the pager here.
		titleIndicator.setViewPager(viewPager);
		
		
		// Hide the buttons when scrolled to the last page
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state){}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}            
			public void onPageSelected(int position){
				
				// With four pages, selecting position 3 hides the bar, and positions 0 to 2 show
				// it again.
				if( position == ITEMS-1 ){
					//Last Page
					buttons_container.setVisibility(View.GONE);
				}else{
					buttons_container.setVisibility(View.VISIBLE);
				}				
			}
			
		});

		imageview_learnmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page forward; the bar holding this image is hidden on the last page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});
		
		//Go to Subscription Form Activity
		textview_subscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				goToSubscriptionFormActivity();
			}
		});		
		//Go to Subscription Form Activity END
	}

	

	public void goToSubscriptionFormActivity(){		
		
		// Checks connectivity with the application context; without it, a dialog is shown and
		// nothing starts.
		if( !mAllMethods.check_Internet(getApplicationContext()) ){			
			showNoInternetDialog();
		}else{
			Intent mIntent = new Intent(mActivity, EmergencyServicesSubscribeActivity.class);
			mIntent.putExtra(getResources().getString(R.string.intent_emergency_service_type), "1" );
			startActivity(mIntent);
			// Finishing means back from the form does not return to this introduction.
			finish();
		}
		
	}


	/**
	 * A simple pager adapter that represents 4 ScreenSlidePageFragment objects, in
	 * sequence.
	 */
	public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {    

		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {            
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment;
			if(position == 0){
				fragment = new EmergencyServicesInit1Fragment();
			}else if(position == 1){
				fragment = new EmergencyServicesInit2Fragment();
			}else if(position == 2){
				fragment = new EmergencyServicesInit3Fragment();
			}else if(position == 3){
				fragment = new EmergencyServicesInit4Fragment();
			}
			else{
				// Any position other than 0 to 3 falls back to the first page; getCount of 4 only
				// asks for those four.
				fragment = new EmergencyServicesInit1Fragment();
			}

			return fragment;		
		}		
	}

	public void setCurrentItem (int item, boolean smoothScroll) {
		viewPager.setCurrentItem(item, smoothScroll);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty.
		return true;


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button		

		if(item.getItemId() == android.R.id.home){
			// Up closes this screen; the call still falls through to super.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	//No Internet Popup
	private void showNoInternetDialog(){
		// Same popup layout as elsewhere, showing the no-internet message; OK or a back press
		// dismisses it.
		AlertDialog skipDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.cyprus_welcome_nointernet_popup,null);
		Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
		TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text.setText( getString(R.string.emergency_sub_nointernet) );
		builder.setCancelable(true);
		builder.setView(view);

		skipDialog = builder.create();

		zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				skipDialog.dismiss();						

			}

		});


		skipDialog.show();

	}
}
