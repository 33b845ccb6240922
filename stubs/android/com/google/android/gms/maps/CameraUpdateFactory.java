package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/*
 * Stand-in for Google Maps' CameraUpdateFactory (Google Maps runs only with Google's app on a
 * device).
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // Needs no initialization here; Google Maps throws when the maps library has not been
        // initialized.
        return new CameraUpdate(latLng, zoom);
    }
}
