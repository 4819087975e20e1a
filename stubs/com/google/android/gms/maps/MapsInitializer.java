// Stand-in for the Google Play services class MapsInitializer: nothing to load for the stand-in
// map; reports the requested renderer to the callback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    /**
     * This never fails and never falls back from the preferred renderer, unlike Play services.
     */
    public static int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        Renderer renderer = preferred != null ? preferred : Renderer.LATEST;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        }
        return ConnectionResult.SUCCESS;
    }
}
