/*
 * Builds a zip archive on a background thread from a list of file paths plus a generated XML file
 * of stored locations, then offers it through the system share sheet. The constructor prepares a
 * non-cancelable progress dialog and onPreExecute shows it. doInBackground copies each file into
 * the archive and publishes a running count, which onProgressUpdate shows against the expected
 * total. onPostExecute dismisses the dialog and either deletes the archive on failure or shares
 * it. Cancelling leads to onCancelled, which removes the archive and the coordinates file.
 */
package gr.tormenia.location_store.zipping_unzipping;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.exporting.CreateXMLFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageZipTask extends AsyncTask<ArrayList<String>, Integer, Integer> {

    Context _con;
    String _sZipFileName, _sCoordinatesFile;

    TextView txtMsg, txtTitle;
    AlertDialog dialog;
    private static LayoutInflater inflater;

    /**
     * Size of the shared copy buffer and of each input stream's buffer; each read moves at most
     * this many bytes.
     */
    private static int BUFFER_SIZE = 8192;
    /**
     * Expected item count supplied by the caller, not taken from the path list; it is the
     * denominator of the progress text and picks singular or plural share wording.
     */
    int _iSize;
    List<StoredLocation> _locations;

    Handler handler;

    /**
     * Must run on a thread with a Looper, normally the UI thread, since it builds a dialog and a
     * no-argument Handler bound to the current thread; that Handler is later passed to the XML
     * export.
     */
    public ImageZipTask(final Context con, final String sZipFileName, final String sCoordinatesFile, int iSize, List<StoredLocation> locations) {

        _con = con;
        _sZipFileName = sZipFileName;
        _sCoordinatesFile = sCoordinatesFile;
        _locations = locations;
        _iSize = iSize;

        inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        handler = new Handler();

        View dialogView = inflater.inflate(R.layout.my_progress_ziping, null);
        txtMsg = dialogView.findViewById(R.id.txtPbMessage);
        txtTitle = dialogView.findViewById(R.id.txtPbTitle);

        txtTitle.setText( R.string.zipping_progress_title );

        dialog = new MaterialAlertDialogBuilder(con, R.style.AlertDialogThemeWarning)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel the task and delete the partially written zip file
                        ImageZipTask.this.cancel(true);
                        // Removes the partial archive right away; onCancelled deletes it again
                        // along with the coordinates file.
                        GlobalMethods.deleteImageFile(sZipFileName);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    protected Integer doInBackground(ArrayList<String>... files) {
        BufferedInputStream in = null;
        ZipOutputStream out = null;

        try {
            FileOutputStream fos = new FileOutputStream(_sZipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(fos));

            byte data[] = new byte[BUFFER_SIZE];

            // Only the first argument list is read; any further lists passed to execute are
            // ignored.
            ArrayList<String> _files = files[0];

            for (int i = 0; i < _files.size(); i++) {

                // Once cancelled, remaining paths are not copied, though the loop still runs to
                // the end.
                if (!isCancelled()) {
                    try {
                        FileInputStream fi = new FileInputStream(_files.get(i));
                        in = new BufferedInputStream(fi, BUFFER_SIZE);
                        // The entry name is the part after the last slash, so "/a/b/photo.jpg"
                        // becomes "photo.jpg"; with no slash lastIndexOf gives -1, the +1 makes it
                        // 0, and the whole path is used. Two paths with the same file name give
                        // the same entry name, and putNextEntry then throws a ZipException,
                        // handled below as an IOException.
                        ZipEntry ze = new ZipEntry(_files.get(i).substring(_files.get(i).lastIndexOf("/") + 1));

                        out.putNextEntry(ze);
                        int count;

                        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                        }

                        in.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing or unreadable path is skipped; the continue also skips
                        // publishing progress for it.
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        IOUtils.closeQuietly(in);
                        continue;
                    }
                }

                // Progress is one-based: after the first path the dialog reads "1 out of N".
                publishProgress(i + 1);
            }

            //After we have added the images we add the coordinates file
            CreateXMLFile createXMLFile = new CreateXMLFile(_sCoordinatesFile, _con, _locations, handler);
            // Written after all images so it is the last entry; if the export or its copy fails,
            // the outer catch returns -1 and onPostExecute deletes the whole archive.
            File imagesCoordinatesFile = createXMLFile.exportToFile();

            FileInputStream fi = new FileInputStream(imagesCoordinatesFile);
            in = new BufferedInputStream(fi, BUFFER_SIZE);
            ZipEntry ze = new ZipEntry(_sCoordinatesFile.substring(_sCoordinatesFile.lastIndexOf("/") + 1));

            out.putNextEntry(ze);
            int count;

            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }

            in.close();
            // Closing the zip stream writes the archive's central directory; without it the zip
            // would not be readable.
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Closed here too, so a failed write leaves no stream open.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        // Returns the number of paths given, not the number written, or -1 above when the zip
        // could not be written.
        return files[0].size();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        dialog.dismiss();

        // A zip that could not be written is removed and not shared.
        if (result < 0) {
            GlobalMethods.deleteImageFile(_sZipFileName);
            Toast.makeText(_con, _con.getString(R.string.ErrorOccured), Toast.LENGTH_LONG).show();
            return;
        }

        // The authority comes from a string resource and must match a FileProvider declared for
        // the app, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(_con, _con.getString(R.string.my_file_provider), new File(_sZipFileName));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/zip");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "tormenia.zip");
        // Singular wording is used only when the expected count is exactly one.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (_iSize == 1 ? _con.getString(R.string.zip_share_subject_single) : _con.getString(R.string.zip_share_subject)) + "\n\n" + _con.getString(R.string.downloadAppBeforeName) + " " + _con.getString(R.string.app_name) + " " + _con.getString(R.string.downloadAppAfterName) + "\n\n"
                + _con.getString(R.string.appGoogleStoreLink) + "&" + _con.getString(R.string.appGoogleStoreLinkExt));
        // Lets startActivity work when the stored context is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _con.startActivity(Intent.createChooser(shareIntent, _con.getString(R.string.zip_send_file)));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);

        // For example, with _iSize 12 after the third path the text is "3 ", the localized "out
        // of" string, then " 12".
        txtMsg.setText(values[0] + " " + _con.getString(R.string.zipping_out_of) + " " + _iSize);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if( dialog != null )
            dialog.dismiss();

        // onPostExecute is not called for a cancelled task, so cleanup of both files happens here
        // instead.
        GlobalMethods.deleteImageFile( _sZipFileName );
        GlobalMethods.deleteImageFile( _sCoordinatesFile);
    }
}
