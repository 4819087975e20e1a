/*
 * Drives the app under Robolectric through its new-location screen. A position fix is fed in, and
 * the test checks the coordinate, secondary-coordinate and address fields. It then fills and saves
 * the add-location form and reads the stored row back through DBAdapter. Other tests call
 * GlobalMethods.getSecondaryCoodsString directly under MGRS and degrees-decimal-minutes settings,
 * check that both location screens resume before any permission answer, and check that a blank
 * title keeps the form open. Preferences and groups are written before the step that reads them,
 * and each Cursor is closed after its asserts.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.ui.maps.MapFragment;
import gr.tormenia.location_store.ui.store_new_entry.StoreNewCoordFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities, dialogs, preferences and database in the JVM, so each test
 * drives real app code without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreNewCoordTest {

    /**
     * Reads the current text of a TextView in the activity. A wrong id or a non-TextView view
     * fails with an exception rather than an assertion.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The DeviceGeocoder shadow answers the address lookup, which fills the address field checked
     * below.
     */
    @Test
    @Config(shadows = AppTestSupport.DeviceGeocoder.class)
    public void fixShownAndStoredThroughTheForm() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the display format and the form settings are in place
        // before the fix arrives and before the form opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("store_elements_key", new HashSet<>(Arrays.asList("10", "20", "30", "40")))
                .putString("coords_display", activity.getString(R.string.mgrs)).commit();
        // Adds the only group, so the form's spinner holds "no group" at index 0 and "Wells" at
        // index 1.
        DBAdapter.getInstance(app).insertStoreLocationGroup("Wells", "");

        // The latitude, longitude and altitude given here are the values asserted on the stored
        // row further down.
        AppTestSupport.giveFix(38.8977, -77.0365, 17.5);
        // The address text is the last field to appear, so the test polls until it is non-empty;
        // asserting earlier would see an empty field.
        AppTestSupport.waitUntil(() -> !text(activity, R.id.txtAddressValue).isEmpty());
        // The expected text comes from the same six-digit formatter, so the test checks which
        // value is shown rather than the formatting rules.
        assertEquals(GlobalMethods.getSixDigitCoord(38.8977), text(activity, R.id.txtLatCoordMain));
        assertEquals(GlobalMethods.getSixDigitCoord(-77.0365), text(activity, R.id.txtLongCoordMain));
        // MGRS is split over the two sub fields. The first ends with the easting and the second
        // with the northing, matching "18S UJ 23394 07395" in the secondary-coordinate test.
        assertEquals("18S UJ 23394", text(activity, R.id.txtLatCoordSubMain));
        assertEquals("18S UJ 07395", text(activity, R.id.txtLongCoordSubMain));
        assertEquals("12 Harbour Street, Piraeus", text(activity, R.id.txtAddressValue));

        AppTestSupport.clickMenu(activity, R.id.menu_add_location);
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) form.findViewById(R.id.editTextLocationTitle)).setText("Well 7");
        ((EditText) form.findViewById(R.id.editTextLocationDesc)).setText("North field");
        ((EditText) form.findViewById(R.id.editTextValue)).setText("42");
        ((EditText) form.findViewById(R.id.editTextNotes)).setText("Check valve");
        Spinner spinner = form.findViewById(R.id.spinner_group);
        // Index 0 is always the "no group" entry, so selecting index 1 picks the group inserted
        // above.
        assertEquals(activity.getString(R.string.no_group), ((GroupItem) spinner.getAdapter().getItem(0)).getGroupName());
        spinner.setSelection(1);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // A valid title makes the positive button save and close the dialog.
        assertFalse(form.isShowing());

        Cursor c = DBAdapter.getInstance(app).getAllStoredLocations();
        // Exactly one row proves the save ran once.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Well 7", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_TITLE)));
        assertEquals("North field", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_SUBTITLE)));
        assertEquals(42, c.getInt(c.getColumnIndex(DBAdapter.STORED_LOCATION_VALUE)));
        assertEquals("Check valve", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_NOTES)));
        assertEquals("Wells", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_GROUP)));
        // Doubles are compared with a 1e-9 tolerance, so the stored coordinates must match the fix
        // without rounding.
        assertEquals(38.8977, c.getDouble(c.getColumnIndex(DBAdapter.STORED_LOCATION_LATITUDE)), 1e-9);
        assertEquals(-77.0365, c.getDouble(c.getColumnIndex(DBAdapter.STORED_LOCATION_LONGTITUDE)), 1e-9);
        assertEquals(17.5, c.getDouble(c.getColumnIndex(DBAdapter.STORED_LOCATION_ALTITUDE)), 1e-9);
        assertEquals("12 Harbour Street, Piraeus", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_ADDRESS)));
        c.close();
    }

    /** MGRS reference points, one per hemisphere quarter (UTM by the Krueger series, WGS84), and DDM's hemisphere letters. */
    @Test
    public void secondaryCoordinatesInMgrsAndDdm() {
        // Only the application context and preferences are used here; GlobalMethods is called
        // directly without building an activity.
        Context app = AppTestSupport.newProcess();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("send_secondary_coord", true).putString("coords_display", app.getString(R.string.mgrs)).commit();
        // Each expected string ends with a blank line, so it can be appended directly in front of
        // other text.
        assertEquals("MGRS: 18S UJ 23394 07395\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, 38.8977, -77.0365));
        assertEquals("MGRS: 34S GH 39423 06158\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, 37.9715, 23.7257));
        assertEquals("MGRS: 23K PQ 83476 60687\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, -22.9519, -43.2105));
        assertEquals("MGRS: 56H LH 34900 52288\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, -33.8568, 151.2153));

        prefs.edit().putString("coords_display", app.getString(R.string.degrees_decimal_minutes)).commit();
        // Minutes are the fractional degrees times 60, for example 0.8977 × 60 = 53.862 and 0.0365
        // × 60 = 2.19. Minutes are printed unpadded, and N or W comes from the sign.
        assertEquals("Latitude: N 38°53.862'\tLongitude: W 77°2.19'\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, 38.8977, -77.0365));
        // Negative latitude gives S and positive longitude gives E: 0.8568 × 60 = 51.408 and
        // 0.2153 × 60 = 12.918.
        assertEquals("Latitude: S 33°51.408'\tLongitude: E 151°12.918'\n\n", GlobalMethods.getSecondaryCoodsString(app, prefs, -33.8568, 151.2153));
    }

    /** Before the location permission is answered, both location screens resume without asking for updates. */
    @Test
    public void screensResumeBeforeTheLocationPermissionIsGranted() {
        Context app = AppTestSupport.newProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sTutorialTapHasBeenShown", true).commit();
        // The activity is built directly, without startApp, so the screens resume with the
        // permission still unanswered; the test passes as long as neither screen throws.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        // The new-location screen is the first fragment shown after start.
        assertTrue(AppTestSupport.shownFragment(activity) instanceof StoreNewCoordFragment);
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        assertTrue(AppTestSupport.shownFragment(activity) instanceof MapFragment);
    }

    @Test
    public void emptyTitleKeepsTheFormOpenWithItsWarning() {
        MainActivity activity = AppTestSupport.startApp();
        // A fix is given first so the add-location menu item has a position to store.
        AppTestSupport.giveFix(37.9838, 23.7275, 70);
        AppTestSupport.clickMenu(activity, R.id.menu_add_location);
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) form.findViewById(R.id.editTextLocationTitle)).setText("   ");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        // The form stays open after the positive click, and the warning toast explains why.
        assertTrue(form.isShowing());
        assertEquals(activity.getString(R.string.add_location_dialog_empty_title_warning_message), ShadowToast.getTextOfLatestToast());
        Cursor c = DBAdapter.getInstance(activity).getAllStoredLocations();
        // No row is written when the title is refused.
        assertEquals(0, c.getCount());
        c.close();
    }
}
