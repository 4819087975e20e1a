/*
 * Fragment that lists stored distance and area calculations and offers an options menu to delete
 * them all, export them or filter them. onCreate reads the default preferences, gets the database
 * helper, starts loading a rewarded ad and builds its progress dialog. onCreateView gets the view
 * model and observes its calculation list, building a new adapter on each non-null emission. The
 * menu actions work on that adapter's items, so they assume a list has arrived. The listener
 * classes from the distances package are handed this fragment and can reach its public fields.
 */
package gr.tormenia.location_store.ui.distances_list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import gr.tormenia.location_store.R;
import gr.tormenia.location_store.utilities.MyLinearLayoutManager;

import java.util.ArrayList;

import adapters.DistancesAdapter;

import callbacks.ListReloadListener;

import database.DatabaseHelper;

import distances.DistancesViewModel;
import distances.FilterCancelListener;
import distances.FilterClickListener;
import distances.RewardedAdAcceptListener;
import distances.RewardedAdDeclineListener;
import distances.RewardedAdLoader;

import model.Calculation;

import utils.Utilities;

public class DistancesListFragment extends Fragment implements ListReloadListener {

    /**
     * Assigned in onCreateView, not onCreate, so it is null until the view has been created once.
     */
    public DistancesViewModel viewModel;

    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every non-null list emission; the delete, export and email
     * actions all read its items list.
     */
    public DistancesAdapter adapter;
    public FloatingActionButton fab;
    public SharedPreferences preferences;

    public DatabaseHelper dbHelper;


    /**
     * Never assigned in this class; the RewardedAdLoader built in onCreate is given this fragment.
     */
    public RewardedAd rewardedAd;
    public AdRequest adRequest;
    public AlertDialog progressDialog;
    public TextView progressMessage;
    /**
     * Set to true only by the cancel button of progressDialog, and never reset to false in this
     * class.
     */
    public boolean adCancelled = false;

    public int selectedPosition = -1;


    public DistancesListFragment() {
        // Asks the host to call onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "egsa_settings" flag and the "sRemainingPDFGenerations" counter are read from these
        // preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Its database field is used directly by the delete-all action, and the helper is also
        // passed to every adapter this fragment creates.
        dbHelper = DatabaseHelper.getInstance(getActivity());
        setHasOptionsMenu(true);

        //============================BEGIN ADS SETUP========================

        adRequest = new AdRequest.Builder().build();

        // Starts the asynchronous ad load when the fragment is created, so loading runs before any
        // PDF export is requested; the result goes to a RewardedAdLoader that holds this fragment.
        RewardedAd.load(getContext(), getString(R.string.app_mob_reward_ad), adRequest, new RewardedAdLoader(this, false));

        // Progress dialog shown while the rewarded ad is loading
        final LayoutInflater progressInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the layout becomes the content of a dialog, not of a
        // view in this fragment.
        View dialogLayout = progressInflater.inflate(R.layout.my_progress_ziping, null);

        progressMessage = dialogLayout.findViewById(R.id.txtPbMessage);
        ((TextView) dialogLayout.findViewById(R.id.txtPbTitle)).setText(R.string.pdf_loading_rewareded_ad_title);
        progressMessage.setText(R.string.pdf_loading_rewareded_ad_msg);


        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only this button does, and it also sets adCancelled.
        MaterialAlertDialogBuilder aboutDialogBuilder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(getContext().getString(R.string.add_group_cancel_button_text), (dialog, which) -> {
                    adCancelled = true;
                    dialog.dismiss();
                });

        // Built once per fragment instance and kept in progressDialog; this class never shows it.
        progressDialog = aboutDialogBuilder.create();

        //============================END ADS SETUP========================
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_store_list, container, false);

        // Scoping the provider to the fragment keeps the same view model when only the fragment's
        // view is recreated.
        viewModel = new ViewModelProvider(this).get(DistancesViewModel.class);


        recyclerView = root.findViewById(R.id.recycler_view);

        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager();
        recyclerView.setLayoutManager(mLayoutManager);

        // The fab belongs to the activity's layout, not to this fragment's layout
        fab = getActivity().findViewById(R.id.fab);

        // findViewById returns null when the activity layout has no view with that id, so fab
        // setup is skipped in that case.
        if (fab != null) {
            Utilities.setupFab(getContext(), fab, 16, false);
        }

       // Observing with the view lifecycle owner removes the observer when the view is destroyed,
       // and each new view registers its own observer.
       viewModel.loadCalculations(getActivity()).observe(getViewLifecycleOwner(), nextCalculationsList -> {
            if (nextCalculationsList != null) {

                // egsa_settings is read at the moment each adapter is built, so a change to it
                // shows only after the next emission.
                adapter = new DistancesAdapter(getContext(), nextCalculationsList, dbHelper, getActivity(),
                        preferences.getBoolean("egsa_settings", false));

                recyclerView.setAdapter(adapter);
            }

           adapter.notifyDataSetChanged();

        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception here, for example from a missing nav_view, is swallowed and the drawer's
        // checked item stays unchanged.
        try {
            // Set right menu item checked
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.nav_distances_list);
        } catch (Exception e) {
            //ignore
        }
        // If fab is null, the resulting NullPointerException is caught. Otherwise this listener
        // replaces whatever click listener the fab had, on every resume.
        try {
            fab.setOnClickListener((View view) -> Toast.makeText(getContext(), "What to do here", Toast.LENGTH_LONG).show());

        } catch (NullPointerException e) {
            //ignore
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The delete, export and filter items of this menu are handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.store_distance_fragment_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The three id checks are separate if blocks, not else-if; the ids are distinct, so at
        // most one of them runs.
        if (id == R.id.menu_action_delete) {
            // With an empty list nothing happens; items must be non-null here or this line throws.
            if (adapter.items.size() > 0) {
                //delete all
                //custom dialog
                MaterialAlertDialogBuilder aboutDialogBuilder =
                        new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeDelete)
                                .setTitle(getString(R.string.delete_all_calculations_dialog_title))
                                .setMessage(getString(R.string.delete_all_calculations_dialog_comfirm_msg))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                                    // Clear db table
                                    SQLiteDatabase database = dbHelper.database;
                                    boolean deleted = false;
                                    try {
                                        // A null where-clause deletes every row and returns the
                                        // row count. For example, 5 rows returns 5 and counts as
                                        // deleted, while an empty table returns 0 and is reported
                                        // as a failure, the same as an exception.
                                        if (database.delete("STORED_DISTANCES", null, null) > 0) {
                                            deleted = true;
                                        }
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                    Context context = getContext();
                                    if (deleted) {
                                        Toast.makeText(context, getString(R.string.delete_all_calculations_alldeleted), Toast.LENGTH_LONG).show();
                                        // The in-memory list is cleared directly, so the screen
                                        // empties without reloading from the view model.
                                        if (adapter.items != null) {
                                            adapter.items.clear();
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(context, getString(R.string.delete_all_calculations_failtodelete), Toast.LENGTH_LONG).show();
                                    }
                                    dialog.dismiss();
                                })
                                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_delete_forever))
                                .setNegativeButton(getString(R.string.no), new NoOpClickListener());
                // The second setIcon call on the builder replaces the first, so the delete-forever
                // drawable is the icon shown.
                aboutDialogBuilder.show();


            }
        }
        if (id == R.id.menu_action_export_import) {
            // Export as KML, e-mail, Excel or PDF

            final String[] optionsArray = new String[4];
            // The array index is the which value passed to the click handler: 0 KML, 1 simple
            // email, 2 Excel, 3 PDF.
            optionsArray[0] = getString(R.string.export_dialog_to_kml);
            optionsArray[1] = getString(R.string.export_dialog_to_email_simple);
            optionsArray[2] = getString(R.string.export_excel_file);
            optionsArray[3] = getString(R.string.export_pdf_file);
            //custom dialog

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                    .setTitle(getString(R.string.export_dialog_title))
                    .setItems(optionsArray,
                            (dialog, which) -> {

                                // which is the position of the tapped item in optionsArray.
                                if (which == 2) {
                                    // Excel export
                                    Utilities.exportToExcel(getActivity(), this.adapter.items, preferences.getBoolean("egsa_settings", false));

                                } else if (which == 0) {
                                    //kml export
                                    Utilities.exportToKml(getActivity(), "/measurements_list.kml", this.adapter.items);
                                } else if (which == 1) {
                                    // SEND as SIMPLE MAIL
                                    if (adapter != null) {
                                        // Builds one text block for each calculation, using the
                                        // adapter's context for formatting.
                                        ArrayList<String> strList = new ArrayList<>();
                                        for (int i = 0; i < adapter.items.size(); i++) {
                                            Calculation calc = adapter.items.get(i);
                                            strList.add(Utilities.calculationToText(adapter.context, calc));
                                        }
                                        // With no calculations, no email intent is built and
                                        // nothing is shown.
                                        if (strList.size() > 0) {
                                            String extra_text = "";
                                            for (int i = 0; i < strList.size(); i++) {
                                                // Each entry is followed by a blank line; for
                                                // entries "A" and "B" the result is "A\n\nB\n\n".
                                                extra_text = new StringBuilder(extra_text).append(strList.get(i)).append("\n\n").toString();
                                            }
                                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                            // The message/rfc822 type asks for apps that handle
                                            // email messages.
                                            emailIntent.setType("message/rfc822");
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{" "});
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_list_of_calculations));
                                            // Body order: the calculation texts, two more
                                            // newlines, the download sentence around the app name,
                                            // then the store link and its extension joined by "&".
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, extra_text + "\n\n"
                                                    + getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name) + " "
                                                    + getString(R.string.downloadAppAfterName) + "\n\n"
                                                    + getString(R.string.appGoogleStoreLink) + "&" +
                                                    getString(R.string.appGoogleStoreLinkExt));

                                            // If no app can take the chooser, startActivity throws
                                            // ActivityNotFoundException and a short toast is shown
                                            // instead.
                                            try {
                                                this.startActivity(Intent.createChooser(emailIntent,
                                                        getString(R.string.email_sending_chooser)));
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getActivity(),
                                                        getString(R.string.email_not_found), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    }
                                } else if (which == 4) {
                                    Toast.makeText(getContext(),"UNDER CONSTRUCTION",Toast.LENGTH_LONG).show();
                                } else if (which == 3) {
                                    // PDF sharing
                                    int iNumb = preferences.getInt("sRemainingPDFGenerations", 3);
                                    // The counter defaults to 3 when it has never been stored, so
                                    // the first export goes straight through. Once the stored
                                    // value is 0, the rewarded-ad offer appears instead.
                                    if (iNumb > 0) {
                                        // The allowance is consumed before the export starts,
                                        // whether or not the export succeeds.
                                        Utilities.consumePdfGeneration(preferences);
                                        Utilities.exportToPdf(getContext(),null, this.adapter.items, preferences.getBoolean("egsa_settings", false));
                                    } else {
                                        // offer the rewarded ad
                                       MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemePremium)
                                                .setTitle(getString(R.string.rewarded_add_title_dialog))
                                                .setMessage(getString(R.string.rewarded_add_message_dialog))
                                                .setCancelable(false)
                                               .setNegativeButton(getString(R.string.no), new RewardedAdDeclineListener(this))
                                                .setPositiveButton(getString(R.string.pdf_view_rewarded_ad), new RewardedAdAcceptListener(this));
                                        // Both button listeners receive this fragment; because the
                                        // dialog is not cancelable, one of the two buttons must be
                                        // pressed to close it.
                                        AlertDialog alertD = builder1.create();
                                        alertD.show();
                                    }
                                }
                                // Runs after whichever branch was taken, including the paths that
                                // start an activity or open another dialog.
                                dialog.dismiss();
                            })
                    .setNeutralButton(getString(R.string.add_group_cancel_button_text), new DismissClickListener());

            AlertDialog alert = builder.create();
            alert.show();
        }


        if (id == R.id.menu_action_filter) {
            // Filter stored measurements by type

            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_filter_distances, null, false);

            // The order is all types, then distance, then area; FilterClickListener receives this
            // same array together with the dropdown view.
            final String[] pItems = {
                    getString(R.string.all_measure_types),
                    getString(R.string.measure_type_distance),
                    getString(R.string.measure_type_area)
            };
            AutoCompleteTextView filterMethod = view.findViewById(R.id.autoCompleteTextViewTypeMeasurement);

            ArrayAdapter<String> fAdapter = new ArrayAdapter<>(getContext(), R.layout.my_custom_dropdown_item, pItems);

            filterMethod.setAdapter(fAdapter);
            // Passing false stops the AutoCompleteTextView from filtering its list down to the
            // pre-filled text, so all three options stay available in the dropdown.
            filterMethod.setText(filterMethod.getAdapter().getItem(0).toString(), false);

            // Not cancelable, so the dialog closes only through the select or cancel button.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                    .setTitle(getString(R.string.filter_dialog_distances_title))
                    .setCancelable(false)
                    .setView(view)
                    .setPositiveButton(getString(R.string.dialog_filter_select), new FilterClickListener(this, filterMethod, pItems))
                    .setNeutralButton(getString(R.string.add_group_cancel_button_text), new FilterCancelListener());

            AlertDialog alert = builder.create();
            alert.show();


        }


        // Returning false even for handled items lets normal menu processing continue past this
        // fragment.
        return false;
    }




    @Override
    public void reloadList() {

        // The returned value is discarded, so the list changes on screen only if this call updates
        // the data the onCreateView observer is already watching.
        viewModel.loadCalculations(getContext());

    }


}
