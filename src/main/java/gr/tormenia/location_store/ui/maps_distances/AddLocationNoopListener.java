/*
 * Click handler that does nothing; the fragment uses it as the store button's placeholder until
 * StoreDialogShowListener replaces it.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;

public final class AddLocationNoopListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
