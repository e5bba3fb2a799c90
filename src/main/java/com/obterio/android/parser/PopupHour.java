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
	public String getDate_to() {
		return date_to;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getAdimage() {
		return adimage;
	}
}
