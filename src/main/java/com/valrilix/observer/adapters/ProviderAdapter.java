/*
 * Lists ProviderInfo entries by short name in a single-TextView row, using the provider id as the
 * item id.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.transport.ProviderInfo;

public class ProviderAdapter extends AdapterEx<ProviderInfo> {
	public ProviderAdapter(Context c) {
		super(c);
	}
	
	@Override
	public long getItemId(int position) {
		
		return getItem(position).prv_id;
	}

	@Override
	protected void bindView(int position, View v) {
		((TextView)v).setText(((ProviderInfo)getItem(position)).short_name);
	}
	
	@Override
	protected int resource() {
		return R.layout.a_array_adapter_element;
	}
}
