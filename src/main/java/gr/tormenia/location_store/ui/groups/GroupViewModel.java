/*
 * Holds the group list as LiveData for the groups screen. Each load reads every row of the
 * database's group table into a new list of GroupItem values. It also turns the current list into
 * its group names.
 */
package gr.tormenia.location_store.ui.groups;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupViewModel extends ViewModel {
    /**
     * Created on the first load and reused afterwards, so observers attached to it keep receiving
     * later reloads.
     */
    private MutableLiveData<List<GroupItem>> groupsList;

    /**
     * Each call runs a fresh query, sets the result on the same LiveData with setValue, which must
     * be called on the main thread, and returns that LiveData.
     */
    LiveData<List<GroupItem>> getAllGroups(DBAdapter dbAdapt){
        Cursor cursor = dbAdapt.getAllGroups();
        List<GroupItem> arrGroups = new ArrayList<GroupItem>();
        for(int i = 0; i < cursor.getCount();i++) {
            cursor.moveToPosition(i);
            GroupItem gr = new GroupItem(cursor.getInt(cursor.getColumnIndex(DBAdapter.GROUP_KEY_ID)),
                    cursor.getString(cursor.getColumnIndex(DBAdapter.GROUP_NAME)),
                    cursor.getString(cursor.getColumnIndex(DBAdapter.GROUP_DESCRIPTION)));
            arrGroups.add(gr);
        }
        cursor.close();
        if(groupsList == null){
            groupsList = new MutableLiveData<>();
        }
        groupsList.setValue(arrGroups);
        return groupsList;
    }

    /**
     * Reads the last loaded list, so getAllGroups must have been called first; names keep the
     * cursor's row order.
     */
    public List<String> getGroupsListNames() {
        List<GroupItem> groups = groupsList.getValue();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            String sName = groups.get(i).getGroupName();
            names.add(sName);
        }
        return names;
    }
}
