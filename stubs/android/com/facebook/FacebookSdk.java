// Stand-in for the Facebook SDK 4.x (FacebookSdk): nothing to set up, the stand-in has no app id, cache or network use.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
