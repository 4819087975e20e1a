/*
 * Shows the stored locations in a RecyclerView and offers menu actions to delete them all, export
 * or import them, and filter them by group. StoreListViewModel reads every location from the
 * database into a LiveData list. Each time that list changes, the observer in onCreateView builds
 * a new StoreListAdapter, and the delete, export, email, filter and map actions all read their
 * data from that adapter. Importing picks a zip through the system document picker and hands it to
 * ImageUnzipTask, with this fragment as its UpdateListAfterUnzipping callback, so the view model
 * can reload from the database. The floating button belongs to the hosting activity and is rebound
 * in onResume to open the map with every location packed into a Bundle.
 */
package gr.tormenia.location_store.ui.store_list;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.DataItems.StoredLocation;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.adapters.StoreListAdapter;
import gr.tormenia.location_store.interfaces.UpdateListAfterUnzipping;
import gr.tormenia.location_store.ui.maps.MapFragment;
import gr.tormenia.location_store.utilities.MyLinearLayoutManager;
import gr.tormenia.location_store.zipping_unzipping.ImageUnzipTask;
import gr.tormenia.location_store.zipping_unzipping.ImageZipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements UpdateListAfterUnzipping so the unzip task started in onActivityResult can ask this
 * fragment to reload its list.
 */
public class StoreListFragment extends Fragment implements UpdateListAfterUnzipping {

    /**
     * Found in the activity's layout, not this fragment's view, in onCreateView; its click
     * listener is set in onResume.
     */
    FloatingActionButton floatingActionButton;
    private StoreListViewModel storeListViewModel;
    private RecyclerView recyclerView;
    /**
     * Set only inside the LiveData observer, so the menu and button actions that read it assume
     * the list has been delivered at least once.
     */
    StoreListAdapter myAdapter;
    DBAdapter db;
    SharedPreferences preferences;
    /**
     * Ties the document-picker result in onActivityResult back to the zip import chosen in the
     * export/import dialog.
     */
    private static final int OPEN_REQUEST_CODE = 41;

    public StoreListFragment() {
        // Registers for options-menu callbacks so onCreateOptionsMenu and onOptionsItemSelected
        // are invoked; onCreate sets the same flag again.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Database handle shared by delete-all, the filter dialog's group query and the unzip
        // task.
        db = DBAdapter.getInstance(getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the delete, export/import and filter items before the superclass adds its own.
        inflater.inflate(R.menu.store_list_fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Three menu ids are handled below; any other item falls straight through to the
        // superclass call at the end.
        if(item.getItemId() == R.id.menu_action_delete) {
                //HERE WE CHECK IF THERE IS ENOUGH LOCATIONS TO DELETE
                if(myAdapter.getAllLocationsInList().size() > 0) {
                    // The confirmation dialog is built only when the adapter reports at least one
                    // location, so with an empty list the delete item does nothing; it is not
                    // cancelable, so the user must choose Delete or No.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeDelete);

                    builder.setTitle(getString(R.string.delete_all_locations_dialog_title))
                            .setMessage(getString(R.string.delete_all_locations_dialog_comfirm_msg))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Rows are removed from the database first, and the adapter is
                                    // cleared only when that reports success, so a failed delete
                                    // leaves the list on screen as it was.
                                    if(db.deleteAllStoredLocations()) {
                                        Toast toast = Toast.makeText(getContext(), getString(R.string.delete_all_locations_alldeleted), Toast.LENGTH_LONG);
                                        toast.show();

                                        //THIS IS FOR THE DELETION TO TAKE PLACE
                                        myAdapter.clearEntriesAndPhotos();

                                        // Redraws the list after clearEntriesAndPhotos has emptied
                                        // the adapter's data.
                                        myAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), getString(R.string.delete_all_locations_failtodelete), Toast.LENGTH_LONG);
                                        toast.show();

                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setPositiveButtonIcon(ContextCompat.getDrawable(getActivity(), R.drawable.delete_white))
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                // An empty handler is enough, since an AlertDialog button closes
                                // the dialog on its own when pressed.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    builder.show();
                }
        } else if(item.getItemId() == R.id.menu_action_export_import) {
                //THIS CREATES THE ALERT DIALOG WITH THE ACTIONS FOR EXPORT/IMPORT
                final String[] items = {getString(R.string.export_dialog_to_gpx), getString(R.string.export_dialog_to_kml), getString(R.string.export_dialog_to_email_simple), getString(R.string.export_excel_file), getString(R.string.export_dialog_to_zip), getString(R.string.import_dialog_from_zip)};

                // setup the alert builder
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning);
                builder.setTitle(getString(R.string.export_dialog_title));

                // add a list GPX, KML, Email, Excel, Zip export and Zip import
                final int[] checkedItem = new int[]{-1};
                builder.setCancelable(true);
                // Actions are chosen by position in items: 0 GPX, 1 KML, 2 plain email, 3 Excel, 4
                // zip export, 5 zip import, so reordering items means changing these checks too.
                builder.setItems(items, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // user checked an item
                        checkedItem[0] = which;
                        // which is copied into checkedItem first, so positions 3 to 5 are tested
                        // against which directly and 0 to 2 against checkedItem[0] in the else
                        // branch; both hold the same value.
                        if(which == 4) {
                            //EXPORT ZIP
                            zipFiles();
                        } else if(which == 3) {
                            //EXPORT EXCEL
                            GlobalMethods.createAndSendExcelFile(getContext(), myAdapter.getStoredLocationsList());
                        } else if(which == 5) {
                            //IMPORT ZIP FILES
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // The picker is limited to openable zip documents, and its result
                            // returns to onActivityResult under OPEN_REQUEST_CODE.
                            intent.setType("application/zip");
                            startActivityForResult(intent, OPEN_REQUEST_CODE);
                        } else {

                            if (checkedItem[0] == 0) {
                                //EXPORT GPX
                                GlobalMethods.createAndSendGPX(getContext(), myAdapter.getStoredLocationsList());
                            } else if (checkedItem[0] == 1) {
                                //EXPORT KML
                                GlobalMethods.createAndSendKML(getContext(), myAdapter.getStoredLocationsList());
                            } else if (checkedItem[0] == 2) {
                                //SIMPLE EMAILING
                                simpleEmailText();
                            }
                        }

                        // Dismissed after every choice, including the import, whose picker has
                        // already been started.
                        dialog.dismiss();
                    }

                });
                // The neutral button only closes the dialog and triggers no action.
                builder.setNeutralButton(getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
        } else if(item.getItemId() == R.id.menu_action_filter) {
            openFilterDialog();
        }

        // The superclass result is returned for every item, whether it was handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful pick for the zip import is processed; a cancelled picker or any other
        // request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_REQUEST_CODE) {
            if (resultData != null) {
                Uri uri = resultData.getData();

                // The archive is extracted into a restore folder under the app-specific external
                // Documents directory, next to the backup folder that zipFiles writes to.
                String unzippedFilesDirectoryFullPath = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/restore";

                // perform the extracting and import the images
                ImageUnzipTask unzipTask = new ImageUnzipTask(getContext(), unzippedFilesDirectoryFullPath, db, this);
                // Passing this fragment lets the task call updateTheLocationsList so the list is
                // read again from the database.
                unzipTask.execute(uri);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model instance, and the same LiveData, is
        // returned when the view is recreated while the fragment lives.
        storeListViewModel =
                new ViewModelProvider(this).get(StoreListViewModel.class);
        View root = inflater.inflate(R.layout.fragment_store_list, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new MyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The button sits in the activity layout, so it is found through getActivity rather than
        // through root.
        floatingActionButton = getActivity().findViewById(R.id.fab);

        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed; each later call to getStoredLocationsList sets a new value on the same
        // LiveData, and that value arrives here.
        storeListViewModel.getStoredLocationsList(getActivity()).observe(getViewLifecycleOwner(), new Observer<List<StoredLocation>>() {
            @Override
            public void onChanged(@Nullable List<StoredLocation> storedLocations) {
                // A null list keeps the previous adapter, while a non-null list always replaces
                // the adapter instead of updating it in place.
                if(storedLocations != null) {
                    myAdapter = new StoreListAdapter(getContext(), storedLocations, db, getActivity());

                    recyclerView.setAdapter(myAdapter);
                }
                myAdapter.notifyDataSetChanged();

            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_stores_list);
        } catch(Exception e) {}

        try {
            // The listener is set on every resume, replacing whatever another screen set on the
            // shared button; a NullPointerException while setting it is caught and ignored.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

                    // Locations are split into parallel lists and arrays indexed alike, so entry i
                    // of each describes the same location; with 3 locations every list holds 3
                    // entries and both arrays have length 3.
                    ArrayList<String> sMarkerTitles = new ArrayList<>();
                    ArrayList<String> sMarkerDates = new ArrayList<>();
                    ArrayList<String> sMarkerAddress = new ArrayList<>();
                    ArrayList<String> sMarkerPaths = new ArrayList<>();

                    List<StoredLocation> tStoreLocation = myAdapter.getStoredLocationsList();
                    double[] sMarkerLats = new double[tStoreLocation.size()];
                    double[] sMarkerLongs = new double[tStoreLocation.size()];

                    for (int i = 0; i < tStoreLocation.size(); i++) {
                        sMarkerTitles.add(tStoreLocation.get(i).getLocationTitle());
                        sMarkerDates.add(tStoreLocation.get(i).getLocationDateTime());
                        sMarkerAddress.add(tStoreLocation.get(i).getLocationAddress());
                        sMarkerPaths.add(tStoreLocation.get(i).getLocationImagePath());

                        sMarkerLats[i] = tStoreLocation.get(i).getLocationLat();
                        sMarkerLongs[i] = tStoreLocation.get(i).getLocationLong();
                    }

                    Bundle bundle = new Bundle();
                    // Keys come from MapFragment's constants so the map screen reads the values
                    // back under the same names.
                    bundle.putStringArrayList(MapFragment.MARKER_TITLES, sMarkerTitles);
                    bundle.putStringArrayList(MapFragment.MARKER_DATES, sMarkerDates);
                    bundle.putStringArrayList(MapFragment.MARKER_ADDRESS, sMarkerAddress);
                    bundle.putStringArrayList(MapFragment.MARKER_PATHS, sMarkerPaths);
                    bundle.putDoubleArray(MapFragment.MARKER_LATS, sMarkerLats);
                    bundle.putDoubleArray(MapFragment.MARKER_LONGS, sMarkerLongs);

                    navController.navigate(R.id.nav_maps, bundle);

                    try {
                        ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_maps);
                    } catch(Exception e) {}
                }
            });
        } catch (NullPointerException e) {}
    }

    /**
     * Collects the image paths of locations that have one, then zips them together with the
     * locations; the paths are the task's input and the full location list goes to its
     * constructor.
     */
    private void zipFiles() {
        ArrayList<String> photoPaths = new ArrayList<>();

        List<StoredLocation> tStoreLocation = myAdapter.getStoredLocationsList();

        // collect the image paths of the locations that have a photo
        for(int i = 0; i < tStoreLocation.size(); i++) {
            // A location whose image path is the empty string is treated as having no photo and is
            // skipped.
            if (!tStoreLocation.get(i).getLocationImagePath().equals("")) {
                photoPaths.add(tStoreLocation.get(i).getLocationImagePath());
            }
        }

        // zip the photos and the coordinates into the backup folder
        String folderToStoreZip = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/backup";

        File newFolder = new File(folderToStoreZip);
        // Creates the backup folder and any missing parents; a folder that already exists is left
        // as it is.
        newFolder.mkdirs();

        // The zip goes to backup/tormenia.zip and an XML file named by
        // GlobalConstants.XML_DB_FILE_NAME to the same folder, with the photo count and the full
        // location list passed alongside.
        ImageZipTask zipTask = new ImageZipTask(getContext(), folderToStoreZip + "/tormenia.zip",
                folderToStoreZip + "/" + GlobalConstants.XML_DB_FILE_NAME, photoPaths.size(), tStoreLocation);
        zipTask.execute(photoPaths);
    }

    @Override
    public void updateTheLocationsList() {
        // The returned LiveData is ignored because it is the same instance the observer in
        // onCreateView holds, and that instance receives the reloaded list.
        storeListViewModel.getStoredLocationsList(getContext()); //UPDATE THE LIST
    }

    /**
     * Builds a plain-text email from the adapter's location strings, each followed by a blank
     * line, then two more newlines, a download line with the app name and the store link joined to
     * its extension by &; for locations A and B the body begins with A, a blank line, B. Nothing
     * happens when the adapter is null or the list is empty.
     */
    private void simpleEmailText() {
        if(myAdapter != null) {
            final ArrayList<String> tempEmailsList = myAdapter.getAllLocationsInList();

            String bodyText = "";
            if (tempEmailsList.size() > 0) {
                for (int i = 0; i < tempEmailsList.size(); i++) {
                    bodyText += tempEmailsList.get(i) + "\n\n";
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                // message/rfc822 narrows the chooser to apps that handle email.
                intent.setType("message/rfc822");

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{" "});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_list_of_locations));
                intent.putExtra(Intent.EXTRA_TEXT, bodyText + "\n\n" + getString(R.string.downloadAppBeforeName)
                        + " " + getString(R.string.app_name) + " " + getString(R.string.downloadAppAfterName) + "\n\n" + getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt));

                // If no app can take the chooser intent, the ActivityNotFoundException becomes a
                // short toast.
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.email_sending_chooser)));
                } catch (ActivityNotFoundException ex) {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.email_not_found), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Builds a multi-choice list whose first entry is the no-group option and whose other entries
     * are the group names in cursor order; when no groups exist it only shows a toast.
     */
    private void openFilterDialog() {
        Cursor groupItems = db.getAllGroups();

        if(groupItems.getCount() == 0) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.no_groups_exist), Toast.LENGTH_LONG);
            toast.show();

            // The cursor is closed on both paths, here and after the loop below.
            groupItems.close();
        } else {
            // One slot more than there are groups, for the no-group entry at index 0; with 3
            // groups the array has 4 entries and cursor row i lands at index i + 1.
            final String[] group_filter = new String[groupItems.getCount() + 1];
            final ArrayList<GroupItem> tGroupItems = new ArrayList<>();
            group_filter[0] = getString(R.string.no_group);
            for (int i = 0; i < groupItems.getCount(); i++) {
                groupItems.moveToPosition(i);
                group_filter[i + 1] = groupItems.getString(groupItems.getColumnIndex(DBAdapter.GROUP_NAME));
                GroupItem tGroup = new GroupItem(groupItems.getInt(groupItems.getColumnIndex(DBAdapter.GROUP_KEY_ID)),
                        groupItems.getString(groupItems.getColumnIndex(DBAdapter.GROUP_NAME)),
                        groupItems.getString(groupItems.getColumnIndex(DBAdapter.GROUP_DESCRIPTION)));
                tGroupItems.add(tGroup);
            }

            groupItems.close();

            final boolean[] checkedItems = new boolean[group_filter.length];

            // Index 0 starts checked, so pressing select without any changes sends the empty
            // filter string.
            checkedItems[0] = true;

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning);

            builder.setTitle(getString(R.string.filter_dialog_title))
                    .setCancelable(true)
                    .setMultiChoiceItems(group_filter, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            // Records each tick or untick at the same index as group_filter, for
                            // the select button to read.
                            checkedItems[i] = b;
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_filter_select), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // While index 0 is checked, the other ticks are ignored and an empty
                            // string is sent. Otherwise the ticked names are joined with ;, so
                            // ticking Home and Work gives Home;Work; once the trailing separator
                            // is cut.
                            if(checkedItems[0] == false) {
                                String groupContains = "";

                                //START FROM 1 BECAUSE 0 IS THE DEFAULT
                                for(int i = 1; i < checkedItems.length; i++) {
                                    if(checkedItems[i] == true) {
                                        groupContains += group_filter[i];
                                        groupContains += ";";
                                    }
                                }

                                //Remove the last ;
                                if(groupContains.length()>=2) {
                                    // The length check leaves the string empty when nothing is
                                    // ticked; a single ticked group with an empty name gives ;,
                                    // length 1, which is kept as it is.
                                    groupContains = groupContains.substring(0, groupContains.length() - 1);
                                }

                                myAdapter.getFilter().filter(groupContains);
                            } else {
                                myAdapter.getFilter().filter("");
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();

            //show the dialog message
            dialog.show();
        }
    }
}
