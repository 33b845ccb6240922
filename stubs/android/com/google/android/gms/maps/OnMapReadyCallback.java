package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' OnMapReadyCallback (Google Maps runs only with Google's app on a
 * device).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
