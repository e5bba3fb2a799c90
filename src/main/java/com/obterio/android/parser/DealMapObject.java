package com.obterio.android.parser;

/**
 * One deal marker for the map: an OfferMapObject whose category is the deal's ad type.
 */
public class DealMapObject extends OfferMapObject {

	public DealMapObject(int dealId, String name, double latitude, double longitude, int adTypeCatId) {
		setAdId(dealId);
		setName(name);
		setLatitude(latitude);
		setLongitude(longitude);
		setAdtype(1);
		setCategoryId(adTypeCatId);
	}

	public int getDealId() {
		return getAdId();
	}

	public int getAdTypeCatId() {
		return getCategoryId();
	}
}
