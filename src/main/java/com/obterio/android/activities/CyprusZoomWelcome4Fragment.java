package com.obterio.android.activities;

import com.obterio.android.R;

/**
 * Welcome slide 3 of 4.
 */
public class CyprusZoomWelcome4Fragment extends CyprusZoomWelcome2Fragment {

	@Override
	protected int getTitleId() {
		return R.string.welcome_slide3_title;
	}

	@Override
	protected int getTextId() {
		return R.string.welcome_slide3_text;
	}
}
