// Stand-in for the Facebook SDK 4.x (login.LoginManager). Facebook's sign-in service is not rebuilt: logging in
// signs in the user the runner names in system property stub.facebook.id (cancelled when unset); the result reaches
// the fragment's onActivityResult as the login activity's would, and from there the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_USER_ID = "com.facebook.stub.user_id";
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (resultCode == Activity.RESULT_OK && userId != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(userId)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final String userId = System.getProperty("stub.facebook.id");
        final Intent data = new Intent();
        if (userId != null) {
            data.putExtra(EXTRA_USER_ID, userId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE, userId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                }
            }
        });
    }
}
