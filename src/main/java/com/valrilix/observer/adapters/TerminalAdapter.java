/*
 * Lists TerminalView items as two-line rows showing the display name and the id, with an optional
 * "all terminals" row at the top. When that row is on, delta shifts every position by one:
 * position 0 is the extra row with id 0, and position n maps to item n - 1.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.transport.TerminalView;

public class TerminalAdapter extends AdapterEx<TerminalView> {
	public TerminalAdapter(Context ctx) {
		super(ctx);
	}
	
	// 1 when an extra "all terminals" row is shown at the top
	private int delta = 0;
	
	@Override
	public long getItemId(int position) {
		// With delta 1, position 3 returns getItem(2).getId().
		return position==0 && delta>0 ? 0 : getItem(position - delta).getId();
	}

	@Override
	protected int resource() {
		return android.R.layout.simple_list_item_2;
	}

	@Override
	protected void bindView(int position, View v) {
		if (delta>0 && position == 0)
		{
			((TextView)v.findViewById(android.R.id.text1)).setText(R.string.all_terminals);
			((TextView)v.findViewById(android.R.id.text2)).setText("");
		}
		else 
		{
			TerminalView tv = getItem(position - delta);
			((TextView)v.findViewById(android.R.id.text1)).setText(tv.trm_display);
			((TextView)v.findViewById(android.R.id.text2)).setText(""+tv.getId());
		}
	}
	
	@Override
	public int getCount() {
		return super.getCount() + delta;
	}
	
	/**
	 * getCount and every position mapping read delta, so the list should be refreshed after this
	 * is changed.
	 */
	public void showAllTerminals(boolean value) {
		delta = value ? 1 : 0;
	}
}
