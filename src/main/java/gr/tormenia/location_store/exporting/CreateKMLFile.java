/*
 * Writes the given stored locations to a KML file: a single Folder named from a string resource,
 * holding one Placemark per location with its title, KML description and a Point with preformatted
 * coordinates. All elements are placed in the KML namespace, which is declared as the default. The
 * document is serialized into memory first and written to the path only after endDocument
 * succeeds. The context is used only to look up the folder name.
 */
package gr.tormenia.location_store.exporting;

import android.content.Context;
import android.util.Xml;

import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.R;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CreateKMLFile {

    //--- Class Constants ---//
    private static final String KML_NAMESPACE = "http://earth.google.com/kml/2.0";
    private static final String KML_TAG = "kml";
    private static final String COORDINATES_TAG = "coordinates";
    private static final String NAME_TAG = "name";
    private static final String MAIN_FOLDER_TAG = "Folder";
    private static final String PLACEMARK_TAG = "Placemark";
    private static final String POINT_TAG = "Point";
    private static final String DESSCRIPTION_TAG = "description";
    /**
     * This has the same value as NAME_TAG, so the folder title and each placemark title are both
     * written as a name element.
     */
    private static final String MAIN_ENTRY_NAME_TAG = "name";

    //--- Class Variables ---//
    List<StoredLocation> _locations;
    String _sKMLPathFile;
    Context _con;

    //--- Constructor ---//
    public CreateKMLFile(String sKMLPathFile, Context context, List<StoredLocation> locations){
        // The list is kept by reference, so the file reflects its contents at the time getKmlFile
        // is called, not at construction.
        this._locations = locations;
        this._sKMLPathFile = sKMLPathFile;
        this._con = context;
    }

    //--- Method that creates the KML file for given Locations list ---//
    public File getKmlFile() {
        File myFile = new File(_sKMLPathFile);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            StringWriter writer = new StringWriter();

            // Output goes to an in-memory buffer, so a serializer error leaves any file already at
            // the path untouched.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // The end tag below must repeat this namespace and name, or the serializer rejects it.
            // Declared as the default namespace, which every element below is in.
            serializer.setPrefix("", KML_NAMESPACE);
            serializer.startTag(KML_NAMESPACE, KML_TAG);
            serializer.startTag(KML_NAMESPACE, MAIN_FOLDER_TAG);
            serializer.startTag(KML_NAMESPACE, MAIN_ENTRY_NAME_TAG);
            // The folder title comes from a string resource, so it follows the app's current
            // locale.
            serializer.text(_con.getString(R.string.kml_folder_name));
            serializer.endTag(KML_NAMESPACE, MAIN_ENTRY_NAME_TAG);

            // Each location becomes Placemark > name, description, Point > coordinates, and every
            // start tag is matched by an end tag in reverse order before the next placemark
            // begins.
            for (StoredLocation location : _locations) {
                serializer.startTag(KML_NAMESPACE, PLACEMARK_TAG);
                serializer.startTag(KML_NAMESPACE, NAME_TAG);
                serializer.text(location.getLocationTitle());
                serializer.endTag(KML_NAMESPACE, NAME_TAG);
                serializer.startTag(KML_NAMESPACE, DESSCRIPTION_TAG);
                serializer.text(location.getKMLDescription());
                serializer.endTag(KML_NAMESPACE, DESSCRIPTION_TAG);
                serializer.startTag(KML_NAMESPACE, POINT_TAG);
                serializer.startTag(KML_NAMESPACE, COORDINATES_TAG);
                // The coordinate text is used exactly as the location formats it; nothing here
                // reorders or rounds it.
                serializer.text(location.getKMLCoordinatesString());
                serializer.endTag(KML_NAMESPACE, COORDINATES_TAG);
                serializer.endTag(KML_NAMESPACE, POINT_TAG);
                serializer.endTag(KML_NAMESPACE, PLACEMARK_TAG);
            }
            // Folder must be closed before kml, mirroring the order in which they were opened.
            serializer.endTag(KML_NAMESPACE, MAIN_FOLDER_TAG);
            serializer.endTag(KML_NAMESPACE, KML_TAG);
            serializer.endDocument();
            // write xml data into the FileWriter
            try (FileWriter writerXML = new FileWriter(myFile)) {
                writerXML.append(writer.toString());
                writerXML.flush();
            }
            return myFile;
        } catch (Exception e) {
            // Any serializer or file error is rethrown unchecked, so this method either returns
            // the written file or throws.
            throw new RuntimeException(e);
        }
    }

}
