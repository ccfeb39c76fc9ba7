package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.transport.Balance;
import ru.valrilix.utils.MoneyParser;

/**
 * Balances by agent name with the time each was received; a missing balance shows no figure.
 */
public class BalanceListAdapter extends AdapterEx<Types.BalanceElement> {

	public BalanceListAdapter(Context ctx) {
		super(ctx);
	}

	public void add(String name, Balance b) {
		add(new Types.BalanceElement(name, b == null ? "" : MoneyParser.toString(b.getBalance(), true), b == null ? "" : b.getTime()));
	}

	@Override
	protected void bindView(int position, View v) {
		Types.BalanceElement be = getItem(position);
		((TextView) v.findViewById(R.id.textView1)).setText(be.name);
		((TextView) v.findViewById(R.id.textView2)).setText(be.balance);
		((TextView) v.findViewById(R.id.textView3)).setText(be.date);
	}

	@Override
	protected int resource() {
		return R.layout.balanceview;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
