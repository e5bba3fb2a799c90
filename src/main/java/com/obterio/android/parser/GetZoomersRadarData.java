/*
 * Carries one user's profile fields and a distance value, all as strings, each read and written
 * through its own getter and setter. Nothing here parses or checks the values.
 */
package com.obterio.android.parser;

public class GetZoomersRadarData {


	/**
	 * All nine fields are strings, distance included, so any numeric use of it needs parsing by
	 * the caller.
	 */
	String pk, username, email_id, facebook_id, display_name, distance, profile_pic, profile_pic_remove, zoomerfriend;
	/**
	 * Sets every field to the empty string so getters return "" rather than null before any setter
	 * runs; a setter given null still stores null.
	 */
	public GetZoomersRadarData() {
		
		pk="";
		username="";
		email_id="";
		facebook_id="";
		display_name="";
		distance="";
		profile_pic="";
		profile_pic_remove="";
		zoomerfriend="";
	}
	
	
	public String getPk() {
		return pk;
	}

	public void setPk(String _pk) {
		this.pk = _pk;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String _username) {
		this.username = _username;
	}

	public String getEmail() {
		return email_id;
	}

	public void setEmail(String _emailid) {
		this.email_id = _emailid;
	}

	public String getFacebookID() {
		return facebook_id;
	}
	
	public void setFacebookID(String _facebookid) {
		this.facebook_id = _facebookid;
	}

	public String getDisplayName() {
		return display_name;
	}
	
	public void setDisplayName(String _displayname) {
		this.display_name = _displayname;
	}

	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String _distance) {
		this.distance = _distance;
	}
	
	public String getProfilePic() {
		return profile_pic;
	}

	public void setProfilePic(String _profilepic) {
		this.profile_pic = _profilepic;
	}

	public String getProfilePicRemove() {
		return profile_pic_remove;
	}
	
	public void setProfilePicRemove(String _profile_pic_remove) {
		this.profile_pic_remove = _profile_pic_remove;
	}

	public String getZoomerFriend() {
		return zoomerfriend;
	}

	public void setZoomerFriend(String _zoomerfriend) {
		this.zoomerfriend = _zoomerfriend;
	}

}
