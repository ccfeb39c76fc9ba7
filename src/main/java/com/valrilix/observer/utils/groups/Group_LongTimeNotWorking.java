/*
 * Group of terminals for which isNoConnectLongTimeGroup holds, ordered by the inherited sort on
 * lastActivityTime.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_LongTimeNotWorking extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG7;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG7;
	}
	
	@Override
	public void check(Vector<TerminalView> src)
	{
		// dst is cleared first, so repeated checks don't pile up members.
		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			if (trm.isNoConnectLongTimeGroup())
				dst.add(trm);
		}
		qsortc();
	}
}
