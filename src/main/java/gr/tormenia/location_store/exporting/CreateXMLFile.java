/*
 * Builds a full backup as a DOM document and writes it to a file. Locations come from the list
 * passed in, and groups are read fresh from the database's group table. The root backup element
 * holds a locations container and a groups container, each filled with numbered child elements. If
 * the parser or transformer fails, a toast with the message is posted through the given handler
 * and null is returned. Any other exception propagates to the caller.
 */
package gr.tormenia.location_store.exporting;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.Database.DBAdapter;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateXMLFile {

    //--- Class Constants ---//
    private static final String ROOT_TAG = "backup";
    private static final String LOCATIONS_TAG = "locations";
    private static final String GROUPS_TAG = "groups";
    public static final String LOCATION_NODE = "location";
    public static final String GROUP_NODE = "group";

    // Class Variables //
    List<StoredLocation> _locations;
    String _sFileName;
    /**
     * Error toasts are posted through this handler instead of being shown directly, so the toast
     * appears on the handler's thread whatever thread runs exportToFile.
     */
    Handler _handler;
    Context _con;
    /**
     * The database adapter is obtained once in the constructor and is used only to read the group
     * table during export.
     */
    DBAdapter db;

    //--- Construct the Class ---//
    public CreateXMLFile(String sFileName, Context context, List<StoredLocation> locations, Handler handler) {
        this._sFileName = sFileName;
        this._con = context;
        this._locations = locations;
        this._handler = handler;
        db = DBAdapter.getInstance(context);
    }

    //--- Create the xml file, store the data and return a file variable of this file ---//
    public File exportToFile() {
        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            //--- Root elements ---//
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement(ROOT_TAG);
            document.appendChild(rootElement);

            // Both containers are attached before they are filled, so an empty list or an empty
            // group table still gives empty locations and groups elements.
            Element locationsElement = document.createElement(LOCATIONS_TAG);    // Locations
            Element groupsElement = document.createElement(GROUPS_TAG);          // Groups
            rootElement.appendChild(locationsElement);
            rootElement.appendChild(groupsElement);

            //--- Begin adding list of locations in the file ---//
            for (int i = 0; i < _locations.size(); i++) {
                // All child elements are created new on each pass, so no node is shared between
                // two location entries.
                Element location = null, locationName = null, locationSubtitle = null, locationAddress = null, locationFavorite = null, locationDateTime = null, locationValue = null,
                        locationLatitude = null, locationLongitude = null, locationAltitude = null, locationNotes = null, locationGroup = null, locationImagePath = null,
                        locationTimeStamp = null;

                location = document.createElement(LOCATION_NODE);
                Attr attr = document.createAttribute("num");
                attr.setValue(String.valueOf(i + 1));
                location.setAttributeNode(attr);

                locationName = document.createElement("sStoredLocationTitle");
                // Child elements are appended in this fixed order, which becomes their order in
                // the file.
                locationName.appendChild(document.createTextNode(_locations.get(i).getLocationTitle()));
                location.appendChild(locationName);

                locationSubtitle = document.createElement("sStoredLocationSubtitle");
                locationSubtitle.appendChild(document.createTextNode(_locations.get(i).getLocationSubtitle()));
                location.appendChild(locationSubtitle);

                locationAddress = document.createElement("sStoredLocationAddress");
                locationAddress.appendChild(document.createTextNode(_locations.get(i).getLocationAddress()));
                location.appendChild(locationAddress);

                locationFavorite = document.createElement("sStoredLocationFavorite");
                // The favorite flag is stored as the text "1" for true and "0" for false, not as
                // true/false.
                locationFavorite.appendChild(document.createTextNode((_locations.get(i).getLocationIsFavorite() ? "1" : "0")));
                location.appendChild(locationFavorite);

                locationDateTime = document.createElement("sStoredLocationDateTime");
                locationDateTime.appendChild(document.createTextNode(_locations.get(i).getLocationDateTime()));
                location.appendChild(locationDateTime);

                locationValue = document.createElement("sStoredLocationValue");
                // Numeric fields are turned into text with String.valueOf, so a latitude of 37.5
                // is written as "37.5" and a group id of 3 as "3".
                locationValue.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getLocationValue())));
                location.appendChild(locationValue);

                locationLatitude = document.createElement("sStoredLocationLatitude");
                locationLatitude.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getLocationLat())));
                location.appendChild(locationLatitude);

                locationLongitude = document.createElement("sStoredLocationLongitude");
                locationLongitude.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getLocationLong())));
                location.appendChild(locationLongitude);

                locationAltitude = document.createElement("sStoredLocationAltitude");
                locationAltitude.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getAltitude())));
                location.appendChild(locationAltitude);

                locationNotes = document.createElement("sStoredLocationNotes");
                locationNotes.appendChild(document.createTextNode(_locations.get(i).getLocationNotes()));
                location.appendChild(locationNotes);

                locationGroup = document.createElement("sStoredLocationGroup");
                locationGroup.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getLocationGroup())));
                location.appendChild(locationGroup);

                locationImagePath = document.createElement("sStoredLocationImagePath");
                locationImagePath.appendChild(document.createTextNode(_locations.get(i).getLocationImagePath()));
                location.appendChild(locationImagePath);

                locationTimeStamp = document.createElement("sStoredLocationTimeStamp");
                locationTimeStamp.appendChild(document.createTextNode(String.valueOf(_locations.get(i).getTimeStamp())));
                location.appendChild(locationTimeStamp);

                // The location element is attached only after all of its children are built.
                locationsElement.appendChild(location);
            }

            //--- Retrieve data from group table to attach to xml ---//
            Cursor groupData = db.getAllGroups();
            Element groupElement = null, groupNameElement = null, groupDescription= null, groupKeyId= null;
            // With no rows the loop is skipped and the groups container stays empty.
            if (groupData.getCount() > 0) {
                for (int j = 0; j < groupData.getCount(); j++) {
                    // The cursor is positioned explicitly by index on each pass, so it does not
                    // depend on any earlier movement.
                    groupData.moveToPosition(j);
                    groupElement = document.createElement(GROUP_NODE);
                    Attr attr = document.createAttribute("num");
                    // Groups are numbered from 1 in cursor order, with a counter separate from the
                    // locations.
                    attr.setValue(String.valueOf(j + 1));
                    groupElement.setAttributeNode(attr);

                    groupKeyId = document.createElement("keyId");
                    // The key id is read as a string and written as text, like the name and
                    // description.
                    groupKeyId.appendChild(document.createTextNode(groupData.getString(groupData.getColumnIndex(DBAdapter.GROUP_KEY_ID))));
                    groupElement.appendChild(groupKeyId);

                    groupNameElement = document.createElement("groupName");
                    groupNameElement.appendChild(document.createTextNode(groupData.getString(groupData.getColumnIndex(DBAdapter.GROUP_NAME))));
                    groupElement.appendChild(groupNameElement);

                    groupDescription = document.createElement("groupDescription");
                    groupDescription.appendChild(document.createTextNode(groupData.getString(groupData.getColumnIndex(DBAdapter.GROUP_DESCRIPTION))));
                    groupElement.appendChild(groupDescription);

                    groupsElement.appendChild(groupElement);
                }
            }
            // The cursor is closed once all rows are copied into the DOM.
            groupData.close();

            File myFile = new File(_sFileName);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(document);
            StreamResult streamResult = new StreamResult(myFile);
            // The transformer serializes the whole DOM to the file in one step; the file at the
            // path is created or overwritten here.
            transformer.transform(domSource, streamResult);
            return myFile;
        }
        catch (final ParserConfigurationException | TransformerConfigurationException e) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "Exception : " + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (final TransformerException e) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_con, "Exception : " + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Null is reached only after one of the two catch blocks, so callers must treat null as a
        // failed export.
        return null;
    }
}
