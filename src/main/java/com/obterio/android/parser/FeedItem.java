package com.obterio.android.parser;

/**
 * One row of the offers lists, built from a BillBoards row. adtypeId is 0 for a billboard and 1
 * for a deal; timeStamp is "yyyy-MM-dd HH:mm:ss".
 */
public class FeedItem {

	int id;
	String name;
	String image;
	String image2;
	String status;
	String profilePic;
	String timeStamp;
	String url;
	int categoryId;
	int adtypeId;
	double lat;
	double lng;
	int offerType;
	String offerDescr;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setImage2(String image2) {
		this.image2 = image2;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public int getAdtypeId() {
		return adtypeId;
	}
	public void setAdtypeId(int adtypeId) {
		this.adtypeId = adtypeId;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public int getOfferType() {
		return offerType;
	}
	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}
	public String getOfferDescr() {
		return offerDescr;
	}
	public void setOfferDescr(String offerDescr) {
		this.offerDescr = offerDescr;
	}
}
