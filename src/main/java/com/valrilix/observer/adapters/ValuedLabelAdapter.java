/*
 * Binds Types.OneElement items into Android's two-line activated list row, with the name on the
 * first line in large blue text and the value below it in grey.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ValuedLabelAdapter extends AdapterEx<Types.OneElement> {
	public ValuedLabelAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bindView(int position, View v) {
		Types.OneElement oe = (Types.OneElement) getItem(position);
		TextView name = ((TextView) v.findViewById(android.R.id.text1));
		name.setText(oe.name);
		name.setTextColor(0xFF006CFF);
		name.setTextSize(20);
		TextView value = ((TextView) v.findViewById(android.R.id.text2));
		value.setText(oe.value);
		value.setTextColor(0xFF484848);
	}

	@Override
	protected int resource() {
		return android.R.layout.simple_list_item_activated_2;
	}

	@Override
	public long getItemId(int position) {
		return ((Types.OneElement) getItem(position)).id;
	}
}
