package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;

/**
 * Last intro slide of the road assistance service. The host hides its subscribe button on this page, so
 * the slide carries its own, which opens the subscription form through EmergencyServicesActivity.
 */
public class EmergencyServicesInit4Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emergency_init4, container, false);
		view.findViewById(R.id.emergency_init_subscribe_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EmergencyServicesActivity) getActivity()).goToSubscriptionFormActivity();
			}
		});
		return view;
	}
}
