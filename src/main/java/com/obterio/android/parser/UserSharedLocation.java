/*
 * Describes one shared-location record between the signed-in user and another user: ids, the other
 * user's email, a message and reply, a share id, a date, coordinates and whether it is a reply.
 * Each field has a getter and setter storing the value unchanged.
 */
package com.obterio.android.parser;

public class UserSharedLocation  {
	int shared_loc_id;
	/**
	 * Both user ids start at -1, so -1 is what a reader sees until a setter runs.
	 */
	int loggedin_user_id = -1;
	int other_user_id = -1;
	
	String other_user_email="";
	String message, message_reply, location_share_id;
	/**
	 * inbound starts at 1; the class stores any int passed to setInbound.
	 */
	int inbound = 1;
	/**
	 * shared_date, message, message_reply and location_share_id start null, while other_user_email
	 * starts empty and coordinates start at 0.
	 */
	String shared_date = null;
	double latitude = 0;
	double longitude = 0;
	boolean isReply;
	
	public int getShared_loc_id()
	{
		return shared_loc_id;
	}
	public void setShared_loc_id(int s_id)
	{
		shared_loc_id = s_id;
	}
	public int getLoggedin_user_id() {
		return loggedin_user_id;
	}

	public void setLoggedin_user_id(int s_id) {
		loggedin_user_id = s_id;
	}
	
	public int getOther_user_id() {
		return other_user_id;
	}
	public void setOther_user_id(int s_id) {
		other_user_id = s_id;
	}
	public String getOther_user_email() {
		return other_user_email;
	}
	public void setOther_user_email(String email) {
		other_user_email = email;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String _message) {
		message = _message;
		
	}	
	public String getMessageReply() {
		return message_reply;
	}
	public void setMessageReply(String _message_reply) {
		message_reply = _message_reply;
		
	}

	public int getInbound() {
		return inbound;
	}
	public void setInbound(int s_id) {
		inbound = s_id;
	}
	
	public String getShared_date() {
		return shared_date;
	}
	public void setShared_date(String s_date) {
		shared_date = s_date;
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
	
	public String getLocationShareId() {
		return location_share_id;
	}
	public void setLocationShareId(String _location_share_id) {
		location_share_id = _location_share_id;
	}

	public boolean getIsReply() {
		return isReply;
	}
	public void setIsReply(boolean _isreply) {
		isReply = _isreply;
	}
}
