/*
 * Loads the settings screen from its XML and then limits the time and distance interval entries.
 * Their editor opens a number keypad, and a change listener refuses any text that Integer.parseInt
 * cannot read.
 */
package gr.tormenia.location_store.ui.settings;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import gr.tormenia.location_store.R;

/**
 * Settings screen built from root_preferences. The two interval fields take whole numbers only,
 * because the location code reads them with Integer.parseInt.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        EditTextPreference.OnBindEditTextListener digitsOnly = new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                // TYPE_CLASS_NUMBER without the signed or decimal flags offers digits only, with
                // no minus sign or point.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        };
        // An empty or too long entry would not parse, so it is not saved.
        Preference.OnPreferenceChangeListener wholeNumberOnly = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    Integer.parseInt(newValue.toString());
                    return true;
                } catch (NumberFormatException e) {
                    // Returning false drops the change and keeps the stored value; for example,
                    // 2147483648 is one past Integer.MAX_VALUE and is refused.
                    return false;
                }
            }
        };
        for (String key : new String[]{"time_interval", "distance_interval"}) {
            EditTextPreference pref = findPreference(key);
            // A key absent from the XML gives null and is skipped.
            if (pref != null) {
                pref.setOnBindEditTextListener(digitsOnly);
                pref.setOnPreferenceChangeListener(wholeNumberOnly);
            }
        }
    }
}
