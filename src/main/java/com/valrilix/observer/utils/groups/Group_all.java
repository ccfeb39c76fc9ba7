/*
 * Group that holds every observed terminal. Its ordering buckets the terminals by state: errors,
 * then warnings, then the rest, with long-disconnected errors placed last.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_all extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG5;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG5;
	}
	
	@Override
	public void check(Vector<TerminalView> src)
	{
		dst.clear();
		// The src terminals are added unfiltered. Ordering is left to this class's qsortc
		// override.
		dst.addAll(src);
		qsortc();
	}

	/**
	 * Splits dst into four buckets and sorts each with the lastActivityTime partition. It then
	 * writes the buckets back into dst in order: recent errors, warnings, working, long-time
	 * errors. The buckets together hold exactly dst.size() entries, so the write-back indexes stay
	 * in range.
	 */
	@Override 
	public void qsortc()
	{
		Vector<TerminalView> errors = new Vector<TerminalView>(10);	
		Vector<TerminalView> errors_old = new Vector<TerminalView>(10);	
		Vector<TerminalView> warnings = new Vector<TerminalView>(10);
		Vector<TerminalView> working = new Vector<TerminalView>(10);
		int i = dst.size()-1;
		int state;
		// The walk goes from the end of dst, so each bucket starts in reverse order before it is
		// sorted.
		while (i >= 0)
		{
			TerminalView tv = dst.elementAt(i);
			state = tv.getTerminalState();
			if (TerminalView.TRM_STATE_ERROR == state) //error
			{
				if (tv.isNoConnectLongTimeGroup())
					errors_old.add(tv);
				else
					errors.add(tv);
			}
			else if (TerminalView.TRM_STATE_WARNING == state) //warning
				warnings.add(tv);
			else
				working.add(tv);
			i--;
		}
		
		// This local refers to the same Vector as the field; writes through it change the group
		// itself.
		Vector<TerminalView> dst = this.dst;
		TerminalView[] mas;
		i = 0;
		int j;
		if (!errors.isEmpty())
		{
			mas = new TerminalView[errors.size()];
			errors.copyInto(mas);
			qsortc(mas,0,mas.length-1);
			j = 0;
			while (j < mas.length)
				dst.setElementAt(mas[j++],i++);
		}
		if (!warnings.isEmpty())
		{
			mas = new TerminalView[warnings.size()];
			warnings.copyInto(mas);
			qsortc(mas,0,mas.length-1);
			j = 0;
			while (j < mas.length)
				dst.setElementAt(mas[j++],i++);
		}
		if (!working.isEmpty())
		{
			mas = new TerminalView[working.size()];
			working.copyInto(mas);
			qsortc(mas,0,mas.length-1);
			j = 0;
			while (j < mas.length)
				dst.setElementAt(mas[j++],i++);
		}
		if (!errors_old.isEmpty())
		{
			mas = new TerminalView[errors_old.size()];
			errors_old.copyInto(mas);
			qsortc(mas,0,mas.length-1);
			j = 0;
			while (j < mas.length)
				dst.setElementAt(mas[j++],i++);
		}
	}
}
