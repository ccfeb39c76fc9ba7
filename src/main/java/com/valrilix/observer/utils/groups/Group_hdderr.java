/*
 * Group of terminals for which isHDDErrorGroup holds, ordered by the inherited lastActivityTime
 * sort.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_hdderr extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG9;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG9;
	}
	
	@Override
	protected void check(Vector<TerminalView> src)
	{
		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			if (trm.isHDDErrorGroup())
				dst.add(trm);
		}
		qsortc();
	}
}
