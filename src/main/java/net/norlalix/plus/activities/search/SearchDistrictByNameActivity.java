/*
 * Lets the user pick a district from a fixed list and saves the choice. The initialize task runs
 * in the background, looks up the address repository of the last searched region and flushes its
 * city list. Picking a district then stores it in settings, asks that repository to load the
 * cities for it, and closes the screen.
 */
package net.norlalix.plus.activities.search;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;

import net.norlalix.Collator;
import net.norlalix.CollatorStringMatcher;
import net.norlalix.PlatformUtil;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.resources.RegionAddressRepository;
import net.norlalix.plus.resources.ResourceManager;

public class SearchDistrictByNameActivity extends SearchByNameAbstractActivity<String> {

    private static final String TAG = SearchDistrictByNameActivity.class.getName();


	private RegionAddressRepository region;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full district list is kept here, and the adapter below works on its own copy of it.
		initialListToFilter = new ArrayList<String>();
		
		((OsmandApplication) getApplication())
				.getResourceManager();

			for(String district : ResourceManager.DISTRICT_STRINGS){
				initialListToFilter.add(district);
			}
			
		net.norlalix.plus.activities.search.SearchByNameAbstractActivity.NamesAdapter adapter = new NamesAdapter(
				new ArrayList<String>(initialListToFilter), createComparator());
		setListAdapter(adapter);
	}
	
	@Override
	protected Comparator<? super String> createComparator() {
		boolean en = getMyApplication().getSettings().usingEnglishNames();
		return new districtComparator(
				CollatorStringMatcher.StringMatcherMode.CHECK_ONLY_STARTS_WITH, en);
	}

	@Override
	public String getText(String district) {
		return district;
	}

	@Override
	public String getShortText(String district) {
		return district;
	}

	@Override
	public void itemSelected(String district) {
		// save state
		settings.setLastSearchedDistrict(district);

        //re-load the city list
        if (region != null) {
            // region is set only by the initialize task, so the city list is not reloaded if that
            // task has not run or found no repository.
            region.loadCityListByDistrict(district,this);
        }

		// The screen closes whether or not a reload was started.
		finish();
	}

	private final class districtComparator implements Comparator<String> {

		private final CollatorStringMatcher.StringMatcherMode startsWith;
		private final Collator cs;
		private final boolean en;

		private districtComparator(CollatorStringMatcher.StringMatcherMode startsWith, boolean en) {
			this.startsWith = startsWith;
			this.cs = PlatformUtil.primaryCollator();
			this.en = en;
		}

		@Override
		public int compare(String object1, String object2) {
			getFilter().toString();

			// Order is plain String.compareTo, which is case-sensitive by character code: "Zed"
			// sorts before "alpha" because 'Z' (90) is below 'a' (97).
			int b1 = object1.compareTo(object2);
			
			if (b1 == 0) {
			}
			return b1;
		}
	}
	


	@Override
	public AsyncTask<Object, ?, ?> getInitializeTask() {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Object... params) {
				// Assigned on the worker thread; itemSelected reads it later on the UI thread.
				region = ((OsmandApplication)getApplication()).getResourceManager().getRegionRepository(settings.getLastSearchedRegion());

                if (region != null) {
                    region.flushtCityList();
                }
				return null;
			}
		};
		return task;
	}

}
