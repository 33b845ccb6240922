package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Maps' PolylineOptions (Google Maps runs only with Google's app on a device):
 * the points of a line. The stand-in map draws no lines, so width and colour change nothing.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * The width is dropped here, while Google Maps' PolylineOptions keeps it for getWidth.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
