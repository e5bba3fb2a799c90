// Stand-in for Google auth (play-services-auth GoogleAuthUtil): the account id of the runner's account
// (system properties stub.google.account and stub.google.id).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        String id = System.getProperty("stub.google.id");
        if (accountName == null || id == null || !accountName.equals(System.getProperty("stub.google.account"))) {
            throw new GoogleAuthException("No account id for " + accountName);
        }
        return id;
    }
}
