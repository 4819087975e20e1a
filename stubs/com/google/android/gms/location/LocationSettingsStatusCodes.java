// Stand-in for the Google Play services class LocationSettingsStatusCodes: the status codes of a
// settings check (SUCCESS, RESOLUTION_REQUIRED, from basement's CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
