/*
 * Writes the given stored locations to a GPX file at a fixed path, one waypoint per location
 * carrying its latitude, longitude, title and GPX description. The XML is built in memory with
 * Android's pull serializer and written to disk only once the whole document is complete. The
 * constructor only stores its arguments, and getGpxFile does all the work each time it is called.
 */
package gr.tormenia.location_store.exporting;

import android.content.Context;
import android.util.Xml;

import gr.tormenia.location_store.DataItems.StoredLocation;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

//--- Class that implements GPX creation ---//
public class CreateGPXFile {

    //--- Class Constants ---//
    private static final String GPX_TAG = "gpx";
    /**
     * LAT_TAG and LONG_TAG are written as attributes of each waypoint element, not as child
     * elements, while name and desc are child elements.
     */
    private static final String WPT_TAG = "wpt";
    private static final String LAT_TAG = "lat";
    private static final String LONG_TAG = "lon";
    private static final String NAME_TAG = "name";
    private static final String DESSCRIPTION_TAG = "desc";

    //--- Global Variables ---//
    List<StoredLocation> _locations;
    String _sGPXPathFile;
    Context _con;

    //--- Constructor ---//
    public CreateGPXFile(String sGPXPathFile, Context context, List<StoredLocation> locations) {
        // The list is kept by reference, so any change made to it before getGpxFile runs shows up
        // in the output.
        this._locations = locations;
        this._sGPXPathFile = sGPXPathFile;
        this._con = context;
    }

    //--- Method that creates the GPX file for given Locations list ---//
    public File getGpxFile() {
        File myFile = new File(_sGPXPathFile);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            StringWriter writer = new StringWriter();
            // The serializer writes into a StringWriter rather than the file, so a failure while
            // building the XML leaves any existing file at the path unchanged.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", GPX_TAG);
            // An empty list still gives a valid document whose gpx element has no waypoints.
            for (StoredLocation location : _locations) {
                serializer.startTag("", WPT_TAG);
                serializer.attribute(null,LAT_TAG, String.valueOf(location.getLocationLat()));
                serializer.attribute(null,LONG_TAG, String.valueOf(location.getLocationLong()));
                serializer.startTag("", NAME_TAG);
                serializer.text(location.getLocationTitle());
                serializer.endTag("", NAME_TAG);
                serializer.startTag("", DESSCRIPTION_TAG);
                serializer.text(location.getGPXDescription());
                serializer.endTag("", DESSCRIPTION_TAG);
                serializer.endTag("", WPT_TAG);
            }
            serializer.endTag("", GPX_TAG);
            serializer.endDocument();
            // write xml data into the FileWriter
            // The file is created or overwritten in one write of the buffered XML.
            try (FileWriter writerXML = new FileWriter(myFile)) {
                writerXML.append(writer.toString());
                writerXML.flush();
            }
            return myFile;
        } catch (Exception e) {
            // Checked serializer and I/O exceptions are wrapped, so callers get an unchecked
            // exception and never a partly returned File.
            throw new RuntimeException(e);
        }
    }

}
