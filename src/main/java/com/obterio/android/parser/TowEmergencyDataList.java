/*
 * Wraps a list of TowEmergencyData entries in one field, null until setEmergencyTowList is called.
 */
package com.obterio.android.parser;

import java.util.List;

public class TowEmergencyDataList {

	List<TowEmergencyData> EmergencyTow = null;

	public List<TowEmergencyData> getEmergencyTowList() {
		return EmergencyTow;
	}

	public void setEmergencyTowList(List<TowEmergencyData> _emergency_tow) {
		this.EmergencyTow = _emergency_tow;
	}
}
