package com.obterio.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obterio.android.helper.AllMethods;

import net.norlalix.plus.OsmandApplication;

/**
 * Gets this install's push token, keeps it in OsmandApplication.regId and sends it to the
 * server together with the user and device.
 */
public class GCMRegistrationIntentService extends IntentService {

	private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

	public GCMRegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_key_user_id),
				Context.MODE_PRIVATE);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			Log.d(TAG, "GCM Registration Token: " + token);
			OsmandApplication.regId = token;

			AllMethods mAllMethods = new AllMethods();
			mAllMethods.updateDeviceIDOnServer((OsmandApplication) getApplication(), token, this);

			// updateDeviceIDOnServer keeps the answer to itself; offline nothing was sent
			sharedPreferences.edit().putBoolean(getString(R.string.pref_sent_token_to_server),
					mAllMethods.check_Internet(this)).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean(getString(R.string.pref_sent_token_to_server), false).apply();
		}
	}
}
