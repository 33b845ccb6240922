package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Maps' GoogleMap (Google Maps runs only with Google's app on a device). It
 * draws no map: it keeps its type, camera, markers and lines, shows a marker's info window in its
 * view, and takes "my location" from the stand-in fused location source.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** What the map shows, in the order it was added. */
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /** The last camera move. */
    public CameraUpdate camera;

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Makes no permission check, while Google Maps throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? LocationServices.FusedLocationApi.getLastLocation(null) : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, while Google Maps moves the camera through an animation.
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        // Returns nothing, while Google Maps returns the Polyline it drew.
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.removeAllViews();
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, in the map's view. */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents are shown bare here, while Google Maps wraps getInfoContents in its
                // default window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        view.removeAllViews();
        if (window != null) {
            view.addView(window);
        }
    }
}
