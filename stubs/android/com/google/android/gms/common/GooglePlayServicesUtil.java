package com.google.android.gms.common;

import android.content.Context;

/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services run only with Google's
 * app on a device). The stand-ins are always there, so they are always available.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Never checks the device, unlike Play services, which can return error codes.
        return ConnectionResult.SUCCESS;
    }
}
