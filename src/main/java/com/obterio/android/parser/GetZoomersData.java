/*
 * Holds one contact's profile fields as strings that start empty rather than null. A copy
 * constructor builds a new object from another one through that object's getters. Setters replace
 * single fields and do no checks.
 */
package com.obterio.android.parser;

public class GetZoomersData {
	String users_zoomers_id = "";
	String pk = "";
	String username = "";
	String email_id = "";
	String facebook_id = "";
	String display_name = "";
	String favorite = "";
	
	String profile_pic = "";
	String profile_pic_remove = "";
	String modified = ""; 
	
	public GetZoomersData(){
		
	}
	
	/**
	 * Copies every field except profile_pic_remove and modified, which keep their "" defaults.
	 * Passing null throws NullPointerException at the first getter call.
	 */
	public GetZoomersData(GetZoomersData zdata){
		this.pk = zdata.getPk();
		this.username = zdata.getUsername();
		this.email_id = zdata.getEmail();
		this.facebook_id = zdata.getFacebookID();
		this.display_name = zdata.getDisplayName();
		this.favorite = zdata.getFavorite();
		
		this.users_zoomers_id = zdata.getUsersZoomersId();
		
		// Only the string reference is copied, and Java strings are immutable, so later setter
		// calls on either object do not affect the other.
		this.profile_pic = zdata.getProfilePic();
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

	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String _favorite) {
		this.favorite = _favorite;
	}

	public String getUsersZoomersId() {
		return users_zoomers_id;
	}
	public void setUsersZoomersId(String _users_zoomers_id) {
		this.users_zoomers_id = _users_zoomers_id;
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
	
	
	public String getModified() {
		return modified;
	}
	
	public void setModified(String _modified) {
		this.modified = _modified;
	}

}
