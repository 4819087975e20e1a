/*
 * Holds one group's id, name and description in memory; name and description can be changed after
 * construction, but the id cannot.
 */
package gr.tormenia.location_store.DataItems;

public class GroupItem {


    /**
     * Row id, set once in the constructor.
     */
    int _iGroupId;
    String _sGroupName;
    String _sGroupDesc;

    public GroupItem (int iId, String Name, String desc){

        _iGroupId = iId;
        _sGroupName =Name;
        _sGroupDesc = desc;

    }


    public int getGroupId(){
        return _iGroupId;
    }
    public String getGroupName(){
        return _sGroupName;
    }
    public void updateGroupName(String groupName){
        _sGroupName = groupName;
    }

    public void updateGroupDesc(String desc){
        _sGroupDesc = desc;
    }
    public String getGroupDesc(){
        return _sGroupDesc;
    }


}
