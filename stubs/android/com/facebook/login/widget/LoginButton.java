// Stand-in for the Facebook SDK 4.x (login.widget.LoginButton): a plain button; clicking it logs in through
// LoginManager with the read permissions and fragment set on it.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions = new ArrayList<String>();
    private Fragment mFragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(mFragment, mReadPermissions);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = new ArrayList<String>(permissions);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
