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

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_display_name() {
		return sender_display_name;
	}

	public void setSender_display_name(String sender_display_name) {
		this.sender_display_name = sender_display_name;
	}
}
