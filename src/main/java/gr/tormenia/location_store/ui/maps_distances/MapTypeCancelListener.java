/*
 * Dismisses its dialog on click; it is the cancel button of the map type chooser.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class MapTypeCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
