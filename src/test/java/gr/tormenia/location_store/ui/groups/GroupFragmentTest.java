/*
 * Tests the groups screen from app start. Each test calls openGroups, which inserts the given
 * groups before opening the screen, then works through the floating add button, row clicks and the
 * edit and delete icons. Results are checked both in the database through DBAdapter and in the
 * on-screen cards. storeLocation puts locations into a group to make it in use, and fillForm
 * submits the most recent dialog's title. The activity and db fields are set by openGroups and
 * shared by the helpers, so openGroups must run first in every test.
 */
package gr.tormenia.location_store.ui.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import gr.tormenia.location_store.AppTestSupport;
import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The groups screen's jobs, run from the app's start: add, edit, delete one and delete all. */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    private MainActivity activity;
    private DBAdapter db;

    /**
     * Groups are inserted before the drawer item opens the screen, and each group's description is
     * its name plus " desc". Calling this twice would start a second app.
     */
    private void openGroups(String... groups) {
        activity = AppTestSupport.startApp();
        db = DBAdapter.getInstance(activity);
        for (String g : groups) db.insertStoreLocationGroup(g, g + " desc");
        AppTestSupport.openDrawerItem(activity, R.id.nav_groups_list);
    }

    private void storeLocation(String group) {
        // Each call adds one location in the named group, which is what makes that group count as
        // in use for the delete and rename checks.
        db.insertStoredLocation("Spot", "", "", false, "2024-01-01 10:00", 0, group, 37.9, 23.7, 10, "", 0L, "");
    }

    /**
     * Reads one column from every row and closes the cursor. The cursor must be fresh, since the
     * loop starts from its current position.
     */
    private List<String> column(Cursor c, String name) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return out;
    }

    private List<String> groupNames() {
        return column(db.getAllGroups(), DBAdapter.GROUP_NAME);
    }

    /** The card shown on screen for row i of the groups list. */
    private View card(int i) {
        // getChildAt counts only the rows laid out on screen, so index i matches row i only while
        // the list is unscrolled.
        return ((ListView) activity.findViewById(R.id.list_vew)).getChildAt(i);
    }

    private List<String> cardTitles() {
        ListView list = activity.findViewById(R.id.list_vew);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtGroupTitle)).getText().toString());
        return out;
    }

    /**
     * Acts on the latest dialog, so it must follow the click that opened the form. The dialog is
     * returned so the caller can check whether it stayed open.
     */
    private AlertDialog fillForm(String title) {
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) form.findViewById(R.id.editTextGroupTitle)).setText(title);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        return form;
    }

    private String title(Dialog d) {
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void addRefusesEmptyAndDuplicateTitlesElseInsertsAndLists() {
        openGroups();
        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.idle();

        AlertDialog form = fillForm("   ");
        assertTrue(form.isShowing());
        assertEquals(activity.getString(R.string.add_group_dialog_empty_title_warning_message), ShadowToast.getTextOfLatestToast());

        // Spaces around the title are trimmed before saving, so " Home " is stored and shown as
        // "Home".
        fillForm(" Home ");
        assertFalse(form.isShowing());
        assertEquals(List.of("Home"), groupNames());
        assertEquals(List.of("Home"), cardTitles());

        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.idle();
        // An existing title is refused, the form stays open, and no second row is added.
        form = fillForm("Home");
        assertTrue(form.isShowing());
        assertEquals(activity.getString(R.string.add_group_dialog_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Home"), groupNames());

        // The store form's group spinner offers it after "no group".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putStringSet("store_elements_key", Set.of("40")).commit();
        AppTestSupport.openDrawerItem(activity, R.id.nav_store_new);
        AppTestSupport.giveFix(37.9, 23.7, 10);
        AppTestSupport.clickMenu(activity, R.id.menu_add_location);
        SpinnerAdapter offered = ((Spinner) AppTestSupport.latestDialog().findViewById(R.id.spinner_group)).getAdapter();
        // Two entries: "no group" at 0 and the new group at 1.
        assertEquals(2, offered.getCount());
        assertEquals("Home", ((GroupItem) offered.getItem(1)).getGroupName());
    }

    @Test
    public void editRenamesTheGroupAndItsLocationsAndTheCard() {
        openGroups("Work", "Other");
        storeLocation("Work");
        storeLocation("Work");
        storeLocation("Other");

        // Tapping a card opens the edit form filled with that group's title and description.
        card(0).performClick();
        AppTestSupport.idle();
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        assertEquals("Work", ((EditText) form.findViewById(R.id.editTextGroupTitle)).getText().toString());
        assertEquals("Work desc", ((EditText) form.findViewById(R.id.editTextGroupDesc)).getText().toString());
        fillForm("Office");

        assertFalse(form.isShowing());
        assertEquals(List.of("Office", "Other"), groupNames());
        // Renaming moves the group's two locations to "Office" and leaves "Other" untouched.
        assertEquals(List.of("Office", "Office", "Other"), column(db.getAllStoredLocations(), DBAdapter.STORED_LOCATION_GROUP));
        assertEquals(List.of("Office", "Other"), cardTitles());

        // The edit icon opens the same form for its own row, here the second group.
        card(1).findViewById(R.id.imgEdit).performClick();
        AppTestSupport.idle();
        assertEquals("Other", ((EditText) AppTestSupport.latestDialog().findViewById(R.id.editTextGroupTitle)).getText().toString());
    }

    @Test
    public void deleteOneAndDeleteAllRefusedWhileInUseAllowedAfter() {
        openGroups("A", "B", "C");
        storeLocation("B");

        // B holds a location, so its delete icon shows a refusal dialog instead of a confirmation.
        card(1).findViewById(R.id.imgDelete).performClick();
        AppTestSupport.idle();
        Dialog refused = AppTestSupport.latestDialog();
        assertEquals(activity.getString(R.string.delete_group_cannot_delete_Title), title(refused));
        // Delete all is refused as well while any group is in use.
        AppTestSupport.clickMenu(activity, R.id.menu_action_delete_all);
        Dialog refusedAll = AppTestSupport.latestDialog();
        // A different dialog instance proves the menu opened a new refusal rather than reusing the
        // earlier one.
        assertNotSame(refused, refusedAll);
        assertEquals(activity.getString(R.string.delete_group_cannot_delete_Title), title(refusedAll));
        assertEquals(List.of("A", "B", "C"), groupNames());

        // Once the locations are gone, no group is in use and both deletes go through after
        // confirmation.
        db.deleteAllStoredLocations();
        card(1).findViewById(R.id.imgDelete).performClick();
        AppTestSupport.idle();
        AlertDialog confirm = (AlertDialog) AppTestSupport.latestDialog();
        assertEquals(activity.getString(R.string.delete_group_dialog_title), title(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // Only B is removed; the remaining groups and cards keep their order.
        assertEquals(List.of("A", "C"), groupNames());
        assertEquals(List.of("A", "C"), cardTitles());

        AppTestSupport.clickMenu(activity, R.id.menu_action_delete_all);
        confirm = (AlertDialog) AppTestSupport.latestDialog();
        assertEquals(activity.getString(R.string.delete_all_group_dialog_title), title(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(groupNames().isEmpty());
        assertTrue(cardTitles().isEmpty());
    }
}
