package com.obterio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obterio.android.R;

/**
 * First-run screen: hosts the language choice (CyprusZoomWelcomeFragment) in content_frame and
 * hands on to the welcome slides once a language is picked.
 */
public class CyprusZoomInitFragmentPreActivity extends FragmentActivity {

	private static final String TAG = "CyprusZoomInitFragmentPreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_dashboard_framelayout);

		// On recreation the fragment manager restores the welcome fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new CyprusZoomWelcomeFragment())
					.commit();
		}
	}

	public void goToCyprusZoomInitFragmentActivity() {
		Intent mIntent = new Intent(this, CyprusZoomInitFragmentActivity.class);
		startActivity(mIntent);
		finish();
	}
}
