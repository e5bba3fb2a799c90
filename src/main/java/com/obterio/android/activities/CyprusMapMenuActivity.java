/*
 * Shows the menu layout in a window with no title bar. The title feature is requested before
 * setContentView because Android requires window features to be set before content is added.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obterio.android.R;

public class CyprusMapMenuActivity extends Activity implements
		View.OnClickListener {

	final Context context = this;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cyprus_map_menu);

	}

	public void onClick(View v) {
	}
}
