package com.obterio.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

/**
 * Searches the offers (deals and billboards) stored in the local database by title and details,
 * and opens the details screen of a picked row.
 */
public class CyprusSearchActivity extends ToastableActivity {

	private static final String TAG = "CyprusSearchActivity";

	/** getOffersListing sorts by title with 1 and returns pages of 10 rows. */
	private static final int SORT_BY_NAME = 1;
	private static final int PAGE_SIZE = 10;

	private DatabaseConnectionAPI mDatabaseConnectionAPI;
	private ArrayAdapter<String> mAdapter;
	private List<Integer> mIds = new ArrayList<Integer>();
	private List<Integer> mAdTypes = new ArrayList<Integer>();
	private List<String> mNames = new ArrayList<String>();
	private TextView search_empty_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_search);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mDatabaseConnectionAPI = ((OsmandApplication) getApplication()).getDatabase();

		final EditText search_edit_text = (EditText) findViewById(R.id.search_edit_text);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		search_empty_text = (TextView) findViewById(R.id.search_empty_text);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		search_list.setAdapter(mAdapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openOffer(position);
			}
		});

		search_edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});

		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(search_edit_text.getText().toString().trim());
			}
		});
	}

	private void search(String text) {
		mIds.clear();
		mAdTypes.clear();
		mNames.clear();
		if (text.length() > 0) {
			int page = 0;
			int rows;
			do {
				rows = 0;
				Cursor mCursor = mDatabaseConnectionAPI.getOffersListing(this, SORT_BY_NAME, false, text, -1, -1, page, null, null);
				if (mCursor != null) {
					// Same column indexes as CyprusOffersCategoriesFragment reads from this query.
					while (mCursor.moveToNext()) {
						mIds.add(mCursor.getInt(12));
						mAdTypes.add(mCursor.getInt(8));
						mNames.add(mCursor.getString(1));
						rows++;
					}
					mCursor.close();
				}
				page++;
			} while (rows == PAGE_SIZE);
		}
		Log.d(TAG, "search '" + text + "': " + mNames.size());
		search_empty_text.setVisibility(text.length() > 0 && mNames.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** Type 0 is a billboard, 1 a deal; both details screens take the id as a String. */
	private void openOffer(int position) {
		int adId = mIds.get(position);
		Intent mIntent;
		if (mAdTypes.get(position) == 0) {
			mIntent = new Intent(this, CyprusBillboardDetailsActivity.class);
			mIntent.putExtra(getString(R.string.intent_billboard_billboardid), String.valueOf(adId));
			mIntent.putExtra(getString(R.string.intent_billboard_name), mNames.get(position));
		} else {
			mIntent = new Intent(this, CyprusDealDetailsActivity.class);
			mIntent.putExtra(getString(R.string.intent_deal_dealid), String.valueOf(adId));
			mIntent.putExtra(getString(R.string.intent_deal_name), mNames.get(position));
		}
		startActivity(mIntent);
		new AllMethods().setClickForAdvertisements(this, adId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
