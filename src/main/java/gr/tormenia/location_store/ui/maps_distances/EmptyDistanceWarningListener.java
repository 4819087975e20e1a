/*
 * Empty click handler for the OK button of the too-close-marker warning dialog in addMarker.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class EmptyDistanceWarningListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
