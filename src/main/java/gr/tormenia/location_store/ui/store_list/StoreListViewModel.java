/*
 * Loads every stored location from the database into a list and publishes it through one LiveData
 * instance, created on the first call and reused afterwards. Each call to getStoredLocationsList
 * opens the database, reads the cursor row by row into StoredLocation objects and sets the new
 * list, so active observers of the returned LiveData receive the fresh list on every call.
 */
package gr.tormenia.location_store.ui.store_list;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.Database.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreListViewModel extends ViewModel {
    private MutableLiveData<List<StoredLocation>> storedLocationList;

    /**
     * Must run on the main thread, since the result is published with setValue rather than
     * postValue.
     */
    LiveData<List<StoredLocation>> getStoredLocationsList(Context context) {
        DBAdapter db = DBAdapter.getInstance(context);
        db.open();

        Cursor SavedLocationsCursor = db.getAllStoredLocations();

        List<StoredLocation> storedLocations = new ArrayList<>();
        // Rows are read by position from 0 to count - 1; an empty cursor gives an empty list,
        // which is still set.
        for (int i = 0; i < SavedLocationsCursor.getCount(); i++) {
            SavedLocationsCursor.moveToPosition(i);

            // Columns are looked up by name on every row, and the favorite flag is true only when
            // its stored integer is exactly 1.
            StoredLocation tStoredLocation = new StoredLocation(SavedLocationsCursor.getLong(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_KEY_ID)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_TITLE)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_SUBTITLE)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_ADDRESS)),
                    SavedLocationsCursor.getInt(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_FAVORITE)) == 1,
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_DATE_TIME)),
                    SavedLocationsCursor.getInt(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_VALUE)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_GROUP)),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_LATITUDE)),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_LONGTITUDE)),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_ALTITUDE)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_IMAGE_PATH)),
                    SavedLocationsCursor.getLong(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_TIME_STAMP)),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex(DBAdapter.STORED_LOCATION_NOTES)));

            storedLocations.add(tStoredLocation);
        }
        SavedLocationsCursor.close();

        // Created lazily so every call returns the same instance, letting an observer that was
        // registered earlier see values set by later calls.
        if (storedLocationList == null) {
            storedLocationList = new MutableLiveData<>();
        }

        storedLocationList.setValue(storedLocations);
        return storedLocationList;
    }
}
