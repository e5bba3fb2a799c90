package net.norlalix.access;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast factory used by the screens; the platform toast is already read out by accessibility
 * services.
 */
public class AccessibleToast {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
