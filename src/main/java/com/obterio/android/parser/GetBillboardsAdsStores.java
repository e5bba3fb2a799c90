/*
 * Wraps a list of GetBillboardsListStores under the field Ads. The list is null until it is set.
 */
package com.obterio.android.parser;

import java.util.List;

public class GetBillboardsAdsStores {

	List<GetBillboardsListStores> Ads;

	public List<GetBillboardsListStores> getAds() {
		return Ads;
	}

	public void setAds(List<GetBillboardsListStores> ads) {
		this.Ads = ads;
	}
}
