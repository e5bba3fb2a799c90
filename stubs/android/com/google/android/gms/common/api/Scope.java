// Stand-in for Google Play services (play-services-base Scope): an OAuth scope string.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
