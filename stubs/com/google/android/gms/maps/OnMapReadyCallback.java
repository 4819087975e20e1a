// Stand-in for the Google Play services interface OnMapReadyCallback: told when MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
