/*
 * Wires the store button of the add-measurement dialog once the dialog shows, passing the
 * fragment, the dialog and three inputs to StoreLocationClickListener.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.d;

import gr.tormenia.location_store.R;

public final class StoreDialogShowListener implements DialogInterface.OnShowListener {

	public final MapDistancesFragment fragment;
	public final d dialog;
	public final EditText titleInput;
	public final EditText descInput;
	public final EditText notesInput;

	public StoreDialogShowListener(MapDistancesFragment fragment, d alertD, EditText titleInput, EditText descInput, EditText notesInput) {
		this.fragment = fragment;
		this.dialog = alertD;
		this.titleInput = titleInput;
		this.descInput = descInput;
		this.notesInput = notesInput;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		// The new click listener replaces the one set through the builder, so
		// StoreLocationClickListener decides when the dialog closes and can keep it open on an
		// empty title.
		Button b = dialog.i(DialogInterface.BUTTON_POSITIVE);
		b.setText(fragment.z(R.string.edit_add_location_store_button));
		b.setOnClickListener(new StoreLocationClickListener(this));
	}
}
