/*
 * Wraps a single GetUserProfileData under the field User.
 */
package com.obterio.android.parser;

public class GetUserProfileList {

	GetUserProfileData User;

	public GetUserProfileData getUser() {
		return User;
	}

	public void setUser(GetUserProfileData user) {
		this.User = user;
	}
	
}
