// Stand-in for the Google Maps Android API: a camera move, with an optional target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;   // null: keep the current target

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
