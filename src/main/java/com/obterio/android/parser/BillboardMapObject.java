package com.obterio.android.parser;

/**
 * One billboard marker for the map: an OfferMapObject whose first image is the billboard's picture.
 */
public class BillboardMapObject extends OfferMapObject {

	public BillboardMapObject(int billboardId, String name, double latitude, double longitude, String imageUrl) {
		setAdId(billboardId);
		setName(name);
		setLatitude(latitude);
		setLongitude(longitude);
		setAdtype(0);
		setAdimage1(imageUrl);
	}

	public int getBillboardId() {
		return getAdId();
	}

	public String getImageUrl() {
		return getAdimage1();
	}
}
