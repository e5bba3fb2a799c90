/*
 * Holds one store location's details as plain strings, set through setters or directly by code in
 * the same package and read back through getters. No field has an initializer, so each stays null
 * until set. Nothing is validated or converted: coordinates, phone numbers and the deal flag are
 * kept as the text they were given. Some accessor names differ from their fields, for example
 * getLocationId reads location_id and getAddressNo reads addressno.
 */
package com.obterio.android.parser;

public class CompanyStore {
	/**
	 * Fields are package-private, so code in this package can assign them without going through
	 * the setters.
	 */
	String ads_id;
	String location_id;
	String name;
	String address;
	String addressno;
	String postcode;
	String area;
	String city;
	String district;
	/**
	 * Latitude and longitude stay strings, so a caller that plots them must parse them and handle
	 * null or non-numeric text itself.
	 */
	String latitude;
	String longitude;
	String telephones;
	String fax;
	String email;
	String website;
	String location_comments;
	/**
	 * deal_active is a string rather than a boolean, so any check on it is a string comparison
	 * made by the caller and must also cope with null.
	 */
	String deal_active;
	
	public String getAds_id() {
		return ads_id;
	}
	public void setAds_id(String ads_id) {
		this.ads_id = ads_id;
	}
	public String getLocationId() {
		return location_id;
	}
	public void setLocationId(String _location_id) {
		location_id = _location_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String _name) {
		name = _name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String _address) {
		address = _address;
	}
	public String getAddressNo() {
		return addressno;
	}
	public void setAddressNo(String _addressno) {
		addressno = _addressno;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String _postcode) {
		postcode = _postcode;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String _area) {
		area = _area;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String _city) {
		city = _city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String _district) {
		district = _district;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getTelephones() {
		return telephones;
	}
	public void setTelephones(String _telephones) {
		telephones = _telephones;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String _fax) {
		fax = _fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String _email) {
		email = _email;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String _website) {
		website = _website;
	}
	public String getLocationComments() {
		return location_comments;
	}
	public void setLocationComments(String _location_comments) {
		location_comments = _location_comments;
	}
	public String getDealActive() {
		return deal_active;
	}
	public void setDealActive(String _deal_active) {
		deal_active = _deal_active;
	}
}
