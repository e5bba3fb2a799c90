package com.obterio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.obterio.android.R;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableFragmentActivity;

/**
 * Message threads. The thread list is the base page; a new conversation (pick a zoomer) and a chat
 * are put over it on the back stack. The String extra intent_comm_pk opens the chat with that user
 * at once; intent_comm_new without it opens the zoomer picker (the chat then reads
 * intent_comm_lat/lng/name from this intent).
 */
public class CyprusCommunicationActivity extends ToastableFragmentActivity {

	private static final String TAG = CyprusCommunicationActivity.class.getSimpleName();
	private static final String TAG_LIST = "comm_list";
	private static final int MENU_NEW_MESSAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_main_view);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, CyprusCommunicationListFragment.newInstance(), TAG_LIST).commit();
			openFromIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// the chat fragment reads its preset location from getIntent()
		setIntent(intent);
		openFromIntent(intent);
	}

	private void openFromIntent(Intent intent) {
		String pk = intent.getStringExtra(getString(R.string.intent_comm_pk));
		if (pk != null) {
			openCommunicationDetails(pk);
		} else if (intent.hasExtra(getString(R.string.intent_comm_new))) {
			openCommunicationNew();
		}
	}

	public void openCommunicationNew() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, CyprusCommunicationNewFragment.newInstance())
				.addToBackStack(null).commit();
	}

	public void closeCommunicationNew(Fragment instance) {
		// asynchronous, so the calling fragment keeps its activity until its click handler ends
		getSupportFragmentManager().popBackStack();
	}

	public void openCommunicationDetails(String userid_ref) {
		FragmentManager fm = getSupportFragmentManager();
		// a chat already shown is replaced, not stacked
		if (fm.findFragmentById(R.id.content_frame) instanceof CyprusCommunicationDetailsFragment) {
			fm.popBackStack();
		}
		fm.beginTransaction()
				.replace(R.id.content_frame, CyprusCommunicationDetailsFragment.newInstance(userid_ref))
				.addToBackStack(null).commit();
	}

	public void refreshCommunicationList() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
		if (f != null && f.isAdded() && f.getView() != null) {
			((CyprusCommunicationListFragment) f).parent_refreshCommunicationList();
		}
	}

	public void pub_invalidateOptionsMenu() {
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// "new message" only over the thread list
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			menu.add(0, MENU_NEW_MESSAGE, 0, R.string.comm_new_message)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		} else if (item.getItemId() == MENU_NEW_MESSAGE) {
			openCommunicationNew();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
