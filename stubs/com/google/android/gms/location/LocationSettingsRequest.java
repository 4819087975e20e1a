// Stand-in for the Google Play services class LocationSettingsRequest: what SettingsApi checks;
// here the check is only whether the GPS provider is enabled.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            // Ignores the request, which the real builder adds for checking.
            return this;
        }

        // The resolution is always offered when the check fails.
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
