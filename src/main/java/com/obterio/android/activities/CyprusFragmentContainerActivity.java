/*
 * Hosts fragments in one content frame and opens the download-files fragment when launched with
 * the matching screen extra. manageFragment toggles a tagged fragment in one animated transaction.
 * A visible fragment is hidden and the back stack popped, a hidden one is shown, and a missing one
 * is added from the given instance.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.FragmentTags;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableFragmentActivity;

public class CyprusFragmentContainerActivity extends ToastableFragmentActivity {

	private Activity mActivity;
	private AllMethods mAllMethods;
	private OsmandApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyprus_dashboard_framelayout);

		mAllMethods = new AllMethods();
		mApplication = (OsmandApplication) getApplication();
		mActivity = this;
		
		// Runs only on a fresh start; after recreation the fragment manager restores the fragment,
		// so adding it again would create a duplicate.
		if (savedInstanceState == null && getIntent().hasExtra(getString(R.string.intent_frag_screen))) {
			String intent_frag_screen = getIntent().getExtras().getString(
					getString(R.string.intent_frag_screen));

			if ((intent_frag_screen.equals(FragmentTags.DOWNLOADFILES.toString()))) {
				openDownloadFilesFragment();
			}
		}
	}

	public void finishjob() {
		finish();
	}

	public void openDownloadFilesFragment() {
		manageFragment(CyprusDownloadFilesFragment.newInstance(), FragmentTags.DOWNLOADFILES, false);
	}

	/**
	 * Goes through the same toggle: if the tagged fragment is visible it is hidden, and the passed
	 * instance is only added when no fragment carries the tag.
	 */
	public void closeDownloadFilesFragment(Fragment instance) {
		manageFragment(instance, FragmentTags.DOWNLOADFILES, false);
	}

	private void manageFragment(Fragment newInstanceFragment, FragmentTags tag, boolean addToBackStack) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.enterleft, R.anim.exitright, R.anim.popenterleft,
				R.anim.popexitright);
		// The lookup uses the enum's toString, the same tag that the add below uses.
		Fragment currentIntanceFragment = findFragmentByTag(tag);
		// A DASHBOARD fragment that is found visible is left as it is; only fragments with other
		// tags get hidden.
		if (currentIntanceFragment != null
				&& (currentIntanceFragment == null || !currentIntanceFragment.isHidden())) {
			if (tag != FragmentTags.DASHBOARD) {
				ft.hide(currentIntanceFragment);
				fm.popBackStack();
			}
		} else {
			if (currentIntanceFragment != null) {
				ft.show(currentIntanceFragment);
			} else {
				currentIntanceFragment = newInstanceFragment;
				ft.add(R.id.content_frame, currentIntanceFragment, tag.toString());
				// Callers in this class pass false, so fragments added from here are not put on
				// the back stack.
				if (addToBackStack) {
					ft.addToBackStack(null);
				}
			}
		}
		ft.commit();
	}

	private Fragment findFragmentByTag(FragmentTags tag) {
		return getSupportFragmentManager().findFragmentByTag(tag.toString());
	}

}
