// Stand-in for the Google Play services class BitmapDescriptorFactory: makes default marker icons
// of a given hue (0-360).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
