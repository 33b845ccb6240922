package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Google Maps runs only with Google's app on a
 * device).
 */
public final class BitmapDescriptorFactory {

    /**
     * The resource id is ignored here, while Google Maps' factory makes a descriptor for that
     * image resource.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
