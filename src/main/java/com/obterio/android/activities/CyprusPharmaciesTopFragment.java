package com.obterio.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;

/**
 * The closest pharmacies on duty, the main content of the pharmacies screen. CyprusPharmaciesMain fills its views.
 */
public class CyprusPharmaciesTopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cyprus_pharmacies_top, container, false);
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
