/*
 * Restores a backup archive chosen through a content Uri: copies it into a local restore folder,
 * unpacks its entries into the app's external pictures folder, then reads the unpacked XML file
 * and inserts its locations and groups into the database. The work runs in doInBackground while a
 * non-cancelable dialog shows progress; onPreExecute sets the download state, the background
 * thread clears it after the copy and sends -1 so onProgressUpdate switches the dialog to unzip
 * mode, and each extracted entry then updates the count. Errors are reported as toasts posted
 * through a Handler bound to the constructing thread. On normal completion onPostExecute shows how
 * many files were extracted and calls UpdateListAfterUnzipping so the caller can refresh its list;
 * cancelling skips that and only closes the dialog.
 */
package gr.tormenia.location_store.zipping_unzipping;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.exporting.CreateXMLFile;
import gr.tormenia.location_store.interfaces.UpdateListAfterUnzipping;
import gr.tormenia.location_store.ui.store_list.StoreListViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImageUnzipTask extends AsyncTask<Uri, Integer, Integer> {

    TextView txtMsg, txtTitle;
    AlertDialog dialog;
    Context _con;
    /**
     * Static, so every instance overwrites and shares the same inflater reference.
     */
    static LayoutInflater inflater = null;
    /**
     * Folder that receives the copied restorefile.zip; the constructor creates it.
     */
    String _sRestoreFolderPath;
    UpdateListAfterUnzipping _callback;
    /**
     * True while the archive is still being copied, during which onProgressUpdate leaves the
     * dialog text unchanged.
     */
    boolean bIsINDownloadState;
    Uri _uContentUri;
    DBAdapter _db;
    Handler handler;
    File restoreDBFolder;
    /**
     * Size of the buffer each zip entry is read through when it is written to disk.
     */
    private static int BUFFER_SIZE = 8192;
    StoreListViewModel _model;

    public void setOnUpdateListAfterUnzipping(UpdateListAfterUnzipping callback) {

        this._callback = callback;
    }


    /**
     * Must run on a thread with a Looper, normally the UI thread, because new Handler() binds to
     * the calling thread and the dialog is built here.
     */
    public ImageUnzipTask(Context Con, String RestoreDBFolder, DBAdapter db, UpdateListAfterUnzipping callback) {
        _con = Con;
        _sRestoreFolderPath = RestoreDBFolder;
        setOnUpdateListAfterUnzipping(callback);
        _db = db;
        handler = new Handler();
        restoreDBFolder = new File(_sRestoreFolderPath);
        restoreDBFolder.mkdirs();
        inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayoutView = inflater.inflate(R.layout.my_progress_ziping, null);
        txtMsg = dialogLayoutView.findViewById(R.id.txtPbMessage);
        txtTitle = dialogLayoutView.findViewById(R.id.txtPbTitle);
        txtTitle.setText(_con.getString(R.string.retrieving_file_progress_title));
        txtMsg.setText(_con.getString(R.string.retrieving_file_progress_msg));
        dialog = new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeWarning)
                .setView(dialogLayoutView)
                .setCancelable(false)
                .setPositiveButton(_con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel(true) makes the extraction loop and both insert loops stop at
                        // their next check and routes the end of the task to onCancelled.
                        ImageUnzipTask.this.cancel(true);
                        dialog.dismiss();

                    }
                })
                .create();

    }

    @Override
    protected Integer doInBackground(Uri... zipUris) {
        String sRetrievedZipFilePath;
        String sDestinationFilePath = "";
        int count = 0;

        _uContentUri = zipUris[0];
        // Declared here so that the finally below closes them on every path.
        InputStream inputStream = null;
        FileOutputStream restoreOut = null, fout = null;
        FileInputStream fis = null;
        ZipInputStream zis = null;

        try {
            inputStream = _con.getContentResolver().openInputStream(_uContentUri);
            // Any earlier restorefile.zip at this path is overwritten by the new copy.
            restoreOut = new FileOutputStream(_sRestoreFolderPath + "/restorefile.zip");
            // android.os.FileUtils.copy exists only from Android 10 (API 29), so older devices
            // copy through IOUtils.copyStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.copy(inputStream, restoreOut);
            } else
                IOUtils.copyStream(inputStream, restoreOut);
            restoreOut.close();

            // Cleared before the -1 message is published, so onProgressUpdate, which runs later on
            // the UI thread, sees the unzip state.
            bIsINDownloadState = false;

            inputStream.close();
            publishProgress(-1);//choose an index to make onProgressUpdate aware that it gets a new call from asynctask


            // The archive is unpacked into this app-specific pictures folder, so entry paths
            // inside the archive are taken relative to it.
            sRetrievedZipFilePath = _con.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();


            File fileRetrievedZipFilePath = new File(sRetrievedZipFilePath);
            if (!fileRetrievedZipFilePath.exists())
                fileRetrievedZipFilePath.mkdirs();

            // entries must stay inside this folder
            String sCanonicalTargetPath = fileRetrievedZipFilePath.getCanonicalPath() + File.separator;


            fis = new FileInputStream(_sRestoreFolderPath + "/restorefile.zip");

            zis = new ZipInputStream(fis);

            ZipEntry ze;
            // The Cancel button stops the extraction and the inserts below.
            while (!isCancelled() && (ze = zis.getNextEntry()) != null) {
                sDestinationFilePath = ze.getName();
                // The entry name is appended unchanged, so an entry such as "img/a.jpg" lands in
                // an "img" subfolder.
                sDestinationFilePath = sRetrievedZipFilePath + "/" + sDestinationFilePath;

                // Resolving ".." and links first means an entry like "../x" ends outside the
                // folder and is skipped without being written or counted.
                if (!new File(sDestinationFilePath).getCanonicalPath().startsWith(sCanonicalTargetPath))
                    continue;

                if (!ze.isDirectory()) {

                    // Only file entries are counted, so an archive with 3 images and 1 folder
                    // reports 3.
                    count++;
                    // append is false, so a file already at that path is replaced.
                    fout = new FileOutputStream(sDestinationFilePath, false);
                    byte data[] = new byte[BUFFER_SIZE];
                    int curr;
                    while ((curr = zis.read(data)) != -1) {
                        fout.write(data, 0, curr);
                    }

                    zis.closeEntry();
                    fout.close();
                } else {
                    File dir = new File(sDestinationFilePath);
                    if (!dir.isDirectory())
                        dir.mkdirs();
                }
                // Published for folders as well, so the dialog may show the same count twice in a
                // row.
                publishProgress(count);
            }
            zis.close();
            fis.close();


            // The archive is expected to carry the database export under this name at its top
            // level; if it is missing, opening it fails and the toast branches below report it.
            String coordXML = sRetrievedZipFilePath + "/" + GlobalConstants.XML_DB_FILE_NAME;


            // The XML file is reopened through the content resolver with a file Uri and reuses
            // inputStream, which the finally block closes.
            inputStream = _con.getContentResolver().openInputStream(Uri.fromFile(new File(coordXML)));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(inputStream);


            // Every location element anywhere in the document is visited in order; non-element
            // nodes are skipped.
            NodeList items = dom.getElementsByTagName(CreateXMLFile.LOCATION_NODE);


            for (int i = 0; i < items.getLength() && !isCancelled(); i++) {
                if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element locationElement = (Element) items.item(i);

                    // Missing child tags come back from getNodeValue as "", so the favourite flag
                    // is true only for the exact text "1" and an empty timestamp becomes 0.
                    _db.insertStoredLocation(
                            getNodeValue("sStoredLocationTitle", locationElement),
                            getNodeValue("sStoredLocationSubtitle", locationElement),
                            getNodeValue("sStoredLocationAddress", locationElement),
                            getNodeValue("sStoredLocationFavorite", locationElement).equals("1"),
                            getNodeValue("sStoredLocationDateTime", locationElement),
                            Integer.parseInt(getNodeValue("sStoredLocationValue", locationElement)),
                            getNodeValue("sStoredLocationGroup", locationElement),
                            Double.parseDouble(getNodeValue("sStoredLocationLatitude", locationElement)),
                            Double.parseDouble(getNodeValue("sStoredLocationLongitude", locationElement)),
                            Double.parseDouble(getNodeValue("sStoredLocationAltitude", locationElement)),
                            getNodeValue("sStoredLocationImagePath", locationElement),
                            getNodeValue("sStoredLocationTimeStamp", locationElement).equals("") ? 0L : Long.parseLong(getNodeValue("sStoredLocationTimeStamp", locationElement)),
                            getNodeValue("sStoredLocationNotes", locationElement)
                    );
                }
            }


            items = dom.getElementsByTagName(CreateXMLFile.GROUP_NODE);


            for (int i = 0; i < items.getLength() && !isCancelled(); i++) {
                if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element groupElement = (Element) items.item(i);
                    // Groups are inserted only when their name is not already in the database, so
                    // restoring the same archive twice adds each group once.
                    if (!_db.IsGroupNameInDatabase(getNodeValue("groupName", groupElement)))
                        _db.insertStoreLocationGroup(getNodeValue("groupName", groupElement), getNodeValue("groupDescription", groupElement));
                }
            }

            inputStream.close();

        } catch (FileNotFoundException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "FileNotFoundException : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });


        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "IOException : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        } catch (SAXException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "SAXException : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (ParserConfigurationException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "ParserConfigurationException : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        } finally {
            // Runs on every path, including early failures, and closes whatever streams were
            // opened; closing one already closed above makes no difference.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(restoreOut);
            IOUtils.closeQuietly(fout);
            IOUtils.closeQuietly(zis);
            IOUtils.closeQuietly(fis);
        }

        return count;
    }

    /**
     * Takes the first descendant with the given tag, at any depth, and returns its first text
     * child; a missing tag or one with no text child yields "".
     */
    protected String getNodeValue(String tag, Element element) {
        Node node = element.getElementsByTagName(tag).item(0);

        if (node != null && node.hasChildNodes()) {
            // Non-text children such as comments are passed over, so text after a comment is still
            // found.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE)
                    return child.getNodeValue();
            }
        }

        return "";
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // onPostExecute does not run after cancel(), so the result toast and the list refresh
        // happen only when the task was not cancelled.
        dialog.dismiss();

        Toast.makeText(_con, result + " " + _con.getString(R.string.unzipping_file_reuslt_msg), Toast.LENGTH_LONG).show();
        // The callback is required here; constructing the task with a null callback makes this
        // call fail.
        _callback.updateTheLocationsList();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before doInBackground starts, so no progress text changes until the
        // copy has finished.
        bIsINDownloadState = true;
        dialog.show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (!bIsINDownloadState) {
            // -1 is the signal sent after the copy; it switches the title to unzip mode and shows
            // a count of 0.
            if (values[0].intValue() == -1) {
                txtTitle.setText(_con.getString(R.string.unzipping_file_progress_title));
                txtMsg.setText(_con.getString(R.string.unzipping_file_progress_msg) + " " + "0");
            } else {
                txtTitle.setText(_con.getString(R.string.unzipping_file_progress_title));
                txtMsg.setText(_con.getString(R.string.unzipping_file_progress_msg) + " " + values[0]);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Setting the download state again makes any progress update still queued leave the dialog
        // text alone.
        bIsINDownloadState = true;
        if (dialog != null)
            dialog.dismiss();
    }
}
