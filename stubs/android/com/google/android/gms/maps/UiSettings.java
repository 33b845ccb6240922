package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' UiSettings (Google Maps runs only with Google's app on a device). The
 * stand-in map draws no controls, so there is nothing to switch.
 */
public final class UiSettings {

    /**
     * The flag is ignored here, while Google Maps shows or hides the my-location button by it.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
