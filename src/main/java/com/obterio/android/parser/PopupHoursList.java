/*
 * Wraps a PopupHour list in one field, null until setPopupHours runs.
 */
package com.obterio.android.parser;

import java.util.List;

public class PopupHoursList {

	
	List<PopupHour> PopupHours;


	public List<PopupHour> getPopupHours() {
		return PopupHours;
	}


	public void setPopupHours(List<PopupHour> ads) {
		this.PopupHours = ads;
	}
}
