package com.obterio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * @description a Service class for generate instance id in GCM
 * @uses get instance id from GCM for GMC push notification
 *
 */
public class GCMIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "GCMIDListenerService";

    /**
     * Called if InstanceID token is updated. Marks the token as not yet sent
     * to the server and starts the registration service again.
     */
    @Override
    public void onTokenRefresh() {
        // Opens the same preferences file the username screen uses, so the sent-token flag sits
        // next to the stored user id.
        SharedPreferences initialSharedPreferences = this.getSharedPreferences(getString(R.string.pref_key_user_id),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = initialSharedPreferences.edit();
        // Cleared first so that the registration service sends the refreshed token to the server
        // again.
        editor.putBoolean(getString(R.string.pref_sent_token_to_server), false).apply();
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
