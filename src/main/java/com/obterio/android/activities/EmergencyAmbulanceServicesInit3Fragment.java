package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;

/**
 * Third intro slide of the ambulance service, shown in the pager of EmergencyAmbulanceServicesActivity.
 */
public class EmergencyAmbulanceServicesInit3Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.emergency_ambulance_init3, container, false);
	}
}
