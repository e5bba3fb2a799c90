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

	public int getAm() {
		return am;
	}

	public String getPharmacy_name() {
		return pharmacy_name;
	}

	public String getAddress() {
		return address;
	}

	public String getLocation_comments() {
		return location_comments;
	}

	public int getDistrict() {
		return district;
	}

	public String getTelephones() {
		return telephones;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
