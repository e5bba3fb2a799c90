package com.obterio.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterio.android.R;

/**
 * Tells the user that a new app version is out: the version, its text, an update button that
 * opens the store page and a close button.
 */
public class CyprusNewAppVersionFragment extends Fragment {

	private static final String ARG_VERSION = "version";
	private static final String ARG_TEXT = "text";

	public static CyprusNewAppVersionFragment newInstance(String version, String updatetext) {
		CyprusNewAppVersionFragment fragment = new CyprusNewAppVersionFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VERSION, version);
		args.putString(ARG_TEXT, updatetext);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cyprus_newappversion_fragment, container, false);

		((TextView) view.findViewById(R.id.newappversion_version_text))
				.setText(getString(R.string.newappversion_title) + " " + getArguments().getString(ARG_VERSION));
		((TextView) view.findViewById(R.id.newappversion_text)).setText(getArguments().getString(ARG_TEXT));

		view.findViewById(R.id.newappversion_update_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getActivity().getPackageName())));
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		view.findViewById(R.id.newappversion_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CyprusDashboardActivity) getActivity()).closeNewAppVersionFragment(CyprusNewAppVersionFragment.this);
			}
		});

		return view;
	}
}
