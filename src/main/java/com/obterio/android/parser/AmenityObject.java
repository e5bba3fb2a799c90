package com.obterio.android.parser;

import java.io.Serializable;

import net.norlalix.data.Amenity;

/**
 * A point of interest as passed to CyprusPoiDetailsActivity in the "amenityobject" extra.
 * Absent fields are null.
 */
public class AmenityObject implements Serializable {
	private static final long serialVersionUID = 1L;

	String name, address, locationComments, phone, email, site, openingHours, images;
	String type, subType;
	double latitude, longitude;

	public AmenityObject() {
	}

	/** Copies a POI found by the search; the description "address$$$comments" is split. */
	public AmenityObject(Amenity a) {
		name = a.getName();
		String[] parts = a.getDescription().split("\\$\\$\\$");
		address = parts[0];
		locationComments = parts.length > 1 ? emptyToNull(parts[1]) : null;
		phone = emptyToNull(a.getPhone());
		email = emptyToNull(a.getEmail());
		site = emptyToNull(a.getSite());
		openingHours = emptyToNull(a.getOpeningHours());
		images = emptyToNull(a.getImages());
		type = a.getType() == null ? null : a.getType().getDefaultTag();
		subType = a.getSubType();
		latitude = a.getLocation().getLatitude();
		longitude = a.getLocation().getLongitude();
	}

	private static String emptyToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getLocationComments() {
		return locationComments;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(String openingHours) {
		this.openingHours = openingHours;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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
}
