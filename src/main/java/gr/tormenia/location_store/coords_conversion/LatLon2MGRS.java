/*
 * Formats a latitude/longitude pair as Military Grid Reference System text with the NGA mgrs
 * library, either as one line or as two display lines that each repeat the zone and square.
 */
package gr.tormenia.location_store.coords_conversion;

import mil.nga.mgrs.MGRS;

/**
 * Military Grid Reference System text of a position: grid zone, 100 km square, and 5-digit
 * easting and northing (1 m precision).
 */
public class LatLon2MGRS {

    /** The whole reference on one line, e.g. "34S FJ 12345 67890". */
    public String convertLatLonToMGRS(double lat, double lon) {
        // MGRS.from takes longitude first, the reverse of these methods' parameters.
        return convertLatToMGRS(lat, lon) + " " + digits(MGRS.from(lon, lat).getNorthing());
    }

    /** First of the two display lines: zone and square with the easting. */
    public String convertLatToMGRS(double lat, double lon) {
        MGRS mgrs = MGRS.from(lon, lat);
        return mgrs.getZone() + "" + mgrs.getBand() + " " + mgrs.getColumnRowId() + " " + digits(mgrs.getEasting());
    }

    /** Second of the two display lines: zone and square with the northing. */
    public String convertLongToMGRS(double lat, double lon) {
        MGRS mgrs = MGRS.from(lon, lat);
        return mgrs.getZone() + "" + mgrs.getBand() + " " + mgrs.getColumnRowId() + " " + digits(mgrs.getNorthing());
    }

    private static String digits(long metres) {
        // Pads to five digits, so 123 m prints as 00123; the English locale keeps the digits ASCII
        // whatever the device locale is.
        return String.format(java.util.Locale.ENGLISH, "%05d", metres);
    }
}
