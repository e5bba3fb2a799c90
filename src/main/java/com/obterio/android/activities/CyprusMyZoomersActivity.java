package com.obterio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.parser.GetZoomersList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableFragmentActivity;

import org.json.JSONObject;

/**
 * Two-page pager: page 0 my zoomers, page 1 find zoomers (by text, radar, phone contacts). The
 * int extra intent_myzoomers_setfragment picks the first page shown.
 */
public class CyprusMyZoomersActivity extends ToastableFragmentActivity {

	private static final String TAG = CyprusMyZoomersActivity.class.getSimpleName();
	private static final int ITEMS = 2;
	private static final int REQUEST_RADAR = 1;
	private static final int REQUEST_CONTACTS = 2;
	private static final int MENU_SHARED_LOCATIONS = 1;

	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();
	private ViewPager viewPager;
	Activity mActivity;
	AllMethods mAllMethods;
	String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_myzoomers_pager);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mActivity = this;
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(mActivity);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));

		// 1 = find page; higher values (3 from the conversations screen) are clamped to the last page
		setCurrentItem(getIntent().getIntExtra(getString(R.string.intent_myzoomers_setfragment), 0), false);
	}

	public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 1) {
				return new CyprusMyZoomersFindFragment();
			}
			return new CyprusMyZoomersFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 1 ? R.string.myzoomers_tab_find : R.string.myzoomers_tab_myzoomers);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		fragList.add(new WeakReference<Fragment>(fragment));
	}

	public void setCurrentItem(int position, boolean smoothScroll) {
		viewPager.setCurrentItem(position, smoothScroll);
	}

	public void refreshMyZoomerList() {
		for (WeakReference<Fragment> ref : fragList) {
			Fragment f = ref.get();
			// A fragment not yet resumed reloads in its own onResume
			if (f instanceof CyprusMyZoomersFragment && f.isResumed()) {
				((CyprusMyZoomersFragment) f).refreshZoomersList();
			}
		}
	}

	public void goZoomersRadarActivity() {
		startActivityForResult(new Intent(this, CyprusMyZoomersRadarInfoActivity.class), REQUEST_RADAR);
	}

	public void goZoomersContactActivity() {
		startActivityForResult(new Intent(this, CyprusMyZoomersMobileContactsActivity.class), REQUEST_CONTACTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "result" is true when a zoomer was added there; the radar stores nothing locally
		if ((requestCode == REQUEST_RADAR || requestCode == REQUEST_CONTACTS) && resultCode == RESULT_OK
				&& data != null && data.getBooleanExtra("result", false)) {
			downloadUserZoomers();
		}
	}

	// reload the user's zoomers from the server into the database, then redraw the list
	private void downloadUserZoomers() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", user_id);
		String randomNumber = AllMethods.createRandomNumber();
		mParams.put("hash1", randomNumber);
		mParams.put("hash2", AllMethods.LMhashNew(randomNumber));

		CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_getuserzoomers2), mParams, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GetZoomersList mGetZoomersList = new Gson().fromJson(response.toString(), GetZoomersList.class);
				if (mGetZoomersList != null && mGetZoomersList.getZoomers() != null) {
					mAllMethods.insertZoomersInDB(mActivity, user_id, mGetZoomersList);
				}
				refreshMyZoomerList();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "zoomers download failed: " + error);
			}
		});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SHARED_LOCATIONS, 0, R.string.usersharedloc_title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == MENU_SHARED_LOCATIONS) {
			startActivity(new Intent(this, CyprusUserSharedLocsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
