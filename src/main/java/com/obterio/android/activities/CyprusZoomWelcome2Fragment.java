package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterio.android.R;

/**
 * First welcome slide (image, title, text). Its button opens the sign-up form through the host
 * CyprusZoomInitFragmentActivity. The other slides reuse it with their own texts.
 */
public class CyprusZoomWelcome2Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cyprus_welcome_slide, container, false);

		((TextView) view.findViewById(R.id.welcome_slide_title)).setText(getTitleId());
		((TextView) view.findViewById(R.id.welcome_slide_text)).setText(getTextId());

		view.findViewById(R.id.welcome_slide_signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CyprusZoomInitFragmentActivity) getActivity()).openSignupFragment();
			}
		});

		return view;
	}

	protected int getTitleId() {
		return R.string.welcome_slide1_title;
	}

	protected int getTextId() {
		return R.string.welcome_slide1_text;
	}
}
