// Stand-in for the Google Play services class Marker: a marker added to the stand-in map. The map
// makes the markers, as a subclass that implements remove and the info window calls.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public abstract class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    /** The colour of the dot the map draws for this marker. */
    protected final int color;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        // The icon becomes a fully saturated dot colour, whereas Google Maps draws the marker's
        // bitmap.
        color = Color.HSVToColor(new float[]{options.icon.hue, 1f, 1f});
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
