package com.obterio.android.activities;

import com.obterio.android.R;

/**
 * Welcome slide 4 of 4.
 */
public class CyprusZoomWelcome5Fragment extends CyprusZoomWelcome2Fragment {

	@Override
	protected int getTitleId() {
		return R.string.welcome_slide4_title;
	}

	@Override
	protected int getTextId() {
		return R.string.welcome_slide4_text;
	}
}
