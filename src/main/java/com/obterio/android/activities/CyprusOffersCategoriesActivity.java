package com.obterio.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableFragmentActivity;

/**
 * The marketplace: hosts the offers list fragment and gives it the action bar search and the
 * refresh from the server.
 */
public class CyprusOffersCategoriesActivity extends ToastableFragmentActivity {

	private static final String TAG = "CyprusOffersCategoriesActivity";
	private CyprusOffersCategoriesFragment mFragment;
	private MenuItem mRefreshItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_offers_activity);

		mFragment = (CyprusOffersCategoriesFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		if (mFragment == null) {
			mFragment = (CyprusOffersCategoriesFragment) CyprusOffersCategoriesFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.offers_container, mFragment, TAG).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offers_menu, menu);
		mRefreshItem = menu.findItem(R.id.menu_offers_refresh);
		MenuItem searchItem = menu.findItem(R.id.menu_offers_search);
		final SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				mFragment.searchForAd(query.trim().length() > 0 ? query.trim() : null);
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// closing the search shows the whole list again
				mFragment.searchForAd(null);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.menu_offers_refresh) {
			if (new AllMethods().check_Internet(getApplicationContext())) {
				item.setActionView(new ProgressBar(this));
				mFragment.reloadAds();
			} else {
				Toast.makeText(this, getString(R.string.no_internet_content), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by the fragment each time the list has been rebuilt (after a refresh, a sort or a
	 * location fix): ends the refresh indicator.
	 */
	public void finishReloadListAds() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
	}
}
