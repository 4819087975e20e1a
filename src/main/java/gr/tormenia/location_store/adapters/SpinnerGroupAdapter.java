/*
 * Supplies group names to a spinner, showing each group as one platform simple_list_item_1 text
 * row. Rows are reused through a small holder stored as the view tag, and BaseAdapter's default
 * drop-down view calls getView, so the list shows the same row. It reads the list passed in by
 * reference and never changes it.
 */
package gr.tormenia.location_store.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.tormenia.location_store.DataItems.GroupItem;

import java.util.List;

public class SpinnerGroupAdapter extends BaseAdapter
{

	private Context					_con;
	private List<GroupItem>			_groupsList;
	/**
	 * Static, so every instance shares one inflater and each constructor replaces it.
	 */
	private static LayoutInflater	inflater	= null;

	public SpinnerGroupAdapter(Context con, List<GroupItem> groupsList)
	{
		this._groupsList = groupsList;
		this._con = con;
		inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return _groupsList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return _groupsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// Every item reports id 0, so the spinner tells items apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2)
	{
		View vi = convertView;
		final GroupViewHolder holder;
		if (vi == null)
		{
			// android.R.id.text1 is the single text view in the platform simple_list_item_1
			// layout.
			vi = inflater.inflate(android.R.layout.simple_list_item_1, null);
			holder = new GroupViewHolder();
			holder.title = vi.findViewById(android.R.id.text1);
			vi.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) vi.getTag();
		}
		final GroupItem group = _groupsList.get(position);
		holder.title.setText(group.getGroupName());
		return vi;
	}

	static class GroupViewHolder
	{
		TextView title;
	}

}
