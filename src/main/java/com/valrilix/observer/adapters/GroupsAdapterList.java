package com.valrilix.observer.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.utils.groups.Group;

/**
 * The monitoring groups shown, keyed by their index in App.getGroups(); rows follow the keys in
 * ascending order and show the group's name and terminal count.
 */
public class GroupsAdapterList extends AdapterEx<Group> {

	private SparseArray<Group> groups = new SparseArray<Group>();

	public GroupsAdapterList(Context ctx) {
		super(ctx);
	}

	public void set(int index, Group g) {
		groups.put(index, g);
	}

	@Override
	public void clear() {
		groups.clear();
	}

	@Override
	public Group getItem(int position) {
		return groups.valueAt(position);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public long getItemId(int position) {
		return groups.keyAt(position);
	}

	@Override
	protected void bindView(int position, View v) {
		Group g = getItem(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(g.getNameId());
		((TextView) v.findViewById(android.R.id.text2)).setText(String.valueOf(g.getCount()));
	}

	@Override
	protected int resource() {
		return android.R.layout.simple_list_item_activated_2;
	}
}
