/*
 * Turns decimal-degree coordinates into display strings: degrees-minutes-seconds and
 * degrees-decimal-minutes text for latitude and longitude, and UTM zone, easting and northing. The
 * four text methods share one pattern: Location.convert produces a colon-separated string, any
 * minus sign is removed, the colons become degree, minute and second marks, and a localized
 * hemisphere word from the Context is put in front. getCoordsAsUTM needs no Context and returns a
 * three-element list built from the same input.
 */
package gr.tormenia.location_store.utilities;

import android.content.Context;
import android.location.Location;

import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.R;

import java.util.ArrayList;

public class LocationConverter {

    public static String getLatitudeAsDMS(double dLatitude, Context con) {
        String sValue = "";
        String sIdealString = "";

        // FORMAT_SECONDS gives "degrees:minutes:seconds"; for example 37.975 gives about
        // "37:58:30", which becomes 37°58'30" below.
        sIdealString = Location.convert(dLatitude, Location.FORMAT_SECONDS);
        // The sign moves into the hemisphere word, so the minus is dropped from the numbers.
        if (dLatitude < 0) {
            sIdealString = sIdealString.replace("-", "");
        }
        sIdealString = sIdealString.replaceFirst(":", "°").replaceFirst(":", "'") + "\"";
        // Exactly 0 is not greater than 0, so the equator is labelled south.
        if (dLatitude > 0) {
            sValue = con.getString(R.string.north) + " " + sIdealString;
        } else {
            sValue = con.getString(R.string.south) + " " + sIdealString;
        }
        return sValue;
    }

    public static String getLatitudeAsDDM(double dLatitude, Context con) {
        String sValue = "";
        String sIdealString = "";

        // FORMAT_MINUTES gives "degrees:minutes"; 37.975 gives about "37:58.5", shown as 37°58.5'.
        sIdealString = Location.convert(dLatitude, Location.FORMAT_MINUTES);
        if (dLatitude < 0) {
            sIdealString = sIdealString.replace("-", "");
        }
        sIdealString = sIdealString.replaceFirst(":", "°") + "'";
        if (dLatitude > 0) {
            sValue = con.getString(R.string.north) + " " + sIdealString;
        } else {
            sValue = con.getString(R.string.south) + " " + sIdealString;
        }
        return sValue;
    }

    public static String getLongitudeAsDMS(double dLongitude, Context con) {
        String sValue = "";
        String sIdealString = "";
        sIdealString = Location.convert(dLongitude, Location.FORMAT_SECONDS);

        if (dLongitude < 0) {
            sIdealString = sIdealString.replace("-", "");
        }
        sIdealString = sIdealString.replaceFirst(":", "°").replaceFirst(":", "'") + "\"";

        // A longitude of exactly 0 falls to the else branch and is labelled west.
        if (dLongitude > 0) {
            sValue = con.getString(R.string.east) + " " + sIdealString;
        } else {
            sValue = con.getString(R.string.west) + " " + sIdealString;
        }

        return sValue;
    }


    public static String getLongitudeAsDDM(double dLongitude,
                                           Context con) {
        String sValue = "";
        String sIdealString = "";

        sIdealString = Location.convert(dLongitude, Location.FORMAT_MINUTES);

        if (dLongitude < 0) {
            sIdealString = sIdealString.replace("-", "");
        }
        sIdealString = sIdealString.replaceFirst(":", "°") + "'";

        if (dLongitude > 0) {
            sValue = con.getString(R.string.east) + " " + sIdealString;
        } else {
            sValue = con.getString(R.string.west) + " " + sIdealString;
        }

        return sValue;
    }

    /**
     * Returns zone plus band letter, easting and northing, each rounded to hundredths before
     * GlobalMethods.getTwoDigitCoord formats the last two.
     */
    public static ArrayList<String> getCoordsAsUTM(double dLatitude,
                                                   double dLongitude) {
        ArrayList<String> arrUTM = new ArrayList<String>();
        int iZone = 0;
        char cLatZone = ' ';
        double dE0 = 500000;
        double dK0 = 0.9996;
        double dUTMGridEast = 0;
        double dUTMGridNorth = 0;
        double dLatitudeInRadians = (dLatitude * Math.PI) / 180;
        double dLongitudeInRadians = (dLongitude * Math.PI) / 180;
        double dLongitudeOrigin = 0.0;
        double dLongitudeOriginInRadians = 0.0;

        // Six-degree zones counted from 180°W; for longitude 23.7, 23.7/6 + 31 = 34.95, so the
        // zone is 34.
        iZone = (int) Math
                .floor((dLongitude / 6) + 31);

        // latitude band letter, one per 8 degrees (I and O are not used)
        if (dLatitude < -72) {
            cLatZone = 'C';
        } else if (dLatitude < -64) {
            cLatZone = 'D';
        } else if (dLatitude < -56) {
            cLatZone = 'E';
        } else if (dLatitude < -48) {
            cLatZone = 'F';
        } else if (dLatitude < -40) {
            cLatZone = 'G';
        } else if (dLatitude < -32) {
            cLatZone = 'H';
        } else if (dLatitude < -24) {
            cLatZone = 'J';
        } else if (dLatitude < -16) {
            cLatZone = 'K';
        } else if (dLatitude < -8) {
            cLatZone = 'L';
        } else if (dLatitude < 0) {
            cLatZone = 'M';
        } else if (dLatitude < 8) {
            cLatZone = 'N';
        } else if (dLatitude < 16) {
            cLatZone = 'P';
        } else if (dLatitude < 24) {
            cLatZone = 'Q';
        } else if (dLatitude < 32) {
            cLatZone = 'R';
        } else if (dLatitude < 40) {
            cLatZone = 'S';
        } else if (dLatitude < 48) {
            cLatZone = 'T';
        } else if (dLatitude < 56) {
            cLatZone = 'U';
        } else if (dLatitude < 64) {
            cLatZone = 'V';
        } else if (dLatitude < 72) {
            cLatZone = 'W';
        } else {
            cLatZone = 'X';
        }

        // central meridian of the zone
        dLongitudeOrigin = (iZone * 6 - 183);
        // For zone 34, 34*6 - 183 = 21, so the zone's central meridian is 21°E and the longitude
        // offset is measured from there.
        dLongitudeOriginInRadians = (dLongitudeOrigin * Math.PI) / 180;

        double dDeltaLongitude = dLongitudeInRadians - dLongitudeOriginInRadians;
        double dCosLatitude = Math.cos(dLatitudeInRadians);
        double dCosLatitudeSquared = Math.pow(dCosLatitude, 2.0);
        double dSinDelta = Math.sin(dDeltaLongitude);
        // Half the log of (1+x)/(1-x) is the inverse hyperbolic tangent of x =
        // cos(latitude)·sin(offset); the easting and northing both reuse it.
        double dLogTerm = Math.log((dCosLatitude * dSinDelta + 1.0) / (1.0 - dCosLatitude * dSinDelta)) * 0.5;

        // Adding dE0 makes the central meridian read 500000 m, so points west of it keep a
        // positive easting.
        dUTMGridEast = dLogTerm * dK0 * 6399593.62
                / Math.pow(Math.pow(0.0820944379, 2.0) * dCosLatitudeSquared + 1.0, 0.5)
                * (Math.pow(0.0820944379, 2.0) / 2.0 * Math.pow(dLogTerm, 2.0) * dCosLatitudeSquared / 3.0 + 1.0)
                + dE0;
        // Math.round(x * 100) * .01 keeps two decimal places, e.g. 612345.678 becomes 612345.68.
        dUTMGridEast = Math.round(dUTMGridEast * 100) * .01;

        double dNorth = (Math.atan(Math.tan(dLatitudeInRadians) / Math.cos(dDeltaLongitude)) - dLatitudeInRadians)
                * dK0 * 6399593.625
                / Math.sqrt(dCosLatitudeSquared * 0.006739496742 + 1.0)
                * (Math.pow(dLogTerm, 2.0) * 0.003369748371 * dCosLatitudeSquared + 1.0);

        // Computed from degrees but equal to sin(2·latitude in radians); it and dJ2 feed the added
        // series term below.
        double dSin2Latitude = Math.sin(dLatitude * 2 * Math.PI / 180);
        double dJ2 = dLatitudeInRadians + dSin2Latitude / 2.0;

        dNorth = dNorth + (dLatitudeInRadians - dJ2 * 0.005054622556
                + (dJ2 * 3.0 + dSin2Latitude * dCosLatitudeSquared) * 4.258201531e-05 / 4.0
                - ((dJ2 * 3.0 + dSin2Latitude * dCosLatitudeSquared) * 5.0 / 4.0
                + dSin2Latitude * dCosLatitudeSquared * dCosLatitudeSquared) * 1.674057895e-07 / 3.0)
                * 6397033.7875500005;

        // southern hemisphere bands get the false northing
        dUTMGridNorth = (cLatZone <= 'M') ? dNorth + 10000000 : dNorth;
        dUTMGridNorth = Math.round(dUTMGridNorth * 100) * .01;

        // The first element joins zone and band with no space, e.g. "34S".
        arrUTM.add(String.valueOf(iZone) + cLatZone);
        arrUTM.add(GlobalMethods.getTwoDigitCoord(dUTMGridEast));
        arrUTM.add(GlobalMethods.getTwoDigitCoord(dUTMGridNorth));

        return (arrUTM);
    }
}
