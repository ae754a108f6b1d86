// Stand-in for the Google Maps Android API: map UI settings (nothing is drawn, so nothing is kept).
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
