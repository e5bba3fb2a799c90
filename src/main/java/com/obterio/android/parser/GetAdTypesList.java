/*
 * Wraps a list of GetAdTypesData under the field AdType. With Gson's default naming, the JSON key
 * must match that capitalised name.
 */
package com.obterio.android.parser;

import java.util.List;

public class GetAdTypesList {

	List<GetAdTypesData> AdType;

	public List<GetAdTypesData> getAdtype() {
		return AdType;
	}

	public void setAdtype(List<GetAdTypesData> adtype) {
		this.AdType = adtype;
	}
	
}
