// Stand-in for Google auth (play-services-auth GoogleAuthException).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
