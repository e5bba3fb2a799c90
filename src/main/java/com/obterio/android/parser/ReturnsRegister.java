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

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDisplayName() {
		return display_name;
	}

	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}
}
