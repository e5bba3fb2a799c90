// Stand-in for Google Play services (play-services-base Api): names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    /** Whether a client holding this API can connect now; sign-in APIs need the runner's identity. */
    protected boolean isAvailable() {
        return true;
    }

    @Override
    public String toString() {
        return mName;
    }
}
