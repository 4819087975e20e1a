// Stand-in for the Google Play services interface OnMapsSdkInitializedCallback: told which renderer
// MapsInitializer chose.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
