/*
 * Wraps a list of GetZoomersRadarData items in one field, null until setZoomers is called.
 */
package com.obterio.android.parser;

import java.util.List;

public class GetZoomersRadarList {
	
	List<GetZoomersRadarData> DeviceUser = null;

	public List<GetZoomersRadarData> getZoomers() {
		return DeviceUser;
	}


	public void setZoomers(List<GetZoomersRadarData> _zoomers) {
		DeviceUser = _zoomers;
	}
}
