/*
 * Static helpers shared across the app: formatting coordinates and dates, building view and share
 * intents, exporting StoredLocation lists as KML, GPX or XLS files, and reverse geocoding. The
 * three export methods follow one path. Each writes a file into the app-specific external
 * Documents directory, wraps it in a FileProvider content Uri, and sends it through a chooser with
 * ACTION_SEND, a subject and a body taken from string resources. createSimpleEmailTextEntry
 * combines getSixDigitCoord, simpleGoogleMapsLing and getSecondaryCoodsString, and reads
 * preferences through GlobalConstants.getStaticPreferences. getAddressFromLocation returns nothing
 * directly; it reports its result later as a Message to the given Handler.
 */
package gr.tormenia.location_store.Global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.coords_conversion.LatLon2MGRS;
import gr.tormenia.location_store.exporting.CreateGPXFile;
import gr.tormenia.location_store.exporting.CreateKMLFile;
import gr.tormenia.location_store.utilities.LocationConverter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class GlobalMethods {


    /**
     * Uses a hard-coded authority, whereas the export methods read theirs from
     * R.string.my_file_provider. FileProvider.getUriForFile throws if the authority or the file
     * path does not match a provider configured in the manifest.
     */
    public static Intent createIntentForSharingPhoto(Context context, String sFilelLocation){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri screenshotUri = FileProvider.getUriForFile(context,"gr.tormenia.location_store.fileprovider",new File(sFilelLocation));
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_photo_subject));
        return shareIntent;
    }

    /**
     * The pattern always prints exactly six fraction digits, and the optional integer digit drops
     * a leading zero: 37.4 gives "37.400000" and 0.5 gives ".500000". DecimalFormat built from a
     * pattern alone uses the default locale's symbols, so some locales print a comma instead of a
     * dot.
     */
    public static String getSixDigitCoord(double oCoord) {
        DecimalFormat oFormatter;
        try {
            oFormatter = new DecimalFormat("#.000000");
            return oFormatter.format(oCoord);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" unless the send_secondary_coord preference is true. Otherwise it formats the
     * coordinates in the notation stored under coords_display, which defaults to
     * degrees-minutes-seconds when unset. Every non-empty result ends with a blank line ("\n\n").
     * Any exception in the outer try leaves "" as the result.
     */
    public static String getSecondaryCoodsString(Context context,SharedPreferences preferences,double lat,double lon){
        String sSecondaryCoordString;
        sSecondaryCoordString="";
        //check if the user want's to post secondary coords
        if(!preferences.getBoolean("send_secondary_coord",false))return "";
        try{
            //check if we are on Degrees DMS
            if( preferences.getString("coords_display",context.getString(R.string.degrees_miutes_seconds)).equals(context.getString(R.string.degrees_miutes_seconds)) ){
                sSecondaryCoordString=	   context.getString(R.string.txtLatName)+": "+
                        LocationConverter.getLatitudeAsDMS(lat, context)+"\t"+
                        context.getString(R.string.txtLongName)+": "+
                        LocationConverter.getLongitudeAsDMS(lon, context)+"\n\n";
            }else if( preferences.getString("coords_display",context.getString(R.string.degrees_miutes_seconds)).equals(context.getString(R.string.degrees_decimal_minutes))){
                sSecondaryCoordString=	context.getString(R.string.txtLatName)+": "+
                        LocationConverter.getLatitudeAsDDM(lat, context)+"\t"+
                        context.getString(R.string.txtLongName)+": "+
                        LocationConverter.getLongitudeAsDDM(lon, context)+"\n\n";

            }else if ( preferences.getString("coords_display",context.getString(R.string.degrees_miutes_seconds)).equals(context.getString(R.string.universal_utm))){
                //universal cylindrical
                try{
                    // Element 0 of the result is printed in front of both the latitude and the
                    // longitude part; element 1 follows the latitude label and element 2 the
                    // longitude label. If the conversion throws, the output falls back to
                    // six-digit decimal degrees.
                    ArrayList<String> utmCoords=LocationConverter.getCoordsAsUTM(lat, lon);
                    sSecondaryCoordString=	context.getString(R.string.txtLatName)+": "+utmCoords.get(0)+" "+utmCoords.get(1)+"\t"+
                            context.getString(R.string.txtLongName)+": "+utmCoords.get(0)+" "+utmCoords.get(2)+"\n\n";
                }catch(Exception e){
                    sSecondaryCoordString=	context.getString(R.string.txtLatName)+": "+
                            getSixDigitCoord(lat)+"\t"+
                            context.getString(R.string.txtLongName)+": "+
                            getSixDigitCoord(lon)+"\n\n";
                }

            }else if ( preferences.getString("coords_display",context.getString(R.string.degrees_miutes_seconds)).equals(context.getString(R.string.mgrs))){
                // MGRS is one combined grid reference, so it gets a single label instead of
                // separate latitude and longitude parts.
                LatLon2MGRS oConverter=new LatLon2MGRS();
                String sValue=oConverter.convertLatLonToMGRS(lat, lon);
                sSecondaryCoordString = context.getString(R.string.MgrsLatLngName) + ": " + sValue + "\n\n";
            }else{
                // Any coords_display value that matches none of the known notations falls back to
                // six-digit decimal degrees.
                sSecondaryCoordString=	context.getString(R.string.txtLatName)+": "+
                        getSixDigitCoord(lat)+"\t"+
                        context.getString(R.string.txtLongName)+": "+
                        getSixDigitCoord(lon)+"\n\n";
            }
        }catch(Exception e){

        }
        return sSecondaryCoordString;
    }


    /**
     * Always prints two fraction digits, for example 12.5 gives "12.50". Like getSixDigitCoord, it
     * uses the default locale's decimal separator.
     */
    public static String getTwoDigitCoord(double oCoord) {
        DecimalFormat oFormatter;
        try {
            oFormatter = new DecimalFormat("#.00");
            return oFormatter.format(oCoord);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same pattern as getTwoDigitCoord but has no try, so any formatting error reaches
     * the caller.
     */
    public static String getAltitudeFormat(double oCoord) {
        DecimalFormat oFormatter;
        oFormatter = new DecimalFormat("#.00");
        return oFormatter.format(oCoord);
    }

    /**
     * Formats the current time with default-locale day and month names. The numeric dd/MM/yyyy
     * HH.mm.ss fallback is used only if the first formatter throws.
     */
    public static String getDateMainFormat() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());
            return currentDateandTime;
        } catch (Exception e) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH.mm.ss");
            String currentDateandTime = sdf.format(new Date());
            return currentDateandTime;
        }
    }

    public static void openGoogleMapsPosition(Context context, double lat, double lon) {
        // Locale.ENGLISH forces a dot as the decimal separator, so the comma between latitude and
        // longitude stays unambiguous. %f prints six decimals, so 36.4 becomes "36.400000".
        String uri = String.format(Locale.ENGLISH, "https://maps.google.com/maps?q=loc:%f,%f", lat, lon);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Produces one line of tab-separated labelled fields ending in "\n", followed by the optional
     * secondary-coordinate block. Concatenation turns a null getter result into the text "null".
     */
    public static String createSimpleEmailTextEntry(Context context, StoredLocation sl){
        return "" +
                context.getString(R.string.location_title_link)+" "+sl.getLocationTitle()+"\t"+
                context.getString(R.string.location_description_link)+" "+sl.getLocationSubtitle()+"\t"+
                context.getString(R.string.location_address_link)+" "+sl.getLocationAddress()+"\t"+
                context.getString(R.string.location_date_link)+" "+sl.getLocationDateTime()+"\t"+
                context.getString(R.string.location_notes_link)+" "+sl.getLocationNotes()+"\t"+
                context.getString(R.string.location_google_maps_link)+" "+simpleGoogleMapsLing(sl.getLocationLat(),sl.getLocationLong()) +"\t"+
                context.getString(R.string.txtLatName)+": "+getSixDigitCoord(sl.getLocationLat()) +"\t"+
                context.getString(R.string.txtLongName)+": "+getSixDigitCoord(sl.getLocationLong()) + "\n" +
                getSecondaryCoodsString(context, GlobalConstants.getStaticPreferences(context), sl.getLocationLat(), sl.getLocationLong());
    }

    /**
     * Builds the same query form as openGoogleMapsPosition but with http. If formatting throws, it
     * returns "".
     */
    public static String simpleGoogleMapsLing(double lat, double lon) {
        String uri = "";
        try {
            uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", lat, lon);
        } catch (Exception e) {
        }
        return uri;
    }

    /**
     * Returns false when there is no active network, when that network is not connected, or when
     * any exception occurs, for example a refused system service call.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns true only when the path is non-empty, the file exists and the delete succeeds. A
     * null path throws inside the try and also yields false.
     */
    public static boolean deleteImageFile(String imgPath){
        boolean bReturnValue=false;

        try{
            if(!imgPath.equals("")){
                File fileImg=new File(imgPath);
                if(fileImg.exists()){
                    if(fileImg.delete()){
                        bReturnValue=true;
                    }
                }
            }
        }catch(Exception e){

        }

        return bReturnValue;

    }

    public static void createAndSendKML(Context context, List<StoredLocation> oList){
        // The name is fixed, so each export overwrites the previous KML file.
        String sKMLFileLink=context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+GlobalConstants.KML_FILE_NAME;
        // The constructor is expected to write the file; getKmlFile then hands it back for
        // sharing.
        CreateKMLFile oKMLCreator=new CreateKMLFile(sKMLFileLink, context, oList);
        File oKMLFile=oKMLCreator.getKmlFile();

        // Turns the file path into a content Uri that the receiving app can read.
        Uri U = FileProvider.getUriForFile(context, context.getString(R.string.my_file_provider), oKMLFile);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_STREAM, U);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.kml_email_subject));
        // The body is the same app-promotion text used by all three exports; the two store-link
        // resources are joined with "&".
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                context.getString(R.string.downloadAppBeforeName)+" "+
                        context.getString(R.string.app_name)+" "+
                        context.getString(R.string.downloadAppAfterName)+"\n\n"+
                        context.getString(R.string.appGoogleStoreLink)+"&"+
                        context.getString(R.string.appGoogleStoreLinkExt)
        );
        // Needed because the caller's context may not be an Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(emailIntent,  context.getString(R.string.kml_email_subject)));


    }

    public static void createAndSendGPX(Context context, List<StoredLocation> oList){
        // Mirrors createAndSendKML with a fixed GPX file name that is overwritten each time.
        String sGPXFileLink=context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+ GlobalConstants.GPX_FILE_NAME;
        CreateGPXFile oGPXCreator=new CreateGPXFile(sGPXFileLink, context, oList);
        File oGPXFile=oGPXCreator.getGpxFile();

        Uri U = FileProvider.getUriForFile(context, context.getString(R.string.my_file_provider), oGPXFile);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_STREAM, U);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.gpx_email_subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                context.getString(R.string.downloadAppBeforeName)+" "+
                        context.getString(R.string.app_name)+" "+
                        context.getString(R.string.downloadAppAfterName)+"\n\n"+
                        context.getString(R.string.appGoogleStoreLink)+"&"+
                        context.getString(R.string.appGoogleStoreLinkExt)
        );
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(emailIntent,  context.getString(R.string.gpx_email_subject)));


    }

    /**
     * Writes one header row plus one row per location into an .xls sheet and shares it only if
     * writing succeeded. A null list returns without doing anything, and an empty list produces a
     * header-only file. java.io.File normalizes the doubled separator in the built path.
     */
    public static void createAndSendExcelFile(Context context, List<StoredLocation> oList){
        if(oList==null)return;
        File excelFile=new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+"/excelfile/"+File.separator+"stored_locations.xls");
        if(!excelFile.exists()){
            // Creates the excelfile subdirectory, which createNewFile needs to exist.
            excelFile.getParentFile().mkdirs();
        }

        try {
            // createNewFile does nothing if the file already exists, and createWorkbook then
            // overwrites the old content.
            excelFile.createNewFile();

            WritableWorkbook workbook;
            workbook = Workbook.createWorkbook(excelFile);
            //Excel sheet name. 0 represents first sheet
            WritableSheet sheet = workbook.createSheet("Sheet 1", 0);


            // Only the header cells use this bold Courier 16 format; data cells keep the default
            // format.
            WritableFont ft = new WritableFont(WritableFont.COURIER, 16);
            ft.setBoldStyle(WritableFont.BOLD);
            WritableCellFormat cfBoldFont = new WritableCellFormat(ft);


            // column and row
            sheet.addCell(new Label(0, 0, context.getString(R.string.excel_title),cfBoldFont));
            sheet.addCell(new Label(1, 0, context.getString(R.string.excel_description),cfBoldFont));
            sheet.addCell(new Label(2, 0, context.getString(R.string.excel_address),cfBoldFont));
            sheet.addCell(new Label(3, 0, context.getString(R.string.excel_date),cfBoldFont));
            sheet.addCell(new Label(4, 0, context.getString(R.string.excel_notes),cfBoldFont));
            sheet.addCell(new Label(5, 0, context.getString(R.string.excel_coordinates),cfBoldFont));
            sheet.addCell(new Label(6, 0, context.getString(R.string.excel_google_maps_link),cfBoldFont));


            // Data rows start at index 1 because row 0 holds the header, so the location at i=2
            // lands on row 3.
            for (int i = 0; i < oList.size(); i++) {
                StoredLocation sl=oList.get(i);
                // column and row
                sheet.addCell(new Label(0, i+1, sl.getLocationTitle()));
                sheet.addCell(new Label(1, i+1, sl.getLocationSubtitle()));
                sheet.addCell(new Label(2, i+1, sl.getLocationAddress()));
                sheet.addCell(new Label(3, i+1, sl.getLocationDateTime()));
                sheet.addCell(new Label(4, i+1, sl.getLocationNotes()));
                sheet.addCell(new Label(5, i+1, sl.getLocationString()));

                // Column 6 holds a hyperlink instead of a label. A value that is not a valid URL
                // throws MalformedURLException, an IOException, which aborts the whole export
                // through the catch below.
                URL url=new URL(sl.getGlobalCoordsFormat());
                WritableHyperlink link=new WritableHyperlink(6, i+1, url);
                sheet.addHyperlink(link);

            }
            // Autosizes columns 0 to 6 inclusive, the seven columns written above.
            for (int i = 0; i <= 6; i++) {
                CellView cv;
                cv = sheet.getColumnView(i);
                cv.setAutosize(true);
                sheet.setColumnView(i, cv);

            }

            //closing file
            workbook.write();
            // The workbook reaches the file only through write() followed by close().
            workbook.close();

        } catch (IOException e) {
            // Each failure path shows the error and deletes the partial file, so the isFile check
            // below skips sharing.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            excelFile.delete();
        } catch (RowsExceededException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            excelFile.delete();
        } catch (WriteException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            excelFile.delete();
        }


        // SHARING THROUGH emailIntent with a file attachment; a failed export deleted the file above
        if(excelFile.isFile()){
            Uri U = FileProvider.getUriForFile(context, context.getString(R.string.my_file_provider), excelFile);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Declares the attachment as an Excel document so the chooser offers apps that accept
            // that type.
            emailIntent.setType("application/excel");
            emailIntent.putExtra(Intent.EXTRA_STREAM, U);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.excel_email_subject));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    context.getString(R.string.downloadAppBeforeName)+" "+
                            context.getString(R.string.app_name)+" "+
                            context.getString(R.string.downloadAppAfterName)+"\n\n"+
                            context.getString(R.string.appGoogleStoreLink)+"&"+
                            context.getString(R.string.appGoogleStoreLinkExt)
            );
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(emailIntent,  context.getString(R.string.excel_email_subject)));
        }

    }

    /**
     * Geocoder.getFromLocation can block on network I/O, so it runs on a new thread. The Handler
     * receives what=1 with the text under the "sAddress" key, or what=0 when no address was built.
     * Because the message is sent in finally, even an uncaught runtime exception from the geocoder
     * still delivers what=0 before the thread ends.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String sAddress = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // Asks for at most one result and uses only the first. A null locality is
                    // concatenated as the text "null".
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality
                        sAddress = address.getAddressLine(0) + ", " + address.getLocality();

                    }
                } catch (IOException e) {
                    // no address found; the handler gets what = 0
                } finally {
                    // Message.obtain takes a message from the system pool. sendToTarget delivers
                    // it on the Handler's own thread, so the caller can update the UI there.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (sAddress != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();


                        bundle.putString("sAddress", sAddress);
                        message.setData(bundle);
                    } else {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

}
