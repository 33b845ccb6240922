package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptor (Google Maps runs only with Google's app on a device):
 * the image of a marker, which the stand-in map does not draw.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
