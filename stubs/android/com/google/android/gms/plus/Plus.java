// Stand-in for Google+ sign-in (play-services-plus Plus). Google's sign-in service is not rebuilt: the signed-in
// account is the one the runner names in system properties stub.google.account (e-mail), stub.google.id,
// stub.google.name and optionally stub.google.gender ("male"/"female"); with no account, connecting fails.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api("Plus.API") {
        @Override
        protected boolean isAvailable() {
            return accountName() != null;
        }
    };
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    static String accountName() {
        return System.getProperty("stub.google.account");
    }
}
