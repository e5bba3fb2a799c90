// Stand-in for the Facebook SDK 4.x (AccessToken): a login's user id.
package com.facebook;

public final class AccessToken {

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
