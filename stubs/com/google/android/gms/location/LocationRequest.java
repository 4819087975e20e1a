// Stand-in for the Google Play services class LocationRequest: keeps the update interval and
// smallest displacement used for the GPS request.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    float smallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // The GPS request made here has a single rate, set by setInterval.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    // Updates always come from the GPS provider, so the priority changes nothing.
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
