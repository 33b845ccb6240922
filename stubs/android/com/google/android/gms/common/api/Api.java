package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' Api (Play services run only with Google's app on a device):
 * names a service that a GoogleApiClient is built for.
 */
public final class Api {
}
