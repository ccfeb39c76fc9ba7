package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Time zone offsets as text; the row set by setSel is shown checked.
 */
public class GMTAdapter extends AdapterEx<String> {

	private int sel = -1;

	public GMTAdapter(Context ctx) {
		super(ctx);
	}

	public void setSel(int position) {
		sel = position;
	}

	@Override
	protected void bindView(int position, View v) {
		CheckedTextView tv = (CheckedTextView) v;
		tv.setText(getItem(position));
		tv.setChecked(position == sel);
	}

	@Override
	protected int resource() {
		return android.R.layout.simple_list_item_single_choice;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
