package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Auth;

/**
 * Every stored account, in the order the safe keeps them; a row shows the account's alias.
 */
public class AuthsSimpleAdapter extends AdapterEx<Auth> {

	public AuthsSimpleAdapter(Context ctx) {
		super(ctx);
		Safe safe = App.getInstance().getSafe();
		for (int i = 0; i < safe.getAuthCount(); i++)
			add(safe.getAuthByIndex(i));
	}

	@Override
	protected void bindView(int position, View v) {
		Auth a = getItem(position);
		((TextView) v).setText(a.alias != null ? a.alias : a.login);
	}

	@Override
	protected int resource() {
		return R.layout.a_array_adapter_element;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
}
