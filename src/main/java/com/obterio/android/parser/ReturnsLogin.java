package com.obterio.android.parser;

/**
 * Answer of the login methods: Id "0" or "" = failed, -2/-3 = social login to merge/sign up, else the user id.
 */
public class ReturnsLogin {

	String Id = "";
	String email = "";
	String username = "";
	String gender = "";
	String place = "";
	String display_name = "";
	String profile_pic = "";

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

	public String getProfilePic() {
		return profile_pic;
	}

	public void setProfilePic(String profile_pic) {
		this.profile_pic = profile_pic;
	}
}
