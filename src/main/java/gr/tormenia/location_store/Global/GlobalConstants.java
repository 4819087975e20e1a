/*
 * Holds app-wide constants and two static helpers: a lazily created handle to the default shared
 * preferences and a one-button warning dialog. The integers iAA through iCounterNotes run from 0
 * to 9 and match, name for name, the ten header strings sAA through sCounterNotes. The other
 * integers run in steps of 100 from 100 to 900, with 110 as the one off-step value and with no
 * 600. The file name constants are used by GlobalMethods when it builds export paths.
 */
package gr.tormenia.location_store.Global;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.tormenia.location_store.R;

public class GlobalConstants {

    /**
     * Cached preferences handle. It stays null until getStaticPreferences first runs, and because
     * it is public any caller can replace it.
     */
    public static SharedPreferences preferences;

    //constraints for Interstitial add units
    public final static int FREQ_INTERSTITIAL_ADD_LOCATION = 5;

    /**
     * The leading slash is needed because GlobalMethods appends these names straight to a
     * directory path from getPath(). XML_DB_FILE_NAME has no slash, so it cannot be joined the
     * same way.
     */
    public static final String GPX_FILE_NAME = "/locations_list.gpx";
    public static final String KML_FILE_NAME = "/locations_list.kml";
    public static final String XML_DB_FILE_NAME = "coordinates.xml";

    public static final int iRODOS=100;
    public static final int iARXAGGELOS=110;
    public static final int iAA=0;
    public static final int iArithmosEgkatastasis=1;
    public static final int iKodikosPelati=2;
    public static final int iEponimia=3;
    public static final int iArithmosMetriti=4;
    public static final int iDiadromi=5;
    public static final int iSimeioDiadromis=6;
    public static final int iTrexoysaMetrisi=7;
    public static final int iLastMetrisiSistimatos=8;
    public static final int iCounterNotes=9;

    public static final int iATTAVYROU=200;
    public static final int iAFANTOU=300;
    public static final int iIALYSOS=400;
    public static final int iKALLITHEA=500;

    public static final int iLINDOS=700;
    public static final int iNOTIA_RODOS=800;
    public static final int iPETALOUDES=900;


    public static final String sAA="A/A";
    public static final String sArithmosEgkatastasis="Αριθμός Εγκατάστασης";
    public static final String sKodikosPelati="Κωδικός Πελάτη";
    public static final String sEponimia="Επωνυμία";
    public static final String sArithmosMetriti="Αριθμός Μετρητή";
    public static final String sDiadromi="Διαδρομή";
    public static final String sSimeioDiadromis="Σημείο Διαδρομής";
    public static final String sTrexoysaMetrisi="Τρέχουσα Μέτρηση";
    public static final String sLastMetrisiSistimatos="Μέτρηση Συστήματος";
    public static final String sCounterNotes="Παρατηρήσεις Μετρ";



    /**
     * Creates the instance only on the first call, from whatever context is passed then. Later
     * calls ignore their context argument and return that same instance.
     */
    public static SharedPreferences getStaticPreferences(Context context){
        if(preferences==null)
            preferences=PreferenceManager.getDefaultSharedPreferences(context);
        return preferences;
    }


    /**
     * Shows the dialog at once. Because it is not cancelable, back presses and outside taps are
     * ignored and only the button closes it, so the context must be one that can host a dialog.
     */
    public static void showWarningDialog(Context context, String title, String body, String buttonText){
        new MaterialAlertDialogBuilder(context, R.style.AlertDialogThemeWarning)
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .show();

    }


}
