/*
 * Wraps a list of GetBillBoardsList under the field Ads. The list stays null until it is set, or
 * until a matching Ads key is read.
 */
package com.obterio.android.parser;

import java.util.List;

///////////////////////////////////////
///// Generic Billboards 
///////////////////////////////////////

public class GetBillboardsAds {

	List<GetBillBoardsList> Ads;

	public List<GetBillBoardsList> getAds() {
		return Ads;
	}

	public void setAds(List<GetBillBoardsList> ads) {
		this.Ads = ads;
	}
	
}
