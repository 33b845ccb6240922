package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/*
 * Stand-in for Google Maps' Marker (Google Maps runs only with Google's app on a device): a marker
 * placed on a stand-in map.
 */
public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;

    /**
     * Here a marker is built from a map and its options, while Google Maps hands markers out from
     * GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
