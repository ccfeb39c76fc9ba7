/*
 * Group of terminals for which isNoPaymentsGroup holds. It keeps the inherited qsortc() but
 * replaces the recursive partition, so the order follows lastPaymentTime.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_noPayments extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG6;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG6;
	}
	
	@Override
	public void check(Vector<TerminalView> src)
	{
		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			if (trm.isNoPaymentsGroup())
				dst.add(trm);
		}
		qsortc();
	}
	
	/**
	 * Group.qsortc() calls this overload, so this override takes effect: larger lastPaymentTime
	 * values move toward the front around the orig[start] pivot.
	 */
	@Override
	public void qsortc(TerminalView[] orig,int start, int end) 
	{
		if (end <= start) return;

		TerminalView dt = orig[start];
		int i = start; int j = end + 1;
		while (true) 
		{
			while (++i < end && (orig[i].lastPaymentTime > dt.lastPaymentTime)) ;
			while (--j > start && (orig[j].lastPaymentTime < dt.lastPaymentTime)) ;
			if (j <= i) break;
			TerminalView tmp = orig[i];
			orig[i] = orig[j];
			orig[j] = tmp;
		}
		TerminalView tmpObj = orig[start];
		orig[start] = orig[j];
		orig[j] = tmpObj;
		qsortc(orig,start,j - 1);
		qsortc(orig,j + 1,end);
	}
}
