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
     * Re-reads every stored location on each call and posts the list with setValue, so it must run
     * on the main thread. Callers may ignore the returned LiveData, since it is always the same
     * object after the first call.
     */
    LiveData<List<StoredLocation>> getWaterMetersList(Context context) {
        DBAdapter db = DBAdapter.getInstance(context);
        db.open();

        Cursor SavedLocationsCursor = db.getAllStoredLocations();

        List<StoredLocation> storedLocations = new ArrayList<>();
        // Locations keep the cursor's row order.
        for (int i = 0; i < SavedLocationsCursor.getCount(); i++) {
            SavedLocationsCursor.moveToPosition(i);

            StoredLocation tStoredLocation = new StoredLocation(SavedLocationsCursor.getLong(SavedLocationsCursor.getColumnIndex("keyId")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationTitle")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationSubtitle")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationAddress")),
                    SavedLocationsCursor.getInt(SavedLocationsCursor.getColumnIndex("sStoredLocationFavorite")) == 1,
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationDateTime")),
                    SavedLocationsCursor.getInt(SavedLocationsCursor.getColumnIndex("sStoredLocationValue")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationGroup")),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex("sStoredLocationLatitude")),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex("sStoredLocationLongitude")),
                    SavedLocationsCursor.getDouble(SavedLocationsCursor.getColumnIndex("sStoredLocationAltitude")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationImagePath")),
                    SavedLocationsCursor.getLong(SavedLocationsCursor.getColumnIndex("sStoredLocationTimeStamp")),
                    SavedLocationsCursor.getString(SavedLocationsCursor.getColumnIndex("sStoredLocationNotes")));

            storedLocations.add(tStoredLocation);
        }
        SavedLocationsCursor.close();

        // The LiveData is created once and reused, so observers registered on an earlier call
        // receive later reloads.
        if (storedLocationList == null) {
            storedLocationList = new MutableLiveData<>();
        }

        storedLocationList.setValue(storedLocations);
        return storedLocationList;
    }
}
