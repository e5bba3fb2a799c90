package com.obterio.android.parser;

/**
 * One pharmacy on duty for one day, named as the PharmacyShifts columns.
 */
public class GetPharmacyShiftsData {
	String shift_date = "";
	int am;
	String pharmacy_name = "";
	String address = "";
	String location_comments;
	int district;
	String telephones = "";
	double longitude;
	double latitude;

	public String getShift_date() {
		return shift_date;
	}

	public void setShift_date(String shift_date) {
		this.shift_date = shift_date;
	}

	public int getAm() {
		return am;
	}

	public void setAm(int am) {
		this.am = am;
	}

	public String getPharmacy_name() {
		return pharmacy_name;
	}

	public void setPharmacy_name(String pharmacy_name) {
		this.pharmacy_name = pharmacy_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation_comments() {
		return location_comments;
	}

	public void setLocation_comments(String location_comments) {
		this.location_comments = location_comments;
	}

	public int getDistrict() {
		return district;
	}

	public void setDistrict(int district) {
		this.district = district;
	}

	public String getTelephones() {
		return telephones;
	}

	public void setTelephones(String telephones) {
		this.telephones = telephones;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
