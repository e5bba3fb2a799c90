package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.DealsRecyclerAdapter;
import com.obterio.android.parser.FeedItem;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.OsmandIntents;

/**
 * The dashboard hub: the newest synced offers as cards, and one entry per area of the app.
 */
public class CyprusDashboardFragment2 extends Fragment {

	private static final String TAG = "CyprusDashboardFragment2";

	/** Newest first, as getOffersListing sorts with 2. */
	private static final int SORT_BY_INSERT_DATE = 2;

	private Activity mActivity;
	private DatabaseConnectionAPI mDatabaseConnectionAPI;
	private DealsRecyclerAdapter mDealsAdapter;
	private List<FeedItem> mFeedItems = new ArrayList<FeedItem>();

	public interface OnDashboardInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	public static CyprusDashboardFragment2 newInstance() {
		return new CyprusDashboardFragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cyprus_dashboard_fragment2, container, false);

		mActivity = getActivity();
		mDatabaseConnectionAPI = ((OsmandApplication) mActivity.getApplication()).getDatabase();
		String userId = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE)
				.getString(getString(R.string.pref_user_id), "0");

		RecyclerView dashboard_deals_recycler = (RecyclerView) view.findViewById(R.id.dashboard_deals_recycler);
		dashboard_deals_recycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		mDealsAdapter = new DealsRecyclerAdapter(mFeedItems, mActivity, mDatabaseConnectionAPI, userId);
		dashboard_deals_recycler.setAdapter(mDealsAdapter);

		setEntry(view, R.id.dashboard_offers, OsmandIntents.getMarketplaceActivity());
		setEntry(view, R.id.dashboard_map, MapActivity.class);
		setEntry(view, R.id.dashboard_myzoomers, CyprusMyZoomersActivity.class);
		setEntry(view, R.id.dashboard_messages, CyprusCommunicationActivity.class);
		setEntry(view, R.id.dashboard_pharmacies, CyprusPharmaciesMain.class);
		setEntry(view, R.id.dashboard_emergency, EmergencyServicesDashboard.class);
		setEntry(view, R.id.dashboard_favourites, CyprusFavoritesActivity.class);
		setEntry(view, R.id.dashboard_notes, CyprusAudioNotesActivity.class);

		updateDealsList();

		return view;
	}

	private void setEntry(View view, int id, final Class<?> screen) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, screen));
			}
		});
	}

	/**
	 * Reloads the first page of offers from the database. The adapter always draws its last item
	 * as the "more offers" card, so an empty item is appended for it.
	 */
	public void updateDealsList() {
		if (mDealsAdapter == null || !isAdded()) {
			return;
		}
		mFeedItems.clear();
		Cursor mCursor = mDatabaseConnectionAPI.getOffersListing(mActivity, SORT_BY_INSERT_DATE, false, null, -1, -1, 0, null, null);
		if (mCursor != null) {
			// Same column indexes as CyprusOffersCategoriesFragment reads from this query.
			while (mCursor.moveToNext()) {
				FeedItem item = new FeedItem();
				item.setId(mCursor.getInt(12));
				item.setCategoryId(mCursor.getInt(6));
				item.setAdtypeId(mCursor.getInt(8));
				item.setName(mCursor.getString(1));
				item.setStatus(mCursor.getString(2));
				item.setImage(mCursor.getString(26));
				item.setOfferDescr(mCursor.getString(29));
				mFeedItems.add(item);
			}
			mCursor.close();
		}
		mFeedItems.add(new FeedItem());
		Log.d(TAG, "dashboard offers: " + (mFeedItems.size() - 1));
		mDealsAdapter.notifyDataSetChanged();
	}
}
