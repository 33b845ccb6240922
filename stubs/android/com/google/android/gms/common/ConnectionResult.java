package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' ConnectionResult (Play services run only with Google's app on
 * a device): the status code the app compares with.
 */
public final class ConnectionResult {

    /**
     * Only SUCCESS exists here; the Play services class also has failure codes and instance
     * methods.
     */
    public static final int SUCCESS = 0;
}
