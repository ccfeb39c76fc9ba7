/*
 * Builds a statistics screen for the cashouts currently held by the app. onCreate reads the start
 * and end dates from the arguments and counts the distinct terminals. It merges every cashout's
 * per-currency totals and denomination counts into one list, then inflates a layout inside a
 * ScrollView and fills it. onCreateView only hands back that prebuilt scroll view, so onCreate
 * must have run first. newInstance supplies the "ds"/"de" arguments.
 */
package com.valrilix.observer.fragments.cshts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.utils.MyFragment;
import com.valrilix.observer.utils.NotesDetails;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.Currency;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.Nominal;
import ru.valrilix.utils.MoneyParser;

public class CshtsStat extends MyFragment 
{
	/**
	 * Copied from the "ds" and "de" arguments and passed to a DateContainer only to format the
	 * header's date range.
	 */
	private long datestart,dateend;
	
	/**
	 * Built once in onCreate and returned by every later onCreateView, so recreating the view
	 * reuses the same instance instead of rebuilding the statistics.
	 */
	private View scrollView;
	private Vector<Cashout> foundCashouts;
	
	@Override
	public void onStart() 
	{
		 super.onStart();
	     if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC))
	     {
	    	 EasyTracker.getInstance().setContext(getActivity());
	    	 EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_cshts_CshtsStat));
	     }
	}
	
	/**
	 * Returns null rather than a fragment when either date is zero, so callers must check the
	 * result.
	 */
	public static CshtsStat newInstance(long datefrom, long dateto)
	{
		CshtsStat ps = null;
		if (datefrom != 0 && dateto != 0)
		{
			ps = new CshtsStat();
			Bundle b = new Bundle();
			b.putLong("ds", datefrom);
			b.putLong("de", dateto);
			ps.setArguments(b);
		}
		return ps;
	}
	

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// scrollView is null only if onCreate did not build it; in that case the superclass view
    	// is used.
    	if (scrollView != null)
    	{
    		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    		getActivity().getActionBar().setHomeButtonEnabled(true);
    		return scrollView;
    	}
       return super.onCreateView(inflater, container, savedInstanceState);
    }
    	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		datestart = b.getLong("ds", 0);
		// A zero start date means the arguments are missing, so creation fails immediately; the
		// end date gets no such check.
		if (datestart==0) 
			throw new IllegalArgumentException();

		dateend = b.getLong("de", 0);

		// The first occurrence of each currency is added to the local list as a copy, and later
		// occurrences are summed into that copy.
		foundCashouts = App.getInstance().getFoundCashouts();
		scrollView = new ScrollView(getActivity());
		Vector<Integer> trms = new Vector<Integer>();
		Vector<Currency> currency = new Vector<Currency>();
		int i;
		// Counts distinct terminals by membership test; for example, cashouts at terminals 7, 7
		// and 9 leave trms with size 2.
		for (i=0; i< foundCashouts.size(); i++)
		{
			Cashout c = foundCashouts.elementAt(i);
			if (!trms.contains(c.terminal))
				trms.add(c.terminal);
			addCurrencyData(c.currs, currency);
		}
		
		try
		{
			
			RelativeLayout ll = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.co_cashoutsstat, null);
			((ScrollView)scrollView).addView(ll);
			DateContainer dc = new DateContainer(DateContainer.container_random, false);
			dc.bd = datestart;
			dc.ed = dateend;
			((TextView)ll.findViewById(R.id.textView1)).setText(((App)App.getInstance()).formatDC(dc));
			((TextView)ll.findViewById(R.id.textView6)).setText(" " + String.valueOf(foundCashouts.size()));
			TextView tv = (TextView) ll.findViewById(R.id.textView7);
			tv.setText(" " + String.valueOf(trms.size())); 
			LinearLayout lx = (LinearLayout)ll.findViewById(R.id.cashoutData);
			for (i=0; i< currency.size(); i++)
			{
				long summ = currency.get(i).notesSumm + currency.get(i).coinsSumm;
				// A currency is shown only when its notes and coins sum is positive; for example,
				// notes 500 plus coins 0 is shown, and 0 plus 0 is skipped.
				if (summ>0)
				{
					// The name and amount views go into two parallel columns, currs and summs,
					// added in the same order so each row lines up.
					String curname = App.getInstance().getCurrNameById(currency.get(i).id);
					TextView nm = new TextView(getActivity());
					nm.setTextColor(0x99ffffff);
					nm.setText(curname);
					nm.setPadding(0, 5, 0, 0);
					TextView sum = new TextView(getActivity());
					sum.setTextColor(0xffffffff);
					sum.setText(MoneyParser.toString(summ));
					sum.setTextSize(18f);
					sum.setPadding(10, 0, 0, 0);
					((LinearLayout)(LinearLayout)ll.findViewById(R.id.currs)).addView(nm);
					((LinearLayout)(LinearLayout)ll.findViewById(R.id.summs)).addView(sum);
					// Appends a per-currency breakdown view under cashoutData for the same
					// currency.
					final NotesDetails nd = new NotesDetails(getActivity(), currency.get(i), curname);
					lx.addView(nd.getView());
				}
				if (i == currency.size()-1)
					break;
			}
		}
		catch (Exception e)
		{
			// A failure while building the layout is only logged, and the screen keeps whatever
			// views were added before it.
			e.printStackTrace();
		}
		
		currency.clear();
		trms.clear();
	}

	
	/**
	 * Merges currencies by id. For example, dst holding id 1 with notesSumm 100 and src holding id
	 * 1 with notesSumm 50 gives 150. A src id 2 not in dst is appended as a copy.
	 */
	private void addCurrencyData(Vector<Currency> src, Vector<Currency> dst)
	{
		for (int i=0; i<src.size(); i++)
		{
			Currency srcCurrency = src.elementAt(i);
			boolean flag = false;
			for (int k=0; k<dst.size(); k++)
			{
				Currency dstCurrency = dst.elementAt(k); 
				if (dstCurrency.id != srcCurrency.id)
					continue;
				dstCurrency.coinsSumm += srcCurrency.coinsSumm;
				dstCurrency.notesSumm += srcCurrency.notesSumm;
				dstCurrency.notesCount += srcCurrency.notesCount;
				dstCurrency.coinsCount += srcCurrency.coinsCount;
				
				addNominals(srcCurrency.coins, dstCurrency.coins);
				addNominals(srcCurrency.notes, dstCurrency.notes);

				flag = true;
				break;
			}
			if (!flag)
				dst.add(srcCurrency.copy());
		}
	}
	
	/**
	 * Merges denominations by value and sums their counts. For example, dst [100×2] plus src
	 * [100×3, 50×1] becomes [100×5, 50×1], with the 50 entry added as a copy.
	 */
	private void addNominals(Vector<Nominal> srcNominals, Vector<Nominal> dstNominals)
	{
		for (int z=0;z<srcNominals.size(); z++)
		{
			Nominal srcNominal = srcNominals.elementAt(z);
			boolean nflag = false;
			for (int p=0; p<dstNominals.size(); p++)
			{
				Nominal dstNominal = dstNominals.elementAt(p);
				if (dstNominal.value == srcNominal.value)
				{
					dstNominal.count += srcNominal.count;
					nflag = true;
					break;
				}
			}
			if (!nflag)
				dstNominals.add(srcNominal.copy());
		}
	}
	
	
}
