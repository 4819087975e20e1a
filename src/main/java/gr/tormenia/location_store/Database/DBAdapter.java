/*
 * Wraps the app's SQLite database, which has one table of saved locations and one of named groups,
 * and offers inserts, updates, deletes and queries on both. A shared instance built from the
 * application context comes from getInstance. open must be called before any query or write,
 * because it is the only place the db field is assigned; close releases the database through the
 * helper. Locations store their group as name text, not group id, so renaming a group row leaves
 * location rows unchanged until updateLocationGroupName rewrites them. Methods that return a
 * Cursor leave closing it to the caller.
 */
package gr.tormenia.location_store.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBAdapter {

    /**
     * Column names are written into the database file, so changing a value here breaks existing
     * installs unless onUpgrade migrates the column.
     */
    public static final String STORED_LOCATION_KEY_ID = "keyId";
    public static final String STORED_LOCATION_TITLE = "sStoredLocationTitle";
    public static final String STORED_LOCATION_SUBTITLE = "sStoredLocationSubtitle";
    public static final String STORED_LOCATION_ADDRESS = "sStoredLocationAddress";
    public static final String STORED_LOCATION_FAVORITE = "sStoredLocationFavorite";
    public static final String STORED_LOCATION_DATE_TIME = "sStoredLocationDateTime";
    public static final String STORED_LOCATION_VALUE = "sStoredLocationValue";
    public static final String STORED_LOCATION_GROUP = "sStoredLocationGroup";
    public static final String STORED_LOCATION_LATITUDE = "sStoredLocationLatitude";
    public static final String STORED_LOCATION_LONGTITUDE = "sStoredLocationLongitude";
    public static final String STORED_LOCATION_IMAGE_PATH = "sStoredLocationImagePath";
    public static final String STORED_LOCATION_ALTITUDE = "sStoredLocationAltitude";
    public static final String STORED_LOCATION_NOTES = "sStoredLocationNotes";
    public static final String STORED_LOCATION_TIME_STAMP = "sStoredLocationTimeStamp";

    /**
     * The groups key uses the column name keyId, the same as the locations key, but in its own
     * table.
     */
    public static final String GROUP_KEY_ID = "keyId";
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_DESCRIPTION = "groupDescription";


    final static String DB_TABLE_STORED_LOCATIONS = "STORED_LOCATIONS";
    final static String DB_TABLE_GROUPS = "GROUPS";

    final Context con;
    DatabaseHelper DBHelper;
    SQLiteDatabase db;

    final static String DATABASE_NAME = "STORE LOCATION";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on existing installs;
     * version 2 added the timestamp column.
     */
    static final int DATABASE_VERSION = 2;

    /**
     * Title, favorite, date-time, latitude and longitude are NOT NULL, so a row with a null title
     * or date-time is rejected and insert returns -1. The timestamp defaults to 0.
     */
    static final String DATABASE_CREATE_STORED_LOCATIONS_TABLE = "create table "+DB_TABLE_STORED_LOCATIONS+" ("+STORED_LOCATION_KEY_ID+" integer primary key autoincrement, "+STORED_LOCATION_TITLE +" text not null, "+STORED_LOCATION_SUBTITLE+" text, "+STORED_LOCATION_ADDRESS+" text, "+ STORED_LOCATION_FAVORITE+" integer not null, "+STORED_LOCATION_DATE_TIME+" text not null, "+STORED_LOCATION_VALUE+" integer, "+STORED_LOCATION_GROUP+" text, "+STORED_LOCATION_LATITUDE+" real not null, "+STORED_LOCATION_LONGTITUDE+" real not null, "+STORED_LOCATION_ALTITUDE+" real, "+STORED_LOCATION_IMAGE_PATH+" text, "+STORED_LOCATION_TIME_STAMP+" integer DEFAULT 0, "+STORED_LOCATION_NOTES+" text);";
    /**
     * The schema allows duplicate group names; IsGroupNameInDatabase is the available check before
     * an insert.
     */
    static final String DATABASE_CREATE_GROUPS_TABLE = "create table "+DB_TABLE_GROUPS+" ("+GROUP_KEY_ID+" integer primary key autoincrement, "+GROUP_NAME+" text not null, "+GROUP_DESCRIPTION+" text);";

    /**
     * Built on the first getInstance call from the application context, so the shared adapter does
     * not hold an activity's context.
     */
    public static DBAdapter sInstance;
    public static DBAdapter getInstance(Context ctx){
        if(sInstance== null){
            sInstance = new DBAdapter(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Creates only the helper; db stays null until open() is called.
     */
    public DBAdapter(Context context){
        con = context;
        DBHelper = new DatabaseHelper(con);
    }

    public boolean IsGroupNameInDatabase(String sGroupName){

        // The name is a bound argument, so it is matched exactly and quotes inside it need no
        // escaping.
        String sQuery = DBAdapter.GROUP_NAME + "=?";
        boolean bIsGroupInDatabase = false;

        Cursor c = db.query(DB_TABLE_GROUPS, new String[]{
                        DBAdapter.GROUP_KEY_ID,
                        DBAdapter.GROUP_NAME,DBAdapter.GROUP_DESCRIPTION
                },
                sQuery, new String[]{sGroupName}, null, null, null);

        // Returns true when at least one row matches; the cursor is closed before returning in
        // either case.
        if(c.getCount() >0){
            if (c.moveToFirst()){

                bIsGroupInDatabase = true;
            }
        }
        c.close();
        return bIsGroupInDatabase;
    }

    /**
     * Returns an open cursor over every group with columns keyId, name, description; the caller
     * must close it.
     */
    public Cursor getAllGroups(){

        return db.query(DB_TABLE_GROUPS, new String[]{
                        DBAdapter.GROUP_KEY_ID,
                        DBAdapter.GROUP_NAME,
                        DBAdapter.GROUP_DESCRIPTION
                },
                null, null, null, null, null);
    }

    //---insert a group---
    public long insertStoreLocationGroup(String sGroupName, String sGroupDescription) {
        // Returns the new row id, or -1 either when SQLite rejects the row or when the database is
        // in an illegal state, such as already closed.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBAdapter.GROUP_NAME, sGroupName);
        initialValues.put(DBAdapter.GROUP_DESCRIPTION, sGroupDescription);
        try {
            return db.insert(DB_TABLE_GROUPS, null, initialValues);
        }catch (IllegalStateException ex){
            return -1;
        }
    }


/**
 * Overwrites both name and description of the group with this id and returns true only if a row
 * changed. Location rows keep the old name until updateLocationGroupName is called.
 */
public boolean updateGroupName(String sGroupName, String sGroupDescription, int iGroupId){

    ContentValues initialValues = new ContentValues();
    initialValues.put(DBAdapter.GROUP_NAME, sGroupName);
    initialValues.put(DBAdapter.GROUP_DESCRIPTION, sGroupDescription);

    return db.update(DB_TABLE_GROUPS,initialValues,GROUP_KEY_ID + "=" + iGroupId,null)>0;

}

    /**
     * Returns true only when at least one row was deleted; an empty table or any exception gives
     * false.
     */
    public boolean deleteAllGroups(){
        boolean bReturnValue = false;

        try{
            if (db.delete(DB_TABLE_GROUPS, null, null) >0){
                bReturnValue = true;
            }
        }catch (Exception EXC){
    }

        return bReturnValue;
    }


    /**
     * Removes only the group row; locations whose group column holds its name keep that text.
     */
    public boolean deleteSpecificGroup (int iGroupID){
        return db.delete(DB_TABLE_GROUPS, GROUP_KEY_ID + "=" + iGroupID, null) > 0;
    }

    public boolean deleteSpecificStoredLocation (long StoredLocationKeyID){
        return db.delete(DB_TABLE_STORED_LOCATIONS, STORED_LOCATION_KEY_ID + "=" + StoredLocationKeyID, null) > 0;
    }

    /**
     * Changes only title, subtitle, notes, value and group; coordinates, address, favorite,
     * date-time, photo, altitude and timestamp stay as inserted. Returns true only if the key
     * matched a row.
     */
    public boolean updateStoredLocation(long StoredLocationKeyID, String title, String subtitle, String notes, String group, int value) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DBAdapter.STORED_LOCATION_TITLE, title);
        initialValues.put(DBAdapter.STORED_LOCATION_SUBTITLE, subtitle);
        initialValues.put(DBAdapter.STORED_LOCATION_NOTES, notes);
        initialValues.put(DBAdapter.STORED_LOCATION_VALUE, value);
        initialValues.put(DBAdapter.STORED_LOCATION_GROUP, group);

        return db.update(DB_TABLE_STORED_LOCATIONS, initialValues, STORED_LOCATION_KEY_ID+"="+StoredLocationKeyID, null)>0;
    }

    //---insert a store location---
    public long insertStoredLocation(String sLocationTitle, String sLocationSubtitle,
                                     String sLocationAddress, boolean bFavorite,
                                     String sDateTimeString, int iValue,
                                     String sGroupName, double dLat,
                                     double dLong, double dAltitude,
                                     String sImagePath,long timestamp, String sNotes) {


        // The favorite column is integer NOT NULL, so the boolean is stored as 1 or 0.
        int iFavorite = bFavorite?1:0;

        ContentValues initialValues = new ContentValues();
        initialValues.put(DBAdapter.STORED_LOCATION_TITLE, sLocationTitle);
        initialValues.put(DBAdapter.STORED_LOCATION_SUBTITLE, sLocationSubtitle);
        initialValues.put(DBAdapter.STORED_LOCATION_ADDRESS, sLocationAddress);
        initialValues.put(DBAdapter.STORED_LOCATION_FAVORITE, iFavorite);
        initialValues.put(DBAdapter.STORED_LOCATION_DATE_TIME, sDateTimeString);
        initialValues.put(DBAdapter.STORED_LOCATION_VALUE, iValue);
        initialValues.put(DBAdapter.STORED_LOCATION_GROUP, sGroupName);
        initialValues.put(DBAdapter.STORED_LOCATION_LATITUDE, dLat);
        initialValues.put(DBAdapter.STORED_LOCATION_LONGTITUDE, dLong);
        initialValues.put(DBAdapter.STORED_LOCATION_ALTITUDE, dAltitude);
        initialValues.put(DBAdapter.STORED_LOCATION_IMAGE_PATH, sImagePath);
        initialValues.put(DBAdapter.STORED_LOCATION_TIME_STAMP, timestamp);
        initialValues.put(DBAdapter.STORED_LOCATION_NOTES, sNotes);

        // insert itself returns -1 on a constraint failure such as a null title, and the catch
        // also turns an IllegalStateException into -1.
        try {
            return db.insert(DB_TABLE_STORED_LOCATIONS, null, initialValues);
        }catch (IllegalStateException ex){
            return -1;
        }
    }

    /**
     * Moves every location from one group name to another by selecting the matching rows and then
     * updating each one by its key. Returns true if at least one row changed and false when no
     * location had the old name. For three locations in the old group, three single-row updates
     * run.
     */
    public boolean updateLocationGroupName(String sOldGroupName, String sNewGroupName){

        boolean bReturnValue = false;

        String sQuery = STORED_LOCATION_GROUP + "=?";

        Cursor c = db.query(DB_TABLE_STORED_LOCATIONS, new String[]{
                        STORED_LOCATION_KEY_ID,
                        STORED_LOCATION_TITLE,
                        STORED_LOCATION_SUBTITLE,
                        STORED_LOCATION_ADDRESS,
                        STORED_LOCATION_DATE_TIME,
                        STORED_LOCATION_VALUE,
                        STORED_LOCATION_GROUP,
                        STORED_LOCATION_LATITUDE,
                        STORED_LOCATION_LONGTITUDE,
                        STORED_LOCATION_ALTITUDE,
                        STORED_LOCATION_IMAGE_PATH,
                        STORED_LOCATION_NOTES
                },
                sQuery,new String[]{sOldGroupName},null,null,null);



        // Only the key column is read from the cursor; the other selected columns are not used
        // here.
        for (int i = 0; i< c.getCount(); i++){

            c.moveToPosition(i);


            ContentValues initialValues = new ContentValues();
            initialValues.put(DBAdapter.STORED_LOCATION_GROUP, sNewGroupName);

            int iID = c.getInt(c.getColumnIndex(STORED_LOCATION_KEY_ID));

            if (db.update(DB_TABLE_STORED_LOCATIONS,initialValues,STORED_LOCATION_KEY_ID + "=" + iID,null) > 0)
                bReturnValue = true;


        }

        c.close();

        return bReturnValue;
    }

    /**
     * Reports whether any location belongs to any of the given group names. The WHERE clause gets
     * one placeholder per name joined with OR, so two names give group=? OR group=?, and the list
     * supplies the bound values in order.
     */
    public boolean isStoredLocationWithThisGroup(List<String> sListGroupName){

        boolean bReturnValue = false;
        String sQuery = STORED_LOCATION_GROUP + "=";

        for (int i = 0; i< sListGroupName.size(); i++){

            sQuery = sQuery + "?";

            if(i != sListGroupName.size()-1){
                sQuery = sQuery+ " OR " + STORED_LOCATION_GROUP + "=";
            }
        }

        Cursor c = db.query(DB_TABLE_STORED_LOCATIONS, new String[]{
                        STORED_LOCATION_TITLE,
                        STORED_LOCATION_SUBTITLE,
                        STORED_LOCATION_ADDRESS,
                        STORED_LOCATION_DATE_TIME,
                        STORED_LOCATION_VALUE,
                        STORED_LOCATION_GROUP,
                        STORED_LOCATION_LATITUDE,
                        STORED_LOCATION_LONGTITUDE,
                        STORED_LOCATION_ALTITUDE,
                        STORED_LOCATION_IMAGE_PATH,
                        STORED_LOCATION_NOTES,
                        STORED_LOCATION_TIME_STAMP
                },
                sQuery,sListGroupName.toArray(new String[0]),null,null,null);

        // Only whether a row exists matters; the selected columns are not read.
        if(c.getCount() >0){
            if (c.moveToFirst()) {
                bReturnValue = true;
            }
        }
        c.close();
        return bReturnValue;

    }

    /**
     * Returns an open cursor over all locations, with favorite as 0 or 1 and the timestamp
     * included. A reader using positions instead of getColumnIndex depends on this column order,
     * and the caller must close the cursor.
     */
    public Cursor getAllStoredLocations() {

        return db.query(DB_TABLE_STORED_LOCATIONS, new String[]{
                        STORED_LOCATION_KEY_ID,
                        STORED_LOCATION_TITLE,
                        STORED_LOCATION_SUBTITLE,
                        STORED_LOCATION_ADDRESS,
                        STORED_LOCATION_FAVORITE,
                        STORED_LOCATION_DATE_TIME,
                        STORED_LOCATION_VALUE,
                        STORED_LOCATION_LATITUDE,
                        STORED_LOCATION_LONGTITUDE,
                        STORED_LOCATION_ALTITUDE,
                        STORED_LOCATION_NOTES,
                        STORED_LOCATION_IMAGE_PATH,
                        STORED_LOCATION_GROUP,
                        STORED_LOCATION_TIME_STAMP
                },
                null, null, null, null, null);
    }

    /**
     * Follows the same result rule as deleteAllGroups: false on an empty table or on any
     * exception.
     */
    public boolean deleteAllStoredLocations(){

        boolean bReturnValue = false;

        try{
            if (db.delete(DB_TABLE_STORED_LOCATIONS, null, null) >0){
                bReturnValue = true;
            }
        }catch (Exception EXC){
        }

        return bReturnValue;
    }

    //---opens the database---
    public DBAdapter open() throws SQLException {
        // On first use getWritableDatabase creates the file and tables through onCreate, or runs
        // onUpgrade. It returns this, so the call can be chained after getInstance.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // Closes the database through the helper; db still references it, so open must be called
        // again before further use.
        DBHelper.close();
    }

    /**
     * Creates the schema for a new database and migrates databases from older versions when the
     * adapter opens them.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
            public DatabaseHelper(Context context){
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Creates both tables at the current version, timestamp column included, so new
            // installs never pass through onUpgrade.
            try{
                db.execSQL(DATABASE_CREATE_STORED_LOCATIONS_TABLE);
                db.execSQL(DATABASE_CREATE_GROUPS_TABLE);
            }catch(SQLException e){
                e.printStackTrace();

            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {

            // Only version 1 needs a change: it lacked the timestamp column, which is added with
            // default 0 so existing rows read 0. Any later schema change needs its own branch
            // here.
            if (oldVersion==1) {
                String alter = "ALTER TABLE " + DB_TABLE_STORED_LOCATIONS + " ADD COLUMN " + STORED_LOCATION_TIME_STAMP + " INTEGER DEFAULT 0";
                db.execSQL(alter);
            }
        }
    }

}
