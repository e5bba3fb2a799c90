package com.obterio.android.parser;

import java.util.List;

/**
 * The answer of ws_getpharmacyshifts: {"pharmacyshifts":[...]}.
 */
public class GetPharmacyShiftsList {

	List<GetPharmacyShiftsData> pharmacyshifts;

	public List<GetPharmacyShiftsData> getPharmacyshifts() {
		return pharmacyshifts;
	}
}
