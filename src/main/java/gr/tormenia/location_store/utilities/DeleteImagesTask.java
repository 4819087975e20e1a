/*
 * Deletes a list of image files on a background thread while a non-cancelable progress dialog
 * counts through them. The constructor inflates the dialog and wires its one button to cancel the
 * task; onPreExecute shows it, doInBackground deletes each path through
 * GlobalMethods.deleteImageFile and publishes the running count, onProgressUpdate writes that
 * count against the size given to the constructor, and onPostExecute or onCancelled dismisses it.
 * Only the first list passed to execute is read.
 */
package gr.tormenia.location_store.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.R;

import java.util.ArrayList;

public class DeleteImagesTask extends AsyncTask<ArrayList<String>, Integer, Integer> {

    TextView txtMsg, txtTitle;
    AlertDialog dialog;
    Context _con;
    /**
     * Static, so every instance overwrites and shares the same inflater reference.
     */
    static LayoutInflater inflater = null;
    /**
     * Total shown in the progress text; it comes from the caller and is not taken from the list.
     */
    int _iSize;

    /**
     * Must run on the UI thread because it inflates views and builds the dialog that onPreExecute
     * will show.
     */
    public DeleteImagesTask(Context con, int size) {
        _con = con;
        _iSize = size;
        inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayoutView = inflater.inflate(R.layout.my_progress_ziping, null);
        txtMsg = dialogLayoutView.findViewById(R.id.txtPbMessage);
        txtTitle = dialogLayoutView.findViewById(R.id.txtPbTitle);

        txtTitle.setText(R.string.deleting_images_title);

        dialog = new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeWarning)
                .setView(dialogLayoutView)
                .setCancelable(false)
                .setPositiveButton(con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel(true) makes isCancelled() true for the deletion loop and routes
                        // the end of the task to onCancelled instead of onPostExecute.
                        DeleteImagesTask.this.cancel(true);
                        dialog.dismiss();

                    }
                })
                .create();

    }


    @Override
    protected Integer doInBackground(ArrayList<String>... imagePaths) {
        ArrayList<String> values = imagePaths[0];

        for (int i = 0; i < values.size(); i++) {
            // Checked before every file, so cancelling stops at the next path; files already
            // deleted stay deleted.
            if (isCancelled())
                break;

            // Empty paths are skipped but still counted, so with the list ["a", "", "b"] progress
            // goes 1, 2, 3.
            if (!values.get(i).equals(""))
                GlobalMethods.deleteImageFile(values.get(i));

            publishProgress(i + 1);
        }

        // Always returns 0; the result carries no count of deleted files.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // With 5 paths and size 5, the third step shows "3", the zipping_out_of string, then "5".
        txtMsg.setText(values[0] + " " + _con.getString(R.string.zipping_out_of) + " " + _iSize);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null)
            dialog.dismiss();
    }
}
