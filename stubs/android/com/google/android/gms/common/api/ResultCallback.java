// Stand-in for Google Play services (play-services-base ResultCallback): receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
