/*
 * Binds a list of groups to card rows that show each group's name and description, lift while
 * pressed, and offer edit and delete actions that write to the database through DBAdapter. getView
 * reuses rows through a holder and wires the listeners per bind, capturing the group and its
 * position. Delete first asks the database whether any stored location still uses the group's name
 * and refuses if so; otherwise it confirms, deletes by id and drops the row. Edit opens a dialog
 * whose save button validates the title, updates the group, and renames the group on its locations
 * when the name changed.
 */
package gr.tormenia.location_store.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements View.OnTouchListener
{

	private Context					_con;
	private DBAdapter				_db;
	private List<GroupItem>			_groupsList;
	/**
	 * Static, so one inflater is shared by all instances and is replaced each time an adapter is
	 * constructed.
	 */
	private static LayoutInflater	inflater	= null;
	Activity						_a;

	public GroupAdapter(Context con, List<GroupItem> groupsList, DBAdapter db, Activity a)
	{
		this._groupsList = groupsList;
		this._con = con;
		inflater = (LayoutInflater) _con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_db = db;
		_a = a;
	}

	/**
	 * Clears the list the caller passed in, since it is held by reference; the caller must call
	 * notifyDataSetChanged to refresh the view.
	 */
	public void clearEntries()
	{
		if (_groupsList != null)
		{
			_groupsList.clear();
		}
	}

	/**
	 * Raises the pressed card to translationZ 16 over 200 ms and drops it back to 0 when the touch
	 * ends or is cancelled. Returning false leaves the event unconsumed, so the card's click
	 * listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction())
	    {
	    	case MotionEvent.ACTION_DOWN:
	    	{
	    		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationZ", 16.0f);
	        	animator.setDuration(200);
	        	animator.setInterpolator(new DecelerateInterpolator());
	        	animator.start();
	        	break;
	    	}
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:
	    	{
	    		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationZ", 0.0f);
	        	animator.setDuration(200);
	        	animator.setInterpolator(new AccelerateInterpolator());
	        	animator.start();
	        	break;
	    	}
	    }
	    return false;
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

	/**
	 * Every row reports id 0, so rows are told apart only by position.
	 */
	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2)
	{
		// A null convertView means a new row is inflated and its child views are cached in a
		// holder kept as the view tag; recycled rows read the holder back instead of searching
		// again.
		View vi = convertView;
		final GroupViewHolder holder;
		if (vi == null)
		{
			vi = inflater.inflate(R.layout.group_list_row, null);
			holder = new GroupViewHolder();
			holder.title = vi.findViewById(R.id.txtGroupTitle);
			holder.desc = vi.findViewById(R.id.txtGroupDesc);
			holder.imgDelete = vi.findViewById(R.id.imgDelete);
			holder.imgEdit = vi.findViewById(R.id.imgEdit);
			holder.cardView = vi.findViewById(R.id.cardview);
			vi.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) vi.getTag();
		}
		// Listeners are set again on every bind, because a recycled row would otherwise keep the
		// group and position of the row it showed before.
		final GroupItem group = _groupsList.get(position);
		holder.cardView.setOnTouchListener(this);
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openEditDialog(group, position);
			}
		});
		holder.title.setText(group.getGroupName());
		holder.desc.setText(group.getGroupDesc());
		holder.imgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openEditDialog(group, position);
			}
		});
		holder.imgDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The check takes a list of names and matches locations by group name, not by id.
				List<String> lst = new ArrayList<>();
				lst.add(group.getGroupName());
				if (_db.isStoredLocationWithThisGroup(lst))
				{
					GlobalConstants.showWarningDialog(_con, _con.getString(R.string.delete_group_cannot_delete_Title), _con.getString(R.string.delete_group_cannot_delete_Msg), _con.getString(R.string.gotIt));
				}
				else
				{
					new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeDelete)
					.setTitle(_con.getString(R.string.delete_group_dialog_title))
					.setCancelable(false)
					.setMessage(_con.getString(R.string.delete_one_group_dialog_comfirm_msg))
					.setPositiveButton(_con.getString(R.string.delete), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// The in-memory row is removed only after the database delete
							// succeeds, so a failed delete leaves the list as it was.
							if (_db.deleteSpecificGroup(group.getGroupId()))
							{
								_groupsList.remove(position);
								notifyDataSetChanged();
							}
							else
							{
								Toast.makeText(_con, _con.getString(R.string.delete_one_group_failtodelete), Toast.LENGTH_LONG).show();
							}
						}
					})
					.setPositiveButtonIcon(ContextCompat.getDrawable(_con, R.drawable.delete_white))
					.setNegativeButton(_con.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// if this button is clicked, just close
						}
					})
					.show();
				}
			}
		});

		return vi;
	}

	/**
	 * Builds the edit dialog from dialog_group with the current name and description filled in.
	 */
	private void openEditDialog(final GroupItem group, final int position)
	{
		View myview = inflater.inflate(R.layout.dialog_group, null);
		final EditText editGroupTitle = myview.findViewById(R.id.editTextGroupTitle);
		final EditText editGroupDesc = myview.findViewById(R.id.editTextGroupDesc);
		editGroupTitle.setText(group.getGroupName());
		editGroupDesc.setText(group.getGroupDesc());
		final AlertDialog dialog = new MaterialAlertDialogBuilder(_con, R.style.AlertDialogThemeAdd)
		.setTitle(_con.getString(R.string.edit_group_dialog_title))
		.setView(myview)
		.setCancelable(false).setPositiveButton(_con.getString(R.string.edit_group_create_button_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// replaced by the listener set in onShow
			}
		})
		.setPositiveButtonIcon(ContextCompat.getDrawable(_con, android.R.drawable.ic_menu_add))
		.setNegativeButton(_con.getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.create();
		// The positive button exists only after the dialog is shown, so its listener is replaced
		// in onShow. A View.OnClickListener set directly on the button does not close the dialog
		// by itself, so it can stay open when validation fails.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setText(_con.getString(R.string.edit_group_create_button_text));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						// The dialog closes after a save attempt whether or not the database
						// update succeeded; only an empty title keeps it open.
						boolean dismiss = true;
						// validate
						if (editGroupTitle.getText().toString().trim().equals(""))
						{
							Toast.makeText(_con, _con.getString(R.string.add_group_dialog_empty_title_warning_message), Toast.LENGTH_LONG).show();
							editGroupTitle.requestFocus();
							dismiss = false;
						}
						else
						{
							// ok update in database
							if (_db.updateGroupName(editGroupTitle.getText().toString().trim(), editGroupDesc.getText().toString().trim(), group.getGroupId()))
							{
								// The old name is read from the list before the list is updated
								// below; that order lets the comparison detect a rename and pass
								// the old name to updateLocationGroupName, so locations that refer
								// to the group by name follow the rename.
								if ( ! _groupsList.get(position).getGroupName().equals(editGroupTitle.getText().toString().trim())) {
									_db.updateLocationGroupName(_groupsList.get(position).getGroupName(), editGroupTitle.getText().toString().trim());
								}
								Toast.makeText(_con, _con.getString(R.string.edit_group_dialog_store_group_ok), Toast.LENGTH_SHORT).show();
								_groupsList.get(position).updateGroupName(editGroupTitle.getText().toString().trim());
								_groupsList.get(position).updateGroupDesc(editGroupDesc.getText().toString().trim());
								notifyDataSetChanged();
							}
							else
							{
								Toast.makeText(_con, _con.getString(R.string.edit_group_dialog_store_group_error), Toast.LENGTH_SHORT).show();
							}
						}
						if (dismiss)
						{
							dialog.dismiss();
						}
					}
				});
			}
		});

		dialog.show();
	}

	/**
	 * Caches a row's child views so a recycled row does not have to look them up again.
	 */
	static class GroupViewHolder
	{
		ImageView	imgDelete;
		ImageView	imgEdit;
		TextView	title;
		TextView	desc;
		CardView cardView;
	}

}
