/*
 * Closes the dialog it is attached to; the fragment uses it to cancel the add-current-location
 * dialog.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class AddCurrentCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
