package com.obterio.android.parser;

/**
 * Answer of the login methods: the sign-up answer's fields (Id "0" or "" = failed, -2 merge, -3 unknown) and the profile picture.
 */
public class ReturnsLogin extends ReturnsRegister {

	String profile_pic = "";

	public String getProfilePic() {
		return profile_pic;
	}

	public void setProfilePic(String profile_pic) {
		this.profile_pic = profile_pic;
	}
}
