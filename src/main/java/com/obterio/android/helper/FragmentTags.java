package com.obterio.android.helper;

/**
 * Tags under which the screens' fragments are added; toString() is the tag.
 */
public enum FragmentTags {
	LOGIN, SIGNUP, DOWNLOADFILES, DASHBOARD, NOTIFICATION, WEATHER, NEWAPPVERSION
}
