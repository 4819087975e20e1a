/*
 * Holds one text value for a screen and exposes it as read-only LiveData, so observers receive the
 * initial text and any later changes.
 */
package gr.tormenia.location_store.ui.store_new_entry;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StoreNewCoordViewModel extends ViewModel {

    /**
     * Only this class can change the value; callers get it through getText typed as LiveData,
     * which cannot be set from outside.
     */
    private MutableLiveData<String> mText;

    public StoreNewCoordViewModel() {
        // The value is set in the constructor, so an observer attached at any time receives this
        // text at once.
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
