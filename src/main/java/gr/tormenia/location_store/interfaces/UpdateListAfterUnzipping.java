/*
 * Callback invoked to refresh the displayed locations list.
 */
package gr.tormenia.location_store.interfaces;

public interface UpdateListAfterUnzipping {
    void updateTheLocationsList();
}
