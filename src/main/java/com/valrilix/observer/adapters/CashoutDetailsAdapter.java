package com.valrilix.observer.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.utils.NotesDetails;

import java.util.Date;
import java.util.Vector;

import ru.valrilix.settings.LastResults;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.Currency;
import ru.valrilix.transport.TerminalView;

/**
 * Pager of cash collection pages, one per entry of the shared last search results; each currency's
 * notes and coins are shown through NotesDetails.
 */
public class CashoutDetailsAdapter extends PagerAdapter {

	private Vector<Cashout> mCos;
	private Context mCtx;
	private App app;
	private OnClickListener mLst;

	public CashoutDetailsAdapter(Context ctx, OnClickListener onTerminalClickListener) {
		mCtx = ctx;
		app = (App) App.getInstance();
		mCos = LastResults.instance.cashouts();
		mLst = onTerminalClickListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Cashout c = mCos.get(position).buildForView(app);
		View v = LayoutInflater.from(mCtx).inflate(R.layout.co_cashoutdetail, null, false);
		Date d = new Date(c.date);
		((TextView) v.findViewById(R.id.textView4)).setText(String.valueOf(c.id));
		((TextView) v.findViewById(R.id.textView6)).setText(app.dateFormat.format(d) + " " + app.timeFormat.format(d));
		TerminalView trmv = app.getSafe().getTerminal(c.terminal);
		TextView tv = (TextView) v.findViewById(R.id.textView8);
		tv.setText(trmv == null ? "[" + c.terminal + "]" : trmv.trm_display);
		tv.getPaint().setUnderlineText(true);
		// The terminal id travels in the tag, as on the payment pages.
		tv.setTag(c.terminal);
		tv.setOnClickListener(mLst);
		((TextView) v.findViewById(R.id.textView11)).setText(c.str_summ);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout1);
		for (Currency cur : c.currs)
			ll.addView(new NotesDetails(mCtx, cur, app.getCurrNameById(cur.id)).getView());
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mCos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
