// Stand-in for Google Play services (play-services-base Result): anything carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
