/*
 * Robolectric test that settings choices reach the new-location screen. Switching the coordinate
 * display to UTM changes both coordinate lines, and the chosen form elements decide which fields
 * the add-location dialog shows.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;

import gr.tormenia.location_store.ui.settings.SettingsFragment;
import gr.tormenia.location_store.utilities.LocationConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsChoicesChangeStoreNewScreenAndForm() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openDrawerItem(activity, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) AppTestSupport.shownFragment(activity);

        // The person picks UTM and ticks notes and group beside description, as the dialogs would save it.
        ListPreference coords = settings.findPreference("coords_display");
        String utm = activity.getString(R.string.universal_utm);
        // callChangeListener runs the preference's change listener as a dialog would before
        // saving; true means the value is accepted, and setValue then stores it.
        assertTrue(coords.callChangeListener(utm));
        coords.setValue(utm);
        MultiSelectListPreference elements = settings.findPreference("store_elements_key");
        Set<String> chosen = new HashSet<>(Arrays.asList("10", "30", "40"));
        assertTrue(elements.callChangeListener(chosen));
        elements.setValues(chosen);

        AppTestSupport.openDrawerItem(activity, R.id.nav_store_new);
        // The fix is given after returning to the new-location screen, so that screen formats this
        // position with the UTM setting.
        AppTestSupport.giveFix(37.97, 23.72, 100);
        ArrayList<String> expected = LocationConverter.getCoordsAsUTM(37.97, 23.72);
        // getCoordsAsUTM gives three parts; the first is shared and is joined by a space with the
        // second on the latitude line and with the third on the longitude line.
        assertEquals(expected.get(0) + " " + expected.get(1), ((TextView) activity.findViewById(R.id.txtLatCoordSubMain)).getText().toString());
        assertEquals(expected.get(0) + " " + expected.get(2), ((TextView) activity.findViewById(R.id.txtLongCoordSubMain)).getText().toString());

        AppTestSupport.clickMenu(activity, R.id.menu_add_location);
        Dialog form = AppTestSupport.latestDialog();
        assertTrue(form.isShowing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.editTextNotes).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.spinner_group).getVisibility());
        // The value field was not among the chosen elements, so it is GONE rather than just empty.
        assertEquals(View.GONE, form.findViewById(R.id.editTextValue).getVisibility());
    }
}
