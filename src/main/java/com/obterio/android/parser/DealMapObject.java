package com.obterio.android.parser;

/**
 * One deal marker for the map: id, title, position and the ad-type category it belongs to.
 */
public class DealMapObject {
	private int dealId;
	private String name;
	private double latitude;
	private double longitude;
	private int adTypeCatId;

	public DealMapObject() {
	}

	public DealMapObject(int dealId, String name, double latitude, double longitude, int adTypeCatId) {
		this.dealId = dealId;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.adTypeCatId = adTypeCatId;
	}

	public int getDealId() {
		return dealId;
	}

	public void setDealId(int dealId) {
		this.dealId = dealId;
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

	public int getAdTypeCatId() {
		return adTypeCatId;
	}

	public void setAdTypeCatId(int adTypeCatId) {
		this.adTypeCatId = adTypeCatId;
	}
}
