package com.obterio.android.parser;

/**
 * One daily offer of a deal (ws_getdealdailyoffers). Dates are "yyyy-MM-dd HH:mm:ss"; adimage is a
 * ';'-separated list of image names.
 */
public class PopupHour {

	String date_from;
	String date_to;
	String title;
	String description;
	String adimage;

	public String getDate_from() {
		return date_from;
	}
	public void setDate_from(String date_from) {
		this.date_from = date_from;
	}
	public String getDate_to() {
		return date_to;
	}
	public void setDate_to(String date_to) {
		this.date_to = date_to;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAdimage() {
		return adimage;
	}
	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}
}
