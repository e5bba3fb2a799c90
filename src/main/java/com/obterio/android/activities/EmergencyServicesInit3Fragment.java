package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;

/**
 * Third intro slide of the road assistance service, shown in the pager of EmergencyServicesActivity.
 */
public class EmergencyServicesInit3Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.emergency_init3, container, false);
	}
}
