// Stand-in for the Google Play services class LocationAvailability: only a parameter type of
// LocationCallback.onLocationAvailability; never delivered here.
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
