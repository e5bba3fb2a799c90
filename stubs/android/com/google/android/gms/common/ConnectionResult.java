// Stand-in for Google Play services (play-services-basement ConnectionResult): the result of a failed GoogleApiClient connect.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;

    public ConnectionResult(int errorCode) {
    }

    /** No resolution is offered: the signed-in identity comes from the runner, not from an account picker. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Nothing to start, as with a result that has no resolution.
    }
}
