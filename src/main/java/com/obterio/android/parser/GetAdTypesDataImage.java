/*
 * Holds one ad type: its numeric id, name, status, image reference, update date, map flag and
 * order, together with a decoded Android Bitmap kept alongside the image string. The string fields
 * start empty, the ints start at 0, and the Bitmap starts null.
 */
package com.obterio.android.parser;

import android.graphics.Bitmap;

public class GetAdTypesDataImage {
	
	int pk;
	String name="";
	int status;
	String image="";
	String dateupdated="";
	int show_on_map;
	/**
	 * The Bitmap is held only in memory and stays null until setAdTypeImage is called; image holds
	 * only the string form.
	 */
	Bitmap adtypeimage = null;
	/**
	 * order and show_on_map are ints that default to 0 when never set, so 0 cannot be told apart
	 * from a missing value.
	 */
	int order;
	
	public int getPk() {
		return pk;
	}
	public void setPk(int _pk) {
		this.pk = _pk;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int _status) {
		this.status = _status;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String _image) {
		this.image = _image;
	}
	public String getDateUpdated() {
		return dateupdated;
	}
	public void setDateUpdated(String _dateupdated) {
		this.dateupdated = _dateupdated;
	}	
	public int getShowOnMap() {
		return show_on_map;
	}
	public void setShowOnMap(int _show_on_map) {
		this.show_on_map = _show_on_map;
	}
	public Bitmap getAdTypeImage() {
		return adtypeimage;
	}
	public void setAdTypeImage(Bitmap _adtypeimage) {
		this.adtypeimage = _adtypeimage;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int _order) {
		this.order = _order;
	}
}
