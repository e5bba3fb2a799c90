// Stand-in for Google+ sign-in (play-services-plus Account): the account named by stub.google.account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    public String getAccountName(GoogleApiClient client) {
        return Plus.accountName();
    }

    /** The runner's account is the only one on the device, so signing in again picks it again. */
    public void clearDefaultAccount(GoogleApiClient client) {
    }
}
