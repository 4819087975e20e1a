/*
 * Validates and saves the current measurement as one row of STORED_DISTANCES. Title, description
 * and notes come from the dialog; mode, value, unit, markers and static map path come straight
 * from the fragment. An empty title shows a toast and keeps the dialog open. Otherwise the dialog
 * closes whether or not the insert worked, and success resets the fragment's measurement and shows
 * any loaded interstitial ad.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.content.ContentValues;
import android.view.View;
import android.widget.Toast;

import androidx.activity.b_2;

import database.DatabaseHelper;

import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import utils.CommonUtils;

public final class StoreLocationClickListener implements View.OnClickListener {

	public final StoreDialogShowListener listener;

	public StoreLocationClickListener(StoreDialogShowListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		boolean bol = true;
		// A title of only spaces counts as empty.
		if (listener.titleInput.getText().toString().trim().equals("")) {
			String message = (listener.fragment.measureMode == 1) ? listener.fragment.z(R.string.add_distance_dialog_empty_title_warning_message) : listener.fragment.z(R.string.add_area_dialog_empty_title_warning_message);
			Toast toast = Toast.makeText(
					listener.fragment.t(),
					message,
					Toast.LENGTH_LONG);
			toast.show();
			listener.titleInput.requestFocus();
			bol = false;
		}
		if (bol == true) {
			String notifyed = "";
			// Points are saved as "lat:lng;" per marker with six decimals, for example
			// 10.500000:20.250000;, with a dot in every locale.
			DecimalFormat myFormatter = new DecimalFormat("##.000000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			// Markers are written in list order, so the stored string follows placement order.
			for (int i = 0; i < listener.fragment.markers.size(); i++) {
				notifyed = notifyed.concat(myFormatter.format(listener.fragment.markers.get(i).a().a) + ":" + myFormatter.format(listener.fragment.markers.get(i).a().b)).concat(";");
			}
			MapDistancesFragment fragment = listener.fragment;
			String title = b_2.k(listener.titleInput);
			String subTitle = b_2.k(listener.descInput);
			String notes = b_2.k(listener.notesInput);
			MainActivity activity = (MainActivity) fragment.mainActivity;
			String dateTime = CommonUtils.getCurrentDateTime();
			// Seconds since the epoch, stored next to the formatted dateTime.
			long timeStamp = System.currentTimeMillis() / 1000L;
			DatabaseHelper databaseHelper = activity.databaseHelper;
			ContentValues values = new ContentValues();
			values.put("sStoredDistanceTitle", title);
			values.put("sStoredDistanceSubTitle", subTitle);
			// 1 marks a distance and 0 an area; the value is in meters or square meters, and
			// selectedUnit records the unit chosen for display.
			values.put("sStoredDistanceIsDistance", Integer.valueOf((fragment.measureMode == 1) ? 1 : 0));
			values.put("sStoredDistanceDateTime", dateTime);
			values.put("sStoredDistanceValue", Double.valueOf(fragment.measuredValue));
			// Altitude and the free value are always 0.0, and the two free texts are fixed
			// placeholders.
			values.put("sStoredDistanceAltitude", Double.valueOf(0.0));
			values.put("sStoredDistanceMeasureUnit", Integer.valueOf(fragment.selectedUnit));
			values.put("sStoredDistanceFreeValue", Double.valueOf(0.0));
			values.put("sStoredDistancePoints", notifyed);
			values.put("sStoredDistanceImagePath", fragment.staticMapPath);
			values.put("sStoredDistanceTimeStamp", Long.valueOf(timeStamp));
			values.put("sStoredDistanceFreeText1", "free_t_1");
			values.put("sStoredDistanceFreeText2", "free_t_2");
			values.put("sStoredDistanceNotes", notes);
			long result = -1L;
			// An IllegalStateException leaves result at -1, and any result of 0 or less is
			// reported as not stored.
			try {
				result = databaseHelper.db.insert("STORED_DISTANCES", null, values);
			} catch (IllegalStateException e) {
			}
			if (result > 0) {
				// The reset comes after the values are built, because it clears the markers and
				// measuredValue that those values read.
				listener.fragment.resetMeasurement();
				String message = (listener.fragment.measureMode == 1) ? listener.fragment.z(R.string.add_distance_dialog_store_location_ok) : listener.fragment.z(R.string.add_area_dialog_store_location_ok);
				Toast toast = Toast.makeText(
						listener.fragment.t(),
						message,
						Toast.LENGTH_SHORT);
				toast.show();
				t2.a_2 ad = listener.fragment.interstitialAd;
				if (ad != null) {
					// Show the ad.
					ad.d(listener.fragment.r());
				}
			} else {
				String message = (listener.fragment.measureMode == 1) ? listener.fragment.z(R.string.add_distance_dialog_store_location_not_stored) : listener.fragment.z(R.string.add_area_dialog_store_location__not_stored);
				Toast toast = Toast.makeText(
						listener.fragment.t(),
						message,
						Toast.LENGTH_LONG);
				toast.show();
			}
			bol = true;
		}
		if (bol) {
			listener.dialog.dismiss();
		}
	}
}
