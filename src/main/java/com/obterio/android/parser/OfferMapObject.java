/*
 * Holds one ad's map data: its id, name, coordinates, ad type, two image strings, company name and
 * category id, each behind a getter and setter that store values unchanged.
 */
package com.obterio.android.parser;

public class OfferMapObject {
	private int ad_id;
	private String name;
	/**
	 * Coordinates are doubles defaulting to 0.0, so an object whose setters were not called places
	 * the point at latitude 0, longitude 0.
	 */
	private double latitude;
	private double longitude;
	private int adtype;
	private String adimage1;
	private String adimage2;
	private String companyname;
	
	private int categoryid;

	/**
	 * Accessor names use getAdId and getCategoryId while the fields are ad_id and categoryid.
	 */
	public int getAdId() {
		return ad_id;
	}

	public void setAdId(int _id) {
		this.ad_id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAdtype() {
		return adtype;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public String getAdimage1() {
		return adimage1;
	}

	public void setAdimage1(String adimage1) {
		this.adimage1 = adimage1;
	}

	public String getAdimage2() {
		return adimage2;
	}

	public void setAdimage2(String adimage2) {
		this.adimage2 = adimage2;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	
	public int getCategoryId()
	{
		return categoryid;
	}
	
	public void setCategoryId(int _categoryid)
	{
		categoryid = _categoryid;
	}
}
