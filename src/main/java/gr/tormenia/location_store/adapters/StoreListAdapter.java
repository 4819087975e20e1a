/*
 * Shows stored locations as cards in a RecyclerView and lets the user act on each one through a
 * popup menu: delete, edit, share, email, open on a map, or export as GPX, KML or a zip.
 * _storedLocationList holds the rows on screen, while the Filter narrows it by group name and
 * keeps the full set in mOriginalValues. Deleting and clearing update both lists. Row binding
 * attaches click listeners that capture the bound StoredLocation and its position. The edit dialog
 * writes through DBAdapter first and only then updates the in-memory item and refreshes the list,
 * and card presses get a lift animation from the adapter's own onTouch.
 */
package gr.tormenia.location_store.adapters;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.PhotoParallaxActivity;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.utilities.DeleteImagesTask;
import gr.tormenia.location_store.zipping_unzipping.ImageZipTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the touch listener for every card and as the Filterable source for group filtering;
 * positions passed around here index _storedLocationList, which is the filtered view when a filter
 * is active.
 */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> implements View.OnTouchListener, Filterable {

    /**
     * Rows currently displayed. publishResults replaces this reference, so after a filter it may
     * be a new list, and after an empty constraint it is the very same object as mOriginalValues.
     */
    private List<StoredLocation> _storedLocationList;
    private Context _con;
    /**
     * Static and reassigned by every constructor call, so it holds the inflater of the most
     * recently created adapter; only openEditDialog uses it, while row views are inflated from the
     * parent's context.
     */
    private static LayoutInflater inflater = null;
    private DBAdapter _db;
    /**
     * Full unfiltered list, null until the first filtering and then copied from the list shown at
     * that moment; an empty constraint later restores every location from it.
     */
    List<StoredLocation> mOriginalValues; // Original Values
    /**
     * Activity used to start the photo screen, needed because the shared-element transition
     * options are built from an Activity.
     */
    Activity _a;
    /**
     * Index of the zip entry in the export dialog's item array; indices 0 and 1 are the GPX and
     * KML entries, so the array order and these numbers must stay in step.
     */
    static final short ZIP_FILE = 2;


    /**
     * The list is kept by reference, not copied, so removals and clears here are seen by the
     * caller's list until a filter result replaces the reference.
     */
    public StoreListAdapter(Context context, List<StoredLocation> list, DBAdapter db, Activity a)
    {
        _storedLocationList = list;
        _con = context;
        inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _db = db;
        _a = a;
    }

    public List<StoredLocation> getStoredLocationsList() {
        return _storedLocationList;
    }

    /**
     * Builds one email-style text entry per row currently shown, so with an active filter only the
     * matching locations are included.
     */
    public ArrayList<String> getAllLocationsInList()
    {
        ArrayList<String> _entries = new ArrayList<>();

        for(int idx=0;idx<_storedLocationList.size();idx++)
        {
            StoredLocation _location = _storedLocationList.get(idx);

            _entries.add(GlobalMethods.createSimpleEmailTextEntry(_con,_location));

        }

        return _entries;
    }

    /**
     * Collects the non-empty image paths of the shown rows and hands them, with their count, to
     * DeleteImagesTask, then empties both the shown list and the snapshot; no database row is
     * deleted here.
     */
    public void clearEntriesAndPhotos()
    {
        ArrayList<String> _paths = new ArrayList<>();
        for(int i=0; i< _storedLocationList.size(); i++)
        {
            if(!_storedLocationList.get(i).getLocationImagePath().equals(""))
                _paths.add(_storedLocationList.get(i).getLocationImagePath());
        }

        // The count is passed to the task separately from the paths, which are supplied through
        // execute.
        DeleteImagesTask task = new DeleteImagesTask(_con,_paths.size());
        task.execute(_paths);

        if(_storedLocationList!=null)
            _storedLocationList.clear();
        if(mOriginalValues!=null)
            mOriginalValues.clear();

    }

    /**
     * On press the card rises to a translationZ of 16 over 200 ms with deceleration, and on
     * release or cancel it drops back to 0; returning false leaves the event unconsumed so the
     * card's click listener still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                ObjectAnimator animator = ObjectAnimator.ofFloat(v,"translationZ",16);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(v,"translationZ",0);
                anim2.setDuration(200);
                anim2.setInterpolator(new AccelerateInterpolator());
                anim2.start();
                break;
        }

        return false;
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call, but every instance shares mOriginalValues; Android
        // runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter()
        {

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {

                FilterResults results = new FilterResults();
                List<StoredLocation> FilteredArrList = new ArrayList<>();

                // Taken only once, so every later filter starts from this full copy instead of
                // from a list that an earlier filter already narrowed.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(_storedLocationList); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint string is empty, it means the user
                 *  has not set any criteria so we just return ALL the
                 *  stored locations
                 ********/

                if (constraint == null || constraint.length() == 0) {

                    // set the constraint result count
                    results.count = mOriginalValues.size();
                    // set values
                    results.values = mOriginalValues;
                }
                else {
                    // constraint is not empty: a ';' separated list of group names to match
                    constraint = constraint.toString().toLowerCase();

                    // Keeps a location when its lowercased group equals one of the ';'-separated
                    // tokens exactly; for example "Home;Work" becomes "home;work", so group "Work"
                    // matches but "Workshop" does not. Tokens are not trimmed, so "home; work"
                    // would not match a group named "work".
                    for (int i = 0; i < mOriginalValues.size(); i++)
                    {
                        StoredLocation data = mOriginalValues.get(i);

                        String[] _split = constraint.toString().split(";");

                        for(int q=0; q<_split.length; q++)
                        {
                            if (data.getLocationGroup().toLowerCase().equals(_split[q]))
                            {
                                FilteredArrList.add(data);
                            }
                        }

                    }
                    // set the constraint result count
                    results.count = FilteredArrList.size();
                    // set new list in values
                    results.values = FilteredArrList;
                }
                return results;
            }


            /************
             *
             * Just set the filtered search results
             * to the local stored locations list
             *
             *******/

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // With an empty constraint this assigns mOriginalValues itself, so from then on a
                // removal through either field changes the same list.
                _storedLocationList = (List<StoredLocation>) results.values; // sets the list
                notifyDataSetChanged(); // signals a data set changed event
            }
        };
    }


    /**
     * Represents a stored location single row item
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,desc,date, address,menu,altitude,group,notes;
        ImageView imgView;
        TextView sCoords;
        CardView cardView;

        /**
         * Each row view is looked up once here, so binding a recycled holder does not repeat
         * findViewById.
         */
        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtStoredLocationTitle);
            desc = view.findViewById(R.id.txtStoredLocationSubTitle);
            menu = view.findViewById(R.id.textViewOptions);
            date = view.findViewById(R.id.txtStoredLocationDate);
            address = view.findViewById(R.id.txtStoredLocationAddress);
            imgView = view.findViewById(R.id.location_thumb_image);
            sCoords = view.findViewById(R.id.txtStoredLocationCoords);
            altitude = view.findViewById(R.id.txtStoredLocationAltitude);
            group = view.findViewById(R.id.txtStoredLocationGroup);
            notes = view.findViewById(R.id.txtStoredLocationNotes);
            cardView = view.findViewById(R.id.cardview);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so layout parameters resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stored_location_list_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {

        // The listeners below capture this item and this position as final values at bind time.
        final StoredLocation storedLocation = _storedLocationList.get(position);

        // Set the title
        holder.title.setText(storedLocation.getLocationTitle());

        // Set the subtitle
        if(storedLocation.getLocationSubtitle().equals(""))
        {
            // Both branches set visibility and text because holders are recycled; without the
            // VISIBLE branch, a row reused from an item that had no subtitle would stay hidden.
            holder.desc.setVisibility(View.GONE);
            holder.desc.setText("");
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(storedLocation.getLocationSubtitle());
        }

        // Set the date
        holder.date.setText(storedLocation.getLocationDateTime());

        // Set the address
        if(storedLocation.getLocationAddress().equals(""))
        {
            // Same recycling rule as the subtitle: an empty address collapses the line, and any
            // other value reopens it.
            holder.address.setVisibility(View.GONE);
            holder.address.setText("");
        }
        else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(storedLocation.getLocationAddress());
        }

        // Set the coordinates
        String val = storedLocation.getLocationString();
        holder.sCoords.setText(val);

        // Set the notes
        holder.notes.setText(storedLocation.getLocationNotes());

        // Set the altitude and value (display the value if exists)
        String _initialString = _con.getString(R.string.altitude_label) + ": " +GlobalMethods.getAltitudeFormat(storedLocation.getAltitude());

        // The value is appended only when it differs from the no-value sentinel resource;
        // otherwise the line shows just the altitude label and the formatted altitude.
        if(storedLocation.getLocationValue() != _con.getResources().getInteger(R.integer.value_for_no_value))
            _initialString = _initialString + "  " + _con.getString(R.string.value_label) +": "
                    + storedLocation.getLocationValue();

        holder.altitude.setText(_initialString);


        // Set the group (display only if different from No value)
        if(storedLocation.getLocationGroup().equals("") || storedLocation.getLocationGroup().equals(_con.getString(R.string.no_group)))
        {
            // Hidden when the group is empty or equals the localized no-group label, which the
            // edit dialog also offers as the spinner's first item.
            holder.group.setVisibility(View.GONE);
        }
        else {
            holder.group.setVisibility(View.VISIBLE);
            holder.group.setText(storedLocation.getLocationGroup());
        }

        // Set the thumbnail
        if(storedLocation.getLocationImagePath().equals(""))
        {
            // An empty path shows the placeholder directly without calling Picasso.
            holder.imgView.setImageResource(R.drawable.image_not_supported);
        }
        else {
            // Picasso loads from the file path, scales the image to a square whose side comes from
            // an integer resource, and shows the same placeholder if the load fails.
            Picasso.get()
                    .load(new File(storedLocation.getLocationImagePath()))
                    .error(R.drawable.image_not_supported)
                    .resize(_con.getResources().getInteger(R.integer.picasso_resize_thumb_image), _con.getResources().getInteger(R.integer.picasso_resize_thumb_image))
                    .into(holder.imgView);
        }


        // This click point at the thumbnail will open the retrieved image parallax view (if thumbnail exists)
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The path is checked again at click time, so tapping the placeholder of a
                // location without a photo does nothing.
                if(!storedLocation.getLocationImagePath().equals(""))
                {
                    Intent img = new Intent(_con,PhotoParallaxActivity.class);
                    img.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    img.putExtra(PhotoParallaxActivity.IMAGE_LINK, storedLocation.getLocationImagePath());
                    img.putExtra(PhotoParallaxActivity.LATITUDE,storedLocation.getLocationLat());
                    img.putExtra(PhotoParallaxActivity.LONGITUDE,storedLocation.getLocationLong());
                    img.putExtra(PhotoParallaxActivity.ADDRESS,storedLocation.getLocationAddress());
                    img.putExtra(PhotoParallaxActivity.NOTES,storedLocation.getLocationNotes());
                    img.putExtra(PhotoParallaxActivity.TITLE,storedLocation.getLocationTitle());

                    // On API 21 and later, holder.imgView is paired with the transition name from
                    // the string resource to animate into the photo screen; older versions start
                    // the activity without a transition.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                _a,holder.imgView, _a.getString(R.string.activity_transition_location_image));
                        _a.startActivity(img, options.toBundle());
                    }
                    else {
                        _a.startActivity(img);
                    }
                }
            }
        });


        holder.menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(_con, view); //create a new popupmenu

                // this code will show icons inside the popup menu items
                try{
                    // Looks through PopupMenu's declared fields for one named mPopup and calls
                    // setForceShowIcon(true) on it by reflection so menu items show icons; any
                    // exception, such as the field or method being absent, is printed and the menu
                    // then shows without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Inflate the menu instead of creating each item separately
                popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        if(item.getItemId() == R.id.delete_entry)
                        {
                            // The database row is deleted first; the image file and list entries
                            // are removed only when the database reports success, so a failed
                            // delete leaves the file and the row in place.
                            if(_db.deleteSpecificStoredLocation(storedLocation.getKeyId()))
                            {
                                if(!storedLocation.getLocationImagePath().equals(""))
                                    GlobalMethods.deleteImageFile(storedLocation.getLocationImagePath());
                                // Removes by the position captured at bind time from the displayed
                                // list; the notifyDataSetChanged below then rebinds every row.
                                _storedLocationList.remove(position);
                                // The unfiltered snapshot loses it too, or clearing a filter
                                // brings it back.
                                if(mOriginalValues!=null) mOriginalValues.remove(storedLocation);
                                notifyDataSetChanged();
                                Toast.makeText(_con, _con.getString(R.string.delete_one_location_ok), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(_con, _con.getString(R.string.delete_one_location_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(item.getItemId() == R.id.share_entry) {

                            // With no image the uri stays null and the intent carries only text.
                            Uri uri = null; // will hold the local file uri

                            if(!storedLocation.getLocationImagePath().equals(""))
                            {
                                // A FileProvider content URI is used instead of a file path so the
                                // receiving app can read the image; getUriForFile requires this
                                // authority to match a provider the app declares.
                                uri = FileProvider.getUriForFile(_con, "gr.tormenia.location_store.fileprovider", new File(storedLocation.getLocationImagePath())); // create a FileProvider-compatible URI
                            }

                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("image/*");

                            // The text is a map link, a blank line, the download text wrapped
                            // around the app name, another blank line, then the store link and its
                            // extension joined by '&'.
                            emailIntent.putExtra(Intent.EXTRA_TEXT,  GlobalMethods.simpleGoogleMapsLing(storedLocation.getLocationLat(), storedLocation.getLocationLong())  + "\n\n"
                                    + _con.getString(R.string.downloadAppBeforeName) + " " + _con.getString(R.string.app_name) + " " + _con.getString(R.string.downloadAppAfterName) + "\n\n"
                                    + _con.getString(R.string.appGoogleStoreLink) + "&" + _con.getString(R.string.appGoogleStoreLinkExt));

                            if(uri!=null) // attach the image if exists
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            _con.startActivity(emailIntent);
                        }
                        else if(item.getItemId() == R.id.edit_entry) {
                            openEditDialog(storedLocation);
                        }
                        else if(item.getItemId() == R.id.google_map) {
                            openGoogleMapsLocation(position);
                        }
                        else if(item.getItemId() == R.id.send_photo) {

                            // Nothing happens when the location has no photo.
                            if (!storedLocation.getLocationImagePath().equals(""))
                            {
                                Intent share = GlobalMethods.createIntentForSharingPhoto(_con,storedLocation.getLocationImagePath());

                                share.putExtra(Intent.EXTRA_TEXT,  GlobalMethods.simpleGoogleMapsLing(storedLocation.getLocationLat(), storedLocation.getLocationLong())  + "\n\n"
                                        + _con.getString(R.string.downloadAppBeforeName) + " " + _con.getString(R.string.app_name) + " " + _con.getString(R.string.downloadAppAfterName) + "\n\n"
                                        + _con.getString(R.string.appGoogleStoreLink) + "&" + _con.getString(R.string.appGoogleStoreLinkExt));

                                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                _con.startActivity(share);
                            }

                        }
                        else if(item.getItemId() == R.id.send_email) {
                            // Reads the item again from the displayed list at the captured
                            // position rather than using the captured storedLocation.
                            final StoredLocation _currentLocation = _storedLocationList.get(position);

                            String _emailText = GlobalMethods.createSimpleEmailTextEntry(_con,_currentLocation); // get the email text

                            Intent send = new Intent(Intent.ACTION_SEND); // create intent for sending data

                            send.setType("message/rfc822"); // will automatically find email application

                            send.putExtra(Intent.EXTRA_EMAIL,new String[] { " " });
                            send.putExtra(Intent.EXTRA_SUBJECT,
                                    _con.getString(R.string.email_subject_location) + " " + _currentLocation.getLocationTitle());
                            send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            send.putExtra(Intent.EXTRA_TEXT,_emailText  + "\n"
                                    + _con.getString(R.string.downloadAppBeforeName) + " " + _con.getString(R.string.app_name) + " " + _con.getString(R.string.downloadAppAfterName) + "\n\n"
                                    + _con.getString(R.string.appGoogleStoreLink) + "&" + _con.getString(R.string.appGoogleStoreLinkExt));

                            // The image is attached only when a path exists, and it is attached as
                            // a FileProvider URI, as in the share branch.
                            if(!_currentLocation.getLocationImagePath().equals("")) // if a image exists, attach it like this
                            {
                                Uri uri = FileProvider.getUriForFile(_con, "gr.tormenia.location_store.fileprovider", new File(_currentLocation.getLocationImagePath())); // create a FileProvider-compatible URI
                                send.putExtra(Intent.EXTRA_STREAM, uri);
                            }

                            // When no app can handle the chooser, ActivityNotFoundException is
                            // caught and a toast is shown instead.
                            try {
                                _con.startActivity(Intent.createChooser(send,_con.getString(R.string.email_sending_chooser)));
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                Toast.makeText(_con, _con.getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
                            }

                        }
                        else if(item.getItemId() == R.id.export) {

                            // The order of these entries gives the dialog indices: GPX is 0, KML
                            // is 1 and zip is ZIP_FILE (2).
                            final String[] _items = {
                                    _con.getString(R.string.export_dialog_to_gpx),
                                    _con.getString(R.string.export_dialog_to_kml),
                                    _con.getString(R.string.export_dialog_to_zip)
                            };

                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeWarning);
                            AlertDialog alert = builder.setTitle(_con.getString(R.string.export_dialog_single_title))
                                    .setCancelable(true)
                                    .setItems(_items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int num) {

                                            // For example, tapping the third entry gives num 2,
                                            // which equals ZIP_FILE and zips the location; 0 and 1
                                            // each wrap the single location in a list for the GPX
                                            // or KML export.
                                            if (num == ZIP_FILE) {

                                                zipFiles(_storedLocationList.get(position));
                                            }
                                            else {
                                                if(num == 0) {
                                                    ArrayList<StoredLocation> _locations = new ArrayList<>();
                                                    _locations.add(_storedLocationList.get(position));

                                                    GlobalMethods.createAndSendGPX(_con, _locations);
                                                }
                                                else if(num == 1) {
                                                    ArrayList<StoredLocation> _locations = new ArrayList<>();
                                                    _locations.add(_storedLocationList.get(position));

                                                    GlobalMethods.createAndSendKML(_con, _locations);
                                                }
                                            }
                                            // The dialog is dismissed after any of the three
                                            // choices.
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNeutralButton(_con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create();
                            alert.show();

                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        // Every card shares this adapter as its touch listener, which drives the lift animation in
        // onTouch.
        holder.cardView.setOnTouchListener(this);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping anywhere else on the card opens the location on a map; the thumbnail and
                // the menu view have their own listeners.
                openGoogleMapsLocation(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the displayed list, so with a filter active only the matching rows are counted.
        return _storedLocationList.size();
    }


    /**
     * Builds the edit form, where preferences decide which optional fields appear. Each visible
     * field is filled from the location, and a group spinner is loaded from the database when
     * groups are enabled. The positive button is rewired once the dialog is shown so that an empty
     * title keeps the dialog open.
     */
    private void openEditDialog(final StoredLocation storedLocation)
    {
        @SuppressLint("InflateParams") final View _dialogView = inflater.inflate(R.layout.dialog_add_location,null);

        boolean _description = false;
        boolean _value = false;
        boolean _notes = false;
        boolean _group = false;

        final SharedPreferences sharedPreferences = GlobalConstants.getStaticPreferences(_con);
        // Membership of "10", "20", "30" and "40" in this set turns on the description, value,
        // notes and group fields respectively; a missing set leaves only the title and description
        // visible.
        Set<String> selections = sharedPreferences.getStringSet("store_elements_key",null);

        if(selections!=null) // if first run, descriptions should show up
        {
            _description = selections.contains("10");
            _value = selections.contains("20");
            _notes = selections.contains("30");
            _group = selections.contains("40");
        }
        else
        {
            _description = true; // show only description, no other components
        }

        final EditText editLocationTitle = _dialogView.findViewById(R.id.editTextLocationTitle);
        final EditText editLocationDesc = _dialogView.findViewById(R.id.editTextLocationDesc);
        final EditText editTextValue = _dialogView.findViewById(R.id.editTextValue);
        final EditText editTextNotes = _dialogView.findViewById(R.id.editTextNotes);
        final Spinner groupSpinner = _dialogView.findViewById(R.id.spinner_group);
        final TextView txtSpinnerGroupLabel = _dialogView.findViewById(R.id.txtSpinnerLabel);

        // we have selected the item's title, subtitle, selected value/notes and group from inflater and initialize them
        editLocationTitle.setText(storedLocation.getLocationTitle());

        if(!_description)
            editLocationDesc.setVisibility(View.GONE);
        else
            editLocationDesc.setText(storedLocation.getLocationSubtitle());

        if(!_value)
            editTextValue.setVisibility(View.GONE);
        else {
            // The no-value sentinel is shown as an empty field, so the user sees a blank field
            // rather than the sentinel number.
            String text = storedLocation.getLocationValue()==_con.getResources().getInteger(R.integer.value_for_no_value)?
                    "":String.valueOf(storedLocation.getLocationValue());
            editTextValue.setText(text);
        }


        if(!_notes)
            editTextNotes.setVisibility(View.GONE);
        else
            editTextNotes.setText(storedLocation.getLocationNotes());

        if(!_group)
        {
            txtSpinnerGroupLabel.setVisibility(View.GONE);
            groupSpinner.setVisibility(View.GONE);
        }

        // create the arraylist for all groups (filled only if groups are shown)
        final ArrayList<GroupItem> _groupItems = new ArrayList<>();


        // if groups are active we need the groups cursor too
        if(_group)
        {
            // The no-group item is inserted at index 0 after the loop, so each match is recorded
            // as idx+1. With groups A, B and C and a location in B, idx 1 gives selection 2, which
            // is B after the insert. With no match the selection stays 0 (no group), and if names
            // repeat, the last match wins.
            int selectedGroupPosition = 0;
            Cursor _groupCursor = _db.getAllGroups();
            for(int idx=0;idx<_groupCursor.getCount();idx++)
            {
                _groupCursor.moveToPosition(idx);
                // Each spinner item carries the group's id and name from the cursor, with an empty
                // third argument.
                _groupItems.add(new GroupItem(_groupCursor.getInt(_groupCursor.getColumnIndex(DBAdapter.GROUP_KEY_ID)),_groupCursor.getString(_groupCursor.getColumnIndex(DBAdapter.GROUP_NAME)),""));

                if(storedLocation.getLocationGroup().equals(_groupCursor.getString(_groupCursor.getColumnIndex(DBAdapter.GROUP_NAME))))
                    selectedGroupPosition = idx+1;
            }
            // The cursor is closed once every row has been copied into _groupItems; the spinner
            // reads only the list.
            _groupCursor.close();

            // The no-group entry gets id -1, and its localized label is what gets stored when the
            // user picks it.
            _groupItems.add(0,new GroupItem(-1,_con.getString(R.string.no_group),""));

            SpinnerGroupAdapter adapter = new SpinnerGroupAdapter(_con,_groupItems);
            groupSpinner.setBackgroundColor(_con.getResources().getColor(R.color.light_primary_color));
            groupSpinner.setAdapter(adapter);
            groupSpinner.setSelection(selectedGroupPosition,true);
        }


        // create the Material Alert Dialog to open the custom view for updating
        final AlertDialog dialog = new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeAdd)
                .setTitle(_con.getString(R.string.edit_edit_location_title))
                .setView(_dialogView)
                .setCancelable(false)
                .setPositiveButton(_con.getString(R.string.edit_edit_location_store_button), new DialogInterface.OnClickListener() {
                    // This listener is empty on purpose: the real handler is attached in onShow,
                    // because the default AlertDialog button dismisses on any click, which would
                    // close the dialog even with an empty title.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButtonIcon(ContextCompat.getDrawable(_con,android.R.drawable.ic_menu_add))
                .setNegativeButton(_con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // final variables required to create the above inflater view since variables must be explicitly made final
        final boolean _bDescription = _description;
        final boolean _bValue = _value;
        final boolean _bNotes = _notes;
        final boolean _bGroup = _group;


        // somehow the add button must be altered, so ... while the dialog is running, we change the positiveButton onClick listener
        // overriding the default one by closing the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog is shown, which is why the
                // listener is replaced here rather than when building the dialog.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE); //notice that is the final dialog (see above)
                button.setText(_con.getString(R.string.edit_add_location_store_button)); // will change the text to something else
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        boolean quitDialog = false;

                        // The title is the only required field; it is trimmed, so whitespace alone
                        // counts as empty, and the dialog stays open with focus on the title.
                        if (editLocationTitle.getText().toString().trim().equals("")) // is title is empty something is wrong...
                        {
                            Toast.makeText(_con, _con.getString(R.string.add_location_dialog_empty_title_warning_message), Toast.LENGTH_LONG).show();
                            editLocationTitle.requestFocus();
                        } else {
                            quitDialog = true;

                            // Starts as the no-value sentinel, or the stored value when the field
                            // is hidden. A blank field, or text that cannot be parsed as an int (for
                            // example "12a" or "99999999999", which is beyond int range), is stored
                            // as that sentinel without any message.
                            int _value = !_bValue ? storedLocation.getLocationValue() : _con.getResources().getInteger(R.integer.value_for_no_value); // default: no value

                            if(_bValue && !editTextValue.getText().toString().trim().equals(""))
                            {
                                try {
                                    _value = Integer.parseInt(editTextValue.getText().toString().trim());
                                }
                                catch (Exception e) {
                                    // could not parse number
                                }
                            }

                            // Fields hidden by the preferences keep their stored values. The value
                            // goes in as the sentinel when blank.
                            if (_db.updateStoredLocation(storedLocation.getKeyId(),
                                    editLocationTitle.getText().toString().trim(),
                                    !_bDescription?storedLocation.getLocationSubtitle():editLocationDesc.getText().toString().trim(),
                                    !_bNotes?storedLocation.getLocationNotes():editTextNotes.getText().toString().trim(),
                                    !_bGroup?storedLocation.getLocationGroup():_groupItems.get(groupSpinner.getSelectedItemPosition()).getGroupName(),_value)) {

                                // The in-memory object is updated only for the fields that were
                                // shown, mirroring what was written, so the row shows the new
                                // values without reloading from the database; the title is always
                                // editable and always updated.
                                storedLocation.setTitle(editLocationTitle.getText().toString().trim()); // save the title in case the view is refreshed
                                if(_bDescription) storedLocation.setDescription(editLocationDesc.getText().toString().trim());
                                if(_bNotes) storedLocation.setNotes(editTextNotes.getText().toString().trim());
                                if(_bValue) storedLocation.setValue(_value);
                                if(_bGroup) storedLocation.setGroup(_groupItems.get(groupSpinner.getSelectedItemPosition()).getGroupName());

                                // A full refresh is used because the edited item's row position is
                                // not known inside this dialog.
                                notifyDataSetChanged();

                                Toast.makeText(_con, _con.getString(R.string.add_location_update_store_location_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(_con, _con.getString(R.string.add_location_update_store_location_not_stored), Toast.LENGTH_LONG).show();
                            }
                        }

                        if (quitDialog)
                            dialog.dismiss(); //dialog has updated so dismiss it
                    }
                });
            }
        });
        // The onShow listener is registered before this call so it runs when the dialog appears.
        dialog.show(); // dialog must only be shown here
    }

    private void openGoogleMapsLocation(int pos)
    {
        // The position indexes the displayed list, so it refers to the row as currently filtered.
        GlobalMethods.openGoogleMapsPosition(_con,_storedLocationList.get(pos).getLocationLat(),_storedLocationList.get(pos).getLocationLong());
    }

    /**
     * Wraps one location in a list together with zero or one image path, then hands both to
     * ImageZipTask with the zip path, the XML path and the image count.
     */
    private void zipFiles(StoredLocation sLocation) {

        ArrayList<String> _paths = new ArrayList<>();

        if(!sLocation.getLocationImagePath().equals(""))
            _paths.add(sLocation.getLocationImagePath());

        List<StoredLocation> _list = new ArrayList<>();
        _list.add(sLocation);

        Context context = _con;
        // Output goes to the app's external Documents/backup folder under fixed names,
        // tormenia.zip and coordinates.xml. mkdirs does nothing if the folder already exists.
        String tormenia_dir = context.getExternalFilesDir(
                Environment.DIRECTORY_DOCUMENTS).getPath()
                + "/backup";
        File dir = new File(tormenia_dir);
        dir.mkdirs();

        // The path list goes to execute, while its size is passed separately to the constructor.
        ImageZipTask task = new ImageZipTask(_con, tormenia_dir + "/"
                + "tormenia.zip", tormenia_dir + "/" + GlobalConstants.XML_DB_FILE_NAME,
                _paths.size(), _list);

        task.execute(_paths);
    }
}
