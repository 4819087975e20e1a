// Stand-in for the Google Play services class BitmapDescriptor: a marker icon, here just the hue
// of the dot the map draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
