/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed.
 */
package gr.tormenia.location_store.ui.distances_list;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

}
