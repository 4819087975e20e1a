/*
 * Holds one saved location in memory and renders it as text for display and export. Title,
 * subtitle, group, value and notes have setters; coordinates, address, favorite flag, date-time,
 * photo path, altitude, key and timestamp stay as passed to the constructor. The KML and GPX
 * descriptions both embed the map link built by getGlobalCoordsFormat, and getKMLCoordinatesString
 * supplies the longitude-first pair that KML expects.
 */
package gr.tormenia.location_store.DataItems;

import java.text.DecimalFormat;
import java.util.Locale;

public class StoredLocation {

    long _keyId;
    String _sLocationTitle;
    String _sLocationSubtitle;
    String _sLocationAddress;
    boolean _bIsLocationFavorite;
    String _sLocationDateTime;
    int _iLocationValue;
    String _sLocationGroup;
    double _dLat;
    double _dLong;
    String _sPhotoPath;
    double _dAltitude;
    String _sNotes;
    long _ltimeStamp;

    /**
     * Six fixed decimals with an optional integer part, so 0.5 prints as .500000; the decimal
     * symbol follows the default locale.
     */
    DecimalFormat df;

    public StoredLocation(long keyId, String sLocationTitle, String sLocationSubtitle, String sLocationAddress,
                          boolean bIsLocationFavorite, String sLocationDateTime, int iLocationValue,
                          String sLocationGroup, double dLat, double dLong,double dAltitude, String sPhotoPath,
                          long timestamp, String notes){

        _keyId = keyId;
        _sLocationTitle = sLocationTitle;
        _sLocationSubtitle = sLocationSubtitle;
        _sLocationAddress = sLocationAddress;
        _bIsLocationFavorite = bIsLocationFavorite;
        _sLocationDateTime = sLocationDateTime;
        _iLocationValue = iLocationValue;
        _sLocationGroup = sLocationGroup;
        _dLat = dLat;
        _dLong = dLong;
        _sPhotoPath = sPhotoPath;
        _dAltitude = dAltitude;
        _sNotes = notes;
        _ltimeStamp = timestamp;

        df = new DecimalFormat("#.000000");
    }

    public long getKeyId(){
        return _keyId;
    }


    public String getLocationImagePath(){
        return _sPhotoPath;
    }

    public String getLocationNotes(){
        return _sNotes;
    }


    public void setNotes (String sNotes){
        _sNotes = sNotes;
    }

    public void setTitle (String sLocationTitle){
        _sLocationTitle = sLocationTitle;
    }

    /**
     * Writes the subtitle field, because the class has no separate description field.
     */
    public void setDescription (String sLocationDescription){
        _sLocationSubtitle = sLocationDescription;
    }

    public void setGroup (String sLocationGroup){
        _sLocationGroup = sLocationGroup;
    }

    public void setValue (int iLocationValue){
        _iLocationValue = iLocationValue;
    }

    public double getLocationLat (){
        return _dLat;
    }

    public double getLocationLong (){
        return _dLong;
    }

    public String getLocationTitle(){
        return _sLocationTitle;
    }

    public double getAltitude (){
        return _dAltitude;
    }

    public String getLocationSubtitle(){
        return _sLocationSubtitle;
    }

    public String getLocationAddress(){
        return _sLocationAddress;
    }

    /**
     * Has no setter, so the favorite flag keeps its constructor value.
     */
    public boolean getLocationIsFavorite(){
        return _bIsLocationFavorite;
    }

    public String getLocationDateTime(){
        return _sLocationDateTime;
    }

    public int getLocationValue(){
        return _iLocationValue;
    }

    public String getLocationGroup(){
        return _sLocationGroup;
    }

    public long getTimeStamp(){
        return _ltimeStamp;
    }

    /**
     * Joins latitude and longitude with four spaces, so 37.9838 and 23.7275 become 37.983800 and
     * 23.727500 with four spaces between them.
     */
    public String getLocationString(){
        return df.format(_dLat) +"    "+ df.format(_dLong);
    }

    /**
     * Builds four HTML paragraphs: subtitle, date-time, address and then the map link. A null
     * field is concatenated as the text null. The result is the same text that getGPXDescription
     * returns.
     */
    public String getKMLDescription(){

        String sReturnValue = "<p>";

        sReturnValue = sReturnValue + _sLocationSubtitle;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue + _sLocationDateTime;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue + _sLocationAddress;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue +getGlobalCoordsFormat();
        sReturnValue = sReturnValue +"</p>";

        return sReturnValue;
    }

    //GLOBAL COORDINATES DIRECT LINK http://maps.google.com/maps?q=loc:lat,long
    public String getGlobalCoordsFormat(){
        String sReturnValue;

        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale, and %f prints
        // six decimals, so 37.9838 and 23.7275 give loc:37.983800,23.727500.
        sReturnValue =  String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f" , getLocationLat(), getLocationLong());

        return sReturnValue;
    }

    /**
     * Uses the same paragraph layout as getKMLDescription, but the two are written out separately,
     * so a change to one does not reach the other.
     */
    public String getGPXDescription(){

        String sReturnValue = "<p>";

        sReturnValue = sReturnValue + _sLocationSubtitle;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue + _sLocationDateTime;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue + _sLocationAddress;
        sReturnValue = sReturnValue + "</p><p>";
        sReturnValue = sReturnValue + getGlobalCoordsFormat();
        sReturnValue = sReturnValue + "</p>";

        return sReturnValue;
    }


    /**
     * KML orders coordinates longitude first. Double.toString is used, so latitude 37.5 and
     * longitude 23.0 give 23.0,37.5.
     */
    public String getKMLCoordinatesString(){
        return getLocationLong()+ "," + getLocationLat();
    }

}
