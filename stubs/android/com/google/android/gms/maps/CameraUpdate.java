package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/*
 * Stand-in for Google Maps' CameraUpdate (Google Maps runs only with Google's app on a device): the
 * point to look at and the zoom.
 */
public final class CameraUpdate {

    /**
     * Public here; the Google Maps CameraUpdate exposes no fields.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
