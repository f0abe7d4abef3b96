/*
 * Binds the contact list of ProcessContacts. Each group row shows a contact's title with a check
 * box, and the group's children are that contact's text rows. The check box flags live in the
 * static checked array, indexed by group position, so they outlive recycled row views. A tap
 * updates the flag and rewrites the ProcessContacts header with the new count.
 */
package com.bravolix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the contacts of ProcessContacts: a row with the title and a check box for each contact,
 * and its children under it. checked holds one flag per contact; ProcessContacts sets it and
 * ProcessImport reads it.
 */
public class ContactsAdapter extends BaseExpandableListAdapter {

	/**
	 * Static and replaced by each new adapter, so every count and lookup reads the list passed in
	 * last.
	 */
	public static ArrayList<Parent> mParent;
	/**
	 * Must hold at least one flag per entry of mParent before the list draws, because getGroupView
	 * indexes it directly.
	 */
	public static boolean[] checked;
	private LayoutInflater inflater;

	public ContactsAdapter(Context context, ArrayList<Parent> parents) {
		mParent = parents;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(R.layout.contact_row, parent, false);
		((TextView) view.findViewById(R.id.rowText)).setText(mParent.get(groupPosition).getTitle());
		CheckBox box = (CheckBox) view.findViewById(R.id.rowCheck);
		// Rows are recycled, so the box state is always restored from checked rather than kept in
		// the view.
		box.setChecked(checked[groupPosition]);
		// A new listener is set on every bind, so the captured groupPosition is always the row's
		// current one.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked[groupPosition] = ((CheckBox) v).isChecked();
				// Counts every flag that is set; for example, three of five checked gives 3, shown
				// against the size of MainMenu.contactRecords.
				int count = 0;
				for (boolean c : checked) {
					if (c)
						count++;
				}
				ProcessContacts.contactsHeader.setText(ProcessContacts.total_contacts + " " + count + " " + ProcessContacts.of + " " +
						MainMenu.contactRecords.size() + " " + ProcessContacts.selected);
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) view).setText(getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public int getGroupCount() {
		return mParent.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mParent.get(groupPosition).getArrayChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParent.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return mParent.get(groupPosition).getArrayChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
