/*
 * Hosts a two-page pager: an info page whose start button begins location updates and shows a
 * waiting dialog, and a radar page that polls for nearby zoomers. When updateLocation gets a fix
 * with accuracy under 100, it stores the fix, hides the dialog, starts the radar fragment, moves
 * to the radar page and stops updates. Fragments reach this activity by casting getActivity().
 * closeActivity returns whether any zoomer was added.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obterio.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.norlalix.Location;
import net.norlalix.plus.OsmAndLocationProvider;
import net.norlalix.plus.OsmandApplication;

public class CyprusMyZoomersRadarInfoActivity extends FragmentActivity implements OsmAndLocationProvider.OsmAndLocationListener{
	
	private static final int ITEMS = 2;
	/**
	 * Filled by onAttachFragment and searched by startRadar. Weak references let detached
	 * fragments be collected. A cleared reference yields null, which the instanceof test skips.
	 */
	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();	
	private ViewPager viewPager;
	private ScreenSlidePagerAdapter pageAdapter;
    AlertDialog dialog;
    Activity mActivity;
    /**
     * Set by the radar fragment after an add, and returned by closeActivity as the "result" extra.
     */
    boolean addedZoomer;
    Locale myLocale;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_radarinfo_pager);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pageAdapter);
		app = getMyApplication();
		mActivity = this;
		dialog = null;
		addedZoomer = false;
	}

	public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0) {
				return new CyprusMyZoomersRadarInfoFragment();
			} else if(position == 1) {
				return new CyprusMyZoomersRadarFragment();
			} else {
				return new CyprusMyZoomersRadarInfoFragment();
			}
		}
	}
	
	public void onAttachFragment(Fragment fragment) {
		fragList.add(new WeakReference<Fragment>(fragment));
	}

	public void startRadar() {		
		for (WeakReference<Fragment> ref : fragList) {
			Fragment f = ref.get();
			if (f instanceof CyprusMyZoomersRadarFragment) {
				if(!f.isDetached()) {
				((CyprusMyZoomersRadarFragment) f).startRadar();
				}
			}
		}
	}
	
	public void enableAddedZoomerFlag() {
		addedZoomer = true;
	}
	
	public void showLocationSearchDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
         builder.setMessage(getString(R.string.search_position_current_location_search));
         // Cancelling stops location updates before closing, so no listener stays registered with
         // the provider.
         builder.setNegativeButton(R.string.zoomer_findzoomers_radarinfo_cancel, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
        	 endSearchCurrentLocation();
             closeActivity();   	                 
         	 }
         });
         dialog = builder.create();
         dialog.show();
	}
	
	public void hideLocationSearchDialog() {    
		if(dialog != null){
			dialog.hide();
		}
	}

	private OsmandApplication app;
    Location setLocation = null;

    private OsmAndLocationProvider getLocationProvider() {
        return ((OsmandApplication) getApplication()).getLocationProvider();
    }

	@Override
	public void updateLocation(Location location) {
		// Fixes without accuracy under 100 are ignored and updates continue. Updates are stopped
		// last, so later fixes no longer reach this listener, while setLocation keeps the accepted
		// fix for getCurrentLocation.
		if (location != null && location.getAccuracy() < 100) {
			setLocation = location;
			hideLocationSearchDialog();
			startRadar();
			setCurrentItem(1, false);
			endSearchCurrentLocation();
		}
	}
	
	public void startLocationService() {
        getLocationProvider().resumeAllUpdates();
        getLocationProvider().addLocationListener(this);
    }

    public void endSearchCurrentLocation() {
        getLocationProvider().pauseAllUpdates();
        getLocationProvider().removeLocationListener(this);
    }

    public boolean isValidLocation() {
        if (getLocationProvider().getLastKnownLocation() != null) {
            return true;
        }
        return false;
    }

    /**
     * With no stored fix, this reads the provider's last known location. If that fix is under
     * 10000 ms old, it goes to updateLocation and this call returns null. An older fix is returned
     * as it is. Example: a fix 3 s old with accuracy 20 is stored and starts the radar, and the
     * next call returns it; a fix 30 s old is returned directly. Once setLocation is set, it is
     * always returned.
     */
    public Location getCurrentLocation() {
        Location currentLocation = null;
        if(setLocation == null) {
            currentLocation = getLocationProvider().getLastKnownLocation();
            if (currentLocation != null
                    && System.currentTimeMillis()
                    - currentLocation.getTime() < 10000) {
                updateLocation(currentLocation);
                currentLocation = null;
            } else if (currentLocation == null) {
                currentLocation = setLocation;
            }
        } else {
            currentLocation = setLocation;
        }
        return currentLocation;
    }
    
    public OsmandApplication getMyApplication() {
        return ((OsmandApplication)getApplication());
    }
    
	public void setCurrentItem(int position, boolean smoothScroll) {
		viewPager.setCurrentItem(position, smoothScroll);
	}
	
	public void goToZoomDashboardScreen() {
		Intent mIntent = new Intent(this, CyprusDashboardActivity.class);
		startActivity(mIntent);			
		finish();
	}
	
	public void closeActivity() {
		Intent returnIntent = new Intent();
		// The caller reads the boolean "result" to learn whether a zoomer was added here.
		returnIntent.putExtra("result",addedZoomer);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Pages more than one page width away are hidden. Nearer pages shrink toward 0.85 scale and
	 * fade toward 0.5 alpha.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) {
				view.setAlpha(0);
			} else if (position <= 1) {
				// Example: at position 0.1 the scale is 0.9 and alpha is 0.5 + (0.05 / 0.15) *
				// 0.5, about 0.67. From position 0.15 on, scale stays at 0.85 and alpha at 0.5.
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Shifts the shrunken page back toward the centre. On a 1000 by 2000 page at scale
				// 0.9 the margins are 50 and 100, which gives a shift of 0.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else {
				view.setAlpha(0);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
