package com.obterio.android.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * The device owner's profile contact: its photo id (-1 when there is none).
 */
public class OwnerInfo {

	private static final String TAG = OwnerInfo.class.getSimpleName();

	public int photoid = -1;

	public OwnerInfo(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
					new String[] { ContactsContract.Profile.PHOTO_ID }, null, null, null);
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				photoid = c.getInt(0);
			}
		} catch (Exception e) {
			Log.d(TAG, "no owner profile " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
