// Stand-in for the Google Maps Android API: a circle drawn on a GoogleMap (nothing is kept of it).
package com.google.android.gms.maps.model;

public final class Circle {
}
