package com.obterio.android.parser;

/**
 * One billboard marker for the map: id, title, position and its image file name.
 */
public class BillboardMapObject {
	private int billboardId;
	private String name;
	private double latitude;
	private double longitude;
	private String imageUrl;

	public BillboardMapObject() {
	}

	public BillboardMapObject(int billboardId, String name, double latitude, double longitude, String imageUrl) {
		this.billboardId = billboardId;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.imageUrl = imageUrl;
	}

	public int getBillboardId() {
		return billboardId;
	}

	public void setBillboardId(int billboardId) {
		this.billboardId = billboardId;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
