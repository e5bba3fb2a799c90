package com.obterio.android.parser;

/**
 * A promo/push message (push type 11): a shared-location payload with a subtype.
 */
public class GetSharedLocationDataPushMessage extends GetSharedLocationData {

	String subtype = "";

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
}
