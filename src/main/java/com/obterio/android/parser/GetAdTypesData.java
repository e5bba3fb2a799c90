package com.obterio.android.parser;

/**
 * One ad category as the server sends it (ws_getadtypes). Every field is a String; status and
 * show_on_map are "true"/"false".
 */
public class GetAdTypesData {

	String pk;
	String name;
	String status;
	String image;
	String dateupdated;
	String show_on_map;
	String order;

	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDateUpdated() {
		return dateupdated;
	}
	public void setDateUpdated(String dateupdated) {
		this.dateupdated = dateupdated;
	}
	public String getShowOnMap() {
		return show_on_map;
	}
	public void setShowOnMap(String show_on_map) {
		this.show_on_map = show_on_map;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
}
