/*
 * Empty click handler for the "no" button of the view-only dialog, which leaves the measurement as
 * it is.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class ViewOnlyNoListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
