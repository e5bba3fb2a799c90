package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;
import com.obterio.android.helper.WeatherInfo;

/**
 * Weather screen of the dashboard, opened with a WeatherInfo (a plain holder with no fields yet);
 * its close button closes it again.
 */
public class CyprusWeatherFragment extends Fragment {

	public static CyprusWeatherFragment newInstance(WeatherInfo weatherinfo) {
		return new CyprusWeatherFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cyprus_weather_fragment, container, false);

		view.findViewById(R.id.weather_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CyprusDashboardActivity) getActivity()).closeWeatherInformation(CyprusWeatherFragment.this);
			}
		});

		return view;
	}
}
