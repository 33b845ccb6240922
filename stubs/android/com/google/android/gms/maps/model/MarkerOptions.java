package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' MarkerOptions (Google Maps runs only with Google's app on a device).
 * The stand-in map draws no markers, so the icon and anchor change nothing.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The icon is dropped here, while Google Maps' MarkerOptions keeps it for getIcon.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
