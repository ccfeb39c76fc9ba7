package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.TerminalView;

/**
 * Found cash collection row: terminal, date, sum and the collection's id.
 */
public class CashoutAdapter extends AdapterEx<Cashout> {

	public CashoutAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bindView(int position, View v) {
		Cashout c = getItem(position);
		TerminalView tv = App.getInstance().getSafe().getTerminal(c.terminal);
		((TextView) v.findViewById(R.id.textView1)).setText(tv == null ? "[" + c.terminal + "]" : tv.trm_display);
		((TextView) v.findViewById(R.id.textView2)).setText(c.str_summ);
		((TextView) v.findViewById(R.id.textView3)).setText(c.str_date);
		((TextView) v.findViewById(R.id.textView4)).setText(String.valueOf(c.id));
	}

	@Override
	protected int resource() {
		return R.layout.a_cashout_item;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}
}
