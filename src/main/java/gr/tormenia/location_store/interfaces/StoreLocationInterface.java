/*
 * Callback that receives every field of a location to store and returns a long result to the
 * caller.
 */
package gr.tormenia.location_store.interfaces;

public interface StoreLocationInterface {
    long onStoreLocation(String sLocationTitle, String sLocationSubtitle, String sLocationAddress, boolean bStoredLocationFavorite,
                         int value, String sLocationGroup, double locationLatitude, double locationLongitude, double locationAltitude,
                         String sLocationImagePath, String sLocationNotes);
}
