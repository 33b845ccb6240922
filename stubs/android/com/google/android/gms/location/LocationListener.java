package com.google.android.gms.location;

import android.location.Location;

/*
 * Stand-in for Google Play services' location LocationListener (Play services run only with
 * Google's app on a device).
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
