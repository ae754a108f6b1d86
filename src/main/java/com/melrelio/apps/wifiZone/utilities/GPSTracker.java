package com.melrelio.apps.wifiZone.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Keep;

/**
 * Gives the last position the device knows. No updates are requested, so a fix must already
 * exist, from this app or another.
 */
@Keep
public class GPSTracker {

    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * The GPS position is preferred, the network position is used when there is none.
     * @return last known location, or null when there is none or location is not permitted
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
