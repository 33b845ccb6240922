package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for Google Play services' fused location provider (Play services run only with Google's
 * app on a device). The device's position is the setting "gms.location", a system property
 * "latitude,longitude" (for example "35.7,51.4"); without it no position is known.
 */
public class FusedLocationProviderApi {

    private final Set<LocationListener> listeners = new HashSet<LocationListener>();

    /**
     * Ignores the client, so it answers even when not connected; Play services throws
     * IllegalStateException in that case.
     */
    public Location getLastLocation(GoogleApiClient client) {
        String position = System.getProperty("gms.location");
        if (position == null) {
            return null;
        }
        String[] latLng = position.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Delivers the position on the main looper's next turn, while the client stays connected and
     * the listener registered.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        listeners.add(listener);
        // Delivers at most once and ignores the request, while Play services keeps sending updates
        // until they are removed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location location = getLastLocation(client);
                if (location != null && client.isConnected() && listeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }
}
