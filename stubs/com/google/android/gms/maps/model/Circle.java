// Stand-in for the Google Maps Android API: a circle drawn on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final Runnable onRemove;

    /** Used by GoogleMap; onRemove takes the circle off the map. */
    public Circle(CircleOptions options, Runnable onRemove) {
        this.center = options.center;
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }

    public LatLng getCenter() {
        return center;
    }
}
