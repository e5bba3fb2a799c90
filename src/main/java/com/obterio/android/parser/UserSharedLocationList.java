/*
 * Wraps a list of UserSharedLocation entries in one field, null until set; its accessors are named
 * getCouponList and setCouponList.
 */
package com.obterio.android.parser;

import java.util.List;

public class UserSharedLocationList {

	List<UserSharedLocation> usersharedloclist;

	public List<UserSharedLocation> getCouponList() {
		return usersharedloclist;
	}

	public void setCouponList(List<UserSharedLocation> usershareloclist) {
		this.usersharedloclist = usershareloclist;
	}
}
