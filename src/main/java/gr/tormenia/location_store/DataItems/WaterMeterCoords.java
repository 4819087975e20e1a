/*
 * Holds one meter record, with its position, date, notes and image path, as values set only in the
 * constructor. Only some fields have getters, and getLocationString renders the position as a
 * comma-separated pair with latitude first.
 */
package gr.tormenia.location_store.DataItems;

import com.google.android.gms.maps.model.LatLng;

public class WaterMeterCoords {


    /**
     * The only int field, returned unchanged by getLastMetrisiKinitou.
     */
    int _iTrexoysaMetrisi;
    String _sArithmosEgkatastasis;
    String _sKodikosPelati;
    String _sEponimia;
    String _sArithmosMetriti;
    String _sCounterNotes;
    String _sDate;
    LatLng _latlng;
    String _sImagePath;


    public WaterMeterCoords (String sArithmosEgkatastasis, String sKodikosPelati, String sEponimia, String sArithmosMetriti, int iTrexoysaMetrisi, String sDate, String sCounterNotes, LatLng latlng, String sImagePath){

        _sArithmosEgkatastasis = sArithmosEgkatastasis;
        _sKodikosPelati = sKodikosPelati;
        _sEponimia = sEponimia;
        _sArithmosMetriti = sArithmosMetriti;
        _iTrexoysaMetrisi = iTrexoysaMetrisi;
        _sCounterNotes =sCounterNotes;
        _sDate = sDate;
        _latlng = latlng;
        _sImagePath = sImagePath;
    }

    public String getArithmosMetriti(){
        return _sArithmosMetriti;
    }

    public LatLng getLatLng(){
        return _latlng;
    }

    /**
     * Needs a non-null LatLng. String.valueOf is used with no rounding and latitude comes first,
     * so 37.5 and 23.25 give 37.5,23.25, unlike StoredLocation's six fixed decimals.
     */
    public String getLocationString(){

        String sReturnValue;

        double lat, longi;

        lat = _latlng.latitude;
        longi = _latlng.longitude;

        sReturnValue = String.valueOf(lat) +","+String.valueOf(longi);

        return sReturnValue;
    }

    public String getMetrisiDate(){

        return _sDate;
    }

    public String getEponimia(){
        return _sEponimia;
    }

    public String getNotes(){
        return _sCounterNotes;
    }

    public int getLastMetrisiKinitou(){
        return _iTrexoysaMetrisi;
    }

    public String getImagePath(){
        return _sImagePath;
    }

}
