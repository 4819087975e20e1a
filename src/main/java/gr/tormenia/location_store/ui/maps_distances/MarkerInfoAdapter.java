/*
 * Builds a marker's info view from marker_distances_view_layout, showing only the marker's title;
 * the fragment installs it on the map in l().
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import gr.tormenia.location_store.R;

import r1.c_2;

import x3.i_2;

public final class MarkerInfoAdapter implements v3.a_2.a_3 {

    public final LayoutInflater inflater;

    @Override
    public final View b(i_2 marker) {
        View v = inflater.inflate(R.layout.marker_distances_view_layout, null);
        TextView txtMarkerTitle = (TextView) v.findViewById(R.id.txtMarkerTitle);
        String title;
        try {
            // A new view is inflated on each call, and a RemoteException while reading the title
            // is rethrown wrapped in c_2.
            title = marker.a.u();
        } catch (RemoteException e) {
            throw new c_2(e);
        }
        txtMarkerTitle.setText(title);

        return v;
    }

    @Override
    public final void a() {
    }

    public MarkerInfoAdapter(LayoutInflater layoutInflater) {

        this.inflater = layoutInflater;
    }
}
