package com.obterio.android.activities;

import com.obterio.android.R;

/**
 * Welcome slide 2 of 4.
 */
public class CyprusZoomWelcome3Fragment extends CyprusZoomWelcome2Fragment {

	@Override
	protected int getTitleId() {
		return R.string.welcome_slide2_title;
	}

	@Override
	protected int getTextId() {
		return R.string.welcome_slide2_text;
	}
}
