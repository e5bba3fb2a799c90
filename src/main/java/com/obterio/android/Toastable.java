/*
 * Contract for classes that can show a flash ad for a store.
 */
package com.obterio.android;

import com.obterio.android.parser.GetBillboardsListStores;

public interface Toastable {
	 public void showFlashAd(GetBillboardsListStores store);
}
