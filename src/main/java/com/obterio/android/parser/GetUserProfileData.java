package com.obterio.android.parser;

/**
 * The user's profile as the server keeps it (ws_getuserdetails).
 */
public class GetUserProfileData {

	String username = "";
	String display_name = "";
	String zipcode = "";
	String age = "";
	String gender = "";
	String maritalstatus = "";
	String nationality = "";
	String district = "";
	String tourist_status = "";
	String children = "";
	String no_of_children = "";
	String children_ages = "";

	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return display_name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getMaritalstatus() {
		return maritalstatus;
	}

	public String getNationality() {
		return nationality;
	}

	public String getDistrict() {
		return district;
	}

	public String getTourist_status() {
		return tourist_status;
	}

	public String getChildren() {
		return children;
	}

	public String getNo_of_children() {
		return no_of_children;
	}

	public String getChildren_ages() {
		return children_ages;
	}
}
