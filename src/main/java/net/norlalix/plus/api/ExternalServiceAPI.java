package net.norlalix.plus.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Access to the device's network state.
 */
public class ExternalServiceAPI {

	private final Context mContext;

	public ExternalServiceAPI(Context context) {
		mContext = context;
	}

	public boolean isWifiConnected() {
		ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mgr.getActiveNetworkInfo();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
