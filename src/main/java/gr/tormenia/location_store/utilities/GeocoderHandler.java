/*
 * Declares an empty class with no fields or methods.
 */
package gr.tormenia.location_store.utilities;

public class GeocoderHandler {
}
