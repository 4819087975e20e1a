/*
 * Dialog button handler that does nothing on click; the dialog still closes through the button's
 * default dismissal.
 */
package gr.tormenia.location_store.ui.distances_list;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
