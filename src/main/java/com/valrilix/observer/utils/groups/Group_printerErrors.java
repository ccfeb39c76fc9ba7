/*
 * Group of terminals for which isPrinterErrorGroup holds, ordered by the inherited
 * lastActivityTime sort.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_printerErrors extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG3;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG3;
	}
	
	@Override
	public void check(Vector<TerminalView> src)
	{
		// dst is rebuilt from scratch on each check, then sorted.
		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			if (trm.isPrinterErrorGroup())
				dst.add(trm);
		}
		qsortc();
	}
}
