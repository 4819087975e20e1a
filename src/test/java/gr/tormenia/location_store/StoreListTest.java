/*
 * Robolectric tests of the stored-locations list screen. Each starts a fresh app with
 * AppTestSupport.startApp, fills the database directly through DBAdapter and opens the list from
 * the drawer. Helpers read card texts (null when hidden), tap popup and list-dialog items, unwrap
 * choosers and parse the written GPX, KML and zip files, so each test checks both the screen and
 * the files or intents an action produced. Actions that finish later are awaited with waitUntil.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.tormenia.location_store.Database.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The stored-locations list (issue 7): jobs 1 to 6, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /**
     * Stored in place of a value; the card then shows the altitude alone with no Value part, as
     * the first test checks.
     */
    private static final int NO_VALUE = -999999;

    /**
     * Creates the Pictures folder if this test's new storage lacks it and writes a 20 by 20 PNG
     * there; the returned path is stored in the row, so exports and deletes work on a real file.
     */
    private static String photo(String name) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static void store(String title, String desc, String addr, boolean fav, int value, String group, double lat, double lon, String photo, String notes) {
        // Every row gets the same date text, altitude 120.5 and timestamp, so the list and import
        // tests can compare them against fixed expectations.
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).insertStoredLocation(title, desc, addr, fav,
                "Mon, 1 Jan 2024, 10:00", value, group, lat, lon, 120.5, photo, 1700000000L, notes);
    }

    private static RecyclerView recycler(MainActivity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static String text(View card, int id) {
        TextView t = card.findViewById(id);
        // Hidden views give null, so assertions can tell a hidden field from an empty one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private static Intent started(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        // Share and email actions arrive wrapped in a chooser, so the inner intent is returned for
        // assertions; a direct intent is returned as it is.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /** Opens card i's popup menu and taps the item with this id. */
    private static void popup(MainActivity a, int card, int itemId) {
        // Card positions are child positions of the recycler, so the card must be laid out on
        // screen.
        recycler(a).getChildAt(card).findViewById(R.id.textViewOptions).performClick();
        AppTestSupport.idle();
        // The popup opened by the options view is Robolectric's latest popup window, and its
        // content is a ListView of MenuItems.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) w.getContentView();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Matching by item id rather than position keeps this working if the menu order
            // changes; a missing id fails the test below.
            if (((MenuItem) list.getAdapter().getItem(p)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(p), p, p);
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    /** Taps item i of the latest list dialog. */
    private static void dialogItem(int i) {
        ListView lv = ((AlertDialog) AppTestSupport.latestDialog()).getListView();
        // performItemClick is given the row's child view, so the item must be among the laid-out
        // rows.
        lv.performItemClick(lv.getChildAt(i), i, i);
        AppTestSupport.idle();
    }

    private static Document xml(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    private static int rows() {
        Cursor c = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getAllStoredLocations();
        int n = c.getCount();
        // The cursor is closed, so repeated counts leave no cursors open.
        c.close();
        return n;
    }

    @Test
    public void listShowsOneCardPerStoredLocation() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        String img = photo("p1.png");
        // The first row fills every field and has a photo, while the second has empty fields, no
        // value and no photo, so one test covers both card forms.
        store("Home", "My house", "Main st 1", false, 42, "Family", 37.9838, 23.7275, img, "green door");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);

        RecyclerView rv = recycler(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        View c0 = rv.getChildAt(0), c1 = rv.getChildAt(1);
        assertEquals("Home", text(c0, R.id.txtStoredLocationTitle));
        assertEquals("My house", text(c0, R.id.txtStoredLocationSubTitle));
        assertEquals("Mon, 1 Jan 2024, 10:00", text(c0, R.id.txtStoredLocationDate));
        assertEquals("Main st 1", text(c0, R.id.txtStoredLocationAddress));
        // Coordinates show six decimals separated by four spaces.
        assertEquals("37.983800    23.727500", text(c0, R.id.txtStoredLocationCoords));
        // The altitude gets two decimals, and the value follows after two spaces.
        assertEquals("Altitude: 120.50  Value: 42", text(c0, R.id.txtStoredLocationAltitude));
        assertEquals("Family", text(c0, R.id.txtStoredLocationGroup));
        assertEquals("green door", text(c0, R.id.txtStoredLocationNotes));
        ImageView thumb = c0.findViewById(R.id.location_thumb_image);
        // The thumbnail loads asynchronously, so the test waits until the image view holds a
        // bitmap that did not come from the placeholder resource.
        AppTestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.image_not_supported);

        assertEquals("Spot", text(c1, R.id.txtStoredLocationTitle));
        // An empty description, address or group is hidden rather than shown blank.
        assertEquals(null, text(c1, R.id.txtStoredLocationSubTitle));
        assertEquals(null, text(c1, R.id.txtStoredLocationAddress));
        assertEquals(null, text(c1, R.id.txtStoredLocationGroup));
        assertEquals("Altitude: 120.50", text(c1, R.id.txtStoredLocationAltitude));
        ImageView none = c1.findViewById(R.id.location_thumb_image);
        // With no photo path, the placeholder drawable is shown at once.
        assertEquals(R.drawable.image_not_supported, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardMenuActsOnItsLocation() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        // All four element ids are ticked so the edit form shows its optional fields, which the
        // later edits fill in.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putStringSet("store_elements_key",
                new HashSet<>(Arrays.asList("10", "20", "30", "40"))).commit();
        DBAdapter db = DBAdapter.getInstance(a);
        // The groups exist before the edit form opens, so its spinner can offer them.
        db.insertStoreLocationGroup("Family", "");
        db.insertStoreLocationGroup("Work", "");
        String img = photo("p2.png");
        store("Home", "My house", "Main st 1", false, 42, "Family", 37.9838, 23.7275, img, "green door");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);
        // Both the card tap and the map item must open this exact link, built from six-decimal
        // coordinates.
        String maps = "https://maps.google.com/maps?q=loc:37.983800,23.727500";

        recycler(a).getChildAt(0).findViewById(R.id.cardview).performClick();
        assertEquals(maps, started(a).getDataString());
        popup(a, 0, R.id.google_map);
        assertEquals(maps, started(a).getDataString());

        // The photo is shared by a content URI under the provider's pictures root, named after the
        // file.
        String uri = "content://gr.tormenia.location_store.fileprovider/pictures/p2.png";
        popup(a, 0, R.id.share_entry);
        Intent share = started(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://maps.google.com/maps?q=loc:37.983800,23.727500"));
        popup(a, 0, R.id.send_photo);
        assertEquals(uri, started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The email carries the title in its subject, the description in its body and the photo as
        // an attachment.
        popup(a, 0, R.id.send_email);
        Intent mail = started(a);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Location: Home", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("My house"));
        assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        File docs = a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        popup(a, 0, R.id.export);
        // Exporting from a card's menu writes only that card's location, so the GPX holds one
        // waypoint.
        dialogItem(0);
        assertEquals("content://gr.tormenia.location_store.fileprovider/documents/locations_list.gpx",
                started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        NodeList wpt = xml(new File(docs, "locations_list.gpx")).getElementsByTagName("wpt");
        assertEquals(1, wpt.getLength());
        // GPX keeps the stored coordinate as it was written, without six-decimal padding.
        assertEquals("37.9838", ((Element) wpt.item(0)).getAttribute("lat"));
        popup(a, 0, R.id.export);
        dialogItem(1);
        started(a);
        NodeList pm = xml(new File(docs, "locations_list.kml")).getElementsByTagName("Placemark");
        assertEquals(1, pm.getLength());
        // KML lists longitude before latitude.
        assertEquals("23.7275,37.9838", ((Element) pm.item(0)).getElementsByTagName("coordinates").item(0).getTextContent());
        popup(a, 0, R.id.export);
        dialogItem(2);
        File zip = new File(docs, "backup/tormenia.zip");
        // The zip export finishes later, so the test waits for its share intent before reading the
        // file.
        AppTestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("content://gr.tormenia.location_store.fileprovider/documents/backup/tormenia.zip",
                started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        try (ZipFile z = new ZipFile(zip)) {
            // The zip holds the photo under its file name, and coordinates.xml, written beside the
            // zip in the backup folder, lists the one location.
            assertNotNull(z.getEntry("p2.png"));
            assertEquals(1, xml(new File(docs, "backup/coordinates.xml")).getElementsByTagName("location").getLength());
        }

        // In the form below, spinner position 2 is the group Work, as the saved row confirms.
        popup(a, 0, R.id.edit_entry);
        AlertDialog edit = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) edit.findViewById(R.id.editTextLocationDesc)).setText("Desk");
        ((EditText) edit.findViewById(R.id.editTextNotes)).setText("3rd floor");
        ((EditText) edit.findViewById(R.id.editTextValue)).setText("7");
        ((Spinner) edit.findViewById(R.id.spinner_group)).setSelection(2);
        ((EditText) edit.findViewById(R.id.editTextLocationTitle)).setText(" ");
        // A title made of only a space is refused: the dialog stays open and the card keeps its
        // old title.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(edit.isShowing());
        assertEquals("Home", text(recycler(a).getChildAt(0), R.id.txtStoredLocationTitle));
        ((EditText) edit.findViewById(R.id.editTextLocationTitle)).setText("Office");
        // A valid title closes the dialog and saves every edited field at once.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(edit.isShowing());
        Cursor c = db.getAllStoredLocations();
        c.moveToFirst();
        assertEquals("Office", c.getString(c.getColumnIndex("sStoredLocationTitle")));
        assertEquals("Desk", c.getString(c.getColumnIndex("sStoredLocationSubtitle")));
        assertEquals("3rd floor", c.getString(c.getColumnIndex("sStoredLocationNotes")));
        assertEquals(7, c.getInt(c.getColumnIndex("sStoredLocationValue")));
        assertEquals("Work", c.getString(c.getColumnIndex("sStoredLocationGroup")));
        c.close();
        View card = recycler(a).getChildAt(0);
        assertEquals("Office", text(card, R.id.txtStoredLocationTitle));
        assertEquals("Desk", text(card, R.id.txtStoredLocationSubTitle));
        assertEquals("Work", text(card, R.id.txtStoredLocationGroup));
        // The card refreshes from the edit and shows the new value 7 in the altitude line.
        assertEquals("Altitude: 120.50  Value: 7", text(card, R.id.txtStoredLocationAltitude));

        // With the optional fields hidden, an edit of the title keeps what they hold.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putStringSet("store_elements_key", new HashSet<>()).commit();
        popup(a, 0, R.id.edit_entry);
        edit = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) edit.findViewById(R.id.editTextLocationTitle)).setText("Office 2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        c = db.getAllStoredLocations();
        c.moveToFirst();
        assertEquals("Office 2", c.getString(c.getColumnIndex("sStoredLocationTitle")));
        assertEquals("Desk", c.getString(c.getColumnIndex("sStoredLocationSubtitle")));
        assertEquals("3rd floor", c.getString(c.getColumnIndex("sStoredLocationNotes")));
        assertEquals(7, c.getInt(c.getColumnIndex("sStoredLocationValue")));
        assertEquals("Work", c.getString(c.getColumnIndex("sStoredLocationGroup")));
        c.close();

        // Deleting a card also removes its photo file, leaves the other row in place and drops the
        // card from the list.
        popup(a, 0, R.id.delete_entry);
        assertFalse(new File(img).exists());
        c = db.getAllStoredLocations();
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(1, recycler(a).getAdapter().getItemCount());
        assertEquals("Spot", text(recycler(a).getChildAt(0), R.id.txtStoredLocationTitle));
    }

    @Test
    public void deleteAllAfterConfirmationEmptiesListRowsAndPhotos() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        String img = photo("p3.png");
        store("Home", "", "", false, NO_VALUE, "", 37.9, 23.7, img, "");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);

        AppTestSupport.clickMenu(a, R.id.menu_action_delete);
        AlertDialog confirm = (AlertDialog) AppTestSupport.latestDialog();
        // Cancelling the confirmation changes nothing in the database or the list.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals(2, rows());
        assertEquals(2, recycler(a).getAdapter().getItemCount());

        AppTestSupport.clickMenu(a, R.id.menu_action_delete);
        confirm = (AlertDialog) AppTestSupport.latestDialog();
        // Confirming removes all rows and all cards at once.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(0, rows());
        assertEquals(0, recycler(a).getAdapter().getItemCount());
        assertEquals(0, recycler(a).getChildCount());
        // The photo file may go only after the list has emptied, so the test waits for it.
        AppTestSupport.waitUntil(() -> !new File(img).exists());

        // With nothing listed the item opens no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        AppTestSupport.clickMenu(a, R.id.menu_action_delete);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void exportAllWritesReadableFilesAndShares() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        // A group with a description gives the zip export's group section content to check.
        DBAdapter.getInstance(a).insertStoreLocationGroup("Family", "relatives");
        String img = photo("p4.png");
        // Marked as a favourite, so the zip shows 1 for this row against 0 for the second.
        store("Home", "My house", "Main st 1", true, 42, "Family", 37.9838, 23.7275, img, "green door");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);
        File docs = a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        String provider = "content://gr.tormenia.location_store.fileprovider/documents/";

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        ListView items = ((AlertDialog) AppTestSupport.latestDialog()).getListView();
        // The export menu's six entries in order; the dialogItem positions below depend on this
        // order.
        String[] expected = {"GPX file", "KML file", "Plain email", "Excel file", "Zip file with photos", "Import from zip file"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], items.getAdapter().getItem(i).toString());
        dialogItem(0);
        assertEquals(provider + "locations_list.gpx", started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        NodeList wpt = xml(new File(docs, "locations_list.gpx")).getElementsByTagName("wpt");
        assertEquals(2, wpt.getLength());
        // Waypoints follow row order, so the second one is Spot.
        assertEquals("Spot", ((Element) wpt.item(1)).getElementsByTagName("name").item(0).getTextContent());
        assertEquals("22.9", ((Element) wpt.item(1)).getAttribute("lon"));

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(1);
        assertEquals(provider + "locations_list.kml", started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        NodeList pm = xml(new File(docs, "locations_list.kml")).getElementsByTagName("Placemark");
        assertEquals(2, pm.getLength());
        assertEquals("22.9,40.5", ((Element) pm.item(1)).getElementsByTagName("coordinates").item(0).getTextContent());
        DocumentBuilderFactory kml = DocumentBuilderFactory.newInstance();
        kml.setNamespaceAware(true);
        // Parsed again with namespaces on, to check that each Placemark is in the expected KML
        // namespace and is not merely named so.
        assertEquals(2, kml.newDocumentBuilder().parse(new File(docs, "locations_list.kml"))
                .getElementsByTagNameNS("http://earth.google.com/kml/2.0", "Placemark").getLength());

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(2);
        String body = started(a).getStringExtra(Intent.EXTRA_TEXT);
        // The plain email lists every title and a map link per location with six-decimal
        // coordinates.
        assertTrue(body.contains("Home") && body.contains("Spot") && body.contains("loc:40.500000,22.900000"));

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(3);
        assertEquals(provider + "excelfile/stored_locations.xls", started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        Workbook wb = Workbook.getWorkbook(new File(docs, "excelfile/stored_locations.xls"));
        Sheet sheet = wb.getSheet(0);
        // One header row plus one row per location.
        assertEquals(3, sheet.getRows());
        assertEquals("Title", sheet.getCell(0, 0).getContents());
        assertEquals("Google Maps link", sheet.getCell(6, 0).getContents());
        assertEquals("Home", sheet.getCell(0, 1).getContents());
        assertEquals("green door", sheet.getCell(4, 1).getContents());
        assertEquals("Spot", sheet.getCell(0, 2).getContents());
        // Two hyperlinks, one per location row.
        assertEquals(2, sheet.getHyperlinks().length);
        wb.close();

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(4);
        AppTestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(provider + "backup/tormenia.zip", started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        try (ZipFile z = new ZipFile(new File(docs, "backup/tormenia.zip"))) {
            assertNotNull(z.getEntry("p4.png"));
            // coordinates.xml is read straight from the zip entry, which checks the archive itself
            // rather than the copy in the backup folder.
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(z.getInputStream(z.getEntry("coordinates.xml")));
            NodeList loc = d.getElementsByTagName("location");
            assertEquals(2, loc.getLength());
            assertEquals("1", ((Element) loc.item(0)).getElementsByTagName("sStoredLocationFavorite").item(0).getTextContent());
            // The image path is stored in full, which lets the import put the photo back in the
            // same place.
            assertEquals(img, ((Element) loc.item(0)).getElementsByTagName("sStoredLocationImagePath").item(0).getTextContent());
            assertEquals("0", ((Element) loc.item(1)).getElementsByTagName("sStoredLocationFavorite").item(0).getTextContent());
            // Groups are written too, so an import can restore them.
            assertEquals("Family", d.getElementsByTagName("groupName").item(0).getTextContent());
        }
    }

    @Test
    public void zipThatCannotBeWrittenIsNotShared() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);
        // A folder holds the zip's path, so the zip cannot be written there.
        new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup/tormenia.zip").mkdirs();

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(4);
        // The zip step finishes later, so the test waits for the error toast; no share intent may
        // follow a failed write.
        AppTestSupport.waitUntil(() -> a.getString(R.string.ErrorOccured).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void importRestoresAZipBackupMadeByTheExport() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        DBAdapter db = DBAdapter.getInstance(a);
        // Both groups exist at export time, so the backup holds both.
        db.insertStoreLocationGroup("Family", "relatives");
        db.insertStoreLocationGroup("Work", "");
        String img = photo("p5.png");
        store("Home", "My house", "Main st 1", true, 42, "Family", 37.9838, 23.7275, img, "green door");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);
        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        // Exports first; this zip is the file imported later in the test.
        dialogItem(4);
        AppTestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(started(a).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("backup/tormenia.zip"));
        // The picked document: the backup file itself (a file URI; the host's JDK cannot close a
        // provider's file descriptor).
        Uri backup = Uri.fromFile(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup/tormenia.zip"));

        // Deleting everything also removes the photo, so its return later proves the import
        // restored it from the zip.
        AppTestSupport.clickMenu(a, R.id.menu_action_delete);
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> !new File(img).exists());
        // Only Work is left as a group, so the import must add Family back without duplicating
        // Work.
        db.deleteAllGroups();
        db.insertStoreLocationGroup("Work", "");
        assertEquals(0, rows());

        AppTestSupport.clickMenu(a, R.id.menu_action_export_import);
        dialogItem(5);
        // The import asks the system picker for a zip document; Robolectric records the intent,
        // and the result is delivered by hand.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/zip", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(backup));
        // The restore finishes later, so the test waits until both cards are listed.
        AppTestSupport.waitUntil(() -> recycler(a).getAdapter().getItemCount() == 2);

        assertTrue(new File(img).exists());
        Cursor c = db.getAllStoredLocations();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Home", c.getString(c.getColumnIndex("sStoredLocationTitle")));
        assertEquals(1, c.getInt(c.getColumnIndex("sStoredLocationFavorite")));
        assertEquals("Family", c.getString(c.getColumnIndex("sStoredLocationGroup")));
        assertEquals(img, c.getString(c.getColumnIndex("sStoredLocationImagePath")));
        assertEquals(42, c.getInt(c.getColumnIndex("sStoredLocationValue")));
        // The timestamp and the other fields come back exactly as they were stored.
        assertEquals(1700000000L, c.getLong(c.getColumnIndex("sStoredLocationTimeStamp")));
        c.moveToNext();
        assertEquals("Spot", c.getString(c.getColumnIndex("sStoredLocationTitle")));
        assertEquals(0, c.getInt(c.getColumnIndex("sStoredLocationFavorite")));
        c.close();
        c = db.getAllGroups();
        // Two groups, not three: Work was already present and is not added again, and Family
        // follows it with its description.
        assertEquals(2, c.getCount());
        c.moveToPosition(1);
        assertEquals("Family", c.getString(c.getColumnIndex("groupName")));
        assertEquals("relatives", c.getString(c.getColumnIndex("groupDescription")));
        c.close();
        // The restore reports its count in a toast.
        assertEquals("2 files restored", ShadowToast.getTextOfLatestToast());
        assertEquals("Home", text(recycler(a).getChildAt(0), R.id.txtStoredLocationTitle));
    }

    @Test
    public void filterShowsTheChosenGroupsOnly() throws Exception {
        MainActivity a = AppTestSupport.startApp();
        DBAdapter db = DBAdapter.getInstance(a);
        store("Home", "", "", false, NO_VALUE, "Family", 37.9, 23.7, "", "");
        store("Desk", "", "", false, NO_VALUE, "Work", 38.0, 23.8, "", "");
        store("Spot", "", "", false, NO_VALUE, "", 40.5, 22.9, "", "");
        AppTestSupport.openDrawerItem(a, R.id.nav_stores_list);
        // Counts the dialogs before the tap, to show that no dialog opens while no groups exist; a
        // toast appears instead.
        int shown = ShadowDialog.getShownDialogs().size();
        AppTestSupport.clickMenu(a, R.id.menu_action_filter);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("No groups exist", ShadowToast.getTextOfLatestToast());

        db.insertStoreLocationGroup("Family", "");
        db.insertStoreLocationGroup("Work", "");
        AppTestSupport.clickMenu(a, R.id.menu_action_filter);
        AlertDialog d = (AlertDialog) AppTestSupport.latestDialog();
        // The first entry stands for locations without a group, and it starts checked.
        assertEquals("No group", d.getListView().getAdapter().getItem(0).toString());
        assertTrue(d.getListView().isItemChecked(0));
        // Unticks No group and then ticks position 2, so only the second inserted group, Work, is
        // chosen.
        dialogItem(0);
        dialogItem(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The filtered list is awaited rather than checked at once.
        AppTestSupport.waitUntil(() -> recycler(a).getAdapter().getItemCount() == 1);
        assertEquals("Desk", text(recycler(a).getChildAt(0), R.id.txtStoredLocationTitle));
        // The only listed card, Desk, is deleted while the filter is on.
        popup(a, 0, R.id.delete_entry);

        // Clearing the filter lists the other locations, and not the one deleted meanwhile.
        AppTestSupport.clickMenu(a, R.id.menu_action_filter);
        dialogItem(1);
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> recycler(a).getAdapter().getItemCount() == 2);
        assertEquals("Home", text(recycler(a).getChildAt(0), R.id.txtStoredLocationTitle));
        assertEquals("Spot", text(recycler(a).getChildAt(1), R.id.txtStoredLocationTitle));
    }
}
