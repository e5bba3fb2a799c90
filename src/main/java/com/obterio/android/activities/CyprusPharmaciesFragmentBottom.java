package com.obterio.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;

/**
 * The sliding panel of the pharmacies screen: the lists by district and day. CyprusPharmaciesMain fills its views.
 */
public class CyprusPharmaciesFragmentBottom extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cyprus_pharmacies_bottom, container, false);
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
