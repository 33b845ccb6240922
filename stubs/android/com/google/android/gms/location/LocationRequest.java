package com.google.android.gms.location;

/*
 * Stand-in for Google Play services' LocationRequest (Play services run only with Google's app on
 * a device). The stand-in source has one position, which it delivers once per request, so the
 * intervals, priority and count change nothing.
 */
public class LocationRequest {

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Accepts zero or negative counts, which Play services rejects with IllegalArgumentException.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }
}
