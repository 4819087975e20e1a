/*
 * Shows the stored groups in a list, with an options menu action that deletes all groups and a
 * floating button that opens a dialog to add one. The fragment gets the database adapter in
 * onCreate, and onCreateView then asks the view model to load the groups from it. Every new list
 * pushed into that LiveData rebuilds the list adapter. Adding a group writes to the database and
 * asks the view model to reload, which pushes a fresh list through the same observer. Deleting all
 * groups is refused while any stored location uses one of the current groups.
 */
package gr.tormenia.location_store.ui.groups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.adapters.GroupAdapter;

import java.util.List;

public class GroupFragment extends Fragment {

    /**
     * Scoped to this fragment, so the same instance and its LiveData are reused across view
     * recreation.
     */
    private GroupViewModel groupViewModel;
    private ListView listView;
    /**
     * A new adapter replaces this one each time the observed group list changes; it is null until
     * the first list arrives.
     */
    GroupAdapter groupAdapter;
    DBAdapter db;
    FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must be set here, before onCreateView, because the first group load in
        // onCreateView uses it.
        db = DBAdapter.getInstance(getActivity());
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the delete-all
        // action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.groups_list_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Names come from the view model's current list, so this depends on onCreateView having
        // already loaded the groups.
        List<String> myList = groupViewModel.getGroupsListNames();
        int i = item.getItemId();
        // Only delete-all is handled here; other item ids fall straight through to the superclass.
        if (i == R.id.menu_action_delete_all) {
            // With no groups the action does nothing: no warning and no dialog.
            if (myList.size() > 0) {
                // If any stored location refers to any current group name, deletion is blocked and
                // only a warning is shown.
                if (db.isStoredLocationWithThisGroup(myList)) {
                    //--- Not able to delete, just show dialog to user that there are location pointing on this group ---//
                    GlobalConstants.showWarningDialog(getContext(),
                            getString(R.string.delete_group_cannot_delete_Title),
                            getString(R.string.delete_group_cannot_delete_Msg),
                            getString(R.string.gotIt));
                }
                else
                    {

                    //--- Delete All groups get confirmation from user. if he says yes then delete all, else do not ---//
                    new MaterialAlertDialogBuilder(this.getContext(), R.style.AlertDialogThemeDelete)
                            .setTitle(getString(R.string.delete_all_group_dialog_title))
                            .setMessage(getString(R.string.delete_all_group_dialog_comfirm_msg))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int whichButton) {
                                    // On success the adapter is cleared and redrawn directly
                                    // instead of reloading from the database; on failure the list
                                    // is left unchanged.
                                    if (db.deleteAllGroups()) {
                                        Toast.makeText(getContext(), getString(R.string.delete_all_group_alldeleted), Toast.LENGTH_SHORT).show();
                                        groupAdapter.clearEntries();
                                        groupAdapter.notifyDataSetChanged();
                                        di.dismiss();
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.delete_all_group_failtodelete), Toast.LENGTH_SHORT).show();
                                        di.dismiss();
                                    }

                                }
                            })
                            .setPositiveButtonIcon(ContextCompat.getDrawable(getActivity(), R.drawable.delete_white))
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do not perform action when No button is clicked
                                }
                            })
                            .show();
                }
            }
        }

        // The superclass result is returned even when delete-all was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        groupViewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        View root = inflater.inflate(R.layout.fragment_groups, container, false);
        listView = root.findViewById(R.id.list_vew);
        // The floating button belongs to the activity's layout, not this fragment's view, so it is
        // looked up through the activity.
        floatingActionButton = getActivity().findViewById(R.id.fab);

        // The observer is tied to the view's lifecycle, so it is removed when the view is
        // destroyed and registered again with the next view.
        groupViewModel.getAllGroups(db).observe(getViewLifecycleOwner(), new Observer<List<GroupItem>>() {
            @Override
            public void onChanged(List<GroupItem> groupList) {
                // A fresh adapter is built from each new list instead of updating the old one.
                if (groupList != null) {
                    groupAdapter = new GroupAdapter(getActivity(), groupList, db, getActivity());
                    listView.setAdapter(groupAdapter);
                }
                groupAdapter.notifyDataSetChanged();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume because the button is shared at activity level; this
        // gives it the add-group action while this fragment is shown.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddGroupDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void openAddGroupDialog() {
        // Inflated with no parent because the dialog supplies its own container through setView.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_group, null);
        final EditText editGroupTitle = dialogView.findViewById(R.id.editTextGroupTitle);
        final EditText editGroupDesc = dialogView.findViewById(R.id.editTextGroupDesc);

        final MaterialAlertDialogBuilder groupBuilder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeAdd)
                .setTitle(getString(R.string.add_group_dialog_title))
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.add_group_create_button_text), new DialogInterface.OnClickListener() {
                    // This placeholder only makes the button exist; its real click handler is
                    // installed in onShow so the dialog can stay open on invalid input.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //--- Will be overridden ---//
                    }
                })
                .setPositiveButtonIcon(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_menu_add))
                .setNegativeButton(getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = groupBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so the positive button's listener is
        // replaced here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setText(getString(R.string.add_group_create_button_text));
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean bProceed = true;
                        // The title is checked after trimming, so a title made only of spaces
                        // counts as empty and keeps the dialog open with focus on the title field.
                        if (editGroupTitle.getText().toString().trim().equals("")) {
                            Toast.makeText(getContext(), getString(R.string.add_group_dialog_empty_title_warning_message), Toast.LENGTH_LONG).show();
                            editGroupTitle.requestFocus();
                            bProceed = false;
                        } else {
                            // The duplicate check and the insert both use the trimmed title; the
                            // description is trimmed too.
                            if (!db.IsGroupNameInDatabase(editGroupTitle.getText().toString().trim())) {
                                // A non-negative insert result counts as success; on a negative
                                // result the error toast is shown but bProceed stays true, so the
                                // dialog still closes.
                                if (db.insertStoreLocationGroup(editGroupTitle.getText().toString().trim(), editGroupDesc.getText().toString().trim()) >= 0) {
                                    Toast.makeText(getContext(), getString(R.string.add_group_dialog_store_group_ok), Toast.LENGTH_SHORT).show();
                                    // Reloading sets a new value on the already observed LiveData,
                                    // which rebuilds the list adapter with the new group.
                                    groupViewModel.getAllGroups(db);
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.add_group_dialog_store_group_error), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A name already in the database keeps the dialog open so the user
                                // can change it.
                                Toast.makeText(getContext(), getString(R.string.add_group_dialog_already_exists), Toast.LENGTH_SHORT).show();
                                bProceed = false;
                            }

                        }
                        // The dialog closes only when bProceed is still true, that is, after an
                        // insert attempt.
                        if (bProceed) {
                            dialog.dismiss();
                        }

                    }
                });
            }
        });

        dialog.show();
    }
}
