package net.norlalix.plus.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obterio.android.R;

import java.util.Comparator;

import net.norlalix.Collator;
import net.norlalix.PlatformUtil;
import net.norlalix.data.LatLon;
import net.norlalix.plus.resources.RegionAddressRepository;

/**
 * Picks a city, from the district chosen with the district button (all districts at first).
 * Returns result 1 with SELECT_ADDRESS_POINT_INTENT_KEY (city name), SELECT_ADDRESS_POINT_LAT and
 * SELECT_ADDRESS_POINT_LON, and adds the city to the search history.
 */
public class SearchAddressActivity extends SearchByNameAbstractActivity<String> {
	public static final String SELECT_ADDRESS_POINT_INTENT_KEY = "SELECT_ADDRESS_POINT_INTENT_KEY";
	public static final String SELECT_ADDRESS_POINT_LAT = "SELECT_ADDRESS_POINT_LAT";
	public static final String SELECT_ADDRESS_POINT_LON = "SELECT_ADDRESS_POINT_LON";
	public static final int SELECT_ADDRESS_POINT_RESULT_OK = 1;

	private RegionAddressRepository region;
	private Button districtButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		region = getMyApplication().getResourceManager().getRegionRepository(settings.getLastSearchedRegion());
		districtButton = (Button) findViewById(R.id.search_by_name_district);
		districtButton.setVisibility(View.VISIBLE);
		districtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchAddressActivity.this, SearchDistrictByNameActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (region.getDistrict() == null) {
			region.loadCityListByDistrict("", this);
		}
		String district = region.getDistrict();
		districtButton.setText(getString(R.string.search_address_district,
				district.length() == 0 ? getString(R.string.search_address_all_districts) : district));
		initialListToFilter = region.getCityList();
		filterList();
	}

	@Override
	protected Comparator<? super String> createComparator() {
		final Collator collator = PlatformUtil.primaryCollator();
		return new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return collator.compare(s1, s2);
			}
		};
	}

	@Override
	public String getText(String city) {
		return city;
	}

	@Override
	public void itemSelected(String city) {
		LatLon location = region.getCityLocation(city, this);
		if (location == null) {
			Toast.makeText(this, R.string.search_address_no_location, Toast.LENGTH_SHORT).show();
			return;
		}
		SearchHistoryActivity.addToHistory(this, city, location.getLatitude(), location.getLongitude());
		Intent data = new Intent();
		data.putExtra(SELECT_ADDRESS_POINT_INTENT_KEY, city);
		data.putExtra(SELECT_ADDRESS_POINT_LAT, location.getLatitude());
		data.putExtra(SELECT_ADDRESS_POINT_LON, location.getLongitude());
		setResult(SELECT_ADDRESS_POINT_RESULT_OK, data);
		finish();
	}
}
