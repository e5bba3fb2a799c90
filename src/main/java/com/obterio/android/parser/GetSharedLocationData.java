package com.obterio.android.parser;

/**
 * The data of a location/message push from another user.
 */
public class GetSharedLocationData {

	String latitude = "";
	String longitude = "";
	String message = "";
	String sender_id = "";
	String sender_name = "";
	String sender_display_name = "";

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMessage() {
		return message;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getSender_display_name() {
		return sender_display_name;
	}
}
