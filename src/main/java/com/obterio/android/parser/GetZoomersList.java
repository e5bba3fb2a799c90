/*
 * Holds a list of GetZoomersData items behind one getter and setter pair; the list starts null.
 */
package com.obterio.android.parser;

import java.util.List;

public class GetZoomersList {
	
	List<GetZoomersData> DeviceUser = null;

	public List<GetZoomersData> getZoomers() {
		return DeviceUser;
	}


	public void setZoomers(List<GetZoomersData> _zoomers) {
		DeviceUser = _zoomers;
	}
}
