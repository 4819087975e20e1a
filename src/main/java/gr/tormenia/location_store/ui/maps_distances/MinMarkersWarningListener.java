/*
 * Empty click handler for the OK button of the too-few-markers warning dialog.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class MinMarkersWarningListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
