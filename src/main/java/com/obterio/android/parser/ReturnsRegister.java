package com.obterio.android.parser;

/**
 * Answer of the sign-up methods: Id "-1" email exists, "-2" username exists, "0" failed, else the new user id.
 */
public class ReturnsRegister {

	String Id = "";
	String email = "";
	String username = "";
	String gender = "";
	String place = "";
	String display_name = "";

	public String getId() {
		return Id;
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

	public String getGender() {
		return gender;
	}

	public String getPlace() {
		return place;
	}

	public String getDisplayName() {
		return display_name;
	}
}
