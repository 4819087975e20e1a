// Stand-in for the Google Play services class GoogleMap: a flat map with a linear projection (the
// view's centre is the camera target, 360 / (256 * 2^zoom) degrees per pixel), markers drawn as
// dots, and taps sent to the marker, info window and map listeners.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float DOT_RADIUS = 12f;
    private static final float TAP_RADIUS = 24f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MapMarker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MapMarker shownMarker;
    private View infoWindow;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Only remembered: the plain background is the same for every type.
    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    // No my-location layer is drawn.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Moves at once, without animation.
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        // The zoom is used as given, without the clamping to the minimum and maximum zoom levels
        // that Google Maps applies.
        zoom = update.zoom;
        view.invalidate();
        view.requestLayout();
    }

    /** The pixel of the map view (relative to its top left) at which the given point is drawn. */
    public Point toScreenLocation(LatLng point) {
        double perPixel = degreesPerPixel();
        return new Point((int) Math.round(view.getWidth() / 2.0 + (point.longitude - target.longitude) / perPixel),
                (int) Math.round(view.getHeight() / 2.0 - (point.latitude - target.latitude) / perPixel));
    }

    /** The point shown at the given pixel of the map view. */
    public LatLng fromScreenLocation(Point pixel) {
        return latLngAt(pixel.x, pixel.y);
    }

    private LatLng latLngAt(double x, double y) {
        double perPixel = degreesPerPixel();
        return new LatLng(target.latitude - (y - view.getHeight() / 2.0) * perPixel,
                target.longitude + (x - view.getWidth() / 2.0) * perPixel);
    }

    /**
     * One scale serves both axes here, whereas Google Maps uses the Web Mercator projection, where
     * a pixel covers fewer degrees of latitude the farther it is from the equator.
     */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(230, 230, 220));
        for (MapMarker marker : markers) {
            Point p = toScreenLocation(marker.getPosition());
            paint.setColor(marker.dotColor());
            canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
        }
    }

    void tap(float x, float y) {
        if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
                && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(shownMarker);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            MapMarker marker = markers.get(i);
            Point p = toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= TAP_RADIUS) {
                // When the listener is unset or returns false, this only opens the info window,
                // unlike Google Maps, which also moves the camera to centre the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) showInfoWindow(marker);
                return;
            }
        }
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(latLngAt(x, y));
    }

    private void showInfoWindow(MapMarker marker) {
        if (!markers.contains(marker)) return;
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(view.getContext());
                String snippet = marker.getSnippet();
                text.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
                contents = text;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(8, 8, 8, 8);
            frame.addView(contents);
            window = frame;
        }
        // Marked as shown only once its view is built, as the adapter may ask isInfoWindowShown.
        shownMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutInfoWindow();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        shownMarker = null;
    }

    /** Places the shown info window centred just above its marker. */
    void layoutInfoWindow() {
        if (infoWindow == null) return;
        int width = view.getWidth();
        infoWindow.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point p = toScreenLocation(shownMarker.getPosition());
        int left = p.x - infoWindow.getMeasuredWidth() / 2;
        int bottom = p.y - (int) DOT_RADIUS;
        infoWindow.layout(left, bottom - infoWindow.getMeasuredHeight(), left + infoWindow.getMeasuredWidth(), bottom);
    }

    private final class MapMarker extends Marker {
        MapMarker(MarkerOptions options) {
            super(options);
        }

        int dotColor() {
            return color;
        }

        @Override
        public void remove() {
            if (shownMarker == this) hideInfoWindow();
            if (markers.remove(this)) view.invalidate();
        }

        @Override
        public void showInfoWindow() {
            GoogleMap.this.showInfoWindow(this);
        }

        @Override
        public void hideInfoWindow() {
            if (shownMarker == this) GoogleMap.this.hideInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown() {
            return shownMarker == this;
        }
    }
}
