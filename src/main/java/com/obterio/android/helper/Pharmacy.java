/*
 * Holds one pharmacy's duty-shift record in mutable fields. The constructor also parses the
 * comma-separated telephone string into at most two integer numbers, stored separately. Calling
 * setTelephones later changes only the raw string and leaves those parsed numbers as they were.
 */
package com.obterio.android.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Pharmacy {

	/**
	 * Named integer codes; no other shown code here reads them.
	 */
	public static final int LEFKOSIA = 1,
					  		LEMESOS = 2,
					  		PAFOS = 3,
					  		LARNAKA = 4,
	                   		AMMOKHOSTOS = 5, 
	                   		KERYNEIA = 6;

	private String shiftDate;
	private String AM;
	private String pharmacyName;
	private String address;
	private String locationComments;
	private Integer district;
	private String telephones;
	/**
	 * Set only by the constructor from the first telephone that parses, and null when none does.
	 */
	private Integer workTelephone;
	private Integer homeTelephone;
	private Float longitute;
	private Float latitude;
	
	/**
	 * Longitude comes before latitude in the parameters. A null telephones string makes
	 * splitTelephones throw NullPointerException.
	 */
	public Pharmacy(String shiftDate, String AM, String pharmacyName, String address, String locationComments, Integer district, String telephones, Float longitude, Float latitude) {
		this.shiftDate = shiftDate;
		this.AM = AM;
		this.pharmacyName = pharmacyName;
		this.address = address;
		this.locationComments = locationComments;
		this.district = district;
		this.telephones = telephones;
		this.longitute = longitude;
		this.latitude = latitude;

		List<Integer> tels = splitTelephones(telephones);
		// The first parsed number becomes the work number and the second the home number; any
		// further numbers are dropped.
		if (tels.size() > 0) {
			workTelephone = tels.get(0);
			if (tels.size() > 1)
				homeTelephone = tels.get(1);
		}
	}

	public void setShiftDate(String shiftDate) {
		this.shiftDate = shiftDate;
	}

	public String getShiftDate() {
		return shiftDate;
	}

	public String getAM() {
		return AM;
	}
	
	public void setAM(String AM) {
		this.AM = AM;
	}
	
	public String getPharmacyName() {
		return pharmacyName;
	}
	
	public void setPharmacyName(String pharmacyName) {
		this.pharmacyName = pharmacyName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getLocationComments() {
		return locationComments;
	}
	
	public void setLocationComments(String location_comments) {
		this.locationComments = location_comments;
	}
	
	public Integer getDistrictAsInt() {
		return district;
	}
	
	public String getDistrictAsString() {
		// Every value reaches the default branch, so any district gives that text. A null district
		// throws NullPointerException when the switch unboxes it.
		switch (district) {
			default:
				return "Not a valid district";
		}
	}

	public void setDistrict(Integer district) {
		this.district = district;
	}

	public String getTelephones() {
		return telephones;
	}

	/**
	 * First number of getTelephones().split(", ") that parses as an integer.
	 * **/
	public Integer getWorkTelephone() {
		return workTelephone;
	}

	/**
	 * Second number of getTelephones().split(", ") that parses as an integer.
	 * **/
	public Integer getHomeTelephone() {
		return homeTelephone;
	}

	/**
	 * The work and home numbers are not recomputed from the new string.
	 */
	public void setTelephones(String telephones) {
		this.telephones = telephones;
	}
	
	public Float getLongitute() {
		return longitute;
	}
	
	public void setLongitute(Float longitute) {
		this.longitute = longitute;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	private List<Integer> splitTelephones(String telephones) {
		List<Integer> telephonesList = new ArrayList<Integer>();
		String delim = ", ";
		// Splits on exactly comma-space: "22123456, 99123456" gives two numbers, while
		// "22123456,99123456" stays one piece that fails to parse.
		String[] telephoneStrings = telephones.split(delim);

		for (String tel : telephoneStrings) {
			try {
				// A piece that is not a plain integer or exceeds 2147483647 throws
				// NumberFormatException. It is logged and skipped, so the list can be shorter than
				// the piece count, or empty.
				telephonesList.add(Integer.parseInt(tel));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e("Pharmacy", tel + " isn't an integer to parse");
			}
		}

		return  telephonesList;
	}
}
