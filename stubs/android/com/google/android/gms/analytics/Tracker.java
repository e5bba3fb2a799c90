// Stand-in for Google Analytics (play-services-analytics Tracker): nothing is sent anywhere; hits are logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("&tid", mTrackingId);
        if (mScreenName != null) {
            kept.put("&cd", mScreenName);
        }
        Log.d(TAG, "hit " + kept);
    }
}
