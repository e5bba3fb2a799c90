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

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return display_name;
	}

	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMaritalstatus() {
		return maritalstatus;
	}

	public void setMaritalstatus(String maritalstatus) {
		this.maritalstatus = maritalstatus;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTourist_status() {
		return tourist_status;
	}

	public void setTourist_status(String tourist_status) {
		this.tourist_status = tourist_status;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getNo_of_children() {
		return no_of_children;
	}

	public void setNo_of_children(String no_of_children) {
		this.no_of_children = no_of_children;
	}

	public String getChildren_ages() {
		return children_ages;
	}

	public void setChildren_ages(String children_ages) {
		this.children_ages = children_ages;
	}
}
